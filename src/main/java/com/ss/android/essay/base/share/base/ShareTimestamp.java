package com.ss.android.essay.base.share.base;

import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.share.interfaces.channel.ShareChannelType;

public class ShareTimestamp {
	public String timestamp;

	/**
	 * Only WEIXIN and Moments shares are recorded. The timestamp is epoch milliseconds as
	 * a string.
	 */
	public static void recordShare(ShareChannelType type) {
		if (type == ShareChannelType.WEIXIN
				|| type == ShareTargetTypes.weixinMoments) {
			final String mTime = String.valueOf(System.currentTimeMillis());
			ShareTimestamp helper = new ShareTimestamp();
			helper.timestamp = mTime;
			AppData.initAdSdkIfNeeded().setShareHelper(helper);
		}
	}
}
