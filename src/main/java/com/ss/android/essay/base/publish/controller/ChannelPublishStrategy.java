/*
 * Maps a channel's flags to the numeric publish mode and flow type that later steps use; both
 * methods only read ChannelInfo.
 */
package com.ss.android.essay.base.publish.controller;

import com.ss.android.essay.base.channel.model.ChannelInfo;

/**
 * 文件描述： 发射文章工作者,主要控制给用户的最后发射方式（是文字？图片？还是视频？）
 */
public class ChannelPublishStrategy {

	public static enum PublishWorkFlowNextStep {
		ERROR,
		SHOW_GRID_DIALOG,
		GO_SELECT_IMAGE,
		GO_SELECT_VIDEO,
		GO_PUBLISH
	}

	// 根据频道标志计算发射模式（2~6）
	public static int resolvePublishMode(ChannelInfo channelInfo, boolean hasNoManger) {
		// Set only for a GIF channel without text-and-pic or multi-image, so the GIF flag alone
		// gives mode 6.
		int isGifOnly = (channelInfo.hasGifFlag() && !channelInfo.hasTextAndPicFlag() && !channelInfo.allowsMultiImage()) ? 1 : 0;

		// Set only when the GIF flag is off and multi-image or text-and-pic is on; with no flags
		// at all the mode falls to 2, or to 4 when hasNoManger is true.
		int isSingleImage = ((!channelInfo.allowsMultiImage() && !channelInfo.hasTextAndPicFlag())
				|| channelInfo.hasGifFlag()) ? 0 : 1;

		int flag;

		if (isGifOnly != 0){
			flag = 6;
		}else if (isSingleImage != 0){
			if (hasNoManger){
				flag = 5;
			}else{
				flag = 3;
			}
		}else{
			if (hasNoManger){
				flag = 4;
			}else{
				flag = 2;
			}
		}
		return flag;
	}

	// 1表示单图片 ，9表示多图片模式
	public static int resolveFlowType(ChannelInfo channelInfo) {
		int flag = 0;

		if (channelInfo.allowsMultiImage()) {
			flag = 9;
		} else {
			flag = 1;
		}
		return flag;

	}

}
