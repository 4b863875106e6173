/*
 * Keeps an ArrayList of ExtMenuItem and finds entries by name, scanning from the end; the host
 * argument is not kept.
 */
package com.garnovex.sishuchuanku;

import android.util.Log;

import java.util.ArrayList;

public final class MenuManager {
	public MenuManager(LocalExtIfcEnv host) {
		items = new ArrayList();
	}

	ArrayList items;

	/**
	 * Removes only the last item with a matching name; a null or empty name is logged and nothing
	 * changes.
	 */
	public final void removeItem(String name) {
		if (name != null && name.length() > 0) {
			for (int i = items.size() - 1; i >= 0; --i) {
				if (name.equals(((ExtMenuItem) items.get(i)).name)) {
					items.remove(i);
					break;
				}
			}
		} else {
			Log.e("BqsMenuMgr", "Invalid param: name=" + name);
			return;
		}
	}

	/**
	 * Scans like removeItem but changes nothing, and reads only name; a null or empty name is
	 * logged.
	 */
	public final void findItem(String name, String text, String action, String icon, int order) {
		if (name != null && name.length() > 0) {
			for (int i = items.size() - 1; i >= 0; --i) {
				if (name.equals(((ExtMenuItem) items.get(i)).name)) {
					break;
				}
			 }
		} else {
			Log.e("BqsMenuMgr", "Invalid param: name=" + name);
			return;
		}
	}
}
