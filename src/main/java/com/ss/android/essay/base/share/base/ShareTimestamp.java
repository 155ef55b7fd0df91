package com.ss.android.essay.base.share.base;

import com.ss.android.essay.base.app.AppData;
import com.ss.android.share.interfaces.channel.ShareChannelType;

public class ShareTimestamp {
	public String timestamp;

	/**
	 * Only WEIXIN and WEIXIN_TIMELINE shares are recorded. The timestamp is epoch milliseconds as
	 * a string.
	 */
	public static void recordShare(ShareChannelType type) {
		if (type == ShareChannelType.WEIXIN
				|| type == ShareChannelType.WEIXIN_TIMELINE) {
			final String mTime = String.valueOf(System.currentTimeMillis());
			ShareTimestamp helper = new ShareTimestamp();
			helper.timestamp = mTime;
			AppData.initAdSdkIfNeeded().setShareHelper(helper);
		}
	}
}
