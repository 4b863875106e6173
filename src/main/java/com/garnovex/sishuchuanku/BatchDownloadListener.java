/*
 * Turns per-item download callbacks for a batch into bundles sent through host.env.serviceProxy to
 * sessionId. The batch state is an IfcRequestSequence attached to each DownloadTask as its tag.
 * onChunkProgress forwards byte progress only when the batch asks for it. onChunkDone reports the
 * item, counts failures and starts the next item with this listener as its callback, so the batch
 * moves forward one item per completion. When the sequence runs out, it sends a summary and
 * removes the batch from host.pendingRequests.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.util.Log;

final class BatchDownloadListener implements DownloadCallback {
	BatchDownloadListener(DownloadManager host, int sessionId) {
		this.host = host;
		this.sessionId = sessionId;
	}

	private DownloadManager host;

	private int sessionId;

	@Override
	public final void onChunkProgress(DownloadTask task, String url, String contentUri, int currentSize, int totalSize) {
		if (task == null) {
			Log.e(DownloadManager.TAG, "Invalid param: r1=" + task);
			return;
		}

		// The sequence comes from the task's tag; a task started with no sequence attached is
		// logged and ignored.
		IfcRequestSequence batchTask = (IfcRequestSequence) task.getTag();
		if (batchTask == null) {
			Log.e(DownloadManager.TAG, "Can't get attached batch task from attached");
			return;
		}

		// With reportProgress off, no progress bundles go out for this batch, but onChunkDone
		// still advances and reports it.
		if (!batchTask.reportProgress) {
			return;
		}

		Bundle params = new Bundle(7);
		// The batch's taskId is sent as taskid and is also its key in host.pendingRequests below.
		params.putInt("taskid", batchTask.taskId);
		params.putString("__obj", "network");
		params.putString("__action", "download_progress_ntf");
		params.putString("url", url);
		// A null contentUri is sent as an empty string, so the receiver always gets a string under
		// uri.
		params.putString("uri", contentUri != null ? contentUri : "");
		params.putInt("current_size", currentSize);
		params.putInt("total_size", totalSize);
		host.env.serviceProxy.dispatch(params, sessionId);
	}

	@Override
	public final void onChunkDone(DownloadTask task, String url, String contentUri, int status, String msg) {
		// Stays -1 unless the summary is sent; it is read after the batch lock is released to
		// decide removal.
		int finishedId = -1;
		if (task == null) {
			Log.e(DownloadManager.TAG, "Invalid param: r1=" + task);
			return;
		}
		IfcRequestSequence batchTask = (IfcRequestSequence) task.getTag();
		if (null == batchTask) {
			Log.e(DownloadManager.TAG, "Can't get attached batch task from attached");
			return;
		}
		
		// Locking the sequence keeps completions that arrive together from interleaving their
		// updates to the counters and the calls to requestNext.
		synchronized (batchTask) {
			try {
				if (batchTask.reportEachItem) {
					Bundle params = new Bundle(10);
					params.putInt("taskid", batchTask.taskId);
					params.putString("__obj", "network");
					params.putString("__action", "mt_download");
					params.putString("url", url);
					params.putString("uri", contentUri != null ? contentUri : "");
					// This is the 1-based position of the item in the batch: with startIndex 5 and
					// currentIndex 7 it sends 3, next to totalCount.
					params.putInt("count_1", batchTask.currentIndex - batchTask.startIndex + 1);
					params.putInt("count_2", batchTask.totalCount);
					params.putInt("code", task.getStatusCode());
					params.putInt("errcode", task.getErrorCode());
					params.putString("errmsg", task.getErrorMessage());
					host.env.serviceProxy.dispatch(params, sessionId);
				}
				// Any nonzero error code counts as a failure and overwrites the last error, so the
				// summary carries only the most recent one.
				if(task.getErrorCode() != 0) {
					batchTask.lastErrorCode = task.getErrorCode();
					batchTask.lastErrorMessage = task.getErrorMessage();
					batchTask.failedCount = batchTask.failedCount + 1;
				}
				// A batch already marked finished still reports and counts this item, but gets no
				// further request and no summary.
				if (batchTask.finished) {
					return;
				}

				boolean requested = false;
				// Ends when isExhausted() is true or requestNext accepts; requested is set only in the
				// second case.
				for (;;) {
					if (batchTask.isExhausted()) {
						break;
					}
					// Passing this listener routes the next item's completion back into
					// onChunkDone, which chains the batch.
					if(batchTask.requestNext(this)) {
						requested = true;
						break;
					}
				}

				// Reached only when no further request was issued. The summary is sent, and
				// finishedId marks the batch for removal.
				if (!requested && batchTask.isExhausted()) {
					Bundle params = new Bundle(10);
					params.putInt("taskid", batchTask.taskId);
					params.putString("__obj", "network");
					params.putString("__action", "mt_batch_download");
					params.putString("url", batchTask.urlPattern);
					params.putString("uri", batchTask.destinationPattern != null ? batchTask.destinationPattern : "");
					// In the summary, count_1 is the number of failed items, not a position.
					params.putInt("count_1", batchTask.failedCount);
					params.putInt("count_2", batchTask.totalCount);
					params.putInt("errcode", batchTask.lastErrorCode);
					params.putString("errmsg", batchTask.lastErrorMessage);
					host.env.serviceProxy.dispatch(params, sessionId);
					finishedId = batchTask.taskId;
				}
			} catch (Exception e) {
				Log.e(DownloadManager.TAG, "Exception", e);
			}
		}
		// Removal takes only the pendingRequests lock, after the batch lock is released, so this
		// method never holds both at once.
		if (finishedId >= 0) {
			synchronized (host.pendingRequests) {
				host.pendingRequests.remove(new Integer(batchTask.taskId));
			}
		}
	}
}
