package com.ss.android.essay.base.nearby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Sends the user to the system location settings, or to the general settings screen when no
 * activity handles the location action. It then shows the guide and hides the location-unavailable
 * view.
 */
class LocationSettingsClickListener  implements View.OnClickListener{
   final NearbyFragment fragment;
    LocationSettingsClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view) {
        try {
            //直接打开位置服务开关
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            fragment.startActivity(locationIntent);
        } catch (ActivityNotFoundException e1) {
            //打开系统设置界面
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            fragment.startActivity(intent);
        }
        // The guide replaces the list while the user is in settings; INVISIBLE keeps the
        // unavailable view's layout space.
        fragment.showGuide();
        fragment.locationUnableView.setVisibility(View.INVISIBLE);
    }
}
