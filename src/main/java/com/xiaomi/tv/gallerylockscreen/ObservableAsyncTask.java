/*
 * Declares a generic class with three type parameters and no members.
 */
package com.xiaomi.tv.gallerylockscreen;

public class ObservableAsyncTask<Params, Progress, Result>{
}
