/*
 * Plain mutable record of item display data. Numeric fields start at -1 or 0, flags start false
 * and strings start null, so readers must handle unset values.
 */
package com.ss.android.sdk.app;

public class ItemInfo {
    public long itemId = -1;
    public boolean visible = false;
    public boolean selected = false;
    public int rank = -1;
    public int itemType;
    public int count = 0;
    public int size = 0;
    public int level = 0;
    public int priority = -1;
    public int order = -1;
    public int state = -1;
    public int flags = -1;
    public boolean pinned = false;
    public int sortKey = -1;
    public String title;
    public String text;
    public String remark;
    public String iconUrl;
    public String linkUrl;
    public String imageUrl;
}
