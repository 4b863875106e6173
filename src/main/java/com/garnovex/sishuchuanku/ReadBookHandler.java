/*
 * Runs on the thread of the Looper current at construction and turns integer message codes from
 * background tasks into UI actions on the reading activity: loading chapters and properties,
 * splitting pages, updating toolbar and tip text, showing or hiding the loading dialog, and
 * showing toasts. Codes without a case are ignored.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.ReadBookContentActivity;

public final class ReadBookHandler extends Handler {
	final ReadBookContentActivity activity;

	public ReadBookHandler(ReadBookContentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Reloads a chapter. A non-negative jump target takes priority: with nJumpChapter -1 and
		// nCurChapter 3, chapter "3" is loaded.
		case 4:

			String relChapterId = "";
			if (activity.nJumpChapter >= 0) {
				relChapterId = activity.nJumpChapter + "";
			}
			else {
				relChapterId = activity.nCurChapter + "";
			}

			activity.loadChapterContent(relChapterId);

			break;
		case 5:
			Toast.makeText(activity.mContext, R.string.network_error, Toast.LENGTH_LONG).show();
			break;
		case 6:
			activity.loadPropertyFile();
			break;
		case 7:
			ReadBookContentActivity.log.debug("download property failed...");
			break;
		case 28:
			activity.applySetting(2);
			break;
		case 3:
			activity.splitPage();
			break;
		case 21:
			activity.splitTipView.setText(R.string.splite_the_chapter_txt1);

			break;
		case 22:
			activity.splitTipView.setText(R.string.splite_the_chapter_txt2);

			break;
		case 16:
			activity.setToolbarChapterInfo();
			break;
		case 14:
			activity.setToolbarPageInfo();
			break;
		case 25:
			activity.initialView();

			break;
		case 17:// 开始显示
			activity.showLoadingDialog(true);
			break;
		// Hides the loading dialog before showing the tutorial, so the two do not overlap.
		case 18:
			activity.showLoadingDialog(false);

			activity.showTutorial();

			break;
		case 27:
			activity.showAd();

			break;

		case 19:
			Toast.makeText(activity.mContext, R.string.data_error, Toast.LENGTH_SHORT).show();
			break;
		case 20:
			Toast.makeText(activity.mContext, R.string.not_exist_error, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;

		}

	}
}
