/*
 * Builds a PayInfo from the payment response JSON, reading fields from data.sdk_info and
 * data.trade_info. When both objects are present, a canonical string is built for signature
 * checking. It is made of the sdk_info sign plus every trade_info entry except tt_sign and
 * tt_sign_type, with names lower-cased, sorted by name and joined as name=value with &. Parsing
 * failures are printed and a partly filled object is returned rather than null, so callers must
 * check fields such as sortedParams and ttSign.
 */
package com.ss.android.newmedia.pay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付信息，从支付请求获取的JSON字符串构建
 */
public class PayInfo {

    public String timeStamp;
    public String packageValue;
    public String partnerId;
    public String nonceStr;
    public String prepayId;
    public String sign;
    public String appId;
    public String callBackUrl;
    public String signType;
    public int way;
    public String ttSign;
    public String ttSignType;
    
    public String sortedParams;    // by name

    public String orderInfo; //alipay
    
    /**
     * 将JSON字符串解析为PayInfo对象
     */
    public static PayInfo parse(String jsonString) {
        PayInfo info = new PayInfo();
        
        try {
            // A malformed string throws here and is caught below, leaving the fields null and way
            // at 0.
            JSONObject jsonData = new JSONObject(jsonString);
            JSONObject jsonObject = jsonData.optJSONObject("data");
            if (jsonObject != null) {
                JSONObject payRequest = jsonObject.optJSONObject("sdk_info");
                JSONObject jsonTradInfo = jsonObject.optJSONObject("trade_info");
                if (payRequest != null) {
                    // optString returns an empty string for missing keys, so absent values appear
                    // as "" rather than null.
                    info.sign = payRequest.optString("sign");
                    info.packageValue = payRequest.optString("package");
                    info.timeStamp = payRequest.optString("timestamp");
                    info.partnerId = payRequest.optString("partnerid");
                    info.appId = payRequest.optString("appid");
                    info.prepayId = payRequest.optString("prepayid");
                    info.nonceStr = payRequest.optString("noncestr");
                    info.signType = payRequest.optString("sign_type");
                    info.orderInfo = payRequest.optString("order_info");//alipay
                }
                if (jsonTradInfo != null) {
                    info.ttSign = jsonTradInfo.optString("tt_sign");
                    info.callBackUrl = jsonTradInfo.optString("call_back_url");
                    // way defaults to 1 when trade_info lacks it. Without trade_info it stays 0,
                    // which PaySessionManager rejects.
                    info.way = jsonTradInfo.optInt("way", 1);
                    info.ttSignType = jsonTradInfo.optString("tt_sign_type");
                }
                
                if (payRequest != null && jsonTradInfo != null) {
                    // 构建待验证信息
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    // Works on a parsed copy, so removing the signature keys leaves trade_info
                    // itself unchanged.
                    final JSONObject jsonInfo = new JSONObject(jsonTradInfo.toString());
                    // The sdk_info sign is included under the name "sign" as one of the signed
                    // parameters.
                    nameValuePairs.add(new BasicNameValuePair("sign", info.sign));
                    jsonInfo.remove("tt_sign");
                    jsonInfo.remove("tt_sign_type");
                    final Iterator<String> keys = jsonInfo.keys();
                    while (keys.hasNext()) {
                        final String name = keys.next();
                        final BasicNameValuePair nameValuePair = new BasicNameValuePair(
                                name.toLowerCase(), jsonInfo.optString(name, ""));
                        nameValuePairs.add(nameValuePair);
                    }
                    // Example: sign S with trade_info {way:2, Call_Back_Url:u, tt_sign:x} gives
                    // call_back_url=u&sign=S&way=2.
                    Collections.sort(nameValuePairs, new ParamNameComparator());
                    final StringBuilder sb = new StringBuilder();
                    // isFirst keeps an & from preceding the first pair.
                    boolean isFirst = true;
                    for (BasicNameValuePair nameValuePair : nameValuePairs) {
                        if (!isFirst) {
                            sb.append("&");
                        } else {
                            isFirst = false;
                        }
                        sb.append(nameValuePair.getName()).append("=")
                                .append(nameValuePair.getValue());
                    }
                    info.sortedParams = sb.toString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } 
        
        return info;        
    }

}
