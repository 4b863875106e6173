/*
 * Resource ids for one IconTextAdapter row: an icon drawable and a title string.
 */
package com.garnovex.sishuchuanku;

public final class IconTextItem
{
  public int iconResId;
  public int titleResId;
}
