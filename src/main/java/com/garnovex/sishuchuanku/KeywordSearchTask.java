/*
 * Filters the downloaded books by keyword on whatever thread runs it. It refills the activity's
 * bookItemList with books whose name or author contains the keyword, then sends message 3, which
 * SearchResultHandler turns into a list refresh.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.SearchResultActivity;

import java.util.ArrayList;

/**
 * 搜索书名或者作者
 */
public final class KeywordSearchTask implements Runnable {
	
    public KeywordSearchTask(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
        // A null keyword leaves the list untouched and sends no message.
        if (activity.keyword != null) {
        	ArrayList<BookItem> books = BookItemManager.getInstance(activity.getApplicationContext()).getDownloadedBooks();
            activity.bookItemList.clear();
            String searchKey;
            String bookName;
            String bookAuthor;
            for (int i = 0, length = books.size(); i < length; i++) {
            	BookItem bookItem = books.get(i);
            	bookName = bookItem.bookName;
            	bookAuthor = bookItem.bookAuthor;
            	searchKey = activity.keyword;
                // contains is case-sensitive, and a book matches if either field holds the
                // keyword.
                if((bookName != null && bookName.contains(searchKey)) || (bookAuthor != null && bookAuthor.contains(searchKey))){
                	activity.bookItemList.add(bookItem);
                }
            }
            activity.mHander.sendEmptyMessage(3);
        }
    }
    
    final SearchResultActivity activity;
    
}
