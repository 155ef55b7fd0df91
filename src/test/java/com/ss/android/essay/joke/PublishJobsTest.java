package com.ss.android.essay.joke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** [job-publish]: composing and publishing posts. */
public class PublishJobsTest extends AppTestBase {

    /** Signed in, from the main screen's publish button to the publish screen. */
    private static UgcPublishEssayActivity openPublish() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        main.findViewById(R.id.publish_btn).performClick();
        return follow(main, UgcPublishEssayActivity.class, 5000);
    }

    private static void publish(UgcPublishEssayActivity page, String text) {
        ((EditText) page.findViewById(R.id.ugc_publish_essay_input_text)).setText(text);
        page.findViewById(R.id.right_text).performClick();
    }

    @Test
    public void textPostIsPublishedAndShownInTheFeed() {
        UgcPublishEssayActivity page = openPublish();
        publish(page, "新发的一条段子");
        runUntil("the post to be sent", 15000, page::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("发布成功"));
        EssayTabActivity main = launchToMain();
        runUntil("the new post in the feed", 30000, () -> shownTexts(main).contains("新发的一条段子"));
    }
}
