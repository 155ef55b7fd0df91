package com.ss.android.essay.joke;

import static org.junit.Assert.assertTrue;

import com.ss.android.essay.base.main.EssayTabActivity;

import org.junit.Test;

/** [discover]: the discovery tab, channels, search, nearby and events, from the main screen. */
public class DiscoverJobsTest extends AppTestBase {

    private static EssayTabActivity openDiscovery() {
        EssayTabActivity main = launchToMain();
        main.findViewById(android.R.id.content).findViewWithTag("discovery").performClick();
        return main;
    }

    @Test
    public void discoveryTabShowsChannelsAndBanner() {
        EssayTabActivity main = openDiscovery();
        runUntil("the server's channels", 30000, () -> shownTexts(main).contains("搞笑图片"));
        System.out.println("TEXTS " + shownTexts(main));
        assertTrue(shownTexts(main).contains("萌宠大赛"));
    }
}
