/*
 * Holds one mutable pair of a string key and a string value.
 */
package com.garnovex.sishuchuanku;

class KeyValue {
    public String key;
    public String value;
}
