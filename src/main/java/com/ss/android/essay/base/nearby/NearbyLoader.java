/*
 * Fetches nearby users on an ApiThread and reports the result to a WeakHandler. fetchUsers builds
 * the query from the request's gender filter and location, parses the returned user list into
 * NearbyUser objects, and writes either the list or an error code back into the same request
 * object. run then sends that request as the message object, with one what code for success and
 * another for failure, so the handler reads the users or the errorCode from the object it
 * receives.
 */
package com.ss.android.essay.base.nearby;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyLoader extends ApiThread {
    private Context context;
    private WeakHandler handler;
    private NearbyRequest request;

    /**
     * Carries both the input (location, sexFilter) and the output (users or errorCode) of one
     * fetch; requestId is carried along unchanged.
     */
    public static class NearbyRequest {
        public int requestId;
        public int errorCode;
        public NearbyLocation location;
        /**
         * -1 is the default gender value sent to the server.
         */
        public int sexFilter = -1;
        public List<NearbyUser> users;
    }

    public NearbyLoader(Context context, WeakHandler weakHandler, NearbyRequest nearbyRequest) {
        this.context = context;
        this.handler = weakHandler;
        this.request = nearbyRequest;
    }

    private boolean fetchUsers(NearbyRequest nearbyRequest) {
        int errorCode;
        UrlBuilder urlBuilder = new UrlBuilder("https://api.example/user/nearby/v1/");
        urlBuilder.addParam("gender", nearbyRequest.sexFilter);
        // This call is outside the try, so location must be set before the loader runs or the
        // exception escapes run.
        nearbyRequest.location.writeTo(urlBuilder);
        try {
            JSONObject response = new JSONObject(NetworkUtils.executeGet(512000, urlBuilder.build()));
            if (ResponseUtils.isSuccess(response)) {
                JSONArray userList = response.getJSONObject("data").getJSONArray("user_list");
                int length = userList.length();
                List<NearbyUser> arrayList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject userJson = userList.getJSONObject(i);
                    // user_id is read with getLong, so an entry without it throws and the whole
                    // fetch fails through the catch below.
                    NearbyUser nearbyUser = new NearbyUser(userJson.getLong("user_id"));
                    nearbyUser.parseJson(userJson);
                    arrayList.add(nearbyUser);
                }
                nearbyRequest.users = arrayList;
                return true;
            }
            // A parsed response that is not a success gets a fixed error code and no users.
            errorCode = 17;
        } catch (Exception e) {
            e.printStackTrace();
            // Network and JSON failures are mapped to an error code through UrlUtils.
            errorCode = UrlUtils.getErrorCode(this.context, e);
        }
        nearbyRequest.errorCode = errorCode;
        return false;
    }

    @Override
    public void run() {
        // The ApiThread setup runs first, before the fetch.
        super.run();
        int what = 902;
        boolean fetchUsers = fetchUsers(this.request);
        WeakHandler weakHandler = this.handler;
        if (fetchUsers) {
            what = 901;
        }
        // The request object is attached as msg.obj, so the handler gets users on success and
        // errorCode on failure from the same instance.
        Message obtainMessage = weakHandler.obtainMessage(what);
        obtainMessage.obj = this.request;
        this.handler.sendMessage(obtainMessage);
    }
}
