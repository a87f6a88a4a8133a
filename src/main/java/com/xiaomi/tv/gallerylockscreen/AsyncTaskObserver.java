/*
 * Hears the lifecycle callbacks of a UniqueAsyncTask it was added to, on the main thread.
 */
package com.xiaomi.tv.gallerylockscreen;

public interface AsyncTaskObserver<Params, Progress, Result> {

    void onPreExecute();

    void onProgressUpdate(Progress... values);

    void onPostExecute(Result result);

    void onCancelled();
}
