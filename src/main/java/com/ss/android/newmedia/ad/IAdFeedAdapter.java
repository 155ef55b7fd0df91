/*
 * Feed ad source that clients bind to and unbind from, and that builds a feed view for an activity
 * and client.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.view.View;

public interface IAdFeedAdapter {
    
    public void bindClient(IAdFeedClient client);
    
    public void unbindClient(IAdFeedClient client);
    
    public View getFeedView(Activity activity, IAdFeedClient client);
    

}
