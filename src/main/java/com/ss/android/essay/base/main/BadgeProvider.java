/*
 * Lets the current tab fragment hand the tab activity a badge text view; a null view makes the
 * activity skip the tab badge update.
 */
package com.ss.android.essay.base.main;

import android.widget.TextView;

public interface BadgeProvider {
    TextView getBadgeView();
}
