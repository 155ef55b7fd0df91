/*
 * Screen for writing and posting a repost to one of two weibo-style channels. The static start
 * methods pack share content into intent extras, and initViews parses them; any other channel
 * makes it finish. It then builds the title and a text box capped at 120 characters. tryShare
 * checks network and login, logs an event and routes the trimmed text to an image or webpage share
 * handler. Results return as messages through a WeakHandler to handleMsg, which shows a toast and
 * finishes on success; AuthorizeActivity plus the onActivityResult/onResume pair cover login and
 * an account-bound alert.
 */
package com.ss.android.essay.base.share.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.share.base.ShareFactory;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.info.CustomShareInfo;
import com.ss.android.essay.base.share.base.info.ThumbShareInfo;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.share.interfaces.ShareMessages;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.factory.ImageShareHandlerFactory;
import com.ss.android.share.interfaces.factory.ShareFactoryContext;
import com.ss.android.share.interfaces.factory.ShareHandlerFactory;
import com.ss.android.share.interfaces.factory.ShareResult;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;
import com.ss.android.share.interfaces.sharelet.ImageShareHandler;
import com.ss.android.share.interfaces.sharelet.ShareHandler;

import java.util.HashMap;
import java.util.Map;

public class RepostActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback
{
    /**
     * The three maps share the same two keys, which are the only channel types parseIntent
     * accepts, so lookups by shareType never miss.
     */
    private static final Map<ShareChannelType, Integer> titleResIds = new HashMap<>();
    private static final Map<ShareChannelType, String> platformNames = new HashMap<>();
    private static final Map<ShareChannelType, String> shareEventLabels = new HashMap<>();
    private String repostContent;
    private long itemId;
    private ShareChannelType shareType;
    private TextView hintText;
    private EditText contentEdit;
    /**
     * Package-visible, unlike the other views; it starts at 120, the input length cap.
     */
    TextView limitText;
    private ProgressBar progressBar;
    private TextView shareButton;
    private String platformName;
    private ShareFactoryContext shareFactory;
    private SpipeDataManager accountManager;
    /**
     * Passed to share handlers as the reply target; their results arrive in handleMsg.
     */
    private WeakHandler messageHandler;
    private boolean hasImage;
    private int contentType;
    private String shareTitle;
    private String repostShareUrl;
    private int imageIndex;
    private boolean imageWebpage;
    private ShareThumbHelper.AdditionIconType additionIconType;
    private String thumbUrl;
    private int titleResId;
    /**
     * Set from a canceled authorization result and consumed by the next onResume.
     */
    private boolean repeatBindError = false;
    private long adId;
    private final TextWatcher textWatcher = new RepostTextWatcher(this);
    private final android.view.View.OnClickListener shareClickListener = new RepostClickListener(this);

    public RepostActivity()
    {
        // The handler is created with the activity as its callback, before any view exists or any
        // share starts.
        messageHandler = new WeakHandler(this);
    }

