/*
 * Runnable that starts the download of one chapter of the activity's current book and saves it
 * under the chapter's save URI. It stores the download task id on the activity. On success it
 * sends message 17, which ReadBookHandler handles by showing the loading dialog. Exceptions are
 * only printed.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

/**
 * download chapter task
 */
public final class ChapterDownloadTask implements Runnable {
	final ReadBookContentActivity activity;
	final String chapterId;

	public ChapterDownloadTask(ReadBookContentActivity activity, String chapterId) {
		this.activity = activity;
		this.chapterId = chapterId;
	}

	@Override
	public final void run() {
		try {
			final String chapterUrl = BookUrlPaths.getHost(activity.mContext)
					+ BookUrlPaths.mkDownloadChapterUrl(activity.bookId, chapterId);
			final String saveUri = BookUrlPaths.mkSaveChapterUri(activity.bookId, chapterId);

			activity.downloadChapterTaskId = activity.m_SH.startMtDownload(chapterUrl, saveUri, false, false, null, null);

			// A negative id means the download could not be started, and no dialog is shown.
			if (activity.downloadChapterTaskId < 0) {
				ReadBookContentActivity.log.debug("Failed to download chapter task!");
			}
			else {
				// show the loading dialog
				activity.mHander.sendEmptyMessage(17);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
