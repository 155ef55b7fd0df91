/*
 * Launches the app to its main tab screen and waits up to 30 seconds for a seeded recommend-feed
 * post to appear. It then checks that the four bottom tabs split the bar's width evenly and each
 * keep their title on one line.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;

import org.junit.Test;

/** [start]: from the launcher, through the splash sequence, to the main screen's feed. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenWithTheServersPosts() {
        EssayTabActivity main = launchToMain();
        // The newest seeded post of the recommend tab, as the server sent it.
        runUntil("the feed to show the server's posts", 30000,
                () -> shownTexts(main).contains("老师问：你长大想做什么？我说：想做个孩子。"));
        assertTrue(shownTexts(main).contains("推荐"));
        // The bottom tabs share the bar's width, each with its whole label on one line.
        ViewGroup bar = main.findViewById(android.R.id.tabs);
        assertEquals(4, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            // Each tab must be within 4 pixels of a quarter of the bar, e.g. 270 ± 4 on a
            // 1080-pixel bar, which allows for rounding in the layout's integer widths.
            assertEquals(bar.getWidth() / 4f, tab.getWidth(), 4f);
            assertEquals(1, ((TextView) tab.findViewById(R.id.indicator_title)).getLineCount());
        }
    }
}
