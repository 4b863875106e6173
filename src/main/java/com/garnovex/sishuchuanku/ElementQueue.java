/*
 * A blocking queue: take() waits on this object's monitor while count is zero, then removes and
 * returns the first item. Items and count are tracked separately, so take() wakes only when
 * another thread raises count and calls notify on this object.
 */
package com.garnovex.sishuchuanku;

import java.util.Vector;

public class ElementQueue {
	protected int count = 0;
	protected Vector items = null;

	public ElementQueue() {
		this.count = 0;
		this.items = new Vector();
	}

	public synchronized Object take() {
		while (this.count <= 0) {
			try {
				wait();
			} catch (Exception ex) {
				ex.printStackTrace();
				// An interrupted wait returns null instead of an element.
				return null;
			}
		}

		Object result = this.items.firstElement();
		this.items.removeElementAt(0);
		if (this.count > 0)
			this.count -= 1;

		return result;
	}
}
