/*
 * Binds a text message row and gives it a long-press menu. bindViews finds the text view and hooks
 * up TextLongClickListener, which calls showMenu. The panel's click and dismiss listeners are made
 * once per holder and call back into it. The open panel is kept in menu so recycle can close it
 * when the row scrolls away, and MenuDismissListener2 clears the field on close.
 */
package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.pm.message.Message2;

/**
 * 接收消息ViewHolder
 * 
 */
public class ReceiveTextHolder extends PmViewHolder {

    private TextView contentView;
    /**
     * Package-visible so MenuDismissListener2 can clear it; null while no menu is open.
     */
    ItemPanel menu;
    private ItemPanel.OnDismissListener menuDismissListener = new MenuDismissListener2(this);
    private ItemPanel.OnItemClickListener menuClickListener = new MenuClickListener(this);

    final void showMenu() {
        Context context = itemView.getContext();
        menu = new ItemPanel(itemView.getContext());
        // MenuClickListener checks these item ids: 1 copies, and anything else deletes.
        PanelItem copy = new PanelItem(1,
                context.getString(R.string.action_copy), null);
        PanelItem delete = new PanelItem(2,
                context.getString(R.string.action_del), null);
        menu.addItem(copy);
        menu.addItem(delete);
        int[] location = new int[2];
        // The row's on-screen top edge, location[1], sets where the panel appears vertically.
        itemView.getLocationOnScreen(location);
        int y = location[1];
        menu.setOnItemClickListener(menuClickListener);
        menu.show(contentView, y);
        menu.setOnDismissListener(menuDismissListener);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (null != menu) {
            menu.dismiss();
            menu = null;
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.contentView = (TextView) view.findViewById(R.id.pm_content);
        contentView.setOnLongClickListener(new TextLongClickListener(this));
    }

    @Override
    public void bind(Message2 t, boolean showTime, int pos) {
        super.bind(t, showTime, pos);
        this.contentView.setText(t.text);
    }

    /**
     * Adds a delete_message event on top of the base deletion.
     */
    @Override
    protected void onDelete() {
        super.onDelete();
        trackEvent("delete_message");
    }
}
