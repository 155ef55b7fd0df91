package com.ss.android.essay.base.nearby;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.user.EssayLoginActivity;

/**
 * Opens the login screen from the nearby login tip. After login, the fragment's onUpdated auth
 * callback or onResume decides which view to show.
 */
class LoginClickListener implements View.OnClickListener{
    final NearbyFragment fragment;
    LoginClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), EssayLoginActivity.class);
        fragment.startActivity(intent);
    }
}
