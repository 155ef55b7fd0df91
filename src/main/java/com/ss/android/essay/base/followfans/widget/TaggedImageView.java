/*
 * An ImageView that carries one extra object, separate from View's own tag, which callers set and
 * read back; only the XML-inflation constructor exists.
 */
package com.ss.android.essay.base.followfans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaggedImageView extends ImageView
{
	private Object customTag = null;
	
	
	public TaggedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public Object getCustomTag() {
		return customTag;
	}


	public void setCustomTag(Object customTag) {
		this.customTag = customTag;
	}

}
