/*
 * Static parsers for three server XML feeds, each reading an InputStream as UTF-8 and returning 0
 * on success or 1 on failure. The first takes a book's chapter list and writes it to the chapter
 * table through the ContentResolver. The second flattens a version description into a
 * StringBuffer. The third reads a serial update feed, updating chapters and finished flags and
 * flattening per-book results into a StringBuffer. The one instance method records the outcome of
 * an APK download in preferences and needs the activity passed to the constructor.
 */
package com.garnovex.sishuchuanku;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	public NavigationFrameActivity activity;

	public XmlParser(){
		
	}

	public XmlParser(NavigationFrameActivity nav){
		activity = nav;
	}

	/**
	 * Upserts every chapter in the document for aBookId and sets the book's chapterNum to the
	 * highest chapter id seen. Inside each item the name text must come before the itemid text,
	 * because the itemid text writes the row using the last title read.
	 */
	public static int parseChapterXml(Context aContext, InputStream aInputStream, String aBookUrl, String aBookId) {
		if (aContext == null || aInputStream == null || aBookId == null) {
			Log.e("XmlParser[parserPropertyFile]", "invalid param, Context: " + aContext + ", InputStream: " + aInputStream + ", abookId: " + aBookId);
			return 1;
		}
		String chapterTitle = "";
        ArrayList<String>knownChapterIds = new ArrayList<String>();
        int maxChapterId = 0;
		// Existing chapter ids are kept as strings so each itemid text can be matched before
		// choosing between update and insert.
		ArrayList<BookChapterItem> storedChapters = BookDbHelper.readBookAllChapters(aContext.getContentResolver(), aBookId);
		for (BookChapterItem chapterItem : storedChapters) {
			knownChapterIds.add(String.valueOf(chapterItem.chapterId));
		}
		storedChapters.clear();
        String nodeName = "";
        boolean cdataIsOk = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(aInputStream, "UTF-8");
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {//start_tag
					nodeName = xpp.getName();
					// Text is taken only between a start tag and the next end tag; otherwise
					// whitespace after </name> would be read as more name text and overwrite the
					// title.
					cdataIsOk = true;
				} else if (eventType == XmlPullParser.TEXT) {//text
                    if (nodeName == null || xpp.getText() == null) {
                        eventType = xpp.next();
                        continue;
                    }
                    if (!cdataIsOk) {
                        eventType = xpp.next();
                        continue;
                    }
					if (nodeName.equalsIgnoreCase("name")) {
						chapterTitle = xpp.getText();
					} else if (nodeName.equalsIgnoreCase("itemid")) {
						String chapterId = xpp.getText();
						BookChapterItem chapter = new BookChapterItem();
						chapter.bookId = aBookId;
                        // A non-numeric id throws here and ends the whole parse with 1, though
                        // rows already written stay.
                        chapter.chapterId = Integer.valueOf(chapterId);
						chapter.chapterName = chapterTitle;

                        if (maxChapterId < chapter.chapterId) {
                            maxChapterId = chapter.chapterId;
                        }

                        if (knownChapterIds.indexOf(chapterId) >= 0) {
                            BookDbHelper.updateBookChapterItem(aContext.getContentResolver(), chapter);
                        } else {
                            ContentResolver resolver = aContext.getContentResolver();
                            if (resolver != null && chapter != null && chapter.bookId != null) {
                                resolver.insert(BookDbHelper.buildBookChapterUri(chapter.bookId, null), BookChapterItem.toContentValues(chapter));
                            } else {
                                Log.e("BookDBHelper", "[insertBookChapterItem] Invalid param. cr: " + resolver + ", bci: " + chapter);
                            }
                            // Recorded so a repeated id later in the same document updates its row
                            // instead of inserting a second one.
                            knownChapterIds.add(String.valueOf(chapter.chapterId));
                        }

						// Cleared so an item without its own name does not take the previous
						// chapter's title.
						chapterTitle = "";
					}
				} else if (eventType == XmlPullParser.END_TAG) {//end_tag
                    cdataIsOk = false;
				}
				eventType = xpp.next();
			}
        } catch (Exception exp) {
			exp.printStackTrace();
			knownChapterIds.clear();
			return 1;
		}

		BookItem item = BookItemManager.getInstance(aContext).getBookItem(aBookId);
		if (item != null) {
			// Stores the highest id, not the number of items: ids 3, 7 and 5 give 7.
			item.chapterNum = maxChapterId;
			BookItemManager.getInstance(aContext).updateBookItem(item);
		}
		knownChapterIds.clear();
		return 0;
	}
	
	/**
	 * Expects a root element whose children are flat text elements; the first nextTag reaches the
	 * root and the second reaches its first child. nextText reads a child's text and stops on its
	 * end tag, and the loop ends at the root's end tag. On success it appends version, url and
	 * desc joined by @, e.g. V@U@D; on any exception nothing is appended.
	 */
	public static int parseVersionXml(InputStream aInputStream,	String aVersionUrl, StringBuffer out) {
		String ver = "";
		String url = "";
		String desc = "";
		try {
			KXmlParser p = new KXmlParser();
			p.setInput(aInputStream, "UTF-8");

			p.nextTag();
			int eventType = p.nextTag();
			while (eventType == XmlPullParser.START_TAG) {
				String tagName = p.getName();
				String value = p.nextText();
				if (tagName == null || tagName.length() <= 0) {
					eventType = p.nextTag();
					continue;
				}
				if ("version".equals(tagName)) {
					ver = value;
				} else if ("url".equals(tagName)) {
					url = value;
				} else if ("size".equals(tagName)) {
					// ignored
				} else if ("time".equals(tagName)) {
					// ignored
				} else if ("crc32".equals(tagName)) {
					// ignored
				} else if ("desc".equals(tagName)) {
					desc = value;
				} else {
					// Unknown tags are logged but still consumed, so parsing goes on.
					Log.e("parseVersionXml", "[CheckVersionTask.parseXml] Unsupported value: " + tagName);
				}
				eventType = p.nextTag();
			}
		} catch (Exception e) {
			Log.e("Exception", "[parseVersionXml.parseXml]", e);
			return 1;
		}
		out.append(ver).append("@").append(url).append("@").append(desc);
		return 0;
	}
	
	/**
	 * Walks book elements, each with id and isend texts before its updateitem children, and builds
	 * bookId/isEnd/lastItemId segments joined by colons. The segments are followed by the count of
	 * books that had an update item, e.g. two books give 12/0/102:15/1/40:2. Chapters are upserted
	 * as each size text arrives, and finished flags are raised from isend. Returns 0 whenever the
	 * arguments pass the null check.
	 */
	public static int parseSerialXml(InputStream aInputStream, String aSerialUrl, StringBuffer out, Context aContext) {
		if (aInputStream == null || aContext == null) {
			Log.e("XmlParser[parseSerialXml]", "invalid param, InputStream: " + aInputStream + ", Context: " + aContext);
			return 1;
		}
        String nodeName = "";
        String itemTitle = "";
        String updateItemTitle = "";
        String bookId = "";
        String itemId = "";
        String isEnd = "";
        String serialInfo = "";

        boolean isFirstSegment = true;

        boolean cdataIsOk = false;
        int       bookCount = 0;
        //bookid1/isEnd1/ChapterId1:bookid2/isEnd2/ChapterId2:bookCount
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(aInputStream, "UTF-8");
			int eventType = xpp.getEventType();
            boolean segmentOpened = false;
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {//start_tag
					nodeName = xpp.getName();
                    cdataIsOk = true;
                    // Per-book state is reset at each <book> start tag, and each <updateitem>
                    // start tag opens its item, with or without text between the tags.
                    if (nodeName.equalsIgnoreCase("book")) {
                        updateItemTitle = "";
                        isEnd = "";
                        bookId = "";
                        // segmentOpened lets only the first updateitem of a book add a segment and
                        // count the book.
                        segmentOpened = false;
                    } else if (nodeName.equalsIgnoreCase("updateitem")) {
                        boolean needStorage = false;
                        if (!segmentOpened) {
                            ++bookCount;
                            segmentOpened = true;
                            needStorage = true;
                        }
                        if (needStorage) {
                            // The segment is written with the id and isend texts already read, so
                            // they must appear in the book before its first updateitem.
                            if (isFirstSegment) {
                                isFirstSegment = false;
                                serialInfo = bookId + "/" + isEnd + "/";
                            } else {
                                serialInfo = serialInfo + ":" + bookId + "/" + isEnd + "/";
                            }
                        }
                        updateItemTitle = "updateitem";
						itemTitle = "";
						itemId = "";
					}
				} else if (eventType == XmlPullParser.TEXT) {//text
                    if (nodeName == null || xpp.getText() == null) {
                        eventType = xpp.next();
                        continue;
                    }
                    if (!cdataIsOk) {
                        eventType = xpp.next();
                        continue;
                    }
                    if (nodeName.equalsIgnoreCase("id")) {
						bookId = xpp.getText().trim();
                    } else if (nodeName.equalsIgnoreCase("isend")) {
                        isEnd = xpp.getText();
                        //设置目前图书是否已经结束完更的标示
                        BookItem bookItem = BookItemManager.getInstance(aContext).getBookItem(bookId);

                        // Looks up the id read earlier in this book, so id must precede isend;
                        // only a stored 0 is changed to 1, and any other isend or stored value
                        // leaves the book as it is.
                        if (null != bookItem && isEnd.equalsIgnoreCase("1")) {
                            if (bookItem.isFinished == 0) {
                                bookItem.isFinished = 1;
                                BookItemManager.getInstance(aContext).updateBookItem(bookItem);
                            }
                        }
                    }

                    // updateItemTitle stays set until the next book start tag, so itemid, name and
                    // size texts are read only after a book's first updateitem.
                    if (updateItemTitle.equalsIgnoreCase("updateitem")) {
						if (nodeName.equalsIgnoreCase("itemid")) {
                            itemId = xpp.getText();
                        } else if (nodeName.equalsIgnoreCase("name")) {
                            itemTitle = xpp.getText();
                        } else if (nodeName.equalsIgnoreCase("size")) {
                            // The segment keeps only the latest item id: the first size appends it
                            // after the trailing slash, and later ones cut back to the last slash
                            // and replace it, e.g. 12/0/101 becomes 12/0/102.
                            if (serialInfo.endsWith("/")) {
                                serialInfo = serialInfo + itemId;
                            } else {
                                serialInfo = serialInfo.substring(0, serialInfo.lastIndexOf("/") + 1);
                                serialInfo = serialInfo + itemId;
                            }
                            /* 更新章节信息 */
                            try {
                                BookChapterItem chapter = new BookChapterItem();
                                chapter.bookId = bookId;
                                chapter.chapterId = Integer.valueOf(itemId.trim());
                                chapter.chapterName = itemTitle;
                                ContentResolver resolver = aContext.getContentResolver();
                                if (resolver != null && chapter != null && chapter.bookId != null) {
                                    Uri uri = BookDbHelper.buildBookChapterUri(chapter.bookId, String.valueOf(chapter.chapterId));
                                    // Updates when the row exists; if the update does not touch
                                    // exactly one row, every row at that uri is deleted and one
                                    // fresh row is inserted, which collapses duplicates.
                                    if (BookDbHelper.readBookChapterItem(resolver, chapter.bookId, String.valueOf(chapter.chapterId)) != null) {
                                        ContentValues values = BookChapterItem.toContentValues(chapter);
                                        int updated = resolver.update(uri, values, null, null);
                                        if (updated != 1) {
                                            Log.w("BookDBHelper", "Delete the repeated rows..");
                                            resolver.delete(uri, null, null);
                                            resolver.insert(uri, values);
                                        }
                                    } else {
                                        resolver.insert(uri, BookChapterItem.toContentValues(chapter));
                                    }
                                } else {
                                    Log.e("BookDBHelper", "[inserOrUpdateChapterItem] Invalid param. cr: " + resolver + ", bci: " + chapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
					}
				} else if (eventType == XmlPullParser.END_TAG) {//end_tag
                    cdataIsOk = false;
				}
				eventType = xpp.next();
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
        // Appended even after a parse error, so the caller gets whatever was built before the
        // failure.
        String result = serialInfo + ":" + bookCount;
        if (null != out) {
            out.append(result);
        }

		return 0;
	}
	

	/**
	 * Writes download_apk_success or download_apk_failed to serial_prefs. On success it also
	 * starts installation through the activity when the new APK file exists, before the commit.
	 * Needs the constructor that sets activity.
	 */
	public void saveDownloadStatus(boolean isSuccess){
		String statusKey="download_apk_status";
		SharedPreferences prefs = activity.mContext.getSharedPreferences("serial_prefs",android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		if (isSuccess) {
			edit.putString(statusKey, "download_apk_success");
			if (BookDbHelper.fileIsExist(BookUrlPaths.mkNewVersionApkPath())){
				activity.installNewVersionApk(false);
			}
		} else {
			edit.putString(statusKey, "download_apk_failed");
		}
		// commit writes synchronously and returns only after the preference is stored.
		edit.commit();
	}


}
