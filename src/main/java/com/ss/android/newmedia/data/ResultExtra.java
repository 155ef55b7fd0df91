package com.ss.android.newmedia.data;

/**
 * Extra data a list load may return beside its items, for the list screen to handle.
 */
public class ResultExtra {
}
