/*
 * Base splash screen that holds the app behind a welcome dialog and a push-notification dialog,
 * then shows a splash ad, an app guide fragment, or goes straight to the intent returned by
 * onAction. Control moves through a WeakHandler: MSG_START_GUIDE runs showAdOrNext, and the ad
 * paths end by sending MSG_AD_WAIT_TIMEOUT, whose value 102 equals MSG_SHOW_SPLASH_SCREEN, so they
 * reach showLaunchFragment and from there finishSplash. The flags adReady, waitExpired and
 * adHandled are shared by the load callback, the GIF callback and user clicks to decide when the
 * ad is left. Listener classes in this package call back into package-private methods such as
 * acceptWelcome, skipAd and onAdClicked.
 */
package com.ss.android.sdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.NewMediaCustomConfig;
import com.ss.android.newmedia.NewMediaCustomConfig.CONFIRM_WELCOME_TYPE;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.ad.AdManager.ImageAd;
import com.ss.android.newmedia.ad.api.InstantAdResult;
import com.ss.android.newmedia.ad.launcher.DownloadLauncherAd;
import com.ss.android.newmedia.ad.launcher.LauncherAd;
import com.ss.android.newmedia.downloads.DownloadAdHelper;
import com.ss.android.sdk.app.BindAppFragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import startup.core.init.StartupInit;

public abstract class BaseSplashActivity extends ContentActivity implements WeakHandler.HandlerCallback {
	
    /**
     * Shared by every instance and held weakly; WidgetActionCallback checks both the reference and
     * its target before calling it.
     */
    static WeakReference<SplashLaunchHandler> launchHandler;
	
	protected ImageView splashImage;
    protected ImageView bannerImage;
    protected ImageView adClickView;
    protected View skipView;
    protected ImageView skipLoadingView;
    protected RelativeLayout rootLayout;
    
    /**
     * Cleared in onDestroy; after that, handleMsg drops every message and finishSplash starts
     * nothing.
     */
    protected volatile boolean active = true;
    /**
     * Subtracted from the ad's display duration to get the show_time logged on skip and click.
     */
    protected long startTime = 0;
    /**
     * Lets onResume run its start-up block only on the first resume; it is cleared even when that
     * block's conditions fail.
     */
    protected boolean firstResume = true;
    /**
     * Set by finishSplash so that leaving the splash screen happens at most once.
     */
    protected boolean navigated = false;
    /**
     * Set when AppConfig settings were changed here (guide app shown, shortcut hint shown);
     * onPause or finishSplash then saves them once and clears it.
     */
    protected boolean pendingRelease = false;
    protected boolean shouldShowAd = true;
    /**
     * Loaded from AppConfig.isAllowNetwork; while false, onResume keeps showing the welcome
     * dialog.
     */
    protected boolean welcomeAccepted = false;
    protected boolean ready = false;
    protected boolean timedOut = false;
    /**
     * adReady means the load reported success before the wait expired; waitExpired means the GIF
     * callback came first; adHandled means a click or skip took over, after which load and GIF
     * callbacks are ignored.
     */
    protected boolean adReady = false;
    protected boolean waitExpired = false;
    protected boolean adHandled = false;
    /**
     * Loaded from AppConfig.isConfirmPush; the ad flow only starts from onResume once this is
     * true.
     */
    boolean notifyDisabled = false;
    private boolean remindChecked = false;
    
	/**
	 * WeakHandler delivers each message to handleMsg with this activity as its callback.
	 */
	protected final Handler handler = new WeakHandler(this);
	/**
	 * The dialog shown last; onResume checks it so welcome dialogs do not stack, and onDestroy
	 * dismisses it.
	 */
	private Dialog dialog = null;
	
    private pl.droidsonroids.gif.h gifCallback = new SplashGifCallback(this);
    boolean gifDone = false;
    /**
     * Posted by loadAdWithTimeout to run once the ad load wait is over.
     */
    Runnable timeoutTask = new AdLoadTimeoutTask(this);
    
