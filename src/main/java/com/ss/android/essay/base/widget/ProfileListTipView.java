/*
 * RelativeLayout that shows a tip made of an image, a title and a content text inflated from
 * profile_list_tip_layout. Every constructor calls initView, which inflates the layout and keeps
 * references to the three children. setTipResources then shows each child given a positive
 * resource id and hides the rest.
 */
package com.ss.android.essay.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.essay.base.R;

public class ProfileListTipView extends RelativeLayout {
    private ImageView tipImage;
    private TextView titleText;
    private TextView contentText;

    public ProfileListTipView(Context context) {
        super(context);
        initView(context);
    }

    public ProfileListTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProfileListTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the layout's own params apply, then added to this
        // view explicitly.
        View v = factory.inflate(R.layout.profile_list_tip_layout, this, false);
        tipImage = (ImageView) v.findViewById(R.id.tip_image);
        titleText = (TextView) v.findViewById(R.id.tip_title_text);
        contentText = (TextView) v.findViewById(R.id.tip_content_text);
        addView(v);
    }

    public void setTipResources(int imageId, int titleStringId, int contentStringId) {
        // An id of 0 or less hides that child with GONE, so it takes no space. Example:
        // setTipResources(img, 0, txt) shows the image and the content but no title.
        if (imageId > 0) {
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(imageId);
        } else {
            tipImage.setVisibility(View.GONE);
        }
        if (titleStringId > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(titleStringId);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (contentStringId > 0) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(contentStringId);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Passes type as the image resource id and hides both texts.
     */
    public void setTipInfo(int type) {
        setTipResources(type, 0, 0);
    }
}
