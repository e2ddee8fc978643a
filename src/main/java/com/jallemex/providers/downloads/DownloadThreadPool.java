/*
 * Keeps one lazily built fixed-size executor for download Runnables; submitTask queues work on it,
 * and clearTasks abandons all work and builds a fresh pool.
 */
package com.jallemex.providers.downloads;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadThreadPool {

	private static final String TAG = DownloadThreadPool.class.getSimpleName();
	
	private static DownloadThreadPool instance = null;
	
	private static int MAXNUM_HTTP_TASK = 1;

	private ExecutorService executorService;

	public static int getMAXNUM_HTTP_TASK() {
		return MAXNUM_HTTP_TASK;
	}

	/**
	 * Read only when a pool is built, by the first getInstance call or by clearTasks, so a change
	 * does not resize a pool already running; a value below 1 makes that build throw
	 * IllegalArgumentException.
	 */
	public static void setMAXNUM_HTTP_TASK(int mAXNUM_HTTP_TASK) {
		MAXNUM_HTTP_TASK = mAXNUM_HTTP_TASK;
	}

	private void initHttpTaskPool() {
		setExecutorService(Executors.newFixedThreadPool(MAXNUM_HTTP_TASK));
	}

	public static DownloadThreadPool getInstance() {
		if (instance == null) {
			instance = new DownloadThreadPool();
			instance.initHttpTaskPool();
		}
		return instance;
	}
	
	public void submitTask(Runnable runnable) {
		if (this.executorService != null) {
			try{
				this.executorService.submit(runnable);
			}catch(Exception e){
				Log.d(TAG, "submitTask exception!");
			}
		}
	}

	/**
	 * shutdownNow interrupts running tasks and discards queued ones; a new pool of the current
	 * size then replaces it on the shared instance, so later submitTask calls keep working.
	 */
	public void clearTasks() {
		if (this.executorService != null) {
			try{
				this.executorService.shutdownNow();
			}catch(Exception e){
				Log.d(TAG, "clear executorService exception!");
			}
			instance.initHttpTaskPool();
		}		
	}
	
	private ExecutorService getExecutorService() {
		return executorService;
	}
	
	private void setExecutorService(ExecutorService mExecutorService) {
		this.executorService = mExecutorService;
	}
}
