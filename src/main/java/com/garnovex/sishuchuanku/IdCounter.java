/*
 * Supplies ids to callers, one per nextId call.
 */
package com.garnovex.sishuchuanku;

public interface IdCounter {
   int nextId();
}
