/*
 * Handles book-download events from the download backend. The task id in each Bundle is mapped to
 * a book id through the service's pendingTasks map, and the matching BookItem is loaded. Progress
 * notices update the stored sizes and the listener, with throttling. Completion notices inform the
 * listener or a UI toast, drop the pending entry, mark the book complete and unzip it. A failure
 * in either phase sets status 2 and removes the task.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;
import android.os.Message;

import com.garnovex.sishuchuanku.service.DownloadService;

import java.util.Date;

public final class DownloadTaskCallback extends IBkServiceCallbackStub {
	private DownloadService service;
	/**
	 * Time of the last progress push. It is shared by every task this callback handles and limits
	 * updates to about one per second.
	 */
	private long lastUpdateTime = 0L;

	public DownloadTaskCallback(DownloadService dls) {
		service = dls;
	}

	@Override
	public final void onResult(Bundle result) {
		if (result != null) {
			String action = result.getString("__action");
			int code = result.getInt("errcode", 0);
			// -111 is the fallback task id when the Bundle carries none.
			int taskId = result.getInt("taskid", -111);
			if (action.equalsIgnoreCase("download_progress_ntf")) {
				String bookId = (String) service.pendingTasks.get(taskId);
				if (bookId != null && bookId.length() > 0) {
					BookItemManager bim = BookItemManager.getInstance(service
							.getApplicationContext());
					BookItem bi = bim.getBookItem(bookId);
					if (code != 0) {
						// If a listener exists and the book list is not destroyed, the error goes
						// to the listener. Otherwise a what=9 message with the book name goes to
						// uiHandler, and ToastHandler maps 9 to a download-failed toast.
						if (DownloadService.getDownloadListenerOf(service) != null
								&& !BookListManager.isDestroy) {
							DownloadService.getDownloadListenerOf(service)
									.sendErrorMessage(taskId, bookId, null);
						} else if (service.uiHandler != null) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = bi.bookName;
							service.uiHandler.sendMessage(msg);
						}

						if (service.pendingTasks.containsKey(taskId)) {
							service.pendingTasks.remove(Integer.valueOf(taskId));
						}

						// Status values stored here: 2 failed, 1 downloading, 3 complete.
						bi.bookStatus = 2;
						BookItemManager.getInstance(
								service.getBaseContext())
								.updateBookItem(bi);
					} else {
						// Example: with totalSize 5000 and a stored downloadSize of 1000,
						// currentSize must reach 1050 before the next report.
						int currentSize = result.getInt("current_size");
						int totalSize = result.getInt("total_size");
						// report only after at least 1% more has arrived, or at the end
						if ((currentSize - bi.downloadSize) * 100L >= totalSize
								|| currentSize == totalSize) {
							if (DownloadService.getDownloadListenerOf(service) != null
									&& !BookListManager.isDestroy) {
								long ct = (new Date()).getTime();
								// Past the 1% step, updates are still limited to one per second
								// unless the download has reached its total.
								if (currentSize >= totalSize
										|| ct - lastUpdateTime > 1000L) {
									bi.bookStatus = 1;
									bi.downloadSize = currentSize;
									bi.fileSize = totalSize;
									BookItemManager.getInstance(
											service.getBaseContext())
											.updateBookItem(bi);
									DownloadService.getDownloadListenerOf(
											service).updateDownloadProgress(taskId, bookId, currentSize,
											totalSize);
									lastUpdateTime = ct;
								}
							}
						}
					}
				}
			} else if (action.equalsIgnoreCase("mt_download")) {
				String bookId = (String) service.pendingTasks.get(taskId);
				if (bookId != null && bookId.length() > 0) {
					BookItemManager bim = BookItemManager.getInstance(service
							.getApplicationContext());
					BookItem bi = bim.getBookItem(bookId);
					if (code != 0) {
						if (DownloadService.getDownloadListenerOf(service) != null
								&& !BookListManager.isDestroy) {
							DownloadService.getDownloadListenerOf(service)
									.sendErrorMessage(taskId, bookId, null);
						} else if (service.uiHandler != null) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = bi.bookName;
							service.uiHandler.sendMessage(msg);
						}

						if (service.pendingTasks.containsKey(taskId)) {
							service.pendingTasks.remove(Integer.valueOf(taskId));
						}

						bi.bookStatus = 2;
						BookItemManager.getInstance(
								service.getBaseContext())
								.updateBookItem(bi);
					} else {
						if (DownloadService.getDownloadListenerOf(service) != null
								&& !BookListManager.isDestroy) {
							DownloadService.getDownloadListenerOf(service).markDownloadComplete(
									taskId, bookId);
						} else if (service.uiHandler != null) {
							Message msg = new Message();
							msg.what = 10;
							msg.obj = bi.bookName;
							service.uiHandler.sendMessage(msg);
						}

						if (service.pendingTasks.containsKey(taskId)) {
							service.pendingTasks.remove(Integer.valueOf(taskId));
						}

						// The status and size are saved before unzipBook is called.
						bi.bookStatus = 3;
						bi.downloadSize = bi.fileSize;
						BookItemManager.getInstance(
								service.getBaseContext())
								.updateBookItem(bi);
						service.unzipBook(bookId);
					}
				}
			}
		}

	}
}
