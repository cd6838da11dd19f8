package com.zenlelix.widget.weather;

import android.os.AsyncTask;

import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.HttpUtils;

/**
 * One GET of the weather and country services off the main thread; the body goes to the
 * callback with the task id, a failure to its onError.
 */
public class WeatherRequestTask extends AsyncTask<String, Void, String> {

	public interface TaskCallback {
		void onTaskResult(String result, int taskId);

		void onError(Exception ex);
	}

	private TaskCallback callback;
	private int taskId;
	private Exception error;

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			return HttpUtils.fetch(SettingPrefs.serverUrl(LauncherApplication.getInstance(), urls[0]), null);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback == null) {
			return;
		}
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onTaskResult(result, taskId);
		}
	}
}
