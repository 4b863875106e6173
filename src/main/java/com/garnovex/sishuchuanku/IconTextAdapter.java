/*
 * List adapter for a fixed set of IconTextItem rows. Each row is inflated from new_usr_guide_item
 * and shows the item's icon as a background and its title from a string resource id.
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

public final class IconTextAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null once the adapter is in use, because getCount calls size() on it.
     */
    private List items = null;

    public IconTextAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        // Returns the boxed position, not the IconTextItem at that position.
        return Integer.valueOf(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.new_usr_guide_item, null);
        }
        
        IconTextItem item = (IconTextItem) items.get(position);
        ImageView iv = (ImageView) v.findViewById(R.id.new_user_tab_item_img);
        TextView tv =  (TextView) v.findViewById(R.id.new_user_tab_item_text);
        // The icon is set as the view's background rather than its image content.
        iv.setBackgroundResource(item.iconResId);
        // The int overload of setText looks up a string resource, so titleResId must be a valid
        // string id.
        tv.setText(item.titleResId);
        return v;
    }
}
