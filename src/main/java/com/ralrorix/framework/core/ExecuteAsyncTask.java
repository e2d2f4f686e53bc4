/*
 * Runs one BaseTask off the UI thread and reports to a listener: onTaskStart before the work, and
 * onTaskFinished with the same task object after it.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrorix.chuangyipz.R;

/**
 * <b>Description:</b>AsyncTask的包装类。异步执行任务。<br/>
 */
public class ExecuteAsyncTask extends AsyncTask<BaseTask, Integer, Object> {

	public interface TaskListener {
		void onTaskStart(Object task);

		void onTaskFinished(Object task);
	}

	private BaseTask mBaseTask = null;
	private TaskListener mListener;

	public ExecuteAsyncTask(BaseTask task, TaskListener listener) {
		this.mListener = listener;
		this.mBaseTask = task;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onTaskStart(mBaseTask);
		}
	}

	@Override
	protected Object doInBackground(BaseTask... baseTask) {
		// A task must come from the constructor or from execute(), and one passed to execute()
		// takes precedence.
		if (baseTask.length > 0 && baseTask[0] != null) {
			this.mBaseTask = baseTask[0];
		}
		if (mBaseTask != null) {
			mBaseTask.run();
		}
		return mBaseTask;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mListener != null) {
			BaseTask mResult = (BaseTask)result;
			// Every response reaches the listener, whose handlers check the status themselves.
			// Only no response at all shows the network toast.
			if (mResult.getResponse() != null) {
				mListener.onTaskFinished(result);
			} else {
				// When no response was set, the listener is cast to Context for the toast, so a
				// listener must be a Context such as an Activity.
				Toast.makeText((Context) mListener, R.string.network_unreachable, 500).show();
			}
		}
	}

}
