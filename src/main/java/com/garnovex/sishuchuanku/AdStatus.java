/*
 * States that AdRotator reads to keep, wait on or replace the current banner.
 */
package com.garnovex.sishuchuanku;

public enum AdStatus {
    None, Requesting, Got, Failed
}
