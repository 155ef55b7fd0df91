/*
 * A GLSurfaceView whose two constructors both request an OpenGL ES 2 context before any renderer
 * is attached.
 */
package com.ss.android.essay.media.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Surface the native player draws video frames on; NXPlayer.setView installs the renderer. The
 * player draws with OpenGL ES 2.
 */
public class VideoGLView extends GLSurfaceView {

    public VideoGLView(Context context) {
        super(context);
        // Calling this after setRenderer throws, so it stays in the constructor.
        setEGLContextClientVersion(2);
    }

    public VideoGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }
}
