/*
 * Lists conversations for the session screen. The constructor builds one AvatarLoader backed by an
 * ImageCache, rounded to the configured avatar size and radius, and every SessionViewHolder shares
 * it. The hosting screen must forward the Lifecycle callbacks: resume and pause drive the loader,
 * and onDestroy tears it down and empties the cache. Rows reuse their holder through the view tag,
 * and onMovedToScrapHeap recycles the holder of a row that leaves the screen.
 */
package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.newmedia.AvatarLoader;

import java.util.List;

/**
 * Adapter for the {@link Conversation} list.
 */
public class SessionAdapter extends BaseAdapter implements AbsListView.RecyclerListener, Lifecycle {

    private Context context;
    private List<Conversation> sessions;
    private AvatarLoader imageLoader;
    private ImageCache avatarHelper;

    /**
     * Reads the avatar size and corner radius as pixel offsets from dimension resources and passes
     * them, with the default round head drawable, to the loader.
     */
    public SessionAdapter(Context context) {
        this.context = context;
        avatarHelper = new ImageCache();
        ShareIconManager icm = new ShareIconManager(this.context);
        Resources res = this.context.getResources();
        int avatarSize = res.getDimensionPixelOffset(R.dimen.pm_session_avatar_size);
        int sessionRadius = res.getDimensionPixelOffset(R.dimen.pm_session_avatar_radius);
        this.imageLoader = new AvatarLoader(R.drawable.default_round_head, avatarHelper, icm,
                avatarSize, false, sessionRadius, true);
    }

    @Override
    public void onResume() {
        imageLoader.resume();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        imageLoader.pause();
    }

    @Override
    public void onDestroy() {
        // Destroys the shared loader before clearing the cache it draws from.
        imageLoader.destroy();
        avatarHelper.clear();
    }

    public void setSessions(List<Conversation> sessions) {
        this.sessions = sessions;
    }

    @Override
    public int getCount() {
        // A null list, as before setSessions is called, counts as empty.
        return sessions != null ? sessions.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return sessions != null ? sessions.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        SessionViewHolder holder;
        // A new row gets a fresh holder tied to the shared loader, and a recycled row reuses the
        // holder in its tag; one layout serves every row.
        if (null == contentView) {
            view = LayoutInflater.from(context).inflate(R.layout.pm_session_list_item, parent,
                    false);
            holder = new SessionViewHolder(context, imageLoader);
            holder.initViews(view);
            view.setTag(holder);
        } else {
            holder = (SessionViewHolder) view.getTag();
        }
        Conversation session = sessions.get(pos);
        holder.bindSession(session);
        return view;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Lets the holder drop its session and cancel the avatar display on its view.
        Object object = view.getTag();
        if (object instanceof SessionViewHolder) {
            SessionViewHolder holder = (SessionViewHolder) object;
            holder.recycle();
        }
    }
}
