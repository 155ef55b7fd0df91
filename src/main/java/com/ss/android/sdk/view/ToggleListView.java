/*
 * Item panel whose top and bottom views and position updates can be switched off, binding each
 * item as text, an icon or both on one text view.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;

public class ToggleListView extends ItemPanel {

  public ToggleListView(Context context, boolean showItems) {
    super(context);
    setShowItems(showItems);
  }

  /**
   * Field initializers run after super() and before the constructor body, so this true does not
   * overwrite the constructor's setShowItems call.
   */
  protected boolean showItems = true;

  @Override
  protected void onShown() {
    super.onShown();
    if (animateOnShow) {
      contentView.startAnimation(enterAnimation);
    }
  }

  @Override
  protected void updatePosition(int backHeight, int scrollY) {
    if (showItems) {
      super.updatePosition(backHeight, scrollY);
    }
  }

  @Override
  protected void bindItem(PanelItem item, ItemPanel.ViewHolder wrapper) {
    String text = item.getText();
    Drawable icon = item.getIcon();
    if (text == null && icon == null) {
      wrapper.textView.setVisibility(View.GONE);
    } else {
      if (text != null) {
        wrapper.textView.setText(text);
      }
      if (icon != null) {
        if (StringUtils.isEmpty(text)) {
          ViewUtils.setBackground(wrapper.textView, icon);
        } else {
          wrapper.textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
      }
    }
  }

  /**
   * Passing false hides the top and bottom views, while passing true only sets the flag and does
   * not show them again.
   */
  public void setShowItems(boolean show) {
    showItems = show;
    if (!show) {
      topView.setVisibility(View.GONE);
      bottomView.setVisibility(View.GONE);
    }
  }

}
