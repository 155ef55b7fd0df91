/*
 * Owns one VideoPlayController built for a container and exposes it as a PlayerHost. getPlayerFrom
 * finds the controller for any Context that implements PlayerHostProvider, and returns null when
 * the context is not one or has no host. isInteractive returns the result of the controller's
 * exitFullScreenIfActive.
 */
package com.ss.android.essay.base.video;

import android.content.Context;
import android.widget.FrameLayout;

public class VideoPlayerContext implements PlayerHost {
    private VideoPlayController player;
    private String contextId;
    
    public VideoPlayerContext(Context context, FrameLayout container) {
        // Without an explicit id, the context is stored under "default_video_context".
        this(context, "default_video_context", container);
    }
    
    public VideoPlayerContext(Context context, String contextId, FrameLayout container) {
        player = new VideoPlayController(context, container);
        this.contextId = contextId; 
    }
    
    public static VideoPlayController getPlayerFrom(Context context) {
        PlayerHostProvider provider = context instanceof PlayerHostProvider ? 
                (PlayerHostProvider)context : null;
        PlayerHost host = provider != null ? provider.getPlayerHost() : null;
        return host != null ? host.getVideoModel() : null;
    }
    
    @Override
    public VideoPlayController getVideoModel() {
        return player;
    }

    @Override
    public boolean isInteractive() {
        return player.exitFullScreenIfActive();
    }

}
