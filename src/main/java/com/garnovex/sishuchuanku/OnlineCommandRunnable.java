/*
 * Carries out one command from the web page on the worker thread started by OnlineScriptInterface.
 * The "op" field picks the action: "download" and "itemread" build a BookItem from the other
 * fields and hand it to the activity, "backhome" finishes the activity, and any other value is
 * only logged. Numeric fields go through ParseUtil.parseIntOrDefault with 0 as the fallback. The
 * activity methods are called from this worker thread, not the main thread.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

final class OnlineCommandRunnable implements Runnable
{
	final OnlineScriptInterface scriptInterface;
	final ResponseParser parser;

	OnlineCommandRunnable(OnlineScriptInterface scriptInterface,
			ResponseParser parser)
	{
		this.scriptInterface = scriptInterface;
		this.parser = parser;
	}

	@Override
	public final void run()
	{
		String op = null;
		if (null != parser)
		{
			op = parser.getString("op");
			// "download" is matched case-sensitively, while the other ops ignore case; its id and
			// name come from the "id" and "name" fields.
			if (op.equals("download"))
			{
				BookItem bookItem = new BookItem();
				bookItem.bookId = parser.getString("id");
				bookItem.bookName = parser.getString("name");
				bookItem.bookAuthor = parser.getString("author");
				String bookStatus = parser.getString("status");
				bookItem.isFinished = ParseUtil.parseIntOrDefault(bookStatus, 0);
				String logoPath = parser.getString("iconid");
				bookItem.logoDefault = ParseUtil.parseIntOrDefault(logoPath, 0);
				String strUpdateNum = parser.getString("chapterCnt");
				bookItem.chapterNum = ParseUtil.parseIntOrDefault(strUpdateNum, 0);
				bookItem.updatedTime = parser.getString("time");
				// A book without an id is logged and not passed on.
				if ((bookItem.bookId != null) && (bookItem.bookId.length() > 0))
				{
					scriptInterface.activity.processDownloadClick(bookItem);
				} else
				{
					OnlineActivity.log
							.error("passBook.bookId is invalid, passBook.bookId: "
									+ bookItem.bookId);
				}
			} else if (op.equalsIgnoreCase("itemread"))
			{
				// This op reads "bookId" and "bookName" instead, and also puts "chapterId" into
				// readedChapter.
				BookItem bookItem = new BookItem();
				bookItem.bookId = parser.getString("bookId");
				bookItem.bookName = parser.getString("bookName");
				bookItem.bookAuthor = parser.getString("author");
				String bookStatus = parser.getString("status");
				bookItem.isFinished = ParseUtil.parseIntOrDefault(bookStatus, 0);
				String chapterIDString = parser.getString("chapterId");
				bookItem.readedChapter = ParseUtil.parseIntOrDefault(
						chapterIDString, 0);
				String strUpdateNum = parser.getString("chapterCnt");
				bookItem.chapterNum = ParseUtil.parseIntOrDefault(strUpdateNum, 0);
				String logoPath = parser.getString("iconid");
				bookItem.logoDefault = ParseUtil.parseIntOrDefault(logoPath, 0);
				bookItem.updatedTime = parser.getString("time");

				if ((bookItem.bookId != null) && (bookItem.bookId.length() > 0))
				{
					scriptInterface.activity.processReadChapterClick(bookItem);
				} else
				{
					OnlineActivity.log.error("passBook.bookId is invalid, passBook.bookId: "
									+ bookItem.bookId);
				}
			} else if (op.equalsIgnoreCase("backhome"))
			{
				OnlineActivity.log.verbose("back home.");
				scriptInterface.activity.finish();
			} else
			{
				OnlineActivity.log.error("param is unkown...");
			}

		}
	}
}
