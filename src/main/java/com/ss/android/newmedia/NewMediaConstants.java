/*
 * Groups constant defaults read elsewhere: the uninstall question URL and three channel exclusion
 * lists, which as declared hold no entries, so no channel is excluded.
 */
package com.ss.android.newmedia;

/**
 * Fixed values of the newmedia layer. The channel lists name distribution channels, compared
 * case-insensitively, on which a feature is turned off.
 */
public class NewMediaConstants {

    // the server's uninstall_question_url replaces this default
    public static final String UNINSTALL_QUESTION_URL = "";

    public static final String[] STORY_EXCLUDED_CHANNELS = new String[0];
    public static final String[] UPDATE_EXCLUDED_CHANNELS = new String[0];
    public static final String[] ROM_CHECK_EXCLUDED_CHANNELS = new String[0];
}
