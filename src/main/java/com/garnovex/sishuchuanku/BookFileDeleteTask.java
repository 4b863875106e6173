/*
 * Background job started by BookItemManager.deleteBookFiles. It removes a book's directory and,
 * when asked, its logo directory too, using paths built from the book id.
 */
package com.garnovex.sishuchuanku;

final class BookFileDeleteTask implements Runnable {
    private String bookId;
    private boolean deleteLogo;

    BookFileDeleteTask(BookItemManager bookItemMgr, String bookId, boolean deleteLogo) {
        this.bookId = bookId;
        this.deleteLogo = deleteLogo;
    }

    @Override
    public final void run() {
        String bookFilePath = BookUrlPaths.mkBookFilePath(bookId);
        BookDbHelper.deleteDirectory(bookFilePath);
        // Redownloads pass false here so the cover is kept, while full deletes pass true.
        if (deleteLogo) {
            String logoFilePath = BookUrlPaths.mkLogoFilePath(bookId);
            BookDbHelper.deleteDirectory(logoFilePath);
        }
    }
}
