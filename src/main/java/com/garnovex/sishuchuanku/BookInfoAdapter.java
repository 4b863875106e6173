/*
 * A list adapter that binds each BookItem in the held list to a book_info_item row showing its
 * cover, name, author and a finished tag. The list is swapped through setBooks, which triggers a
 * redraw, and covers come from the shared BookLogoCache keyed by book id.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class BookInfoAdapter extends BaseAdapter {
    private List books;
    private Context context;

    public BookInfoAdapter(Context context, List bookList) {
        super();
        this.context = context;
        this.books = bookList;
    }

    public BookItem getBook(int position) {
        return (BookItem) books.get(position);
    }

    public void setBooks(List bookList) {
        this.books = bookList;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return books.size();
    }

    public Object getItem(int position) {
        return getBook(position);
    }

    /**
     * Row ids are just positions, so they change when the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
            ViewGroup parent) {
        View child = convertView;
        // Inflates only when the ListView hands back no recycled row; a recycled row is fully
        // rebound below.
        if (child == null) {
            child = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_info_item, null);
        }
        BookItem book = (BookItem) this.books.get(position);

        ImageView logo = (ImageView) child.findViewById(R.id.imgBookCover);
        ImageView finishTag = (ImageView) child.findViewById(R.id.bookItemFinishTag);
        TextView bookname = (TextView) child.findViewById(R.id.txtBookName);
        TextView bookauth = (TextView) child.findViewById(R.id.txtBookAuthor);

        bookauth.setText(book.bookAuthor);
        bookname.setText(book.bookName);
        Bitmap bitmap = BookLogoCache.instance(this.context).getBookLogo(book.bookId);
        logo.setImageBitmap(bitmap);


        // The tag is hidden for isFinished == 1 and shown for every other value; both branches are
        // needed so a recycled row is reset.
        if (book.isFinished == 1) {
            finishTag.setVisibility(View.INVISIBLE);
        } else {
            finishTag.setVisibility(View.VISIBLE);
        }

        return child;
    }
}
