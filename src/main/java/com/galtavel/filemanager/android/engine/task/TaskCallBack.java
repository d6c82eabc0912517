package com.galtavel.filemanager.android.engine.task;

/**
 * Hears how a background task goes: its reports while it runs, then its success or failure.
 */
public interface TaskCallBack<Result, Report> {
	void onSuccess(Result result);

	void onReport(Report report);

	void onFail(Throwable fail);
}
