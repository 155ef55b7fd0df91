/*
 * Bound service that lets another process request a WeChat payment over Messenger and receive the
 * result. Message 0 carries prepayid, an encoded request and an optional taskintent; the service
 * records the client's replyTo messenger under the prepay id and starts a WeChatPaySession. The
 * session's WXPayCallback posts message 1 to the service's own messenger, which forwards the
 * result bundle to the recorded client messenger, and message 2 drops the entries for a prepay id.
 * The service stops itself when a message lacks a prepay id, a message fails, or it is unbound,
 * but only while no client messenger is recorded.
 */
package com.ss.android.newmedia.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.ss.android.common.app.AppHooks;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付服务，用于做绑定式服务
 */
public class WXPayService extends Service implements WeakHandler.HandlerCallback {

    /**
     * Created in onCreate around a WeakHandler for this service. Its binder is what onBind
     * returns, and WXPayCallback also sends to it.
     */
    private Messenger messenger;
    
    /** replyMessenger和PayCallback按PayInfo.prePayId区分  */
    private Map<String, Messenger> replyMessengers = new HashMap<String, Messenger>();
    /**
     * Callbacks kept by prepay id until message 2 removes them. Because PaySessionBase holds its
     * callback weakly, this map is what keeps each callback reachable.
     */
    private Map<String, WXPayCallback> sessions = new HashMap<String, WXPayCallback>();
    
