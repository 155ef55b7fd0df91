/*
 * Renders a feed item whose essay is an ArticleEssay as an essence card with an image, a title and
 * a button. createView inflates the card layout and builds an EssenceViewHolder whose image width
 * is the screen width minus 10dp on each side. The adapter later offers a tag object to isViewFor,
 * which both checks the holder type and binds the current item. Binding builds one click listener
 * that is shared by the image loader and the button, and that listener calls back into the
 * holder's openUrl.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.feed.data.ArticleEssay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

final class EssenceItemPart extends BaseEssayPart {

    /**
     * Handed to every holder this part creates; the holder applies it to the image only in night
     * mode.
     */
    private final ColorFilter colorFilter;

    public EssenceItemPart(FeedItem essayRef, ColorFilter colorFilter) {
        super(essayRef);
        this.colorFilter = colorFilter;
    }

    @Override
    public int getViewType() {
        return 14;
    }

    @Override
    public Pair<View, ? extends Object> createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Returns null without a context or inflater, since both the width computation and the
        // holder need the context.
        if (context == null || inflater == null)
            return null;
        float padding = ViewUtils.dip2Px(context, 10.0F);
        // Example: on a 1080px-wide screen where 10dp is 30px, the image width is 1080 - 60 =
        // 1020px.
        int imageWidth = (int)(ViewUtils.getScreenWidth(context) - padding * 2);
        View view = inflater.inflate(R.layout.item_part_essay_essence, null);
        EssenceViewHolder viewHolder = new EssenceViewHolder(context, view, colorFilter, imageWidth);
        return Pair.create(view, viewHolder);
    }

    @Override
    public boolean isViewFor(Object object) {
        // Matching and binding happen in one call: a holder of the right type whose item holds any
        // essay other than an ArticleEssay returns false and stays unbound.
        if(object instanceof EssenceViewHolder){
            if(essayRef.essay instanceof ArticleEssay) {
                EssenceViewHolder essenceViewHolder = (EssenceViewHolder) object;
                essenceViewHolder.bindEssay((ArticleEssay) essayRef.essay);
                return true;
            }
        }
        return false;
    }

    @Override
    public Class<? extends Object> getTagClass() {
        return EssenceViewHolder.class;
    }

    static final class EssenceViewHolder{

        /**
         * Package-visible so EssenceClickListener2 can read strings and log events with it.
         */
        final Context context;
        private final int imageWidth;
        private final ColorFilter colorFilter;
        private final SimpleDraweeView image;
        private final TextView title;
        private final View essenceButton;

        public EssenceViewHolder(Context c, View view, ColorFilter f, int width){
            // Both the context and the view are required; either one null throws
            // IllegalArgumentException before any view lookup.
            if(c == null)
                throw new IllegalArgumentException("context is null!");
            if(view == null)
                throw new IllegalArgumentException("view is null");
            this.context = c;
            this.colorFilter = f;
            this.imageWidth = width;
            this.image = (SimpleDraweeView)view.findViewById(R.id.image);
            this.title = (TextView)view.findViewById(R.id.title);
            this.essenceButton = view.findViewById(R.id.essence_btn);
            // Night mode is checked once here, when the holder is built, and not again on each
            // bind.
            AppData appData = AppData.initAdSdkIfNeeded();
            if(appData.isNightMode()) {
                this.image.setColorFilter(colorFilter);
            }
        }

        final void openUrl(String url, String title) {
            // Does nothing on an empty URL; the title extra is attached only when the title is
            // non-empty.
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(context, SimpleBrowserActivity.class);
                intent.setData(Uri.parse(url));
                if (!StringUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                context.startActivity(intent);
            }
        }

        public void bindEssay(ArticleEssay articleEssay){
            // A null essay leaves the views as they were. The loader receives the middle image,
            // the large image, the holder's width, a height of 160dp and the shared listener.
            if(articleEssay != null){
                EssenceClickListener2 listener = new EssenceClickListener2(this, articleEssay);
                ListImageLoader loader = new ListImageLoader(context, image);
                loader.bind(articleEssay.middleImage, true, articleEssay.largeImage, imageWidth, (int)ViewUtils.dip2Px(context, 160.0F), listener);
                title.setText((articleEssay.getTitle()));
                essenceButton.setOnClickListener(listener);
            }
        }

    }

}
