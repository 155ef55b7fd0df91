/*
 * Closes an activity and, when asked, restarts the app's launch screen if that activity is the
 * task root. It also builds and starts activity intents through a chained starter. ActivityStarter
 * is made with from(Activity) and configured by setActivityClass, setRequestCode and putExtra. It
 * is then fired by launch(), or by start(), which adds a slide-in transition. The starter holds
 * only weak references, so launch() logs a warning and does nothing once its context is gone.
 */
package com.ss.android.essay.base.mobile.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;

import java.lang.ref.WeakReference;

/**
 * 实用类，用来关闭Activity
 */
public final class ActivityFinisher {

	/**
	 * 关闭Activity
	 * 
	 * @param animate 是否使用关闭动画
	 * @param showSplash Activity为任务根时是否打开应用的启动界面
	 */
	public static void finishActivity(Activity context, boolean animate, boolean showSplash) {
		// A null or already finishing activity is left alone, so a second call does not finish or
		// relaunch again.
		if (context == null || context.isFinishing()) {
			return;
		}
		// The launch intent is looked up before finish() and only when showSplash is set and this
		// activity is the root of its task.
		Intent intent = null;
		if (showSplash && context.isTaskRoot()) {
			intent = PackageUtils.getLaunchIntent(context, context.getPackageName());
		}
		context.finish();
		// Relaunching and animating are exclusive: when a launch intent was found, the
		// slide_in_left/slide_out_right transition is not applied.
		if (intent != null) {
			context.startActivity(intent);
		} else if (animate) {
			context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 *	Activity启动器
	 */
	public static final class ActivityStarter {

		/**
		 * 启动Activity的时候需要的参数，如果有的话
		 */
		private Bundle extras = new Bundle();
		
		/**
		 * Activity启动以后是否需要动画
		 */
		private int transition;
		
		/**
		 * StartActivityForResult里面的requestCode
		 */
		private int requestCode;
		
		/**
		 * Target activity; launch() logs a warning and builds no intent while this is null.
		 */
		private Class<? extends Activity> activityClass;
		
		/**
		 * 根据不同的参数来获取Context
		 */
		private WeakReference<Fragment> fragmentRef;
		private WeakReference<Activity> activityRef;
		private WeakReference<Context> contextRef;

		/**
		 * 利用Activity构造Activity加载器
		 */
		private ActivityStarter(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * 利用Activity构造Activity加载器
		 */
		public static ActivityStarter from(Activity activity) {
			return new ActivityStarter(activity);
		}

		/**
		 * 自动的提取Context
		 */
		private Context resolveContext() {
			// Holders are tried in a fixed order: activity, then the fragment's host activity,
			// then the plain context. A set activity reference is returned as it is, so a
			// collected activity yields null and launch() stops.
			if (activityRef != null) {
				return activityRef.get();
			} else if (fragmentRef != null && fragmentRef.get() != null) {
				return fragmentRef.get().getActivity();
			} else if (contextRef != null) {
				return contextRef.get();
			}
			return null;
		}

		/**
		 * 设置requestCode
		 * 
		 * @return 本启动器本身
		 */
		public ActivityStarter setRequestCode(int requestCode) {
			// Zero is rejected because launch() reads requestCode == 0 as "plain startActivity"
			// rather than startActivityForResult.
			if (requestCode == 0) {
				throw new IllegalArgumentException("not support 0 as requestCode");
			}
			this.requestCode = requestCode;
			return this;
		}

		/**
		 * 设置Activity的Class
		 */
		public ActivityStarter setActivityClass(Class<? extends Activity> activityClass) {
			this.activityClass = activityClass;
			return this;
		}

		/**
		 * 放置整数
		 */
		public ActivityStarter putExtra(String key, int value) {
			extras.putInt(key, value);
			return this;
		}

		/**
		 * 开始执行并且加入过渡动画
		 */
		public void start() {
			// Value 1 makes launch() apply the slide_in_right/slide_out_left transition after
			// starting, and it stays set for later launch() calls on this starter.
			transition = 1;
			launch();
		}

		/**
		 * 启动Activity
		 */
		public void launch() {
			Context context = resolveContext();
			if (context == null) {
				Logger.w("Starter", "Context is null, could not start");
				return;
			}
			boolean ready = false;

			Intent intent = new Intent();
			if (activityClass != null) {
				intent.setClass(context, activityClass);
				ready = true;
			}

			if (!ready) {
				Logger.w("Starter", "lack parameter, could not construct intent");
				return;
			}
			// Extras are attached only when at least one putExtra call stored a value.
			if (!extras.isEmpty()) {
				intent.putExtras(extras);
			}

			// Without a request code, the first live holder starts the intent. Android requires
			// FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
			if (requestCode == 0) {
				if (activityRef != null && activityRef.get() != null) {
					activityRef.get().startActivity(intent);
				} else if (fragmentRef != null && fragmentRef.get() != null) {
					fragmentRef.get().startActivity(intent);
				} else if (contextRef != null && contextRef.get() != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contextRef.get().startActivity(intent);
				}
			} else {
				// With a request code, an activity or fragment gets the result delivered back to
				// itself. A plain context cannot receive it, so it logs a warning and falls back
				// to a new-task start with no result.
				if (activityRef != null && activityRef.get() != null) {
					activityRef.get().startActivityForResult(intent, requestCode);
				} else if (fragmentRef != null && fragmentRef.get() != null) {
					fragmentRef.get().startActivityForResult(intent, requestCode);
				} else if (contextRef != null && contextRef.get() != null) {
					Logger.w("Starter", "Context does not support startActivityForResult");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contextRef.get().startActivity(intent);
				}
			}

			// The transition is applied to the activity that started the intent, or to the
			// fragment's host. A bare context has no activity to animate, so only a warning is
			// logged.
			if (transition == 1) {
				if (activityRef != null && activityRef.get() != null) {
					activityRef.get().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
					fragmentRef.get().getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					Logger.w("Starter", "Do not support transition animation.");
				}
			}
		}
	}
}
