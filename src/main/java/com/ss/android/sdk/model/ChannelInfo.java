/*
 * Describes each sign-in and sharing platform by a server key, a name resource and an icon, plus
 * mutable link and profile fields. The static instances are the only ones getByName finds, so
 * their state is shared app-wide: a change made through one lookup is seen by every other.
 */
package com.ss.android.sdk.model;

import com.ss.android.newmedia.R;

/**
 * A platform the user can sign in with, link to the account and share to, with its link state.
 * The constants are the app's shared instances; SpipeDataManager keeps their state.
 */
public class ChannelInfo {
    public static final ChannelInfo CHANNEL_A = new ChannelInfo("sina_weibo", R.string.ss_pname_weibo,
            R.drawable.account_icon_weibo);
    public static final ChannelInfo CHANNEL_B = new ChannelInfo("qq_weibo", R.string.ss_pname_tencent,
            R.drawable.account_icon_tencent);
    public static final ChannelInfo CHANNEL_C = new ChannelInfo("renren_sns", R.string.ss_pname_renren,
            R.drawable.account_icon_renren);
    public static final ChannelInfo CHANNEL_D = new ChannelInfo("kaixin_sns", R.string.ss_pname_kaixin,
            R.drawable.account_icon_kaixin);
    public static final ChannelInfo CHANNEL_E = new ChannelInfo("weixin", R.string.ss_pname_weixin,
            R.drawable.account_icon_weixin);
    public static final ChannelInfo CHANNEL_G = new ChannelInfo("qzone_sns", R.string.ss_pname_qzone,
            R.drawable.account_icon_qzone);
    public static final ChannelInfo MOBILE = new ChannelInfo("mobile", R.string.ss_pname_mobile,
            R.drawable.account_icon_mobile);

    /**
     * getByName searches this array in order; every key in it differs, so the order does not
     * change the answer.
     */
    private static final ChannelInfo[] ALL = {MOBILE, CHANNEL_A, CHANNEL_B, CHANNEL_C, CHANNEL_D, CHANNEL_E,
            CHANNEL_G};

    /**
     * Platform key sent to and received from the server, e.g. "sina_weibo".
     */
    public final String name;
    /**
     * String resource for the name shown to the user; iconRes is the drawable for the same
     * platform.
     */
    public final int nameResId;
    public final int iconRes;

    public boolean bound;
    /**
     * Chosen for sharing comments and reposts.
     */
    public boolean selected;
    /**
     * Chosen for sharing what the user publishes.
     */
    public boolean publishSelected;
    /**
     * The app has been shared on this platform once after linking it.
     */
    public boolean showed;
    /**
     * When the platform's link was found expired or its prompt dismissed; -1 when it is not.
     */
    public long expireTime = -1;

    /**
     * These profile fields are null until something sets them.
     */
    public String platformUid;
    public String screenName;
    public String profileName;
    public String profileAvatarUrl;
    public String profileDescription;

    /**
     * Constructing another instance with an existing key gives an object getByName never returns.
     */
    public ChannelInfo(String name, int nameResId, int iconRes) {
        this.name = name;
        this.nameResId = nameResId;
        this.iconRes = iconRes;
    }

    /**
     * Returns null for an unknown key.
     */
    public static ChannelInfo getByName(String name) {
        for (ChannelInfo info : ALL) {
            // Calling equals on the stored key means a null name matches nothing and returns null.
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }
}
