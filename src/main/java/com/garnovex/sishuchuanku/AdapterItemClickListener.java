/*
 * Handles a tap on one BookProgressAdapter row. It reloads the row's book from BookItemManager by
 * id and turns that copy's isUpdate and bookStatus into an action code from 0 to 3. The code is
 * passed with the id to the adapter's helper.performDownloadAction; a book matching no branch is
 * only logged.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;
import android.view.View;

final class AdapterItemClickListener implements View.OnClickListener
{
  private BookProgressAdapter adapter;
  private int position;

  AdapterItemClickListener(BookProgressAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public final void onClick(View v)
  {
    // The adapter's helper and list may be null, and so may a row entry; in any of these cases the
    // tap does nothing.
    if ((adapter.helper != null) && (adapter.books != null)
      && (adapter.books.get(this.position) != null))
    {
      String bookId = ((BookItem)adapter.books.get(this.position)).bookId;
      if ((bookId != null) && (bookId.length() > 0))
      {
        // Flags come from the book returned by BookItemManager, not from the list entry, so they
        // follow its stored state. A null result for the id ends the tap with no action.
        BookItem bookitem = BookItemManager.getInstance(adapter.context).getBookItem(bookId);
        if (bookitem == null)
        {
          return;
        }
        // Codes: isUpdate 2 with status 5 gives 2; isUpdate 2 otherwise gives 3; any other
        // positive isUpdate gives 1; isUpdate 0 or below with status 5 gives 0.
        if (bookitem.isUpdate > 0)
        {
          if (bookitem.isUpdate == 2)
          {
            if (bookitem.bookStatus == 5)
              adapter.helper.performDownloadAction(((BookItem)adapter.books.get(this.position)).bookId, 2);
            else
              adapter.helper.performDownloadAction(((BookItem)adapter.books.get(this.position)).bookId, 3);                   
          }
          else
          {
            adapter.helper.performDownloadAction(((BookItem)adapter.books.get(this.position)).bookId, 1);
          }
        }
        else if (bookitem.bookStatus == 5)
        	adapter.helper.performDownloadAction(((BookItem)adapter.books.get(this.position)).bookId, 0);
        else
        	Log.v("LocationLibAdapter", "unkown adapter call back");
      }
    }
  }
}
