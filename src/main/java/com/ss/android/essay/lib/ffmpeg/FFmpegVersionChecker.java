/*
 * Background request that asks the server for the current version number of the library archive
 * and, when the API reports success, sends message 10 with that number in arg1 to the handler it
 * was given. Any network or JSON failure is printed and no message is sent.
 */
package com.ss.android.essay.lib.ffmpeg;

import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;

import org.json.JSONObject;

public class FFmpegVersionChecker extends ApiThread {
    private WeakHandler handler;

    public FFmpegVersionChecker(WeakHandler handler) {
        super("FFmpegVersionCheckThread", true);
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            UrlBuilder urlBuilder = new UrlBuilder(
                    "http://api.example/neihan/service/check_client_file_version/v1/");
            urlBuilder.addParam("file", "nhmm_4_4_x_zip");
            String response = NetworkUtils.executeGet(20 * 1024, urlBuilder.build());
            JSONObject jo = new JSONObject(response);
            if (isApiSuccess(jo)) {
                jo = jo.getJSONObject("data");
                // optInt yields 0 when "ver" is missing, and that 0 is still posted as the online
                // version.
                int ffmpegVersionOnline = jo.optInt("ver");
                Message msg = handler.obtainMessage(10);
                msg.arg1 = ffmpegVersionOnline;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
