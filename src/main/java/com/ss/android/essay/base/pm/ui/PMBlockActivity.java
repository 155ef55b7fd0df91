/*
 * Shows a radio group for choosing who may send this user private messages, and saves that choice
 * to the server. initViews checks the button that matches the stored receive type before attaching
 * BlockCheckListener, so setting it up submits nothing. A new choice reaches saveBlockType, which
 * starts a SettingsUpdateTask for "block_type" and shows a loading dialog. The task's result comes
 * back through the WeakHandler to handleMsg, which stores the new type on success or restores the
 * previous button on failure.
 */
package com.ss.android.essay.base.pm.ui;

import android.os.Message;
import android.widget.RadioGroup;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.settings.task.SettingsUpdateTask;
import com.ss.android.essay.base.widget.LoadingDialog;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

/**
 * 私信屏蔽设置
 */
public class PMBlockActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback {
    protected WeakHandler handler = new WeakHandler(this);
    protected LoadingDialog loadingDialog;
    private AppData settings2;
    private RadioGroup blockGroup;

    @Override
    protected int getLayoutResId() {
        return R.layout.pm_block_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.pm_block);
        settings2 = AppData.initAdSdkIfNeeded();
        blockGroup = (RadioGroup) findViewById(R.id.block);
        // A stored 0 selects checkbox_all; any other value selects checkbox_following.
        int checkId = settings2.getPmReceiveType() == 0 ? R.id.checkbox_all : R.id.checkbox_following;

        blockGroup.check(checkId);
        // The listener is attached after the initial check, so that check does not start a save.
        blockGroup.setOnCheckedChangeListener(new BlockCheckListener(this));
    }

    void saveBlockType(int type) {
        String blockType = String.valueOf(type);
        // The type is sent as the string "0" or "1". The handler is what delivers the 7004 or 7005
        // result to handleMsg.
        new SettingsUpdateTask("block_type", blockType, null, handler).start();
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.handle_seting));
        }
        loadingDialog.show();
    }

    @Override
    public void handleMsg(Message msg) {
        boolean success = false;
        switch (msg.what) {
            case 7004: // setting saved, falls through
                success = true;
            case 7005: // setting not saved
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }

                // Results for other setting keys only hide the dialog.
                if ("block_type".equals((String) msg.obj)) {
                    if (success) {
                        int receiveType = 0;
                        // The checked button is the one the user just picked, so it gives the
                        // value that was saved.
                        if (blockGroup.getCheckedRadioButtonId() == R.id.checkbox_all) {
                            receiveType = 0;
                        } else {
                            receiveType = 1;
                        }
                        settings2.setPmReceiveType(receiveType);
                    } else {
                        int checkId = settings2.getPmReceiveType() == 0 ? R.id.checkbox_all : R.id.checkbox_following;
                        // With the listener still attached, this check also fires onCheckedChanged
                        // and submits the stored value again.
                        blockGroup.check(checkId);
                        ViewUtils.showToast(this, R.string.handle_falid);
                    }

                }

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
