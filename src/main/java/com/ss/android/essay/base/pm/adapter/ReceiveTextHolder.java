package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.menu.ActionMenu;
import com.ss.android.common.menu.ActionMenuItem;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.pm.message.Message2;

/**
 * 接收消息ViewHolder
 * 
 */
public class ReceiveTextHolder extends PmViewHolder {

    private TextView contentView;
    ActionMenu menu;
    private ActionMenu.OnDismissListener menuDismissListener = new MenuDismissListener2(this);
    private ActionMenu.OnItemClickListener menuClickListener = new MenuClickListener(this);

    final void showMenu() {
        Context context = itemView.getContext();
        menu = new ActionMenu(itemView.getContext());
        ActionMenuItem copy = new ActionMenuItem(1,
                context.getString(R.string.action_copy), null);
        ActionMenuItem delete = new ActionMenuItem(2,
                context.getString(R.string.action_del), null);
        menu.addItem(copy);
        menu.addItem(delete);
        int[] location = new int[2];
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

    @Override
    protected void onDelete() {
        super.onDelete();
        trackEvent("delete_message");
    }
}
