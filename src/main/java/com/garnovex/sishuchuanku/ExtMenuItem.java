/*
 * A menu entry identified by a name that MenuManager matches on; it starts empty, not null.
 */
package com.garnovex.sishuchuanku;

final class ExtMenuItem {
	public String name = "";

	public ExtMenuItem() {
	}
}
