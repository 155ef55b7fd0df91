/*
 * Turns a tap on one of the controller's share buttons into a numeric share code and passes it to
 * the controller's clickCallback, if one is set.
 */
package com.ss.android.essay.base.video;

import android.view.View;

import com.ss.android.essay.base.R;

class ShareTargetClickListener implements View.OnClickListener {

    final VideoControllerView controller;
    
    ShareTargetClickListener(VideoControllerView owner) {
        controller = owner;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //share target type
        int dest = -1;
        // The codes do not follow the order of the checks: xl_weibo_share maps to 3 and
        // qzone_share to 4. Any other id leaves dest at -1, which is still passed on.
        if (id == R.id.weixin_share) {
            dest = 0;
        } else if (id == R.id.weixin_moment_share) {
            dest = 1;
        } else if (id == R.id.qq_share) {
            dest = 2;
        } else if (id == R.id.qzone_share) {
            dest = 4;
        } else if (id == R.id.tx_weibo_share) {
            dest = 5;
        } else if (id == R.id.xl_weibo_share) {
            dest = 3;
        }
        if (controller.clickCallback != null) {
            // the share code is passed on through onShareTo.
            controller.clickCallback.onShareTo(dest);
        }
    }
}
