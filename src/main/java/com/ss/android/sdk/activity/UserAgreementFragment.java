/*
 * Fragment that lays out one button per login platform in a four-column table, shows a paged set
 * of why_pictures images with a dot indicator, and manages the user-agreement toggle. The toggle's
 * selected state starts from AppConfig's agreement flag. Unselecting it reopens the agreement
 * dialog, whose single button stores acceptance and selects the toggle again. onActivityCreated
 * assigns agreeButton, dotIndicator and whyPictures, which the toggle, dialog and page listeners
 * read, so it must run before any of them fire.
 */
package com.ss.android.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ss.android.common.ui.view.DotIndicator;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;

import java.util.LinkedList;

public class UserAgreementFragment extends BaseLoginFragment {

	/**
	 * Created with the fragment, but attached to agreeButton only in onActivityCreated.
	 */
	final View.OnClickListener agreeClickListener = new AgreeToggleClickListener(this);
	
	protected TableLayout shareButtons;
	protected AppConfig settings;

	/**
	 * Package-private so AgreeToggleClickListener and AgreeDialogOkListener can change its
	 * selection.
	 */
	TextView agreeButton;
	protected AlertDialog agreementDialog;
	/**
	 * Filled from the why_pictures array resource. Its length sets both the pager's page count and
	 * the number of dots.
	 */
	Drawable[] whyPictures;
	DotIndicator dotIndicator;
	private ViewPager whyPager;

    final void showAgreement() {
    	// The dialog is built once and reused. Later calls only show it again, which keeps the
    	// already loaded page.
    	if (agreementDialog == null) {
    		WebView agreementView = new WebView(getActivity());
    		agreementView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		agreementView.loadUrl("http://static.example/static/user_agreement.html");
    		// Not cancelable, so back presses and outside taps don't dismiss it. The positive
    		// button records acceptance and selects the toggle.
    		agreementDialog = new AlertDialog.Builder(getActivity())
    							.setView(agreementView)
    							.setCancelable(false)
    							.setPositiveButton(R.string.protocol_ok, new AgreeDialogOkListener(this))
    							.show();
    	} else {
    		agreementDialog.show();
    	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // AppConfig is read here, and the toggle below depends on it.
        settings = AppConfig.getInstance();
        View rootView = getView();
        shareButtons = (TableLayout) rootView.findViewById(R.id.share_buttons);
        shareButtons.setStretchAllColumns(true);
        
        // Rows fill left to right, and a new row starts before every fourth button, so 6 platforms
        // give rows of 4 and 2.
        TableRow row = new TableRow(activity);
        int margin_lr = getResources().getDimensionPixelOffset(R.dimen.ss_platform_margin);
        int margin_bottom = getResources().getDimensionPixelOffset(R.dimen.ss_platform_margin_bottom);
        for (int i = 0; i < platforms.length; i++) {
            // i > 0 keeps an empty row from being added before the first button.
            if (i % 4 == 0 && i > 0) {
                shareButtons.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                row = new TableRow(activity);
            }
    		// Each button is created with the current row as its container, then given side and
    		// bottom margins from the platform dimensions.
    		View button = loginManager.createView(i, platforms[i], row);
    		TableRow.LayoutParams params = new TableRow.LayoutParams();
    		params.setMargins(margin_lr, 0, margin_lr, margin_bottom);
    		button.setLayoutParams(params);
    		row.addView(button);
        }

        // Adds the last row, which the loop never adds itself. With no platforms, no row is added.
        if (row.getChildCount() > 0) {
        	shareButtons.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        // The TypedArray is recycled once every drawable has been read.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.why_pictures);
        whyPictures = new Drawable[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
        	whyPictures[i] = typedArray.getDrawable(i);
        }
        typedArray.recycle();
        
        dotIndicator = (DotIndicator) rootView.findViewById(R.id.pager_bottom_shower);
        whyPager = (ViewPager) rootView.findViewById(R.id.why_pager);
        // WhyPageChangeListener redraws the dots each time a page is selected.
        whyPager.setOnPageChangeListener(new WhyPageChangeListener(this));
        AgreementPagerAdapter adapter = new AgreementPagerAdapter(activity);
        whyPager.setAdapter(adapter);
        // Starts with the first dot selected, matching the pager's first page.
        dotIndicator.setDots(whyPictures.length, 0);
        
        agreeButton = (TextView) rootView.findViewById(R.id.agree_selected_btn);
        // The toggle starts from the stored flag, and a user who has not agreed sees the dialog
        // right away.
        agreeButton.setSelected(settings.hasAgreedProtocol());
        agreeButton.setOnClickListener(agreeClickListener);
        if (!settings.hasAgreedProtocol()) {
        	showAgreement();
        }
    }

    /**
     * Reuses page views: a destroyed page's view goes into a queue, and the next instantiated page
     * takes one from it instead of inflating a new one.
     */
    private class AgreementPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        private LinkedList<View> recycledViews = new LinkedList<>();

        public AgreementPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Inflates only when no recycled view is supplied. Either way, the image for this position
         * is set.
         */
        private View createPageView(int position, View root, ViewGroup container) {
            if (root == null) {
                root = inflater.inflate(R.layout.why_page_item, container, false);
            }

            ImageView image = (ImageView)root.findViewById(R.id.why_image);
            image.setImageDrawable(whyPictures[position]);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                View view = (View)object;

                // 把view丢进回收队列
                container.removeView(view);
                // Both ends use the head of the list, so the most recently removed view is reused
                // first.
                recycledViews.addFirst(view);
            }
        }

        @Override
        public int getCount() {
            // One page per picture; an empty array gives no pages.
            return whyPictures.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 先取出回收的view
            View root = null;
            if (recycledViews.size() > 0) {
                root = recycledViews.removeFirst();
            }

            // The view is added to the container and returned as the page key.
            root = createPageView(position, root, container);
            container.addView(root);
            return root;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which instantiateItem returns.
            return view == object;
        }
    }
}
