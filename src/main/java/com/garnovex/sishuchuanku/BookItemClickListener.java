/*
 * Reacts to a tap on a RecentBookListAdapter row by reloading the row's book through
 * BookItemManager and choosing code 0 to 3 from the reloaded flags. The code matrix matches the
 * labels RecentBookListAdapter puts on its enabled button: extract 2, resume 3, update 1, continue
 * 0. Rows whose button is disabled reach only the log line.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;
import android.view.View;

/**
 * Click handler for one RecentBookListAdapter row. It maps the book's update and status flags to an
 * action code for the adapter's BookDbHelper.
 */
final class BookItemClickListener implements View.OnClickListener
{
  /**
   * This adapter's package-private helper, items and context are read directly on each tap.
   */
  private RecentBookListAdapter adapter;
  private int position;

  /**
   * The position is fixed when the row is bound, which is why getView creates a new listener every
   * time.
   */
  BookItemClickListener(RecentBookListAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public final void onClick(View v)
  {
    // A null helper, list or row entry makes the tap a no-op.
    if ((adapter.helper != null) && (adapter.items != null)
      && (adapter.items.get(this.position) != null))
    {
      String bookId = ((BookItem)adapter.items.get(this.position)).bookId;
      if ((bookId != null) && (bookId.length() > 0))
      {
        // If the manager no longer knows this id, no action is sent.
        BookItem bookitem = BookItemManager.getInstance(adapter.context).getBookItem(bookId);
        if (bookitem == null)
        {
          return;
        }
        // isUpdate takes priority over bookStatus. A book with isUpdate 0 and status 5 still gets
        // code 0 from the branch below.
        if (bookitem.isUpdate > 0)
        {
          if (bookitem.isUpdate == 2)
          {
            if (bookitem.bookStatus == 5)
              adapter.helper.performDownloadAction(((BookItem)adapter.items.get(this.position)).bookId, 2);
            else
              adapter.helper.performDownloadAction(((BookItem)adapter.items.get(this.position)).bookId, 3);                   
          }
          else
          {
            adapter.helper.performDownloadAction(((BookItem)adapter.items.get(this.position)).bookId, 1);
          }
        }
        else if (bookitem.bookStatus == 5)
          adapter.helper.performDownloadAction(((BookItem)adapter.items.get(this.position)).bookId, 0);
        else
        	Log.v("LocationLibAdapter", "unkown adapter call back");
      }
    }
  }
}
