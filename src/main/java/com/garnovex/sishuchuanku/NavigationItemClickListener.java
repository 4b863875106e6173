/*
 * Handles a row click in the navigation dialog: it dismisses the dialog and clears its field
 * first, and then the row picks which frame view to switch to.
 */
package com.garnovex.sishuchuanku;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class NavigationItemClickListener
        implements AdapterView.OnItemClickListener
{
    final NavigationFrameActivity activity;

    public NavigationItemClickListener(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
    	activity.NavigationDialog.dismiss();
    	activity.NavigationDialog = null;
      // The switch runs only when the dialog's list still holds an IconTextAdapter; otherwise the
      // click only closes the dialog.
      if (activity.btnList != null)
      {
        ListAdapter adapter = activity.btnList.getAdapter();
        if ((adapter != null) && (adapter instanceof IconTextAdapter))
        {
          // Row 0 opens view 4, row 1 view 2 and row 2 view 3. Each switch
          // happens only if that view is not already showing.
          switch (position)
          {
          case 0:
            if (activity.viewSelector.getViewType() != 4)
              activity.switchFrameView(4);
            break;
          case 1:
            if (activity.viewSelector.getViewType() != 2)
              activity.switchFrameView(2);
            break;
          case 2:
            if (activity.viewSelector.getViewType() != 3)
              activity.switchFrameView(3);
            break;
          default:
            break;
          }
        }
      }
    }
}
