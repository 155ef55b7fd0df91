/*
 * Hosts a message list in a title-bar screen: it titles the screen from the intent, hands all
 * intent extras to a MessageListFragment2 placed in fragment_container, and themes the title bar
 * for day or night. Back presses go to that fragment first. If the fragment does not consume one
 * and this screen is the task root, the app's launch screen is started after this one finishes.
 */
package com.ss.android.essay.base.message;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

import java.lang.ref.WeakReference;

public class MessageActivity extends BaseTitleBarActivity {
    private WeakReference<MessageListFragment2> messageFragmentRef;

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which, like any value other than 10 or 11, falls back to
            // the default update-message title.
            int messageListType = intent.getIntExtra("message_list_type", -1);
            if (messageListType == 10) {
                titleView.setText(R.string.message_maintab_header_ugc);
            } else if (messageListType == 11){
                titleView.setText(R.string.message_maintab_header_system);
            } else {
                titleView.setText(R.string.title_update_message);
            }
        } else {
            titleView.setText(R.string.title_update_message);
        }

        if (!nightMode) {
            rootView.setBackgroundResource(R.color.main_bg);
        }
        MessageListFragment2 messageFragment = new MessageListFragment2();
        // The fragment receives the whole extras bundle, including message_list_type.
        if (getIntent() != null) {
            messageFragment.setArguments(getIntent().getExtras());
        }
        // Held weakly so onBackPressed can reach the fragment without keeping it alive.
        messageFragmentRef = new WeakReference<>(messageFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, messageFragment, "message_fragment");
        transaction.commit();
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return R.color.main_bg;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.main_bg_night;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (nightMode) {
            backButton.setBackgroundResource(R.drawable.btn_back_night);
        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
        }
        titleView.setTextColor(getResources().getColor(
                nightMode ? R.color.title_text_night : R.color.title_text));
        // 右边title没有background
        rightText.setTextColor(getResources().getColor(
                nightMode ? R.color.title_button_text_night : R.color.title_button_text));
        rightText.setBackgroundDrawable(null);
    }

    @Override
    public void onBackPressed() {
        if(messageFragmentRef!=null){
            MessageListFragment2 fragment = messageFragmentRef.get();
            if(fragment!=null){
                if(fragment.handleBackPressed()){
                    return;
                }
            }
        }
        // An activity that is already finishing is left alone, so the launch screen is not started
        // a second time.
        if(isFinishing()){
            return;
        }
        boolean needMain = false;
        Intent mainIntent = null;
        // As the task root, finishing would leave the app with no screen, so the launch intent,
        // when one is found, is started right after finish.
        if (isTaskRoot()) {
            mainIntent = PackageUtils.getLaunchIntent(this, getPackageName());
            if (mainIntent != null) {
                needMain = true;
            }
        }
        finish();
        if (needMain) {
            startActivity(mainIntent);
        }
    }
}
