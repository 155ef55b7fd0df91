/*
 * Application entry point that passes fixed identifiers to the base application and builds its app
 * configuration. When components are initialised, it sets up social data, stickers, drafts and
 * share icons.
 */
package com.ss.android.essay.joke;

import com.ss.android.essay.base.app.BaseApplication;
import com.ss.android.essay.base.app.IntentAppData;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.lib.draft.DraftManager;
import com.ss.android.essay.media.stickers.StickerManager;
import com.ss.android.newmedia.AppConfig;

public class EssayApplication extends BaseApplication {

    public EssayApplication() {
        super("joke_essay", "53",
                "essay-joke-android", 7);
    }

    @Override
    protected AppConfig createAppConfig() {
        return new IntentAppData(this, "/DCIM/joke_essay", "YOUR_WECHAT_APP_ID", EssayTabActivity.class);
    }

    @Override
    protected void initComponents() {
        // Base components are set up first, and the managers below then start in order.
        // StickerManager must be initialised before getInstance is used to copy its assets.
        super.initComponents();

        SocialData.init(this);

        StickerManager.init(this);
        StickerManager.getInstance().copyStickerAssets();

        DraftManager.init(this);

        ShareIconManager shareIconManager = new ShareIconManager(this);
        shareIconManager.copyShareIcon();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 在主进程初始化私信模块
        if (isMainProcess()) {
            PrivateMessageManager.init(this);
        }
    }

}
