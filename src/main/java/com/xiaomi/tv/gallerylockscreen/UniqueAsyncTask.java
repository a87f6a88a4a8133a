/*
 * AsyncTask whose identity is a string id: tasks with the same id are equal, and a task cancels
 * itself before running when the subclass reports an equivalent task already running. Registered
 * observers are told of each lifecycle callback in turn.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class UniqueAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private String mId;
	private List<AsyncTaskObserver<Params, Progress, Result>> mObservers = new ArrayList<AsyncTaskObserver<Params, Progress, Result>>();

	public UniqueAsyncTask() {
		// Without an explicit id, the inherited hash code supplies one.
		mId = String.valueOf(super.hashCode());
	}

	public UniqueAsyncTask(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Changing the id changes equals and hashCode, which matters while the task sits in a
	 * hash-based collection.
	 */
	public void setId(String id) {
		mId = id;
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		synchronized (mObservers) {
			for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
				observer.onProgressUpdate(values);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		synchronized (mObservers) {
			for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
				observer.onPostExecute(result);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		synchronized (mObservers) {
			for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
				observer.onPreExecute();
			}
		}
		// Observers hear onPreExecute even when the task then cancels itself; cancel(false) makes
		// AsyncTask call onCancelled instead of onPostExecute.
		if (hasEquivalentRunningTasks()) {
			cancel(false);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(Object o) {
		if (o instanceof UniqueAsyncTask) {
			return mId.equals(((UniqueAsyncTask) o).mId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	public void addObserver(
			AsyncTaskObserver<Params, Progress, Result> observer) {
		// Null is ignored; adding the same observer twice makes it notified twice.
		if (observer != null) {
			mObservers.add(observer);
		}
	}

	public void removeObserver(
			AsyncTaskObserver<Params, Progress, Result> observer) {
		if (observer != null) {
			mObservers.remove(observer);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		synchronized (mObservers) {
			for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
				observer.onCancelled();
			}
		}
	}

	protected abstract boolean hasEquivalentRunningTasks();
}
