/*
 * AsyncTask base that holds its target only through a WeakReference. Subclasses implement the
 * target-taking doInBackground and onPostExecute. These run only while the target has not been
 * garbage-collected.
 */
package com.vallavex.qiye.task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有目标对象的AsyncTask：目标被回收后不再执行回调.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {

	protected final WeakReference<Target> mTarget;

	public WeakAsyncTask(Target target) {
		mTarget = new WeakReference<Target>(target);
	}

	@Override
	protected final Result doInBackground(Params... params) {
		Target target = mTarget.get();
		// If the target is already gone, the work is skipped and null becomes the result.
		return target == null ? null : doInBackground(target, params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		Target target = mTarget.get();
		// The result is dropped if the target was collected while the work ran.
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected abstract Result doInBackground(Target target, Params... params);

	protected abstract void onPostExecute(Target target, Result result);
}
