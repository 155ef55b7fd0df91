/*
 * Runs a three-page introduction before the main screen. A ViewPager shows three prebuilt pages,
 * and a dot indicator tracks the selected page. A GestureDetector watches the pager's touches, so
 * a leftward fling on the last page, like a tap on that page, opens EssayTabActivity and closes
 * the guide. The guide-shown flag is set as soon as the activity is created.
 */
package com.ss.android.essay.joke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.ui.view.DotIndicator;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.joke.R;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener{
    private SSViewPager viewPager;
    private DotIndicator dotIndicator;
    private int currentPage = 0;
    GestureDetector gestureDetector;
    /**
     * Finishing after starting the main activity keeps the guide off the back stack, so Back on
     * the main screen does not return here.
     */
    final void navigateToMain() {
        Intent intent = new Intent(GuideActivity.this, EssayTabActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.guide_activity_layout);
        viewPager = (SSViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(this);
        // The detector's result is returned, and because onDown returns false, the pager still
        // handles ordinary drags. gestureDetector is assigned below, which works because touches
        // arrive only after onCreate returns.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        gestureDetector = new GestureDetector(this, this);

        dotIndicator = (DotIndicator) findViewById(R.id.dot_layout);
        // Three dots, matching getCount, with the first one selected.
        dotIndicator.setDots(3, 0);
        AppData.initAdSdkIfNeeded().setAppGuidShown(true);

    }
    class GuidePagerAdapter extends PagerAdapter {
        /**
         * Every page is built once in the constructor and reused. instantiateItem and destroyItem
         * only add and remove these same views.
         */
        View[] pages = new View[3];


        public GuidePagerAdapter() {
            initPages();
        }

        private void bindPage(ImageView imageView, int index) {
            try {
                // Resources are looked up by name through reflection, so index 0 loads the
                // drawable bg_intros1 on the colour bg_splash_guide0. A missing field throws an
                // exception that is printed, and any image or colour not yet set is left unset.
                int drawableId = R.drawable.class.getField("bg_intros" + (index + 1)).getInt(null);
                imageView.setImageResource(drawableId);

                //背景色
                int colorId = R.color.class.getField("bg_splash_guide" + index).getInt(null);
                imageView.setBackgroundColor(getResources().getColor(colorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        private void initPages() {
            View currentView = null;
            // Only the first two pages are plain images. The third comes from a layout, and
            // tapping anywhere on it opens the main screen.
            for (int i = 0; i < 2; i++) {
                currentView = new ImageView(GuideActivity.this);
                ((ImageView) currentView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                bindPage((ImageView) currentView, i);
                pages[i] = currentView;
            }

            //最后一屏
            currentView = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_enter_main_view, null);
            View imageView = currentView.findViewById(R.id.image);
            bindPage((ImageView)imageView, 2);
            currentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigateToMain();
                }
            });
            pages[2] = currentView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages[position]);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View currentView = pages[position];
            container.addView(currentView);
            return currentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the view itself.
            return view == object;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean consumed = false;
        // Index 2 is the last page, and a negative horizontal velocity is a swipe toward a
        // following page, so flinging past the end enters the app.
        if (currentPage == 2 && velocityX < 0) {
            navigateToMain();
            consumed = true;
        }
        
        return consumed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //do nothing.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //do nothing.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores reselection of the current page, so the indicator changes only on a real page
        // change.
        if (position != currentPage && position <= 3) {
            dotIndicator.setCurrentPosition(position);
            currentPage = position;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        //do nothing.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //do nothing.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //do nothing.
        return false;
    }
}
