/*
 * Builds its layout in code: a container filling the space above a single button, into which
 * FeedbackFragment is added with the app key from the intent. The button hands off to
 * SubmitFeedbackActivity through submitFeedback. checkFeedback lets other screens look for new
 * replies on a LoadFeedbackTask thread without opening this one.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;

/**
 * The feedback screen: the thread with the app's staff (FeedbackFragment) and a button to write.
 * The app key comes in "key_appkey".
 */
public class FeedbackActivity extends FragmentActivity {
    private String appKey;

    /**
     * Looks for replies since the last visit to the thread; the handler gets message 10 with the
     * FeedbackRequest.
     */
    public static void checkFeedback(Context context, String appKey, Handler handler) {
        // Uses the last feedback time kept in AppConfig. The result arrives on the given handler's
        // thread, as message 10 on success or 11 on failure.
        long since = AppConfig.getInstance().getLastFeedbackTime();
        new LoadFeedbackTask(handler, context, new FeedbackRequest(appKey, since, 0, -1)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the extra is missing; it is passed on unchanged to the fragment and the
        // writing screen.
        appKey = getIntent().getStringExtra("key_appkey");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A generated id lets the fragment manager find the container; View.generateViewId needs
        // API 17 or later.
        container.setId(View.generateViewId());
        // Height 0 with weight 1 makes the container take all the height the button leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button write = new Button(this);
        write.setText(R.string.ss_confirm);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(appKey, null, null);
            }
        });
        root.addView(write, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            FeedbackFragment fragment = new FeedbackFragment();
            Bundle args = new Bundle();
            args.putString("key_appkey", appKey);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /**
     * Opens the writing screen, with the contact filled in. A screenshot cannot be handed over
     * here; the user attaches one there.
     */
    public void submitFeedback(String appKey, String contact, Bitmap image) {
        Intent intent = new Intent(this, SubmitFeedbackActivity.class);
        intent.putExtra("key_appkey", appKey);
        // Null when started from the button, so the writing screen gets no contact then.
        intent.putExtra("contact", contact);
        startActivity(intent);
    }
}
