/*
 * Handle that sets up an ewall image with a click listener and opens umeng or ewall views, each
 * reporting a boolean result.
 */
package com.ss.android.newmedia.ad;

import android.view.View;
import android.widget.ImageView;

public interface IAdUmengHandle {
    
    public boolean initEWallHandle(ImageView outter, View.OnClickListener listener);
    
    public boolean openUmengHandle();
    
    public boolean openEWallHandle();

}
