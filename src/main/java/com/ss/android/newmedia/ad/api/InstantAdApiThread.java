/*
 * Fetches an instant ad from the configured URL on a background thread and reports the outcome to
 * a Handler. run calls requestAd, which does a GET, checks the JSON envelope for success and
 * parses its "data" object into an InstantAdResult. run then posts message 105 with the result
 * when it is valid, and 106 in every other case, including any exception.
 */
package com.ss.android.newmedia.ad.api;

import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;

import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantAdApiThread extends ApiThread {
	
	private String api;
	private Handler handler;
	
	public InstantAdApiThread(String api, Handler handler) {
		super("===InstantAdApiThread===");
		// The URL is checked here, at construction, rather than later on the thread that uses it.
		if (StringUtils.isEmpty(api))
			throw new IllegalArgumentException("api should not be empty");
		this.api = api;
		this.handler = handler;
	}

	public InstantAdResult requestAd(final String url) throws JSONException, IOException {
        String response = NetworkUtils.executeGet(0, url, true, true, null, null, false, 500, 500);
        InstantAdResult result = null;
        // An empty body or an unsuccessful envelope leaves result null, which run reports as 106.
        if (!StringUtils.isEmpty(response)) {
        	JSONObject o = new JSONObject(response);
        	if (ResponseUtils.isSuccess(o)) {
        		JSONObject data = o.getJSONObject("data");
        		result = new InstantAdResult();
        		result.parse(data);
        	}
        }        
        return result;
    }
	
	@Override
	public void run() {
		try {
			InstantAdResult result = requestAd(api);
			// 105: valid result, 106: error or invalid result
			int msg = 106;
			if (result != null) {
				if (result.isValid())
					msg = 105;
			}
			// A non-null but invalid result is still attached as obj, even though it goes out as
			// 106.
			Message m = handler.obtainMessage(msg);
			m.obj = result;
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
			// On the failure path no obj is attached, so receivers of 106 must handle a null
			// result.
			handler.obtainMessage(106).sendToTarget();
		}
	}
}
