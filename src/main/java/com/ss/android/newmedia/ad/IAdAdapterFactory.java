/*
 * Contract for the reflectively loaded ad implementation; AdAdapterLoader injects a config
 * provider right after creating it, then asks it for umeng handles and TaoBao adapters.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;

public interface IAdAdapterFactory {
    
    void setAdConfigProvider(IAdConfigProvider configProvider);
    
    IAdUmengHandle getADUmengHandleImpl(Activity activity);
    
    IAdFeedAdapter getAdFeedAdapterImpl(Activity activity);
    
    ITaobaoTaeSdkAdapter getTaobaoTaeSdkAdapterImpl();
    
    ITaoBaoAdAdapter getTaoBaoAdAdapter();
    
    IAdFeedAdapterProxy getAdFeedAdapterProxyImpl(IAdFeedAdapter adapter);
    
}
