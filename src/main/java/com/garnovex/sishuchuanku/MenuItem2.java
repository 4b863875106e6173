package com.garnovex.sishuchuanku;

/**
 * name starts as "", so a fresh item never gives MenuManager's equals checks a null.
 */
final class MenuItem2 {
	public String name = "";

	public MenuItem2() {
	}
}
