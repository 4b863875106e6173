/*
 * Turns messages posted to mDownloadHander into toasts and list updates, with msg.obj carrying the
 * bookId concerned. The book name is looked up first, becomes an empty string when the book is
 * unknown or has no name, and is put in front of each toast text. Messages 3, 10 and 13 refresh
 * the list, and 9 only shows a toast. Message 12 drops the book from the list and the progress
 * map, then refreshes and offers to read it.
 */
package com.garnovex.sishuchuanku;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BookListMessageHandler extends Handler
{
    final BookListManager manager;

    BookListMessageHandler(BookListManager manager) {
    	this.manager = manager;
	}
    @Override
    public final void handleMessage(Message msg) {
    	String bookId = (String)msg.obj;
    	String bookName = null;
    	if((null != bookId) && (bookId.length() > 0))
    	{
    		BookItem bookItem = BookItemManager.getInstance(manager.mContext).getBookItem(bookId);
    		if( null != bookItem){
    			bookName = bookItem.bookName;
    		}
    		if((bookName == null) || bookName.length() <=0){
    			bookName="";
    		}
    	}
    	
        switch (msg.what)
        {
        case 10: 
        	{
        	String text = bookName + manager.mContext.getString(R.string.strDownloadFinished);
        	Toast.makeText(manager.mContext, text, Toast.LENGTH_LONG).show();
        	}
        	// 提示后继续刷新列表
        case 3: 
        {
        	manager.refreshListView();
        	break;
        }
        case 9: 
        	{
        		String text = bookName + manager.mContext.getString(R.string.strChapterDLError);
        		Toast.makeText(manager.mContext, text, Toast.LENGTH_LONG).show();
        		break;
        	}
        case 12: 
        	{
        		String text = bookName + manager.mContext.getString(R.string.strDlCancelSuc);
        		Toast.makeText(manager.mContext, text, Toast.LENGTH_LONG).show();
        		int index = manager.getDownloadListIndex(bookId);
        		// The index is range-checked because getDownloadListIndex returns -1 when nothing
        		// matches.
        		if((index < manager.bookItemList.size()) && (index >= 0)){
        			manager.bookItemList.remove(index);
        		}
        		manager.downloadProgressMap.remove(bookId);
        		manager.refreshListView();
        		if(!manager.bShowConfirm){
        			manager.showConfirmDialog(bookId);
        		}
        		break;
        	}
        case 13: 
        {
        	manager.refreshListView();
        	break;
        }
        default:
        	break;
        }
    }
}
