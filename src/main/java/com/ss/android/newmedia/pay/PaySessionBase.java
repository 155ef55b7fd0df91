/*
 * Common base for payment sessions. start validates the parsed PayInfo by checking an RSA
 * signature over sortedParams, then hands off to the subclass's doPay. dispatchResult routes a raw
 * result to the subclass's handleResult. The callback is held weakly, so a result that arrives
 * after the caller is collected is logged and dropped. A failed start and every dispatchResult end
 * the session with PaySessionManager, which clears its current-session slot and prepay-id entry.
 */
package com.ss.android.newmedia.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.R;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

abstract class PaySessionBase implements PaySession {

    protected PayInfo info;
    private WeakReference<PayCallback> callbackRef;
    
    PaySessionBase(PayInfo payInfo, PayCallback callback) {
        this.info = payInfo;
        callbackRef = new WeakReference<PayCallback>(callback);
    }
    
    /**
     * 验证字符串签名是否合法
     * 
     * @param pubKey 公钥，常量
     * @param sign 需要验证的签名
     * @param content 原文
     */
    private boolean verifySignature(String pubKey, String sign, String content) {
        boolean result = false;
        try {
            
            // The key string is Base64 text of an X.509 SubjectPublicKeyInfo. Both the key and the
            // signature are decoded with Base64.DEFAULT.
            byte[] encodedKey = Base64.decode(pubKey.getBytes("utf-8"), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey2 = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(pubKey2);
            // Verification is SHA1withRSA over the bytes of content. Any exception or error along
            // the way is caught and reported as false.
            signature.update(content.getBytes());
            result = signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 开始支付
     * 
     * @throws PayException
     */
    protected abstract void doPay() throws PayException;

    @Override
    public final void dispatchResult(String result) {
        if (callbackRef != null && callbackRef.get() != null){
            handleResult(result, callbackRef.get());
        }else {
            if (Logger.debug()) {
                Logger.w("PaySession", "callback is null or destroyed");
            }
        }
        // The session is ended even when the callback is gone, so it does not linger in the
        // manager.
        PaySessionManager.getInstance().endSession(this);
    }
    
    protected abstract void handleResult(String result, PayCallback callback);

    @Override
    public final void start() throws PayException {
        try {
            if (!isParamsValid()) {
                throw new PayException(R.string.error_param);
            }
            doPay();
        } catch (PayException e) {
            // Any PayException, whether from validation or from doPay, ends the session before
            // being rethrown to the caller. Other exceptions pass through without ending it.
            PaySessionManager.getInstance().endSession(this);
            throw e;
        }
    }
    
    /**
     * 验证支付参数及支付信息是否合法
     */
    protected boolean isParamsValid() {
        // Valid only when sign and sortedParams are non-empty and ttSign verifies against
        // sortedParams with the built-in public key. info.sign is only checked for presence; the
        // signature actually verified is ttSign.
        return info != null
                && (!TextUtils.isEmpty(info.sign))
                && !TextUtils.isEmpty(info.sortedParams)
                && verifySignature("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOZZ7iAkS3oN970+yDONe5TPhPrLHoNOZOjJjackEtgbptdy4PYGBGdeAUAz75TO7YUGESCM+JbyOz1YzkMfKl2HwYdoePEe8qzfk5CPq6VAhYJjDFA/M+BAZ6gppWTjKnwMcHVK4l2qiepKmsw6bwf/kkLTV9l13r6Iq5U+vrmwIDAQAB"
                        , info.ttSign, info.sortedParams);
    }
}
