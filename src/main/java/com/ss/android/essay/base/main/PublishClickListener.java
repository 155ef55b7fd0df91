package com.ss.android.essay.base.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;

class PublishClickListener implements View.OnClickListener {
	
	final MainTabFragment mainTabFragment;
	
	PublishClickListener(MainTabFragment mainTabFragment) {
		this.mainTabFragment = mainTabFragment;
	}
	
	@Override
	public void onClick(View v) {
		// Publishing needs a login. A logged-out user sees a centred toast and is sent to
		// EssayLoginActivity. A logged-in user opens the publish screen with "home".
		if (!SpipeDataManager.getInstance().isLogin()) {
			ViewUtils.showToast(mainTabFragment.getActivity(),
					R.string.ugc_toast_setting_need_login, Gravity.CENTER);
			Intent intent = new Intent(mainTabFragment.getActivity(),
					EssayLoginActivity.class);
			mainTabFragment.startActivity(intent);
		} else {
			UgcPublishEssayActivity.launch(mainTabFragment.getActivity(), "home");
		}
	}
}
