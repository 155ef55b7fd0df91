/*
 * Feeds a chat list. setMessages supplies the list, and getItemViewType sorts each message into
 * one of four view types by sender (the signed-in user or someone else) and by type. getView then
 * inflates the matching layout with a holder created by reflection and binds the message to it.
 * Holders live in the view's tag, so recycled views keep theirs, and onMovedToScrapHeap lets each
 * holder drop its state when its row leaves the screen. showImage opens a gallery dialog on a
 * message's large image.
 */
package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.app.ImageGalleryDialog;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.List;

public class ChatAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

    private Context context;
    private PmItemListener actionListener;
    private List<Message2> messages;

    public ChatAdapter(Context context, PmItemListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * Inflates only when there is no view to reuse; a reused view keeps the holder already stored
     * in its tag. The holder class is built with newInstance, so it needs an accessible
     * no-argument constructor. It gets its views and the shared listener before it is stored in
     * the tag.
     */
    @SuppressWarnings("unchecked")
    public <T extends PmViewHolder> View inflateItemView(View contentView, ViewGroup parent,
            Class<T> holderClazz, int layoutResId) {
        View view = contentView;
        if (null == contentView) {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            T holder = null;
            try {
                holder = holderClazz.newInstance();
                holder.bindViews(view);
                holder.setListener(actionListener);
                view.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Does nothing when the message has no large image.
     */
    public void showImage(ImageGalleryDialog img, int pos) {
        Message2 message = messages.get(pos);
        if (null != message.largeImage) {
            img.setImage(message.largeImage.mUri, message.largeImage.mUrlList, null);
            img.show();
            img.refresh();
        }
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list, as before setMessages is called, counts as empty.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return messages != null ? messages.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * The current user's type 1 message gives 0 and another user's gives 1; the current user's
     * type 2 gives 2 and another user's gives 3. Any other type falls back to 0. Values must stay
     * between 0 and getViewTypeCount() minus 1.
     */
    @Override
    public int getItemViewType(int position) {
        Message2 message = messages.get(position);
        long userId = SpipeDataManager.getInstance().getUserId();
        boolean me = message.fromId == userId;
        if (me) {
            if (message.type == 1) {
                return 0;
            } else if (message.type == 2) {
                return 2;
            }
        } else {
            if (message.type == 1) {
                return 1;
            } else if (message.type == 2) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        Message2 message = messages.get(pos);
        // The first row always shows its time. A later row shows it only when createTime is more
        // than 60 past the previous message: 1000 then 1061 shows it, but 1000 then 1060 does not.
        boolean showTime = true;
        if (pos != 0) {
            Message2 prev = messages.get(pos - 1);
            showTime = (null != prev && ((message.createTime - prev.createTime) > 60));
        }
        View view;
        Class holderClazz = PmViewHolder.class;
        int layoutId = R.layout.pm_text_send_item;
        // The view type picks the layout and the holder class together, so a recycled view of the
        // same type already carries a holder of the matching class.
        switch (this.getItemViewType(pos)) {
            case 0:
                layoutId = R.layout.pm_text_send_item;
                holderClazz = SendTextHolder.class;
                break;
            case 1:
                layoutId = R.layout.pm_text_receive_item;
                holderClazz = ReceiveTextHolder.class;
                break;
            case 2:
                layoutId = R.layout.pm_img_send_item;
                holderClazz = PmProgressViewHolder.class;
                break;
            case 3:
                layoutId = R.layout.pm_img_receive_item;
                holderClazz = PmImageViewHolder.class;
                break;
            default:
                break;
        }
        view = inflateItemView(contentView, parent, holderClazz, layoutId);
        PmViewHolder holder = (PmViewHolder) view.getTag();
        holder.bind(message, showTime, pos);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four values that getItemViewType returns.
        return 4;
    }

    /**
     * Runs when a row leaves the screen, so the holder's recycle can drop per-row state such as an
     * open menu.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        Object object = view.getTag();
        if (object instanceof PmViewHolder) {
            PmViewHolder holder = (PmViewHolder) object;
            holder.recycle();
        }
    }
}
