/*
 * Handles the delete button of the favorites edit toolbar. When the fragment's adapter is a
 * FeedListCallback, it logs a confirm event and opens the delete dialog, choosing the single-item
 * or multi-item form from how many items are selected.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment.FeedListCallback;

import java.util.List;

class DeleteConfirmClickListener implements View.OnClickListener {
    final FavoriteEssayBaseFragment fragment;

    DeleteConfirmClickListener(FavoriteEssayBaseFragment favoriteEssayBaseFragment) {
        this.fragment = favoriteEssayBaseFragment;
    }

    @Override
    public void onClick(View v) {
        // Any other adapter kind ignores the click entirely, without logging.
        if (fragment.adapter instanceof FeedListCallback) {
            EventLogger.onEvent(fragment.getActivity(), "enter_fav", "delete_comfirm");
            // 获取选中的收藏
            List<FeedItem> items = ((FeedListCallback)fragment.adapter).getItems();
            // An empty selection opens no dialog; the fragment's updateDeleteButton also disables
            // this button in that case.
            if (!items.isEmpty()) {
                // 按选中数量弹出删除确认
                if (items.size() == 1)
                    fragment.showDeleteFavorDialog(true);
                else
                    fragment.showDeleteFavorDialog(false);
            }
        }
    }
}