    /**
     * 启动支付
     * 
     * @param prePayId 预支付ID
     * @param replyMessenger 用来回调客户端的回复messenger
     * @param request 支付请求JSON
     */
    private void startPayment (String prePayId, Messenger replyMessenger, 
            String request, String callbackUrl) {
        // A missing id, reply messenger or request abandons the payment without notifying the
        // client.
        if (TextUtils.isEmpty(prePayId) || (replyMessenger == null) || TextUtils.isEmpty(request)) {
            return;
        }
        
        // ----- 启动微信支付 -----
        IWXAPI wxApi = AppConfig.getInstance().createWXAPI(this);
        WXPayCallback callback = null;
        try {
            // The callback is created before the session so that every failure path below can
            // still report through it.
            callback = new WXPayCallback(prePayId);
            sessions.put(prePayId, callback);
            // A null activity means only way 1 produces a session. A way 2 request returns null,
            // and nothing is started or reported.
            PaySession session = PaySessionManager.getInstance().createSession(null, wxApi, request, callback);
            if (session instanceof WeChatPaySession) {
                WeChatPaySession weChatSession = (WeChatPaySession)session;
                // Marking the session finished makes WXPayEntryActivity open callbackUrl after
                // delivering the result.
                weChatSession.setFinished(true);
                weChatSession.setCallbackUrl(callbackUrl);
            }
            if (session != null) {
                session.start();
            }
        } catch (WXNotInstalledException e) {
            ViewUtils.showToastWithIcon(WXPayService.this, R.drawable.close_popup_textpage
                    , R.string.toast_weixin_not_install);
            if (callback != null) {
                // Each local failure reports message "-1". Only the message, not the code, reaches
                // the client's bundle as result.
                callback.onResult(-2, "-1");
            }
        } catch (UnsupportedPayException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-2, "-1");
            }
        } catch (PayException e) {
            if (e.getErrResId() > 0) {
                ViewUtils.showToastWithIcon(this, R.drawable.close_popup_textpage, e.getErrResId());
            }
            if (callback != null) {
                callback.onResult(-2, "-1");
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(-2, "-1");
            }
        }
    }
    
    @Override
    public void handleMsg(Message msg) {
        try {
            Logger.d("WXPayService", "handleMsg msg.what = " + msg.what);
            
            switch (msg.what) {
            case 0:
            {
                if (msg.replyTo == null) {
                    break;
                }
                Messenger replyMessenger = msg.replyTo;
                // msg.obj must be a Bundle. A null or wrongly typed object throws and lands in the
                // Throwable catch below.
                Bundle data = (Bundle)msg.obj;
                String preapyId = data.getString("prepayid");
                String request = data.getString("request");
                if (null != request) {
                    // The request is passed through StringUtils.decryptWithXor before being parsed
                    // as the pay JSON.
                    request = StringUtils.decryptWithXor(request);
                }
                String callbackUrl = data.getString("taskintent");
                
                // An incomplete request is ignored. The service stops only if no earlier client is
                // still waiting.
                if (TextUtils.isEmpty(preapyId) || TextUtils.isEmpty(request)) {
                    if (replyMessengers.isEmpty()) {
                        stopSelf();
                    }
                } else {
                    Logger.d("WXPayService", "prePayId = " + preapyId
                            + " send_request request = " + request);
                    
                    // Stored before payment starts, so the message 1 produced by the callback can
                    // find the client messenger.
                    replyMessengers.put(preapyId, replyMessenger);
                    startPayment(preapyId, replyMessenger, request, callbackUrl);
                }
                break;
            }
            case 1:
            {
                Bundle data = (Bundle)msg.obj;                
                String preapyId = data.getString("prepayid");                
                String result = data.getString("result");
                
                if (TextUtils.isEmpty(preapyId)) {
                    if (replyMessengers.isEmpty()) {
                        stopSelf();
                    }
                } else {
                    Logger.d("WXPayService", "prePayId = " + preapyId
                            + " notify result = " + result);
                    // Results for an unknown prepay id are dropped. The entry is not removed here;
                    // only message 2 removes it.
                    Messenger messenger = replyMessengers.get(preapyId);
                    if (null != messenger) {
                        // A new message is built instead of resending msg, because a Message that
                        // is being dispatched cannot be sent again.
                        Message notifyMsg = Message.obtain(null, 1);
                        notifyMsg.obj = data;
                        messenger.send(notifyMsg);
                    }
                }
                break;
            }
            case 2:
            {
                Bundle data = (Bundle)msg.obj;
                String preapyId = data.getString("prepayid");
                if (TextUtils.isEmpty(preapyId)) {
                    if (replyMessengers.isEmpty()) {
                        stopSelf();
                    }
                    break;
                }
                Logger.d("WXPayService", "prePayId = " + preapyId + " notify received");
                
                // Both maps are cleaned for this id. The service does not stop here even if they
                // become empty; that waits for unbind or a later bad message.
                if (replyMessengers.containsKey(preapyId)) {
                    replyMessengers.remove(preapyId);
                }
                if (sessions.containsKey(preapyId)) {
                    sessions.remove(preapyId);
                }
                break;
            }
            default:
                break;
            }
        } catch (Throwable e) {
            // Any failure, including a RemoteException when sending to a dead client, stops the
            // service only if no client messenger remains recorded.
            if (replyMessengers.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("WXPayService", "onBind " + WXPayService.this);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        Logger.d("WXPayService", "onCreate " + WXPayService.this);
        
        AppHooks.ServiceCreateHook createHook = AppHooks.getServiceCreateHook();
        if (createHook != null) {
            createHook.onServiceCreate(this);
        }
        
        // Messages sent to the messenger reach handleMsg through this WeakHandler.
        WeakHandler handler = new WeakHandler(this);
        messenger = new Messenger(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("WXPayService", "onUnBind " + WXPayService.this);
        // Unbinding while clients are still recorded keeps the service running until a later event
        // finds the map empty.
        if (replyMessengers.isEmpty()) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }
    
    /**
     * Per-payment callback that turns a session result into message 1 on the service's own
     * messenger, so forwarding to the client happens in handleMsg.
     */
    class  WXPayCallback implements PayCallback {

        String prePayId;
        
        public WXPayCallback(String prePayId) {
            this.prePayId = prePayId;
        }
        
        @Override
        public void onResult(int resultCode, String message) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("prepayid", prePayId);
                // resultCode is dropped. Only the message string reaches the client: the WeChat
                // errCode text, or "-1" on a local failure.
                bundle.putString("result", message);
                Message msg = Message.obtain(null, 1);
                msg.obj = bundle;
                messenger.send(msg);
            } catch (Throwable e) {
            }
        }
        
    }
}
