/*
 * Runs image download and decode jobs on shared worker pools while keeping all bookkeeping on the
 * main thread. decodeImageAsync queues a job under its job key and merges callbacks for
 * duplicates. A schedule message then moves waiting jobs into the download or decoding executor.
 * Each finished task posts a finish message, which removes the job and notifies its callbacks and
 * the listener. A static set of download keys keeps jobs from any decoder instance from
 * downloading the same file at the same time.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.tv.gallerylockscreen.ImageUtils.ImageJobInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import miui.util.InputStreamLoader;

public class ImageDecoder {

	public static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
	public static final int DECODING_THREAD_POOL_SIZE = 2;

	private static final int MSG_JOB_SCHEDULE = 0;
	private static final int MSG_JOB_FINISH = 1;

	/**
	 * Shared by every ImageDecoder that has not called setThreadPool; shutdownThreadPool never
	 * shuts this pool down.
	 */
	private static DecodeThreadPool sDefaultThreadPool = new DecodeThreadPool(DOWNLOAD_THREAD_POOL_SIZE, DECODING_THREAD_POOL_SIZE);
	/**
	 * Download keys in progress across all decoder instances. It is also the monitor
	 * downloadBitmap waits on and notifies.
	 */
	private static Set<String> sDownloadingFileSet = new HashSet<String>();

	private DecodeThreadPool mThreadPool;
	private int mMaxJobSize;
	private boolean mFIFOExecuteMode;
	private boolean mEnableDoingJob;
	private ImageDecoderListener mListener;
	// mWaitingJobsList element and thread pool's working queue has FIFO relation
	private LinkedList<ImageJobInfo> mWaitingJobsList;
	/**
	 * Jobs handed to an executor and not yet finished. trimSubmitJobs cancels from the tail, which
	 * holds the newest jobs in FIFO mode and the older batches otherwise.
	 */
	private LinkedList<ImageJobInfo> mSubmitJobsList;
	/**
	 * Maps each waiting or submitted job key to its state. A key found here makes a repeat
	 * decodeImageAsync call only add a callback.
	 */
	private Map<String, JobState> mAllJobsMap;
	/**
	 * Concurrent because workers write it in doJob while the main thread reads it in needDoJob.
	 * Holds the time of the last failed download for each download key.
	 */
	private Map<String, Long> mFailToDownloadTime;

		
	protected static class DecodeThreadPool {
		private ThreadPoolExecutor downloadService;
		private ThreadPoolExecutor decodingService;
		/**
		 * Fixed-size pools over unbounded queues, so execute does not reject work before shutdown.
		 * Idle threads exit after 60 seconds, core threads included.
		 */
		public DecodeThreadPool(int downloadThreadNum, int decodingThreadNum) {
			downloadService = new ThreadPoolExecutor(
					downloadThreadNum, downloadThreadNum, 
					60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue());
			downloadService.allowCoreThreadTimeOut(true);
			decodingService = new ThreadPoolExecutor(
					decodingThreadNum, decodingThreadNum, 
					60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue());
			decodingService.allowCoreThreadTimeOut(true);
		}
		
		/**
		 * shutdownNow interrupts running workers and discards queued tasks. After that, isShutdown
		 * is true and decodeImageAsync refuses new jobs.
		 */
		public void shutdown() {
			downloadService.shutdownNow();
			decodingService.shutdownNow();
		}
		
		public boolean isShutdown() {
			return downloadService.isShutdown() || decodingService.isShutdown();
		}
	}
	
	/**
	 * mTask is set only when the job is dispatched. Callbacks are de-duplicated with equals, and a
	 * null callback is ignored.
	 */
	protected static class JobState {
		private Future<?> mTask;
		private LinkedList<ImageDecoderCallback> mCallbackList;
		
		public JobState(ImageDecoderCallback cb) {
			addCallback(cb);
		}
		
		public void addCallback(ImageDecoderCallback cb) {
			if (cb != null) {
				if (mCallbackList == null) {
					mCallbackList = new LinkedList<ImageDecoderCallback> ();
				}
				if (!mCallbackList.contains(cb)) {
					mCallbackList.add(cb);
				}
			}
		}
	}

	/**
	 * cancelJob marks a job that doJob skipped; handleJobFinishMsg notifies nobody for it.
	 */
	protected static class JobResult {
		public boolean result;
		public boolean cancelJob;
		public Bitmap bitmap;
		public JobResult(boolean cancelJob, boolean result, Bitmap bitmap){
			this.cancelJob = cancelJob;
			this.result = result;
			this.bitmap = bitmap;
		}
	}

	/**
	 * Keeps the result in a field so the FutureTask's done hook, which runs after run, can send
	 * it. If the task is cancelled before it runs, mJobResult stays null.
	 */
	private class JobRunnable implements Runnable {
		private ImageJobInfo mJobInfo;
		private JobResult mJobResult;
		public JobRunnable(ImageJobInfo jobInfo) {
			mJobInfo = jobInfo;
		}
		@Override
		public void run() {
			mJobResult = doJob(mJobInfo);
		}
	}

	public ImageDecoder(int maxJobSize, boolean fifoExecuteMode) {
		mAllJobsMap = new HashMap<String, JobState> ();
		mWaitingJobsList = new LinkedList<ImageJobInfo> ();
		mSubmitJobsList = new LinkedList<ImageJobInfo> ();
		mFailToDownloadTime = new ConcurrentHashMap<String, Long> ();
		mEnableDoingJob = true;
		mThreadPool = sDefaultThreadPool;
		setMaxJobSize(maxJobSize);
		setExecuteMode(fifoExecuteMode);
	}
	
	/**
	 * Defaults to a 1024-job cap in FIFO mode.
	 */
	public ImageDecoder() {
		this(1024, true);
	}

	public ImageDecoder(int maxJobSize) {
		this(maxJobSize, true);
	}

	public void setMaxJobSize(int maxJobSize) {
		// Non-positive sizes fall back to 128, e.g. 0 or -5 both give 128.
		mMaxJobSize = maxJobSize > 0 ? maxJobSize : 128;
	}

	public void setExecuteMode(boolean fifoExecuteMode) {
		mFIFOExecuteMode = fifoExecuteMode;
	}
		
	public void setThreadPool(DecodeThreadPool threadPool) {
		mThreadPool = threadPool;
	}

	/**
	 * Only stops new dispatches; jobs already in an executor keep running and still report their
	 * results.
	 */
	public void pauseDispatchingJob() {
		mEnableDoingJob = false;
	}

	public void resumeDispatchingJob() {
		mEnableDoingJob = true;
		sendScheduleNextJobMsg();
	}

	public void registerListener(ImageDecoderListener l) {
		mListener = l;
	}

	/**
	 * The shared default pool is left running because other decoders may use it.
	 */
	public void shutdownThreadPool() {
		if (mThreadPool != sDefaultThreadPool) {
			mThreadPool.shutdown();
		}
	}

	/**
	 * Cancels every submitted job first, interrupting running ones when stopRunningJob is true.
	 * It then drops pending messages so no finish callback fires. A download already running keeps
	 * its key until it ends. Must run on the main thread, like all list access.
	 */
	public void clean(boolean stopRunningJob) {
		PushLockscreenUtils.ensureOnMainThread();
		
		trimSubmitJobs(0, stopRunningJob);
		mHandler.removeMessages(MSG_JOB_SCHEDULE);
		mHandler.removeMessages(MSG_JOB_FINISH);
		mAllJobsMap.clear();
		mWaitingJobsList.clear();
		mSubmitJobsList.clear();		
		mFailToDownloadTime.clear();
	}

	public boolean decodeImageAsync(ImageJobInfo jobInfo) {
		return decodeImageAsync(jobInfo, null);
	}

	public boolean decodeImageAsync(ImageJobInfo jobInfo, ImageDecoderCallback callback) {
		boolean success = false;
		PushLockscreenUtils.ensureOnMainThread();

		jobInfo.initJobType();
		if (jobInfo.isValidJobInfo() && !mThreadPool.isShutdown()) {
			JobState st = mAllJobsMap.get(jobInfo.getJobKey());
			// A job with the same key already waiting or running only gains the callback, and the
			// call still returns true.
			if (st != null) {
				st.addCallback(callback);
			} else {
				// At the cap, FIFO mode rejects the new job and returns false. The other mode
				// evicts the tail, which under addFirst is the oldest waiting job. Example with
				// cap 2: waiting is [B, A], adding C drops A and gives [C, B].
				if (mWaitingJobsList.size() >= mMaxJobSize) {					
					if (mFIFOExecuteMode) {
						return success;
					}
					ImageJobInfo oldJob = mWaitingJobsList.removeLast();	
					mAllJobsMap.remove(oldJob.getJobKey());
				}	
				if (mFIFOExecuteMode) {
					mWaitingJobsList.addLast(jobInfo);
				} else {
					mWaitingJobsList.addFirst(jobInfo);
				}
				mAllJobsMap.put(jobInfo.getJobKey(), new JobState(callback));
				sendScheduleNextJobMsg();
			}
			success = true;
		}
		return success;
	}		

	//////////////////////////////////////////////////////////////////////////////
	// handle all job dispatch and decode action on main thread   			   //
	/////////////////////////////////////////////////////////////////////////////

	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == MSG_JOB_SCHEDULE) {
				handleJobScheduleMsg();
			} else {
				// job finish msg
				ImageJobInfo jobInfo = ((Pair<ImageJobInfo, JobResult>)msg.obj).first;
				JobResult jobResult = ((Pair<ImageJobInfo, JobResult>)msg.obj).second;
				handleJobFinishMsg(jobInfo, jobResult);
			}
		}
	};

	private void sendScheduleNextJobMsg() {
		// hasMessages keeps at most one schedule message queued, since one pass drains the whole
		// waiting list.
		if (mEnableDoingJob && !mHandler.hasMessages(MSG_JOB_SCHEDULE)) {
			mHandler.sendEmptyMessage(MSG_JOB_SCHEDULE);
		}
	}

	/**
	 * Drains the waiting list in one pass: stale jobs are dropped and each remaining job goes to
	 * its executor. In non-FIFO mode, filoSubmitIndex puts this batch at the front in waiting-list
	 * order, so older batches sit at the tail and are trimmed first.
	 */
	protected void handleJobScheduleMsg() {
		if (!mEnableDoingJob || mWaitingJobsList.isEmpty()) {
			return;
		}
		int filoSubmitIndex = 0;
		while (!mWaitingJobsList.isEmpty()) {
			ImageJobInfo jobInfo = mWaitingJobsList.removeFirst();
			if (!needDoJob(jobInfo)) {
				mAllJobsMap.remove(jobInfo.getJobKey());
				continue;
			}
			// Trimming to mMaxJobSize - 1 before each dispatch keeps at most mMaxJobSize submitted
			// jobs. Jobs at the tail are cancelled without interrupting them.
			trimSubmitJobs(mMaxJobSize - 1, false);
			JobState jobState = mAllJobsMap.get(jobInfo.getJobKey());
			jobState.mTask = dispatchNewJob(jobInfo);
			if (jobState.mTask == null) {
				mAllJobsMap.remove(jobInfo.getJobKey());
			} else if (mFIFOExecuteMode) {
				mSubmitJobsList.addLast(jobInfo);
			} else {
				mSubmitJobsList.add(filoSubmitIndex ++, jobInfo);
			}
		}
	}

	/**
	 * Runs on the main thread for every task that reached done, including cancelled ones. The
	 * download key is not touched here: the worker that claimed it releases it when its download
	 * ends, so a job that was cancelled or skipped frees no claim that another job holds.
	 */
	protected void handleJobFinishMsg(ImageJobInfo jobInfo, JobResult jobResult) {
		mSubmitJobsList.remove(jobInfo);
		JobState jobState = mAllJobsMap.remove(jobInfo.getJobKey());
		// Nobody is notified when clean already removed the state, when the task was cancelled
		// before running (null result) or when doJob skipped it.
		if (jobState != null && jobResult != null && !jobResult.cancelJob) {
			if (jobInfo.isDecodingType()) {
				handleDecodingResult(jobState.mCallbackList, jobResult.result, jobInfo, jobResult.bitmap);
			} else {
				handleDownloadResult(jobState.mCallbackList, jobResult.result, jobInfo);
			}
		}
	}

	protected Future<?> dispatchNewJob(ImageJobInfo jobInfo) {
		JobRunnable jobRun = new JobRunnable(jobInfo);
		// done runs once, on normal completion, exception or cancellation, so each dispatched task
		// posts exactly one finish message. get() brings out an exception from doJob so it can be
		// logged and reported as a failed result.
		RunnableFuture<Void> jobTask = new FutureTask<Void> (jobRun, null) {
			@Override
			protected void done() {
				try {
					get();
				} catch (InterruptedException ignore) {
				} catch (CancellationException ignore) {
				} catch (Exception e) {
					e.printStackTrace();
					jobRun.mJobResult = new JobResult(false, false, null);
				}
				sendJobFinishMsg(jobRun.mJobInfo, jobRun.mJobResult);
			}
		};
		if (!executeJobTask(jobTask, jobInfo)) {
			jobTask = null;
		}
		return jobTask;
	}

	protected boolean executeJobTask(RunnableFuture<?> jobTask, ImageJobInfo jobInfo) {
		boolean result = true;
		try {
			if (jobInfo.isDecodingType()) {
				mThreadPool.decodingService.execute(jobTask);
			} else {
				mThreadPool.downloadService.execute(jobTask);
			}
		} catch (RejectedExecutionException e) {
			// The pool was shut down after the job was queued.
			result = false;
		}
		return result;
	}

	private void sendJobFinishMsg(ImageJobInfo jobInfo, JobResult jobResult) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_JOB_FINISH;
		msg.obj = new Pair<ImageJobInfo, JobResult> (jobInfo, jobResult);
		mHandler.sendMessage(msg);
	}

	/**
	 * Cancels submitted jobs from the tail until remainCount remain, so remainCount 0 cancels all.
	 * Their map entries go away when the finish message from done arrives. purge removes cancelled
	 * tasks still sitting in the executor queues.
	 */
	private void trimSubmitJobs(int remainCount, boolean stopRunningJob) {
		boolean cancelJob = false;
		while (mSubmitJobsList.size() > remainCount) {
			ImageJobInfo removeImageJobInfo = mSubmitJobsList.removeLast();
			JobState jobState = mAllJobsMap.get(removeImageJobInfo.getJobKey());
			if (jobState != null && jobState.mTask != null) {
				if (!jobState.mTask.isDone()) {
					jobState.mTask.cancel(stopRunningJob);
					cancelJob = true;
				}
			}
		}
		if (cancelJob) {
			mThreadPool.downloadService.purge(); 
			mThreadPool.decodingService.purge();
	    }
	}
		
	//////////////////////////////////////////////////////////////
	// handle job action					         			//
	/////////////////////////////////////////////////////////////

	protected boolean needDoJob(ImageJobInfo jobInfo) {
		// Runs both when scheduling on the main thread and again on the worker. A download is
		// skipped for 10 seconds after a failure with the same key: a failure at 100000 ms blocks
		// retries until 110000 ms. A decode job runs only while computeDecodingType still returns
		// true.
		if (!jobInfo.isDecodingType()) {
			Long lastFailToDownloadTime = mFailToDownloadTime.get(jobInfo.getDownloadKey());
			if (lastFailToDownloadTime == null) {
				lastFailToDownloadTime = 0L;
			}
			if (System.currentTimeMillis() - lastFailToDownloadTime < 10*1000) {
				return false;
			}
		}
		return !jobInfo.isDecodingType() || jobInfo.isDecodingType() == jobInfo.computeDecodingType();
	}

	/**
	 * Runs on a worker thread and rechecks needDoJob, since things may have changed while the job
	 * was queued. A download clears its failure time and records a new one only if it fails.
	 */
	protected JobResult doJob(ImageJobInfo jobInfo) {
		JobResult result;
		if (!needDoJob(jobInfo)) {
			result = new JobResult(true, false, null);
		} else {
			boolean succeeded;
			Bitmap bitmap = null;
			if (jobInfo.isDecodingType()) {
				bitmap = decodeBitmap(jobInfo);
				succeeded = (bitmap != null);
			} else {
				succeeded = downloadBitmap(jobInfo);
				mFailToDownloadTime.remove(jobInfo.getDownloadKey());
				if (!succeeded) {
					mFailToDownloadTime.put(jobInfo.getDownloadKey(), System.currentTimeMillis());
				}
			}
			result = new JobResult(false, succeeded, bitmap);
		}
		return result;
	}

	private boolean downloadBitmap(ImageJobInfo jobInfo) {
		boolean ret = false;
		// Waits until no job from any decoder is downloading this key, then claims it, and
		// releases the claim when the download ends. An interrupt, such as a cancel with
		// interruption, returns false without claiming.
		if (!TextUtils.isEmpty(jobInfo.mOnlinePath)) {
			try {
				synchronized (sDownloadingFileSet) {
					while (sDownloadingFileSet.contains(jobInfo.getDownloadKey())) {
						sDownloadingFileSet.wait();
					}
					sDownloadingFileSet.add(jobInfo.getDownloadKey());
				}
			}  catch (InterruptedException e) {
				e.printStackTrace();
				return ret;
			}
			// If computeDecodingType already returns true, the download is skipped. Otherwise
			// success is judged by calling it again after downloadFile, not by downloadFile's own
			// return value.
			try {
				if (jobInfo.computeDecodingType()) {
					ret = true;
				} else {
					GalleryNetworkHelper.downloadFile(
							new GalleryRequestUrl(jobInfo.mOnlinePath), jobInfo.mLocalPath);
					ret = jobInfo.computeDecodingType();
				}
			} finally {
				synchronized (sDownloadingFileSet) {
					sDownloadingFileSet.remove(jobInfo.getDownloadKey());
					sDownloadingFileSet.notifyAll();
				}
			}
		}
		return ret;
	}

	protected Bitmap decodeBitmap(ImageJobInfo jobInfo) {
		Bitmap bitmap = ImageUtils.getBitmap(
				new InputStreamLoader(jobInfo.mLocalPath), 
				jobInfo.mTargetWidth, 
				jobInfo.mTargetHeight, 
				jobInfo.mReusedBitmap);
		// With a decode option the bitmap is rescaled. recycleSrcBmp is set on the option object
		// itself, so anything else holding that option sees the change.
		if (bitmap != null && jobInfo.mDecodeOption != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			jobInfo.mDecodeOption.recycleSrcBmp = true;
			bitmap = ImageUtils.scaleBitmapToDesire(bitmap, width, height, jobInfo.mDecodeOption);
		}
		return bitmap;
	}

	protected void handleDownloadResult(
			List<ImageDecoderCallback> callbackList, boolean result, ImageJobInfo decodeInfo){
		// Per-job callbacks run first, in registration order, then the decoder-wide listener; all
		// of them run on the main thread.
		if (callbackList != null) {
			for(ImageDecoderCallback cb :callbackList){
				cb.handleDownloadResult(result, decodeInfo);
			}
		}
		if (mListener != null) {
			mListener.handleDownloadResult(result, decodeInfo);
		}
	}

	protected void handleDecodingResult(
			List<ImageDecoderCallback> callbackList, boolean result, ImageJobInfo decodeInfo, Bitmap bitmap) {
		// Same order as for downloads; the bitmap is null when decoding failed.
		if (callbackList != null) {
			for(ImageDecoderCallback cb :callbackList){
				cb.handleDecodeResult(result, decodeInfo, bitmap);
			}
		}
		if (mListener != null) {
			mListener.handleDecodeResult(result, decodeInfo, bitmap);
		}
	}

	/**
	 * Per-request callback given to decodeImageAsync; only the method that matches the job type is
	 * called.
	 */
	public interface ImageDecoderCallback {
		void handleDownloadResult(boolean result, ImageJobInfo decodeInfo);
		void handleDecodeResult(boolean result, ImageJobInfo decodeInfo, Bitmap bitmap);
	}

	/**
	 * Decoder-wide listener set by registerListener, told of every result that was not skipped,
	 * after the per-job callbacks.
	 */
	public interface ImageDecoderListener {
		void handleDownloadResult(boolean result, ImageJobInfo decodeInfo);
		void handleDecodeResult(boolean result, ImageJobInfo decodeInfo, Bitmap bitmap);
	}
}
