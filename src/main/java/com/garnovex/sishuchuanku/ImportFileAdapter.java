/*
 * List adapter that shows the import activity's filelist and reads that list on every call, so
 * changes to it appear once the adapter is notified. Each row gets a folder or file icon and the
 * file's name. The entry equal to the activity's currentFile is drawn as a folder named "..".
 */
package com.garnovex.sishuchuanku;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovex.sishuchuanku.activity.ImportBookActivity;

import java.io.File;

public final class ImportFileAdapter extends BaseAdapter {
    final ImportBookActivity activity;

    public ImportFileAdapter(ImportBookActivity activity) {
        super();
        this.activity = activity;
    }

    public int getCount() {
        return activity.filelist.size();
    }

    public Object getItem(int position) {
        return activity.filelist.get(position);
    }

    public long getItemId(int position) {
        // The position is also used as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed convertView is overwritten, so row
        // views are never reused.
        convertView = LayoutInflater.from(activity.mContext).inflate(
                R.layout.import_book_simple_list_item, null);
        File file = (File) activity.filelist.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.icon);
        TextView text = (TextView) convertView.findViewById(R.id.filename);
        // 对文件的小图标做一个区分
        if (file.equals(activity.currentFile)) {
            img.setImageResource(R.drawable.folder);
            text.setText("..");
        } else {
            // An entry that is neither a directory nor a file, for example one deleted after
            // listing, keeps whatever icon the layout defines.
            if (file.isDirectory()) {
                img.setImageResource(R.drawable.folder);
            }
            if (file.isFile()) {
                img.setImageResource(R.drawable.file);
            }
            text.setText(file.getName());
        }
        return convertView;
    }
}
