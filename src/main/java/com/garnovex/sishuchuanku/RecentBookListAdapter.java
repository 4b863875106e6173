/*
 * Feeds a list of recent books. Each row shows the cover, name, author, a progress line and an
 * is-finished flag, plus an action button labelled from isUpdate and bookStatus. The row's
 * item_lay gets a BookItemClickListener that reads this adapter's package-private context, items
 * and helper to run the download action matching the label. setItems replaces the list and
 * refreshes the view.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RecentBookListAdapter extends BaseAdapter{
	/**
	 * These three fields are package-private because BookItemClickListener reads them directly.
	 */
	Context context;
	/**
	 * Raw list of BookItem; getCount calls size() on it, so it must not be null.
	 */
	List items;
	BookDbHelper helper;

	public RecentBookListAdapter(Context context, List items, BookDbHelper helper){
		this.context = context;
		this.items = items;
		this.helper = helper;
	}
	
	public BookItem getBook(int position){
		return (BookItem)items.get(position);
	}
	
	public void setItems(List items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public int getCount(){
		return items.size();
	}

	public Object getItem(int position) {
		return getBook(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Rows use book_item2; a non-null convertView is reused as it is.
            v = vi.inflate(R.layout.book_item2, null);
        }
        
        BookItem item = (BookItem)items.get(position);
        ImageView logoIv = (ImageView)v.findViewById(R.id.logo_iv);
        ImageView finishedIv = (ImageView) v.findViewById(R.id.is_finished_flag);
        TextView name = (TextView)v.findViewById(R.id.name_tv);
        TextView author = (TextView)v.findViewById(R.id.author_tv);
        ImageView lineIv = (ImageView)v.findViewById(R.id.line_iv);
        Button actionBt = (Button)v.findViewById(R.id.action_bt);

        author.setText(item.bookAuthor);
        name.setText(item.bookName);
        long readed = item.readedChapter;
        int total = item.chapterNum;
        // With 0 chapters this gives 0.0/0, which is NaN and casts to width 0. A nonzero read
        // count would instead give Infinity and a width of Integer.MAX_VALUE.
        if(total == 0){
        	readed = 0;
        }

        android.view.ViewGroup.LayoutParams lp = lineIv.getLayoutParams();
        lp.width = (int)((double)readed*1.0/total*FormatUtils.getProgressBarWidth(context));
        lineIv.setLayoutParams(lp);
        LinearLayout lay = (LinearLayout)v.findViewById(R.id.item_lay);
        // The tap target is the row layout, not actionBt. A new listener is made on every bind so
        // a recycled view carries its current position.
        lay.setOnClickListener(new BookItemClickListener(this, position));
        
        // Every branch sets the text, enabled state, text colour and background, so a recycled row
        // keeps nothing from its previous book. isUpdate 2 with status 5 shows can_extract;
        // isUpdate 2 otherwise shows can_resume; any other positive isUpdate shows can_update.
        if(item.isUpdate > 0){
        	actionBt.setEnabled(true);
        	actionBt.setTextColor(0xffffffff);
        	if(item.isUpdate == 2){
        		if(item.bookStatus == 5){
        			actionBt.setText(R.string.can_extract);
        			actionBt.setBackgroundResource(R.drawable.extract_bt_bg);
        		}else{
        			actionBt.setText(R.string.can_resume);
        			actionBt.setBackgroundResource(R.drawable.extract_bt_bg);
        		}
        	}else{
        		actionBt.setText(R.string.can_update);
        		actionBt.setBackgroundResource(R.drawable.update_bt_bg);
        	}

        }else if(item.bookStatus == 5){
        	actionBt.setEnabled(true);
        	actionBt.setText(R.string.can_continue);
        	actionBt.setTextColor(0xffffffff);
			actionBt.setBackgroundResource(R.drawable.extract_bt_bg);
        }else if(item.bookStatus == 1 || item.bookStatus == 3){
        	actionBt.setText(R.string.alread_expired);
        	actionBt.setEnabled(false);
        	actionBt.setTextColor(0xff32444d);
        	// Removing the background drawable takes away the button styling used by the enabled
        	// states.
        	actionBt.setBackgroundDrawable(null);
        }else if(item.bookStatus == 6){
        	actionBt.setText(R.string.already_read);
        	actionBt.setEnabled(false);
        	actionBt.setTextColor(0xff32444d);
        	actionBt.setBackgroundDrawable(null);
        }else{
        	actionBt.setText(R.string.current_newest);
        	actionBt.setEnabled(false);
        	actionBt.setTextColor(0xff32444d);
        	actionBt.setBackgroundDrawable(null);
        }

        logoIv.setImageBitmap(BookLogoCache.instance(context).getBookLogo(item.bookId));
        // Only isFinished 1 hides the flag; INVISIBLE keeps its space in the row layout.
        if(item.isFinished == 1){
        	finishedIv.setVisibility(View.INVISIBLE);
        }else{
        	finishedIv.setVisibility(View.VISIBLE);
        }
        return v;
	}
}
