/*
 * A list adapter for reading progress: each BookItem becomes a book_progress_item row whose
 * progress line is scaled by read chapters over total chapters. Each row also has the same cover,
 * name, author and finished tag as the other book adapters. The action button's label and enabled
 * state come from isUpdate and bookStatus, with an extra disabled purchase label for status 6.
 * Clicks go to an AdapterItemClickListener built with this adapter and the row position.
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

public final class BookProgressAdapter extends BaseAdapter {
        /**
         * Package-private, like helper and context, so classes in the same package can read them
         * directly.
         */
        List books;
        BookDbHelper helper;
        Context context;

        public BookProgressAdapter(Context context, List books,
                BookDbHelper dbHelper) {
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

        public View getView(int position, View convertView,
                ViewGroup parent) {
            View child = convertView;
            if (child == null) {
                child = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_progress_item, null);
            }
            BookItem book = (BookItem) this.books.get(position);

            ImageView logo = (ImageView) child.findViewById(R.id.imgBookCover);
            ImageView finishTag = (ImageView) child.findViewById(R.id.bookItemFinishTag);
            TextView bookname = (TextView) child.findViewById(R.id.txtBookName);
            TextView bookauth = (TextView) child.findViewById(R.id.txtBookAuthor);
            ImageView progressLine = (ImageView) child.findViewById(R.id.newChapter);
            Button bookDownload = (Button) child.findViewById(R.id.btnNewChapter);

            // Rebound on every call so a recycled row's button refers to its current position.
            bookDownload.setOnClickListener(new AdapterItemClickListener(this, position));
            bookauth.setText(book.bookAuthor);
            bookname.setText(book.bookName);
            long  readChapters = book.readedChapter;
            int totalChapters = book.chapterNum;
            // With no chapters the ratio is 0 / 0, which as a double is NaN, and Java casts NaN to
            // int 0, so the line gets zero width.
            if (totalChapters == 0){
                readChapters = 0;
            }
            //按已读章节比例设置进度条宽度
            ViewGroup.LayoutParams params = progressLine.getLayoutParams();
            // Multiplying by 1.0 makes the division floating point; integer division would give 0
            // for any partial progress.
            double progressRatio = readChapters * 1.0 / totalChapters;
            int progressWidth = FormatUtils.getProgressBarWidth(context);
            // Width is the full bar width from FormatUtils times the ratio, truncated; e.g. 30 of
            // 120 chapters on a 400-pixel bar gives 100.
            params.width = (int) (progressWidth * progressRatio );
            progressLine.setLayoutParams(params);

            // Each branch sets the text, enabled state, text colour and background so nothing
            // carries over in a recycled row; the update branches match BookListAdapter.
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
                // Without an update, status 5 is the only clickable state, labelled continue;
                // statuses 1 and 3 show a waiting label.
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
                    // Status 6 shows the purchase label but, like the other fall-through states,
                    // leaves the button disabled.
                    if (book.bookStatus == 6){
                        bookDownload.setText(R.string.buy_book);
                        bookDownload.setEnabled(false);
                        bookDownload.setTextColor(0xff32444d);
                        bookDownload.setBackgroundDrawable(null);
                    }
                    else{
                        bookDownload.setText(R.string.button_no_update);
                        bookDownload.setEnabled(false);
                        bookDownload.setTextColor(0xff32444d);
                        bookDownload.setBackgroundDrawable(null);
                    }
                }
            }

            Bitmap bitmap = BookLogoCache.instance(this.context).getBookLogo(book.bookId);
            logo.setImageBitmap(bitmap);

            // The tag is hidden when isFinished is 1 and visible for any other value.
            if (book.isFinished == 1) {
                finishTag.setVisibility(View.INVISIBLE);
            } else {
                finishTag.setVisibility(View.VISIBLE);
            }

            return child;
        }
    }
