package com.garnovex.sishuchuanku;

public interface Sizeable {
   int size();
}
