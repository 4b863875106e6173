/*
 * A list adapter for the download queue: each BookItem becomes a down_progress_item row that
 * combines the book's cover, name and finished tag with the DownloadInfo stored under its book id
 * in the progress map. Byte counts give a size label and a clamped percentage, and the info's
 * status picks the state text and icon. setData replaces the list and the map together and
 * redraws, so each listed book must keep an entry in the map.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public final class DownloadProgressAdapter extends BaseAdapter {
    private List books;
    private Context context;
    private Map progressMap;

    public DownloadProgressAdapter(Context context, List bookList,
            Map progressMap) {
        super();
        this.context = context;
        this.books = bookList;
        this.progressMap = progressMap;
    }

    public void setData(List bookList, Map progressMap) {
        this.books = bookList;
        this.progressMap = progressMap;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return books.size();
    }

    public Object getItem(int position) {
        return (BookItem) books.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
            ViewGroup parent) {
        View child = convertView;
        if (child == null) {
            child = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.down_progress_item, null);
        }
        BookItem book = (BookItem) this.books.get(position);
        String bookId = book.bookId;
        // Each listed book needs a DownloadInfo under its id here; the reads below dereference it
        // directly.
        DownloadInfo downloadInfo = (DownloadInfo) this.progressMap.get(bookId);
        long total = downloadInfo.totalBytes;
        // Progress counts pending bytes as well as done bytes.
        long finish = downloadInfo.doneBytes + downloadInfo.pendingBytes;

        ImageView logo = (ImageView) child.findViewById(R.id.imgBookCover);
        ImageView finishTag = (ImageView) child.findViewById(R.id.bookItemFinishTag);
        ImageView downloadPixtures = (ImageView) child.findViewById(R.id.downloadPixtures);
        TextView bookName = (TextView) child.findViewById(R.id.txtBookName);
        TextView downloadText = (TextView) child.findViewById(R.id.txtStatus);
        ProgressBar loadingProgress = (ProgressBar) child.findViewById(R.id.loadingProgress);
        TextView size = (TextView) child.findViewById(R.id.download_file_size);
        TextView loadPercent = (TextView) child.findViewById(R.id.download_percent);


        Bitmap bitmap = BookLogoCache.instance(this.context).getBookLogo(book.bookId);
        logo.setImageBitmap(bitmap);

        if (book.isFinished == 1) {
            finishTag.setVisibility(View.INVISIBLE);
        } else {
            finishTag.setVisibility(View.VISIBLE);
        }
            // Rounds up to whole kilobytes: 2049 bytes gives 2 plus 1, shown as 3k, while exactly
            // 2048 gives 2k.
            long fileK = (total / 1024) + ((total % 1024) == 0 ? 0 : 1) ;
        // The size view is looked up as optional; a layout without it just skips the label.
        if(size!=null){
            size.setText(fileK + "k");
        }

        bookName.setText(book.bookName);

        // A zero total would divide by zero, so it shows 0%.
        if (total == 0){
            loadPercent.setText("0%");
            loadingProgress.setProgress(0);
        }else{
            // An integer percent clamped to 0..100: 1536 of 2048 bytes gives 153600 / 2048 = 75.
            long percent = finish*100 / total;
            if (percent < 0){
                percent = 0;
            }else if (percent > 100){
                percent = 100;
            }
            loadPercent.setText(percent +"%");
            loadingProgress.setProgress((int)percent);
        }
        // Only statuses 1 to 4 set the text and icon; status 3 also forces the bar and label to
        // 100% whatever the byte counts say.
        switch(downloadInfo.status){
            case 1:{
                downloadText.setText(R.string.downloading);
                downloadPixtures.setBackgroundResource(R.drawable.down_state_downloading);
                break;
            }
            case 2:{
                downloadText.setText(R.string.wait_for_download);
                downloadPixtures.setBackgroundResource(R.drawable.down_state_waitview);

                break;
            }
            case 3:{
                downloadText.setText(R.string.complete_download);
                downloadPixtures.setBackgroundResource(R.drawable.down_state_downed);
                loadingProgress.setProgress(100);
                loadPercent.setText(100 +"%");
                break;
            }
            // Status 4 uses the continue label with the same icon as completed.
            case 4:{
                downloadText.setText(R.string.continue_download);
                downloadPixtures.setBackgroundResource(R.drawable.down_state_downed);
                break;
            }
        }
        return child;
    }
}
