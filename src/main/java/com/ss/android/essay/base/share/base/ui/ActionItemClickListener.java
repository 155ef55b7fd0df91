/*
 * Handles taps on a grid cell of one dialog page by looking up the tapped ActionItem in that
 * page's adapter. If the client needed for the item's platform type is missing, it stops with a
 * toast. Otherwise it passes the item's share type to the dialog's ShareMenuSource and closes the
 * dialog.
 */
package com.ss.android.essay.base.share.base.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ss.android.essay.base.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.qq.QqShareHelper;

class ActionItemClickListener
        implements AdapterView.OnItemClickListener
{
    final MoreActionDialog dialog;
    final ActionGridAdapter adapter;

    ActionItemClickListener(MoreActionDialog dialog1, ActionGridAdapter adapter) {
        dialog = dialog1;
        this.adapter = adapter;
    }

    // 检查对应客户端是否安装，未安装时弹出对应的Toast，否则执行分享并关闭对话框
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionGridAdapter.ActionItem item = adapter.getItemAt(position);
        // Platform types 0 and 1 need isWeixinInstalled to pass; the dialog stays open after the
        // toast.
        if (((0 == item.platformType) || (1 == item.platformType)) && (!UrlUtils.isWeixinInstalled(dialog.activity))) {
            Toast.makeText(dialog.activity, R.string.login_no_weixin_app_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        // Types 2 and 4 are checked against the QQ client; other types, such as 3, skip both
        // checks.
        if (((2 == item.platformType) || (4 == item.platformType)) && (!QqShareHelper.isQqInstalled(dialog.activity))) {
            Toast.makeText(dialog.activity, R.string.toast_qq_not_install, Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.actionController.supports(item.shareType);
        dialog.dismiss();
    }
}