    private void initContentViews() {
        hintText = ((TextView)findViewById(R.id.comment_bottom_hint));
        contentEdit = ((EditText)findViewById(R.id.ss_share_text));
        limitText = ((TextView)findViewById(R.id.ss_limit_text));
        progressBar = ((ProgressBar)findViewById(R.id.progressbar));
        contentEdit.addTextChangedListener(textWatcher);
        // Caps input at 120 characters; the limit text starts by showing the same 120.
        contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
        limitText.setText(String.valueOf(120));
        contentEdit.requestFocus();
        // shareButton must already be set by initTitle, which is why initViews calls initTitle
        // first.
        shareButton.setOnClickListener(shareClickListener);
        // Only image reposts change the hint; among the shown start methods, only startImageRepost
        // sets has_image.
        if (hasImage) {
            hintText.setText(R.string.repost_activity_add_url_and_image);
        }
        if (!StringUtils.isEmpty(repostContent)) {
            contentEdit.setText(repostContent);
            // Puts the cursor at the end of the prefilled text.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    final void tryShare() {
        // With no network, only a toast is shown. Logged in to both the app account and the target
        // platform, it logs, shows progress and shares. Otherwise it shows a toast and opens
        // AuthorizeActivity with request code 10005, which onActivityResult listens for.
        if (!NetworkUtils.isNetworkAvailable(this))
            ViewUtils.showToast(this, R.string.ss_comment_error_no_network, Gravity.CENTER);
        else if (accountManager.isLogin() && accountManager.isPlatformLoggedIn(platformName)) {
            reportRepostEvent(shareEventLabels.get(shareType));
            progressBar.setVisibility(View.VISIBLE);
            dispatchShare(contentEdit.getText().toString().trim());
        }
        else
        {
            ViewUtils.showToast(this, R.string.ss_error_not_login, Gravity.CENTER);
            Intent localIntent = new Intent(this, AuthorizeActivity.class);
            localIntent.putExtra("platform", platformName);
            startActivityForResult(localIntent, 10005);
        }
    }

    /**
     * Does nothing for a null context or content. The thumbnail URL fills both repost_share_url
     * and thumb_url, and has_image is set so dispatchShare can take the image path.
     */
    public static void startImageRepost(Context paramContext, ShareChannelType paramShareChannelType, ImageShareContent paramImageShareContent)
    {
        if ((paramContext == null) || (paramImageShareContent == null))
            return;
        Intent localIntent = new Intent(paramContext, RepostActivity.class);
        localIntent.putExtra("sharelet_type_name", paramShareChannelType.typeName);
        localIntent.putExtra("item_id", paramImageShareContent.getGroupId());
        localIntent.putExtra("ad_id", paramImageShareContent.getAdId());
        localIntent.putExtra("share_title", paramImageShareContent.getTitle());
        localIntent.putExtra("repost_content", paramImageShareContent.getContent());
        localIntent.putExtra("repost_share_url", paramImageShareContent.getThumbUrl());
        localIntent.putExtra("has_image", true);
        localIntent.putExtra("type", paramImageShareContent.getContentType());
        localIntent.putExtra("image_index", paramImageShareContent.getImageIndex());
        localIntent.putExtra("thumb_url", paramImageShareContent.getThumbUrl());

        paramContext.startActivity(localIntent);
    }

    /**
     * In the webpage variant, repost_share_url carries the link and has_image stays unset, so
     * shares started here always go through shareWebpage.
     */
    public static void startWebpageRepost(Context paramContext, ShareChannelType paramShareChannelType, WebShareContent paramWebpageShareContent)
    {
        if ((paramContext == null) || (paramWebpageShareContent == null))
            return;
        Intent localIntent = new Intent(paramContext, RepostActivity.class);
        localIntent.putExtra("sharelet_type_name", paramShareChannelType.typeName);
        localIntent.putExtra("item_id", paramWebpageShareContent.getGroupId());
        localIntent.putExtra("ad_id", paramWebpageShareContent.getAdId());
        localIntent.putExtra("share_title", paramWebpageShareContent.getTitle());
        localIntent.putExtra("repost_content", paramWebpageShareContent.getContent());
        localIntent.putExtra("repost_share_url", paramWebpageShareContent.getLink());
        localIntent.putExtra("type", paramWebpageShareContent.getContentType());
        localIntent.putExtra("is_image_webpage", paramWebpageShareContent.isImageWebpage());
        localIntent.putExtra("thumb_url", paramWebpageShareContent.getThumbUrl());

        paramContext.startActivity(localIntent);
    }

    /**
     * The image path needs both a positive item id and has_image; for example, an image repost
     * with item id 0 falls back to a webpage share.
     */
    private void dispatchShare(String paramString) {
        if ((itemId > 0L) && (hasImage)) {
            shareImage(paramString);
        } else {
            shareWebpage(paramString);

        }
    }

    private void shareWebpage(String paramString)
    {
        // The item id fills both the item and group id slots; the title, an empty string and the
        // thumbnail URL follow the share URL into the base constructor.
        RepostActivity.WebpageRepostContent localWebpageRepostContentInfo = new RepostActivity.WebpageRepostContent(this, repostShareUrl, shareTitle, "", thumbUrl, itemId, itemId, adId, paramString, imageWebpage, contentType);

        ShareHandlerFactory localShareHandlerFactory = new ShareHandlerFactory(shareFactory);
        ShareHandler localShareHandler = localShareHandlerFactory.getShareHandler(shareType);
        if (localShareHandler != null)
            localShareHandler.share(localWebpageRepostContentInfo, messageHandler);
    }

    private void shareImage(String paramString)
    {
        // The share URL (for image reposts, the thumbnail URL) and additionIconType go to the
        // thumbnail base class; the item id again serves as the group id.
        RepostActivity.ImageRepostContent localImageRepostContent = new RepostActivity.ImageRepostContent(this, repostShareUrl, additionIconType, itemId, itemId, adId, imageIndex, paramString, contentType);

        ImageShareHandlerFactory localImageShareHandlerFactory = new ImageShareHandlerFactory(shareFactory);
        ImageShareHandler localImageShareHandler = localImageShareHandlerFactory.getImageShareHandler(shareType);
        if (localImageShareHandler != null)
            localImageShareHandler.share(localImageRepostContent, messageHandler);
    }

    private void reportRepostEvent(String paramString)
    {
        // The label comes from shareEventLabels, and the item id goes in as the event value.
        EventLogger.onEvent(this, "xiangping", paramString, itemId, 0L);
    }

    /**
     * Returns false, which makes initViews finish the activity, when there is no intent or the
     * channel name matches neither weibo nor tencentWeibo. Missing extras take their defaults, for
     * example type 1 and image index 0.
     */
    private boolean parseIntent()
    {
        Intent localIntent = getIntent();
        if (localIntent == null) {
            return false;
        }
        accountManager = SpipeDataManager.getInstance();
        // The share factory context is bound to this activity here, before any handler factory
        // uses it.
        shareFactory = new ShareFactory().bind(this);
        String str = localIntent.getStringExtra("sharelet_type_name");
        if (StringUtils.equal(str, ShareTargetTypes.weibo.typeName)) {
            shareType = ShareChannelType.SINA_WEIBO;
        } else if (StringUtils.equal(str, ShareTargetTypes.tencentWeibo.typeName)) {
            shareType = ShareChannelType.QQ_WEIBO;
        } else {
            return false;
        }
        // Unboxing cannot meet null, because shareType is always one of the two keys of
        // titleResIds.
        titleResId = titleResIds.get(shareType);
        platformName = platformNames.get(shareType);
        itemId = localIntent.getLongExtra("item_id", 0L);
        adId = localIntent.getLongExtra("ad_id", 0L);
        repostContent = localIntent.getStringExtra("repost_content");
        hasImage = localIntent.getBooleanExtra("has_image", false);
        contentType = localIntent.getIntExtra("type", 1);
        shareTitle = localIntent.getStringExtra("share_title");
        repostShareUrl = localIntent.getStringExtra("repost_share_url");
        imageIndex = localIntent.getIntExtra("image_index", 0);
        imageWebpage = localIntent.getBooleanExtra("is_image_webpage", false);
        thumbUrl = localIntent.getStringExtra("thumb_url");

        String str1 = localIntent.getStringExtra("addition_icon_type");
        // An absent or empty extra becomes NONE; any other string must be an exact constant name,
        // since Enum.valueOf throws IllegalArgumentException otherwise.
        additionIconType = ShareThumbHelper.AdditionIconType.valueOf(StringUtils.isEmpty(str1) ? "NONE" : str1);

        return true;
    }

    private void initTitle() {
        shareButton = ((TextView)findViewById(R.id.ss_share_btn));
        String str = getString(titleResId);
        // The channel's title string is formatted into the title template.
        titleView.setText(String.format(getString(R.string.repost_activity_title), new Object[] { str }));
    }

    @Override
    public void handleMsg(Message paramMessage)
    {
        // Ignores messages other than SHARE_RESULT, and any that arrive after the views are no
        // longer valid.
        if ((!isViewValid()) || (paramMessage.what != ShareMessages.SHARE_RESULT)) {
            return;
        }
        // The progress bar is hidden for every share result, whatever its payload.
        progressBar.setVisibility(View.GONE);
        if ((paramMessage.obj instanceof Exception)) {
            ViewUtils.showToast(this, R.string.ss_post_fail, Gravity.CENTER);
        }
        else if ((paramMessage.obj instanceof ShareResult)) {
            switch ((ShareResult)paramMessage.obj) {
                case SUCCESS:
                    Toast.makeText(this, R.string.ss_post_ok, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // An expired platform syncs the session and checks expired platforms, with no
                // toast and without finishing.
                case PLATFORM_EXPIRED:
                    accountManager.syncCurrentSession((Context) this);
                    accountManager.checkExpiredPlatforms(platformName, this);
                    break;
                // There is no break here: after refreshing the session, control falls through to
                // the failure toast.
                case SESSION_EXPIRED:
                    if (accountManager != null) {
                        accountManager.refreshSession();
                    }
                default:
                    ViewUtils.showToast(this, R.string.ss_post_fail, Gravity.CENTER);
                    break;
            }
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        if (!parseIntent())
            finish();
        else {
            initTitle();
            initContentViews();
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_repost;
    }

    @Override
    protected int getNightBackgroundColor()
    {
        return R.color.comment_dlg_bg_night;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        // Only the authorization request from tryShare is handled here; a result code of 0
        // (canceled) with data records its repeat_bind_error extra.
        if (paramInt1 == 10005) {
            if ((paramInt2 == 0) && (paramIntent != null)) {
                repeatBindError = paramIntent.getBooleanExtra("repeat_bind_error", false);
            }
        } else {
            super.onActivityResult(paramInt1, paramInt2, paramIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a flagged authorization, shows the account-bound alert once if the platform is
        // still not logged in; the flag is cleared on every resume.
        if ((repeatBindError) && (!accountManager.isPlatformLoggedIn(platformName)))
            SpipeDataManager.showAccountBoundAlert(this, true, true);
        repeatBindError = false;
    }

    @Override
    protected int getDefaultBackgroundColor()
    {
        return R.color.comment_dlg_bg;
    }

    static
    {
        // Each channel gets a title string, a platform name for the login checks and an event
        // label.
        titleResIds.put(ShareChannelType.SINA_WEIBO, Integer.valueOf(R.string.action_weibo_share));
        titleResIds.put(ShareChannelType.QQ_WEIBO, Integer.valueOf(R.string.action_tecent_share));
        platformNames.put(ShareChannelType.SINA_WEIBO, "sina_weibo");
        platformNames.put(ShareChannelType.QQ_WEIBO, "qq_weibo");
        shareEventLabels.put(ShareChannelType.SINA_WEIBO, "sina_weibo_share");
        shareEventLabels.put(ShareChannelType.QQ_WEIBO, "qq_weibo_share");
    }

    /**
     * Image share payload that exposes the typed text, the ids, the image index and the content
     * type through its getters.
     */
    private static class ImageRepostContent extends ThumbShareInfo
    {
        private final long itemId;
        private final long groupId;
        private final long adId;
        private final int imageIndex;
        private final String content;
        private final int contentType;

        /**
         * Arguments map in order to share URL, icon type, item id, group id, ad id, image index,
         * text and content type.
         */
        public ImageRepostContent(Context paramContext, String paramString, ShareThumbHelper.AdditionIconType paramAdditionIconType, long paramLong1, long paramLong2, long paramLong3, int paramInt1, String paramString2, int paramInt2)
        {
            super(paramContext, paramString, paramAdditionIconType);
            itemId = paramLong1;
            groupId = paramLong2;
            adId = paramLong3;
            imageIndex = paramInt1;
            content = paramString2;
            contentType = paramInt2;
        }

        @Override
        public String getContent()
        {
            return content;
        }

        @Override
        public long getItemId() {
            return itemId;
        }

        @Override
        public long getGroupId() {
            return groupId;
        }

        @Override
        public long getAdId() {
            return adId;
        }

        @Override
        public int getContentType() {
            return contentType;
        }

        @Override
        public int getImageIndex() {
            return imageIndex;
        }
    }

    /**
     * Webpage share payload mirroring ImageRepostContent, with isImageWebpage in place of an image
     * index.
     */
    private static class WebpageRepostContent extends CustomShareInfo
    {
        private final long itemId;
        private final long groupId;
        private final long adId;
        private final String content;
        private final boolean imageWebpage;
        private final int contentType;

        /**
         * The first five arguments go to CustomShareInfo unchanged; the rest are stored for the
         * getters.
         */
        public WebpageRepostContent(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, long paramLong1, long paramLong2, long paramLong3, String paramString5, boolean paramBoolean, int paramInt)
        {
            super(paramContext, paramString1, paramString2, paramString3, paramString4);
            itemId = paramLong1;
            groupId = paramLong2;
            adId = paramLong3;
            content = paramString5;
            imageWebpage = paramBoolean;
            contentType = paramInt;
        }

        @Override
        public boolean isImageWebpage() {
            return imageWebpage;
        }

        @Override
        public String getContent()
        {
            return content;
        }

        @Override
        public long getItemId() {
            return itemId;
        }

        @Override
        public long getGroupId() {
            return groupId;
        }

        @Override
        public long getAdId() {
            return adId;
        }

        @Override
        public int getContentType() {
            return contentType;
        }
    }
}