    /**
     * Looks up the views of the splash screen.
     */
    protected void bindViews() {
        splashImage = (ImageView) findViewById(R.id.splash_view);
        bannerImage = (ImageView) findViewById(R.id.banner_view);
        adClickView = (ImageView) findViewById(R.id.ad_click);
        skipView = findViewById(R.id.ad_ignore);
        skipLoadingView = (ImageView) findViewById(R.id.ad_skip_loading);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    }
	
    @Override
	protected final void onCreate(Bundle savedInstanceState) {
		transitionType = 1;
		super.onCreate(savedInstanceState);
		StartupInit.onActivityCreate(this);
        
        Intent intent = getIntent();
        // All three flags come from stored settings, so a returning user skips the dialogs already
        // answered.
        welcomeAccepted = AppConfig.isAllowNetwork(getApplicationContext());
        notifyDisabled = AppConfig.isConfirmPush(getApplicationContext());
        remindChecked = AppConfig.isSelectCheckbox(getApplicationContext());
		
		setContentView(R.layout.splash_activity);
		
		active = true;
		firstResume = true;
        navigated = false;
        
        bindViews();
        
        // 没有 RESET_TASK_IF_NEEDED 标志时，补上标志后重新启动一次闪屏
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == 0) {
		    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // setPackage(null) lifts any package restriction on the intent; the relaunched
		    // instance sees the flag and takes the else branch below.
		    intent.setPackage(null);
		    finish();
		    startActivity(intent);
		} else {
		    // When the welcome is neither accepted nor turned off, ready stays false and onResume
		    // shows the welcome dialog instead.
		    if (welcomeAccepted || (NewMediaCustomConfig.sConfirmWelcomeType
                    == CONFIRM_WELCOME_TYPE.NO_WELCOME)) {
		        if (NewMediaCustomConfig.sConfirmWelcomeType
		                == CONFIRM_WELCOME_TYPE.NO_WELCOME) {
		            // With welcome turned off, the welcome counts as accepted without a dialog.
		            acceptWelcome();
	            }
		        // 如果通过了check，则确定“欢迎信息已读”
		        ready = true;
                
                // The push dialog, once closed, sets up ads and continues through
                // WelcomeDismissListener; when it was already answered, ads are set up here and
                // onResume schedules the ad.
                if (!notifyDisabled) {
                    showNotifyDialog();
                } else {
                    initializeAds();
                }
		    } 
		}
		
	}

	@Override
	protected boolean useTransition() {
		return false;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        // A direct launch leaves before any dialog or ad; the first onResume calls finishSplash
        // again, which the navigated guard turns into a no-op.
        if (isDirectLaunch()) {
            finishSplash();
        }
	}
	
	/**
	 * Subclasses return true to skip all splash content.
	 */
	protected boolean isDirectLaunch() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        Intent intent = getIntent();
		
		if (!welcomeAccepted) {
			boolean widgetClick = false;
            if (intent != null) {
	            Bundle b = intent.getExtras();
	            if (b != null) {
	            	// A widget launch keeps its action and extras in WidgetActionCallback and
	            	// returns early, so this resume skips the start-up block below.
	            	if (b.getBoolean("from_widget_provider")) {
		                final String action = intent.getStringExtra("action");
		                final Bundle bundle = intent.getExtras();
		                widgetClick = true;
		                // If a dialog is already showing, the widget case falls through without
		                // showing another one.
		                if ((this.dialog == null) || !this.dialog.isShowing()) {
			                showWelcomeDialog(new WidgetActionCallback(this, action, bundle));
			                return;
		                }
	            	}
	            }
            }
            
            if (!widgetClick) {
            	if ((this.dialog == null) || !this.dialog.isShowing()) {
	            	showWelcomeDialog(new SplashActionCallback(this));
            	}
            }
		}
		
		if (firstResume && !navigated) {
	        firstResume = false;
			
	        // firstResume is already cleared, so when either dialog is still pending, the dialog
	        // paths must continue the flow themselves.
	        if (welcomeAccepted && notifyDisabled) {
	        	if (intent != null) {
	        		Bundle bundle = intent.getExtras();
	        		// Launches from a notification log two extra events before the ad starts.
	        		if (bundle != null && bundle.getBoolean("from_notification")) {
		                EventLogger.onEvent(this, "more_tab", "notify_click");
		                EventLogger.onEvent(this, "apn", "recall");
	        		}
	        	}
	            
                initializeAds();
	            if (isDirectLaunch()) {
	                finishSplash();
	            } else {
                    scheduleAdOrNext();
	            }
	        } 
		}
	}
	
    /**
     * Shows the add-shortcut hint if needed, otherwise goes on to the ad.
     */
    protected void scheduleAdOrNext() {
        // needsShortcutCheck is false here, so the message is always posted unless a subclass
        // turns the hint on; once the hint is shown, ShortcutDismissListener calls showAdOrNext on
        // close instead. A zero delay still runs showAdOrNext only after onResume returns.
        if (!needsShortcutCheck() || !showShortcutDialog()) {
            Message msg = handler.obtainMessage(MSG_START_GUIDE);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }
    
    @Override
    public void handleMsg(Message msg) {
    	// Drops messages that arrive after onDestroy, including delayed ad messages never removed.
    	if (!active) {
    		return;
    	}

        switch (msg.what) {
        case MSG_START_GUIDE: {
        	showAdOrNext();
            break;
        }
        // Also reached by MSG_AD_WAIT_TIMEOUT and by any other sender of 102, since they share the
        // value.
        case MSG_SHOW_SPLASH_SCREEN: {
        	showLaunchFragment();
            break;
        }
        case MSG_DISMISS_SPLASH_SCREEN: {
            finishSplash();
            break;
        }
        case MSG_AD_LOAD_COMPLETE: {
            boolean res = false;
            // A null or non-Boolean obj throws on unboxing or cast and is treated as a failed
            // load.
            try {
                res = (Boolean) msg.obj;
            } catch (Exception e) {
                // ignored
            }
            onAdLoaded(res);
            break;
        }
        }
    }
    
    /**
     * Determines whether the add-shortcut hint may be shown.
     * 
     * @return {@code true} to allow the hint.
     */
    protected boolean needsShortcutCheck() {
    	return false;
    }
    
    /**
     * Marks the welcome message as accepted.
     */
    void acceptWelcome() {
        welcomeAccepted = true;
    }

    /**
     * The first call sets timedOut, so initializeLibrary runs at most once per instance however
     * many of onCreate, onResume and the push dialog paths call this.
     */
    protected void initializeAds() {
        // Initialize the library.
        if (!this.timedOut) {
        	initializeLibrary();
        	this.timedOut = true;
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // Saves settings changed by the guide or shortcut hint before the activity may be killed;
        // clearing the flag keeps finishSplash from saving again.
        if (pendingRelease) {
            AppConfig.getInstance().saveSettings(this);
            pendingRelease = false; // Prevents multiple releases
        }
    }
    
    @Override
    protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
        // Because MSG_AD_WAIT_TIMEOUT and MSG_AD_WAIT_ACCEPT share values 102 and 101, these
        // removals cover them too.
        handler.removeMessages(MSG_DISMISS_SPLASH_SCREEN);
        handler.removeMessages(MSG_SHOW_SPLASH_SCREEN);
        handler.removeMessages(MSG_START_GUIDE);
        active = false;
        super.onDestroy();

        // Stops the endless spinner that skipAd may have started.
        if (skipLoadingView != null) {
            skipLoadingView.clearAnimation();
        }
    }
    
    /**
     * Leaves the splash screen and starts the intent returned by {@link #onAction()}.
     */
    public void finishSplash() {
        // Drops a queued MSG_DISMISS_SPLASH_SCREEN so it cannot call in again.
        handler.removeMessages(MSG_DISMISS_SPLASH_SCREEN);
        // navigated is set before the active check, so a call after onDestroy marks the splash as
        // left without starting anything.
        if (!navigated) {
        	navigated = true;
        	if (active) {
                if (pendingRelease) {
	                AppConfig.getInstance().saveSettings(this);
	                pendingRelease = false;
                }
        		
        		startActivity(onAction());
        		
        		// Skips finish when the activity is already finishing.
        		if (!isFinishing()) {
        			finish();
        		}
        	}
        }
    }
    
    /**
     * Initializes the interfacing library.
     */
    protected void initializeLibrary() {
    	AppConfig.getInstance().initOnce((Context)this);
    }
    
    /**
     * Returns a value indicating whether the welcome message has been accepted.
     * @return {@code true} if the welcome message has been accepted.
     */
    public boolean isWelcomeAccepted() {
        return welcomeAccepted;
    }
    
    /**
     * Shows the app guide fragment when an app ad is available,
     * otherwise leaves the splash screen.
     */
    protected void showLaunchFragment() {
        AdManager mgr = AdManager.getInstance(this);
        AdManager.AppAdInfo info = mgr.getNextAppAd();
        // Needs a next app ad, permission to fetch and a valid ad; otherwise the splash is left at
        // once.
        if (info != null && mgr.canFetchAd(true) && mgr.isAppAdValid(info)) {
            // The guide time and package below change settings, so they must be saved on pause or
            // leave.
            pendingRelease = true;
            
            AppConfig.getInstance().setLastShowGuideApp(info.packageName);
            AppConfig.getInstance().setLastShowGuideAppTime(System.currentTimeMillis());
            
            BindAppFragment fragment = new BindAppFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(android.R.id.content, fragment);
            // commitAllowingStateLoss is used because this can run from delayed messages after the
            // activity state was saved.
            trans.commitAllowingStateLoss();
        } else {
            finishSplash();
        }
    }
    
    /**
     * Start operation to run normally.
     * @return The intent of main activity.
     */
    protected abstract Intent onAction();
    
    protected void showAdOrNext() {
        // Launcher ads are processed after the splash ad in every case, whether or not one was
        // shown.
        showSplashAdIfNeeded();
        openAdIntent();
    }

    private void showSplashAdIfNeeded() {
        if (shouldShowAd) {
            if (!tryShowAd()) {
                // With no cached ad, a fast network waits up to 2000 ms for one to load; a slow
                // one goes straight to the guide or main screen.
                if (AdManager.getInstance(this).isFastNetwork()) {
                    loadAdWithTimeout(2000);
                } else {
                    showLaunchFragment();
                }
            }
        }
    }
    
    /**
     * Presents the welcoming message.
     * @param callback Callback instance to run as event completes; it proceeds at once
     *                 if the dialog cannot be shown.
     */
    @SuppressLint("InflateParams")
	protected void showWelcomeDialog(final SplashResultCallback callback) {
        CONFIRM_WELCOME_TYPE ct = NewMediaCustomConfig.sConfirmWelcomeType;
        boolean showFullWeflome = (ct == CONFIRM_WELCOME_TYPE.FULL_SCREEN_WELCOME);
		try {
            Dialog dlg;
            // Any type other than FULL_SCREEN_WELCOME gets the alert-style dialog.
            if (!showFullWeflome) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = LayoutInflater.from(this).inflate(R.layout.alert_notify_switch_dlg, null);
				final CheckBox remindView = (CheckBox) view.findViewById(R.id.remind);
				if (NewMediaCustomConfig.sShowWelcomeCheckBox) {
					remindView.setVisibility(View.VISIBLE);
				} else {
					remindView.setVisibility(View.GONE);
				}
				remindView.setOnCheckedChangeListener(new SwitchCheckListener(this));
				remindView.setChecked(remindChecked);

	            builder.setView(view);
	            builder.setTitle(R.string.ss_hint_welcome);
	            builder.setCancelable(false);
	            builder.setPositiveButton(R.string.ss_confirm, new DialogPositiveListener(this, callback));
	            // The quit button only closes the dialog; the dismiss listener set below then
	            // runs.
	            builder.setNegativeButton(R.string.ss_label_quit, null);
	            dlg = builder.create();
            } else {
    			
    			dlg = new Dialog(this);
    			dlg.setCancelable(false);
    			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dlg.setContentView(R.layout.welcome_dlg);
    			// Transparent background and full-size window let the welcome layout fill the
    			// screen.
    			dlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    			dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    			
    			final View cancel_btn = dlg.findViewById(R.id.cancel_btn);
    			final View ok_btn = dlg.findViewById(R.id.ok_btn);
    			final CheckBox remindView = (CheckBox) dlg.findViewById(R.id.remind);
    			if (NewMediaCustomConfig.sShowWelcomeCheckBox) {
    				remindView.setVisibility(View.VISIBLE);
    			} else {
    				remindView.setVisibility(View.GONE);
    			}
				remindView.setOnCheckedChangeListener(new SettingsSwitchListener(this));
				remindView.setChecked(remindChecked);
    			
    			cancel_btn.setOnClickListener(new DialogCancelListener(this, dlg, callback));
    			
    			ok_btn.setOnClickListener(new DialogConfirmListener(this, dlg, callback));
    		}
            // Set for both styles, so any close, by button or otherwise, reaches
            // DismissFinishListener.
            dlg.setOnDismissListener(new DismissFinishListener(this));
            dlg.show();
            // Kept so onResume sees it showing and onDestroy can dismiss it.
            this.dialog = dlg;
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the flow goes on as if the user had
            // accepted.
            if (callback != null) {
                callback.onProceed();
            }
        }
    }
    
    /**
     * Receives the action and extras of a widget launch once the welcome is accepted.
     */
    public interface SplashLaunchHandler {
        void onAction(Context context, String action, Bundle bundle);
    }

    /**
     * onProceed runs when the welcome is accepted, or when the dialog could not be shown; onCancel
     * runs when it is declined.
     */
    public interface SplashResultCallback {
        void onProceed();
        void onCancel();
    }
    
    private boolean tryShowAd() {
        AdManager mgr = AdManager.getInstance(this);
        AdManager.SplashAd ad = mgr.getCurrentSplashAd();
        // No current splash ad counts as a failure, so the caller falls back to loading or
        // leaving.
        return ad == null ? false : displayAd(ad);
    }

    /**
     * Called by the GIF callback; leaves the ad if it has loaded,
     * otherwise marks the wait as expired.
     */
    final void finishWaitIfReady() {
        // A click or skip already owns the exit.
        if (adHandled) {
            return;
        }
        // The ad loaded in time, so playback ending means the ad is left now.
        if (adReady) {
            handler.removeMessages(MSG_AD_WAIT_TIMEOUT);
            Message msg = handler.obtainMessage(MSG_AD_WAIT_TIMEOUT);
            msg.sendToTarget();
        } else {
            // The later onAdLoaded sees waitExpired and leaves at once instead of marking adReady.
            waitExpired = true;
        }
    }
    
    private void loadAdWithTimeout(int timeout) {
        AdManager mgr = AdManager.getInstance(this);
        // The state callback reports the load result; with 2000 from showSplashAdIfNeeded,
        // timeoutTask runs two seconds after this call.
        mgr.setStateCallback(new SplashAdLoadCallback(this));
        handler.postDelayed(timeoutTask, timeout);
    }
    
    private void onAdLoaded(boolean result) {
        if (adHandled) {
            return;
        }
        // Success while the GIF still plays only sets adReady, so finishWaitIfReady leaves when
        // playback ends; failure or an expired wait leaves now.
        if (result && !waitExpired) {
            adReady = true;
        } else {
            handler.removeMessages(MSG_AD_WAIT_TIMEOUT);
            Message msg = handler.obtainMessage(MSG_AD_WAIT_TIMEOUT);
            msg.sendToTarget();
        }
    }
    
    /**
     * Returns showSplashAd's result; only on success are the buttons wired and the exit messages
     * scheduled.
     */
    boolean displayAd(ImageAd ad) {
        final AdManager mgr = AdManager.getInstance(this);
        // A one-element array lets showSplashAd write a load flag back to this method.
        final Boolean[] loaded = {false};
        boolean success = mgr.showSplashAd(this, ad, bannerImage, splashImage, gifCallback, loaded);
        if (success) {
            // A value of 1 shows the click and skip buttons; any other value hides them.
            adClickView.setVisibility(ad.clickButton == 1 ? View.VISIBLE : View.GONE);
            adClickView.setOnClickListener(new AdClickListener(this, ad));
            skipView.setVisibility(ad.skipButton == 1 ? View.VISIBLE : View.GONE);
            skipView.setOnClickListener(new AdSkipListener(this, ad));
    
        	// The root background changes and the image fades in; tapping it is logged as an image
        	// click.
        	if (splashImage != null) {
            	rootLayout.setBackgroundResource(R.drawable.splash_bg_no_image);
            
                final Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_fade_in);
                splashImage.startAnimation(anim);
                splashImage.setOnClickListener(new SplashImageClickListener(this, ad));
            }
            
            // Schedule leaving the ad and the load-complete check.
            long skipTime = ad.maxDisplayTimeMs;
            // Example: maxDisplayTimeMs 5000 and display duration 3000 post MSG_AD_LOAD_COMPLETE
            // at 3000 ms and MSG_AD_WAIT_TIMEOUT at 5000 ms; swapping the two values gives the
            // same schedule.
            handler.sendEmptyMessageDelayed(MSG_AD_WAIT_TIMEOUT, Math.max(skipTime, ad.getDisplayDurationMs()));
            // The message carries whatever loaded[0] holds when this line runs; a later write into
            // the array does not reach it.
            Message msg = handler.obtainMessage(MSG_AD_LOAD_COMPLETE, loaded[0]);
            handler.sendMessageDelayed(msg, Math.min(skipTime, ad.getDisplayDurationMs()));
        }
        return success;
    }
    
    final void skipAd(ImageAd ad) {
        JSONObject logInfo = null;
        try {
            // Update param "show_time".
            logInfo = new JSONObject();
            // show_time is the display duration minus startTime, in milliseconds.
            logInfo.put("show_time", ad.getDisplayDurationMs() - startTime);
            if (!StringUtils.isEmpty(ad.logExtra)) {
                logInfo.put("log_extra", ad.logExtra);
            }
        } catch (Exception e) {
            logInfo = null;
        }
        EventLogger.onEvent(BaseSplashActivity.this, "splash_ad",
                "skip", ad.adId, 0, logInfo);
        // Marks the ad as handled and drops the pending load and exit messages, so only the exit
        // sent below leaves the ad.
        adHandled = true;
        handler.removeMessages(MSG_AD_LOAD_COMPLETE);
        handler.removeMessages(MSG_AD_WAIT_TIMEOUT);
        // Swaps the skip label for a loading spinner while the next screen starts.
        skipView.findViewById(R.id.skip_real)
            .setVisibility(View.INVISIBLE);
        skipLoadingView.setVisibility(View.VISIBLE);
        
        // Rotates about its own center, one turn each 800 ms; a repeat count of -1 repeats until
        // onDestroy clears it.
        Animation skipAnim = new RotateAnimation(0.0F, 359.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        skipAnim.setDuration(800);
        skipAnim.setRepeatCount(-1);
        skipAnim.setRepeatMode(Animation.RESTART);
        skipAnim.setInterpolator(new LinearInterpolator());
        skipLoadingView.startAnimation(skipAnim);
        // Leaves now: value 102 runs showLaunchFragment.
        handler.obtainMessage(MSG_AD_WAIT_TIMEOUT).sendToTarget();
    }
    
    /**
     * fromImage is logged as area 0, and the click button as area 1. openUrl is tried first; if it
     * starts, the ad is left from onActivityResult. If it throws, type decides: 2 opens the
     * browser; 1 launches the installed app, or else downloads directly or after a confirmation
     * dialog; any other value leaves at once.
     */
    void onAdClicked(ImageAd ad, boolean fromImage) {
        JSONObject logInfo = null;
        try {
            // Update param "show_time".
            logInfo = new JSONObject();
            logInfo.put("show_time", ad.getDisplayDurationMs() - startTime);
            logInfo.put("area", fromImage ? 0 : 1);
            if (!StringUtils.isEmpty(ad.logExtra)) {
                logInfo.put("log_extra", ad.logExtra);
            }
        } catch (Exception e) {
            // ignored
            logInfo = null;
        }
        EventLogger.onEvent(this, "splash_ad", "click",
                ad.adId, 0, logInfo);
        // Only InstantAdResult ads send their click tracking URLs.
        if (ad instanceof InstantAdResult) {
            UrlUtils.sendTrackUrls(ad.clickTrackUrls, this);
        }
        // From here on, the load and GIF callbacks are ignored and the scheduled exits are
        // dropped; each branch below sends its own exit.
        adHandled = true;
        handler.removeMessages(MSG_AD_LOAD_COMPLETE);
        handler.removeMessages(MSG_DISMISS_SPLASH_SCREEN);
        handler.removeMessages(MSG_AD_WAIT_TIMEOUT);
        
        if (!StringUtils.isEmpty(ad.openUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ad.openUrl));
                // Returns right away; onActivityResult sends the exit when the opened screen
                // returns.
                startActivityForResult(intent, MSG_AD_WAIT_ACCEPT);
                return;
            } catch (Exception e) {
                // ignored
            }
        }
        if (2 == ad.type) {
            openBrowser(ad);
        } else if (1 == ad.type) {
            if (!StringUtils.isEmpty(ad.appPackage)
                    && com.ss.android.common.util.PackageUtils.isAppInstalled(this, ad.appPackage)) {
                try {
                    startActivity(com.ss.android.common.util.PackageUtils.getLaunchIntent(this, ad.appPackage));
                    finish();
                    return;
                } catch (Exception e) {
                    // ignored
                }
            }
            // Without alert text the download starts at once; otherwise a confirm dialog decides.
            if (StringUtils.isEmpty(ad.alertText)) {
                long id = UrlUtils.startDownload(ad.downloadUrl,
                        ad.appName, this, true, null);
                DownloadAdHelper.getInstance(this)
                    .bindAd(Long.valueOf(id), null, String.valueOf(ad.adId), 4);
                // Leaves the splash right after the download starts.
                handler.sendEmptyMessage(MSG_AD_WAIT_TIMEOUT);
                EventLogger.onEvent(this, "splash_ad",
                        "download_confirm", ad.adId, 0, logInfo);
            } else {
                // The confirm and cancel listeners get the ad and the log data for their own
                // events.
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setMessage(ad.alertText);
                ab.setCancelable(false);
                ab.setPositiveButton(
                        R.string.splash_app_download_confirm,
                        new DownloadConfirmListener(this, ad, logInfo));
                ab.setNegativeButton(
                        R.string.splash_app_download_cancel,
                        new DownloadCancelListener(this, ad, logInfo));
                ab.create().show();
            }
        } else {
            // Types other than 1 and 2 leave at once.
            handler.sendEmptyMessage(MSG_AD_WAIT_TIMEOUT);
        }
    }
    
	@Override
	public boolean isReady() {
		return ready;
	}
    
    /**
     * Returns true whenever it tries to show the dialog, even if showing it throws.
     */
    protected boolean showNotifyDialog() {
        boolean ret = false;
        final AppConfig settings = AppConfig.getInstance();
        if (!notifyDisabled) {
            ret = true;
            // show the notification dialog for once
            try {
                final View content = LayoutInflater.from(this).inflate(R.layout.alert_notify_switch_dlg, null);
                final TextView contentView = (TextView) content.findViewById(R.id.content);
                contentView.setText(R.string.ss_hint_notify_dialog);
                final CheckBox remindView = (CheckBox) content.findViewById(R.id.remind);
                // The shared layout's checkbox is not used by this dialog.
                remindView.setVisibility(View.GONE);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ss_hint);
                builder.setView(content);
                builder.setPositiveButton(R.string.ss_hint_permission, new SettingsConfirmListener(this, settings));
                builder.setNegativeButton(R.string.ss_hint_deny, new WelcomeDeclineListener(this, settings));
                
                // The dismiss listener is set after show(), but it still runs on any later close,
                // including after the deny button.
                AlertDialog dialog = builder.show();
                dialog.setOnDismissListener(new WelcomeDismissListener(this));
                this.dialog = dialog;
            } catch (Exception e) {
                // On failure the same steps as WelcomeDismissListener run inline, so the flow
                // never stalls on the dialog.
                notifyDisabled = true;
                AppConfig.setConfirmPush(getApplicationContext(), notifyDisabled);
                initializeAds();
                showAdOrNext();
            }
        }
        return ret;
    }

    protected boolean showShortcutDialog() {
        boolean ret = false;
        final AppConfig settings = AppConfig.getInstance();
        // Shown at most once: the shown flag is stored before the dialog is built, and
        // pendingRelease makes it get saved.
        if (settings.isNotMiuiOrFlyme() && !settings.isAppShortcutShowed()) {
            ret = true;
            settings.setAppShortcutShowed(true);
            pendingRelease = true;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ss_hint_add_app_shortcut);
                builder.setPositiveButton(R.string.ss_confirm, new OpenAppSettingsListener(this, this));
                builder.setNegativeButton(R.string.ss_cancel, null);
                AlertDialog dlg = builder.show();
                dlg.setOnDismissListener(new ShortcutDismissListener(this));
                this.dialog = dlg;
            } catch (Exception e) {
                // Continues without the hint; ret stays true, so scheduleAdOrNext does not also
                // post MSG_START_GUIDE.
                showAdOrNext();
            }
        }
        return ret;
    }

    protected void openBrowser(ImageAd ad) {
        // A web URL that is not http leaves the splash at once instead of opening the browser.
        if (!UrlUtils.isHttpUrl(ad.webUrl)) {
            handler.sendEmptyMessage(MSG_AD_WAIT_TIMEOUT);
            return;
        }
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(ad.webUrl));
        if (!StringUtils.isEmpty(ad.webTitle)) {
            intent.putExtra("title", ad.webTitle);
        }
        intent.putExtra("orientation", ad.orientation);
        // Uses the same request code as openUrl, so returning from the browser also sends the
        // exit.
        startActivityForResult(intent, MSG_AD_WAIT_ACCEPT);
    }
    
    private void openAdIntent() {
        AppConfig settings = AppConfig.getInstance();
        // Does nothing unless launcher ads are allowed; any exception is swallowed so the splash
        // flow goes on.
        if (settings.isLauncherAdsAllowed()) {
            try {
                AdManager adManager = AdManager.getInstance(this);
                adManager.launchPendingIntents();
                LauncherAd ad = adManager.pollPendingAd();
                if (ad != null) {
                    // Download launcher ads are only handled when the built-in download manager is
                    // allowed.
                    if (!(ad instanceof DownloadLauncherAd) || settings.isInsideDownloadManagerAllowed()) {
                        Intent launcherIntent = ad.createShortcutIntent(getApplicationContext());
                        if (launcherIntent != null && ad instanceof DownloadLauncherAd) {
                            DownloadLauncherAd downloadAd = (DownloadLauncherAd) ad;
                            // Stores the shortcut intent as a URI string under the ad's package
                            // name.
                            adManager.addLauncherIntent(downloadAd.packageName, launcherIntent.toUri(0));
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts; returning from the ad's screen leaves the splash through
        // showLaunchFragment.
        if (requestCode == MSG_AD_WAIT_ACCEPT) {
            handler.sendEmptyMessage(MSG_AD_WAIT_TIMEOUT);
        }
    }
    
    /**
     * MSG_START_GUIDE and MSG_AD_WAIT_ACCEPT share 101, and MSG_SHOW_SPLASH_SCREEN and
     * MSG_AD_WAIT_TIMEOUT share 102, so each pair takes the same branch in handleMsg and the same
     * removal.
     */
    private static final int MSG_START_GUIDE = 101;
    private static final int MSG_SHOW_SPLASH_SCREEN = 102;
    private static final int MSG_DISMISS_SPLASH_SCREEN = 100;
    private static final int MSG_AD_LOAD_COMPLETE = 103;
    private static final int MSG_AD_WAIT_ACCEPT = 101;
    private static final int MSG_AD_WAIT_TIMEOUT = 102;
}
