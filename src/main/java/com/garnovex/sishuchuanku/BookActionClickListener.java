/*
 * Handles the choice made in a book's action list dialog. The action depends on
 * bookItem.bookStatus and the chosen row index: starting a download, cancelling the running task
 * and setting status 2, or deleting the book's list row, stored record, progress entry and zip
 * directory. Each change updates BookListManager's list and progress map and then sends message 3
 * to its handler. The status is read from bookItem, while book ids and list updates use bItem. The
 * dialog is dismissed on every path.
 */
package com.garnovex.sishuchuanku;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;
import com.garnovex.sishuchuanku.service.DownloadService;

final class BookActionClickListener implements AdapterView.OnItemClickListener {

	private final BookListManager bookListManager;
	final Dialog dialog;
	final BookItem bItem;
	final BookItem bookItem;
	/**
	 * May be null when no download progress exists for the book.
	 */
	final DownloadInfo dProgress;

	final int position;

	BookActionClickListener(BookListManager bookListManager, Dialog dialog, BookItem bookItem, BookItem bItem, int position, DownloadInfo dProgress) {
		this.bookListManager = bookListManager;
		this.dialog = dialog;
		this.bookItem = bookItem;
		this.bItem=bItem;
		this.position=position;
		this.dProgress=dProgress;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int index,
			long id) {
        // Without a bound service, no action runs and the dialog only closes.
        if (NavigationFrameActivity.serviceBinder == null) {
            this.dialog.dismiss();
            return;
        }

        // Status 0: row 0 downloads. Status 1: row 0 cancels and sets status 2, row 1 deletes, row
        // 2 closes. Status 2: row 0 downloads, row 1 deletes, row 2 closes. Status 3: row 0
        // deletes.
        switch (this.bookItem.bookStatus) {
		case 0: {
			switch (index) {
            case 0: {
				this.bookListManager.downloadBook(this.bItem.bookId);
                break;
            }
            default: {
            }
            break;
        }
		}
        break;
		case 1: {
			switch (index) {
            case 0: {
				this.bookItem.bookStatus = 2;
                this.bItem.bookStatus = 2;
                this.bookListManager.bookItemList.set(position, this.bItem);
                BookItemManager.getInstance(this.bookListManager.mContext).updateBookItem(this.bookItem);
                if (dProgress != null) {
					// A negative taskId means no service task exists to cancel.
					if (dProgress.taskId >= 0) {
						DownloadService.getInstance().cancelTask(dProgress.taskId, this.bookItem.bookId);
					}
					// Folds the done count into pendingBytes; for example, done 300 and pending
					// 700 gives pending 1000.
					dProgress.pendingBytes += dProgress.doneBytes;
					dProgress.status = 2;
					// Replaces the map entry under the book id with the updated progress object.
					this.bookListManager.downloadProgressMap.remove(this.bookItem.bookId);
					this.bookListManager.downloadProgressMap.put(this.bookItem.bookId, dProgress);
				}
				this.bookListManager.mHander.sendEmptyMessage(3);
                break;
            }
            case 1: {
				if (dProgress != null) {
					if (dProgress.taskId >= 0) {
						DownloadService.getInstance().cancelTask(dProgress.taskId, null);
					}
					this.bookListManager.downloadProgressMap.remove(this.bItem.bookId);
				}
				// The list row, the stored item and its files are deleted whether or not progress
				// exists.
				this.bookListManager.bookItemList.remove(this.position);
				BookItemManager.getInstance(bookListManager.mContext).deleteBookItem(this.bItem.bookId);
                BookDbHelper.deleteDirectory(BookUrlPaths.mkZipBookFilePath(this.bItem.bookId));
                this.bookListManager.mHander.sendEmptyMessage(3);
                break;
            }
            case 2: {
					this.dialog.dismiss();
                break;
            }
            default: {
            }
            break;
        }
		}
        break;
		case 2: {
			switch (index) {
            case 0: {
				this.bookListManager.downloadBook(this.bItem.bookId);
                break;
			}
            case 1: {
				this.bookListManager.bookItemList.remove(this.position);
				BookItemManager.getInstance(this.bookListManager.mContext).deleteBookItem(this.bItem.bookId);
                BookDbHelper.deleteDirectory(BookUrlPaths.mkZipBookFilePath(this.bItem.bookId));
                this.bookListManager.mHander.sendEmptyMessage(3);
                break;
			}
            case 2: {
					this.dialog.dismiss();
                break;
            }
            default: {
            }
            break;
		}
        }
        break;
		case 3: {
			switch (index) {
            case 0: {
				this.bookListManager.bookItemList.remove(this.position);
				this.bookListManager.downloadProgressMap.remove(this.bItem.bookId);
				BookItemManager.getInstance(this.bookListManager.mContext).deleteBookItem(this.bItem.bookId);
                BookDbHelper.deleteDirectory(BookUrlPaths.mkZipBookFilePath(this.bItem.bookId));
                this.bookListManager.mHander.sendEmptyMessage(3);
                break;
			}
            default: {
			}
            break;
		}
        }
        break;
		default: {
		}
        }
        // Reached for every status, including those without a matching row.
        this.dialog.dismiss();
	}
}
