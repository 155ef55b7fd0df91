/*
 * Process-wide registry that turns a payment request into a session and tracks it until it ends.
 * createSession parses or takes a PayInfo and picks WeChatPaySession for way 1 or AliPaySession
 * for way 2, remembering the result as the current session. Each call replaces the previous
 * current session. WeChat sessions are also indexed by prepay id so that the WeChat response can
 * find its own session. endSession, called by the sessions themselves, clears the current slot if
 * it matches and drops the prepay-id entry.
 */
package com.ss.android.newmedia.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.Logger;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public final class PaySessionManager {

    private static PaySessionManager instance;
    private PaySession currentSession;
    private static int resultCode = 0;
    private static int requestCode = 1234;
    private static PayCallback  defaultCallback = null;
    
    /**
     * WeChat sessions keyed by prepay id. Entries are removed in endSession.
     */
    private Map<String, PaySession> sessionsByPrepayId = new HashMap<String, PaySession>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public static PaySessionManager getInstance() {
        if (instance == null) {
            instance = new PaySessionManager();
        }
        
        return instance;
    }
    
    /**
     * 创建支付请求会话
     * 
     * @param activity 目标Activity
     * @param wxApi 微信支付API {@link IWXAPI}
     * @param jsonString 支付请求JSON
     * @param callback {@link PayCallback}
     * @return 可以用来调用{@link PaySession#start()}开始支付
     * @throws UnsupportedPayException
     * @throws WXNotInstalledException
     */
    public PaySession createSession(
            Activity activity,
            IWXAPI wxApi,
            String jsonString,
            PayCallback callback) 
                    throws UnsupportedPayException, WXNotInstalledException {
        currentSession = null;        
        return createSession(activity, wxApi, PayInfo.parse(jsonString), callback);
    }
    
    /**
     * 通过{@link PayInfo}创建支付请求
     * 
     * @param activity 目标{@link Activity}
     * @param wxApi 微信支付API {@link IWXAPI}
     * @param payInfo {@link PayInfo}
     * @throws UnsupportedPayException 
     * @throws WXNotInstalledException
     */
    private PaySession createSession(
            Activity activity,
            IWXAPI wxApi, 
            PayInfo payInfo, 
            PayCallback callback) 
                    throws UnsupportedPayException, WXNotInstalledException {
        
        currentSession = null;
        
        if (payInfo == null) {
            return currentSession;
        }
       
        // Way values other than 1 and 2 are rejected, including the 0 left by a response without
        // trade_info.
        if (payInfo.way != 2 && payInfo.way != 1) {
            throw new UnsupportedPayException();
        }
        
        if (payInfo.way == 1) {
            // WeChat needs an API object whose app reports as installed. Otherwise nothing is
            // created and the current slot stays null.
            if (wxApi == null || !wxApi.isWXAppInstalled()) {
                throw new WXNotInstalledException();
            }
            
            currentSession = new WeChatPaySession(wxApi, payInfo, callback);
            
            // A later session with the same prepay id overwrites the earlier entry.
            sessionsByPrepayId.put(payInfo.prepayId, currentSession);
        } else if (payInfo.way == 2 && activity != null) {
            //alipay
            currentSession = new AliPaySession(activity, payInfo, callback);

        }

        return currentSession;
    }
    
    /**
     * 根据prePayId查询{@link PaySession}
     */
    public PaySession getSession(String prepayId) {
        return sessionsByPrepayId.get(prepayId);
    }
    
    /**
     * 销毁会话
     */
    void endSession(PaySession session) {
        // Identity comparison: only the exact current instance clears the slot, so ending an older
        // session leaves a newer current one in place.
        if (session == currentSession) {
            currentSession = null;
            if (Logger.debug()) {
                Logger.d("PaySession", "end session");
            }
        }
        
        if (session instanceof WeChatPaySession) {
            WeChatPaySession weChatSession = (WeChatPaySession) session;
            String prepayId = weChatSession.getPrepayId();
            
            // Removal is by prepay id, so if a newer session reused the same id, its entry is
            // dropped too.
            sessionsByPrepayId.remove(prepayId);
        }
    }
    
    /** 只为微信支付回调使用 */
    public PaySession getCurrentSession() {
        return currentSession;
    }
    
}
