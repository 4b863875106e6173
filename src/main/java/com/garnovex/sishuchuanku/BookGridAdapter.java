/*
 * Feeds a grid with one cell per BookItem. Each cell shows the cover from BookLogoCache, the name,
 * the author and an is-finished flag, plus a line whose width grows with chapters read. setBooks
 * swaps the list and calls notifyDataSetChanged so the grid redraws.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BookGridAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds BookItem objects under a raw type. getCount calls size() on it, so it must not be null
	 * while the grid is bound.
	 */
	private List books;
	
	public BookGridAdapter(Context context, List books){
		this.context = context;
		this.books = books;
	}
	
	public BookItem getBook(int position){
		return (BookItem)books.get(position);
	}
	
	public void setBooks(List books){
		this.books = books;
		this.notifyDataSetChanged();
	}
	
	public int getCount(){
		return books.size();
	}

	public Object getItem(int position) {
		return getBook(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, final ViewGroup parent){
		View v = convertView;
        // A recycled cell is reused as it is; only a null convertView inflates book_item3.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.book_item3, null);
        }

        BookItem item = (BookItem)books.get(position);
        ImageView logoIv = (ImageView)v.findViewById(R.id.logo_iv);
        ImageView finishedIv = (ImageView) v.findViewById(R.id.is_finished_flag);
        TextView name = (TextView)v.findViewById(R.id.name_tv);
        TextView author = (TextView)v.findViewById(R.id.author_tv);
        ImageView lineIv = (ImageView)v.findViewById(R.id.line_iv);
        
        author.setText(item.bookAuthor);
        name.setText(item.bookName);
        long readed = item.readedChapter;
        int total = item.chapterNum;
        // With 0 chapters the ratio below becomes 0.0/0, which is NaN, and (int)NaN is 0 in Java.
        // Without this reset, 5 read chapters would give 5/0, which is Infinity, and the cast
        // would yield Integer.MAX_VALUE.
        if(total == 0){
        	readed = 0;
        }
        
        android.view.ViewGroup.LayoutParams lp = lineIv.getLayoutParams();
        // Example: 30 of 120 chapters read with a bar width of 400 gives 0.25 * 400 = 100.
        lp.width = (int)((double)readed*1.0/total*FormatUtils.getProgressBarWidth(context));
        lineIv.setLayoutParams(lp);

        logoIv.setImageBitmap(BookLogoCache.instance(context).getBookLogo(item.bookId));
        // Only the value 1 hides the flag. INVISIBLE keeps its layout space, so the cell does not
        // shift.
        if(item.isFinished == 1){
        	finishedIv.setVisibility(View.INVISIBLE);
        }else{
        	finishedIv.setVisibility(View.VISIBLE);
        }
        return v;
	}
}
