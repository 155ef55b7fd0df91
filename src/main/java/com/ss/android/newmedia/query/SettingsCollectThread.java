/*
 * Uploads a settings string to the server and reports the outcome to an optional Handler. Empty
 * data and a missing network are rejected before any request is made. Otherwise the data is posted
 * once, or up to twice when retry is set. The handler then gets 10005 with the data as obj, or
 * 10006 with an error code in arg1.
 */
package com.ss.android.newmedia.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsCollectThread extends AbsApiThread {
	final Context context;
	final String data;
	final Handler handler;
	final boolean retry;
	
	/**
	 * 上报相关设置.
	 * @param handler 成功时收到10005,失败时收到10006并带错误码.
	 */
	public SettingsCollectThread(Context context, Handler handler, String data, boolean retry) {
		super();
		this.context = context;
		this.handler = handler;
		this.data = data;
		this.retry = retry;
	}
	
	/**
	 * 通过网络请求，将设置数据上报到服务器,仅在出现异常时重试
	 */
	@Override
	public void run() {
		// 18 is reported for empty data, 12 for no network, 17 for an empty or unsuccessful
		// response, otherwise the code from UrlUtils.getErrorCode.
		int ret = 18;
		
		// Empty data is checked first. After that, a null context skips the network check and goes
		// straight to posting.
		if(StringUtils.isEmpty(this.data)) {
			if(this.handler != null) {
				Message msg = handler.obtainMessage(10006, 18, 0);
				
				handler.sendMessage(msg);
			}
		}else if((this.context != null) && (NetworkUtils.isNetworkAvailable(this.context) == false)) {
			if(this.handler != null) {
				Message msg = handler.obtainMessage(10006, 12, 0);
				
				handler.sendMessage(msg);
			}
		}else {
			// Only a thrown error leads to another attempt; an empty or unsuccessful response ends
			// the loop. With retry set, a first attempt that throws followed by a second that
			// returns empty text ends in 10006 with arg1 17.
			int times = this.retry ? 2 : 1;
			
			for(int i = 0; i < times; i++) {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					
					params.add(new BasicNameValuePair("data", this.data));
					
					String str = NetworkUtils.executePost(8192, "http://api.example/service/1/collect_settings/", params);
					
					if(StringUtils.isEmpty(str)) {
						ret = 17;
					}else {
						JSONObject data = new JSONObject(str);
						
						if(this.isApiSuccess(data) == true) {
							// Success is recorded in AppConfig before the handler is told, and the
							// early return skips the 10006 message.
							AppConfig.getInstance().setSendUserSettingsResult(true);
							
							if(this.handler != null) {
								Message msg = this.handler.obtainMessage(10005, this.data);
								
								this.handler.sendMessage(msg);
							}
							
							return;
						}else {
							ret = 17;
						}
					}
				}catch(Throwable e) {
					ret = UrlUtils.getErrorCode(this.context, e);
					
					continue;
				}
				
				break;
			}
			
			if(this.handler != null) {
				Message msg = handler.obtainMessage(10006, ret, 0);
				
				handler.sendMessage(msg);
			}
		}
		
		return;
	}
	
}
