/*
 * Holds one shown item's identity and extras, plus the start time of its current showing, which
 * the recorder sets and clears; reset empties every field so a recycled view's item can be reused.
 */
package com.ss.android.sdk.app;

/**
 * 用于feed信息收集
 * Impression item is used to record unique item information, use one of the init methods to initialize the values.
 */

public class ImpressionItem {
    /**
     * 本次展示开始的时间(elapsedRealtime), 0表示未在展示
     */
    long startTime;
    /**
     * Type and id joined by an underscore; the recorder keys its stats by this value.
     */
    public String impressionKey;

    public int type;

    public String itemId;

    public String itemValue;

    public String extraLongKey;

    public long extraLongValue;

    public String extraIntKey;

    public int extraIntValue;

    public void reset() {
        this.startTime = 0;
        this.type = 0;
        this.itemId = null;
        this.impressionKey = null;
        this.itemValue = null;
        this.extraLongKey = null;
        this.extraLongValue = 0;
        this.extraIntKey = null;
        this.extraIntValue = 0;
    }

    /**
     * Example: init(3, "a") gives impressionKey "3_a", itemId "a" and itemValue "".
     */
    public void init(int type, String id) {
        initWithExtra(type, id, "");
    }

    public void initWithExtra(int type, String id, String value) {
        initAll(type, id, id, value, null, 0, null, 0);
    }

    /**
     * Leaves startTime untouched, so a running showing keeps its start across re-initialisation.
     */
    public void initAll(int type, String id, String impId, String value,
                        String longKey, long longValue, String intKey, int intValue) {
        this.type = type;
        this.impressionKey = type + "_" + id;
        this.itemId = impId;
        this.itemValue = value;
        this.extraLongKey = longKey;
        this.extraLongValue = longValue;
        this.extraIntKey = intKey;
        this.extraIntValue = intValue;
    }

}
