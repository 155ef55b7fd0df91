/*
 * Forwards each location update to the message manager as a JSON string with lon and lat keys,
 * passing along the owning host. Any failure while building or sending it is swallowed, so an
 * update can be dropped without notice.
 */
package com.ss.android.newmedia;

import org.json.JSONObject;

import com.ss.android.common.location.LocationProvider;
import com.ss.android.newmedia.message.MessageAppManager;

class LocationReporter implements LocationProvider.LocationCallback
{
    final MessageAppManager messageSender;
    final NewMediaHost owner;
    
    LocationReporter(final NewMediaHost owner, final MessageAppManager messageSender) {
        super();
        this.owner = owner;
        this.messageSender = messageSender;
    }
    
    @Override
    public void onLocationChanged(final double lat, final double lon) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("lon", lon);
            jsonObject.put("lat", lat);
            this.messageSender.sendLocation(this.owner, jsonObject.toString());
        }
        catch (Exception ex) {}
    }
}
