package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.main.EssayTabActivity;

import org.junit.Test;

/** [job-detail]: a post's detail, its comment thread and the actions on post, comments and author. */
public class DetailJobsTest extends AppTestBase {

    static final String FIRST_POST = "老师问：你长大想做什么？我说：想做个孩子。";

    /** Clicks the nearest clickable view around the shown text, as a finger on it does. */
    static void clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static DetailActivity openFirstPost() {
        EssayTabActivity main = launchToMain();
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        clickText(main, FIRST_POST);
        return follow(main, DetailActivity.class, 10000);
    }

    @Test
    public void feedPostOpensDetailWithItsComments() {
        DetailActivity detail = openFirstPost();
        runUntil("the post's comments", 20000, () -> shownTexts(detail).contains("哈哈哈哈"));
        assertTrue(shownTexts(detail).contains(FIRST_POST));
        assertTrue(shownTexts(detail).contains("太真实了"));
    }
}
