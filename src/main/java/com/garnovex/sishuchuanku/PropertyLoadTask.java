/*
 * Finishes a book's setup. It parses the book's property XML through XmlParser.parseChapterXml
 * when the file exists, then sets the book's status to 4 and saves it. Finally it tells the
 * download listener the book is ready or, failing that, posts message 12 with the book name to the
 * service's UI handler.
 */
package com.garnovex.sishuchuanku;

import android.os.Message;

import com.garnovex.sishuchuanku.service.DownloadService;

import java.io.File;
import java.io.FileInputStream;

public final class PropertyLoadTask implements Runnable {
    private String bookId;

    private DownloadService service;

    public PropertyLoadTask(DownloadService service, String bookId) {
        this.service = service;
        this.bookId = bookId;
    }

    @Override
    public final void run() {
        String localPath;
        localPath = BookUrlPaths.mkPropertyFilePath(this.bookId);
        
        // A null or one-character path, or a missing file, skips parsing, but the status update
        // below still runs; parse errors are only printed.
        if (localPath != null && localPath.length() > 1 && BookDbHelper.fileIsExist(localPath)) {
            File destFile = new File(localPath);

            try {
                FileInputStream stream = new FileInputStream(destFile);
                XmlParser.parseChapterXml(this.service, stream, null, this.bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BookItem bookItem = BookItemManager.getInstance(this.service.
                getApplicationContext()).getBookItem(this.bookId);

        bookItem.bookStatus = 4;
        BookItemManager.getInstance(this.service.getBaseContext()).updateBookItem(bookItem);

        // The listener is bypassed while BookListManager.isDestroy is set, so the UI handler
        // receives the message instead.
        if(DownloadService.getDownloadListenerOf(this.service) != null && !BookListManager.isDestroy){
        	
        	DownloadService.getDownloadListenerOf(this.service).markBookReady(this.bookId);
        }else{

			if(service.uiHandler != null){
				Message msg = new Message();
				msg.what = 12;
				msg.obj = bookItem.bookName;
				service.uiHandler.sendMessage(msg);
			}
		}
    }
}
