/*
 * Click handler that opens NearbyActivity from the given DiscoveryFragment2 through an explicit
 * intent.
 */
package com.ss.android.essay.base.discovery;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.nearby.NearbyActivity;

class NearbyClickListener implements View.OnClickListener
{
    /**
     * Hosting fragment, which supplies the activity context and starts the activity.
     */
    final DiscoveryFragment2 fragment;

    NearbyClickListener(DiscoveryFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), NearbyActivity.class);
        fragment.startActivity(intent);
    }
}
