/*
 * A list adapter for the book shelf: each BookItem becomes a book_list_item row with its cover,
 * name, author, a status line and an action button. The button's state comes from the book's
 * isUpdate and bookStatus codes. Its click goes through a BookButtonClickListener that reads this
 * adapter's package-private list and helper at click time, so a setBooks call changes what a later
 * click acts on.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class BookListAdapter extends BaseAdapter {
        /**
         * Package-private so BookButtonClickListener can look up the clicked book and call the
         * helper.
         */
        List books;
        BookDbHelper helper;
        private Context context;

        public BookListAdapter(Context context, List books, BookDbHelper dbHelper) {
            super();
            this.context = context;
            this.books = books;
            this.helper = dbHelper;
        }

        public BookItem getBook(int position) {
            return (BookItem) books.get(position);
        }

        public void setBooks(List bookList) {
            books = bookList;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return books.size();
        }

        public Object getItem(int position) {
            return getBook(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View child = convertView;
            if (child == null){
                child = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_list_item, null);
            }
            BookItem book = (BookItem) this.books.get(position);

            ImageView logo = (ImageView) child.findViewById(R.id.imgBookCover);
            ImageView finishTag = (ImageView) child.findViewById(R.id.bookItemFinishTag);
            TextView bookname = (TextView) child.findViewById(R.id.txtBookName);
            TextView bookauth = (TextView) child.findViewById(R.id.txtBookAuthor);
            TextView booktips = (TextView) child.findViewById(R.id.txtBookTips);
            Button bookDownload = (Button) child.findViewById(R.id.btnNewChapter);


            bookauth.setText(book.bookAuthor);
            bookname.setText(book.bookName);
            // Status line priority: finished text first, then the update info when isUpdate == 1,
            // else the item_book_info string with {0} replaced by the chapter count, e.g.
            // chapterNum 42 puts 42 in place of {0}.
            if (book.isFinished == 1) {
                booktips.setText(R.string.finished_book);
            } else {
                if (book.isUpdate == 1) {
                    booktips.setText(book.updatedInfo);
                } else {
                    booktips.setText(context.getString(R.string.item_book_info).replace("{0}", String.valueOf(book.chapterNum)));
                }
            }
            // A new listener is attached on every bind because a recycled row must act on its new
            // position, not on the one it was first built for.
            bookDownload.setOnClickListener(new BookButtonClickListener(this, position));
            // Every branch below sets the text, enabled state, text colour and background, so no
            // property carries over from the book a recycled row showed before. isUpdate 2 gives
            // resume when bookStatus is 5 and download otherwise; any other positive isUpdate
            // gives the green update button.
            if (book.isUpdate > 0){
                bookDownload.setEnabled(true);
                bookDownload.setTextColor(Color.WHITE);
                if (book.isUpdate == 2){
                    if(book.bookStatus == 5){
                        bookDownload.setText(R.string.button_resume);
                        bookDownload.setBackgroundResource(R.drawable.blue_com_button);
                    }else{
                        bookDownload.setText(R.string.button_download);
                        bookDownload.setBackgroundResource(R.drawable.blue_com_button);
                    }
                }else{
                    bookDownload.setText(R.string.button_update_download);
                    bookDownload.setBackgroundResource(R.drawable.green_com_button);

                }

            }else{
                // With no update, status 5 stays clickable as continue, statuses 1 and 3 show a
                // disabled waiting label, and any other status shows a disabled no-update label;
                // disabled states drop the background and use a dark text colour.
                if (book.bookStatus == 5){
                    bookDownload.setEnabled(true);
                    bookDownload.setText(R.string.button_continue);
                    bookDownload.setTextColor(Color.WHITE);
                    bookDownload.setBackgroundResource(R.drawable.blue_com_button);

                }else if(book.bookStatus == 1 || book.bookStatus == 3){
                    bookDownload.setText(R.string.wait_for_download);
                    bookDownload.setEnabled(false);
                    bookDownload.setTextColor(0xff32444d);
                    bookDownload.setBackgroundDrawable(null);
                }else{
                    bookDownload.setText(R.string.button_no_update);
                    bookDownload.setEnabled(false);
                    bookDownload.setBackgroundDrawable(null);
                    bookDownload.setTextColor(0xff32444d);
                }
            }
            Bitmap bitmap = BookLogoCache.instance(this.context).getBookLogo(book.bookId);
            logo.setImageBitmap(bitmap);

            if (book.isFinished == 1) {
                finishTag.setVisibility(View.INVISIBLE);
            } else {
                finishTag.setVisibility(View.VISIBLE);
            }

            return child;
        }
    }
