/*
 * The constructor builds a TreeSet and discards it, so instances carry no state.
 */
package com.garnovex.sishuchuanku;

import java.util.TreeSet;

final class CacheIndex {
    CacheIndex() {
        new TreeSet();
    }
}
