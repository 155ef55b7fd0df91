/*
 * Bottom-docked dialog offering share targets in a paged grid, plus a row of fixed buttons (copy,
 * favorite, delete or report, save) and a cancel button. Callers set its flags through setOptions
 * or showSimpleMenu, and its item source through setController, before it is first shown, because
 * onCreate builds every view from those fields. setupViews sizes the grid from screen metrics, and
 * populateGrid splits the source's items into pages of ActionGridAdapter. Fixed buttons carry
 * ActionTags read by ActionClickListener, grid taps go to ActionItemClickListener, and both
 * listeners plus PageChangeListener read package-visible fields such as activity, actionListener
 * and pageCount.
 */
package com.ss.android.essay.base.share.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.DotIndicator;
import com.ss.android.common.util.DisplayUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.controller.ShareMenuSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多的对话框
 *
 */
public class MoreActionDialog extends Dialog {

    // 页面指示器
    DotIndicator pageIndicator;
    // 菜单数据的提供者
    ShareMenuSource actionController;
    // 是否为简单模式
    private boolean simpleMode;
    /**
     * Hidden together with actionsContainer in simple mode.
     */
    private View divider;
    private View actionsContainer;
    // 复制连接
    private TextView copyButton;
    // 收藏
    private TextView favButton;
    // 删除或举报
    private TextView deleteButton;
    // 保存图片或视频
    private TextView saveButton;
    // 取消按钮，一直会有
    private TextView cancelButton;
     // 分页视图
    private ViewPager viewPager;
     // 页面总数
    int pageCount;
    // 菜单项总数
    private int itemCount;
     // 是否是当前自己的
    private boolean isOwner;
     // 是否已经收藏
    private boolean isFavorited;
     // 是自己的内容时是否隐藏删除按钮
    private boolean deleteHidden;
     // 当前内容的类型，用于确定底部分享相关的保存的文字，1是图片
    private int mediaType;
     // 事件监听
    ActionListener actionListener;
     // 每页支持的数量
    private int itemsPerPage;
    // 列数量
    private int columnCount;
     // 翻页时更新指示器
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new PageChangeListener(this);
    // 依附的Activity
    Activity activity;

    /**
     * Shared by all fixed buttons, cancel included; it tells them apart by the ActionTag each one
     * carries.
     */
    private View.OnClickListener actionClickListener = new ActionClickListener(this);

    /**
     * The context must be an Activity, since it is cast here and later used for toasts and event
     * logging; any other context throws ClassCastException.
     */
    public MoreActionDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity)context;
    }

    // 初始化界面
    private void setupViews() {
        // Docks the window at the bottom at full width, with its height wrapping the content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        divider = findViewById(R.id.divider);
        actionsContainer = findViewById(R.id.actions);
        copyButton = (TextView) findViewById(R.id.action1);
        favButton = (TextView) findViewById(R.id.action2);
        deleteButton = (TextView) findViewById(R.id.action3);
        saveButton = (TextView) findViewById(R.id.action4);
        cancelButton = (TextView) findViewById(R.id.cancel);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setMinimumHeight(R.dimen.detail_more_dgl_viewpager_mini_height);
        pageIndicator = (DotIndicator) findViewById(R.id.indicator);
        viewPager.setOnPageChangeListener(pageChangeListener);
        Resources res = getContext().getResources();
        // Usable width is the screen width minus the dialog's horizontal padding, for example 1080
        // - 60 = 1020 pixels.
        int hGap = DisplayUtils.getScreenWidth(this.getWindow().getWindowManager().getDefaultDisplay());
        hGap -= res.getDimensionPixelSize(R.dimen.detail_more_dlg_horizontal_padding);
        int max_height = res.getDimensionPixelSize(R.dimen.detail_more_dlg_valid_two_row_height);
        int iconSize = res.getDimensionPixelSize(R.dimen.detail_more_dlg_item_size);
        // Columns are the usable width divided by (item size + horizontal space), rounded down:
        // 1020 / (150 + 40) = 5.
        columnCount = hGap / (iconSize + res.getDimensionPixelSize(R.dimen.detail_more_dlg_horizontal_space));

        int vGap = res.getDimensionPixelOffset(R.dimen.detail_more_dlg_vertical_space);
        // Counts the rows that fit in the two-row height, rounded down before multiplying by
        // columns: 400 / (150 + 30) = 2 rows, times 5 columns gives 10 items per page.
        itemsPerPage = max_height / (iconSize + vGap) * columnCount;
        // Simple mode hides the whole fixed-button row, leaving only the grid and cancel.
        if (simpleMode) {
            actionsContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            int copyDrawableRes;
            int copyTextRes;
            int favTextRes;
            int favDrawableRes;
            int favActionId;
            int deleteTextRes;
            int deleteDrawableRes;
            int deleteActionId;
            // Night mode picks the night variant of every drawable below.
            boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
            copyTextRes = R.string.action_copy;
            copyDrawableRes = isNightMode ? R.drawable.copy_url_popover_night : R.drawable.copy_url_popover;
            // Content that is already favorited gets id -3 and the unfavorite label; otherwise the
            // button uses id -2.
            favActionId = isFavorited ? -3 : -2;
            favTextRes = isFavorited ? R.string.action_unfavorite : R.string.action_favorite;
            if (isFavorited)
                favDrawableRes = isNightMode ? R.drawable.unfav_popover_night : R.drawable.unfav_popover;
            else
                favDrawableRes = isNightMode ? R.drawable.fav_popover_night : R.drawable.fav_popover;
            // Owners get delete with id -4, everyone else gets report with id -5.
            deleteActionId = isOwner ? -4 : -5;
            deleteTextRes = isOwner ? R.string.action_del : R.string.action_report;
            if (isOwner)
                deleteDrawableRes = isNightMode ? R.drawable.del_popover_night : R.drawable.del_popover;
            else
                deleteDrawableRes = isNightMode ? R.drawable.report_popover_night : R.drawable.report_popover;
            // deleteHidden applies only to the owner; for anyone else the report button always
            // shows.
            boolean hideDelete = deleteHidden && isOwner;
            if (hideDelete) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText(deleteTextRes);
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, deleteDrawableRes, 0, 0);
                deleteButton.setTag(new ActionTag(deleteActionId, 0, deleteTextRes));
                deleteButton.setOnClickListener(actionClickListener);
            }
            // Save appears only for a positive mediaType: 1 labels it save image, and any other
            // positive value labels it save video. Both use id -7.
            if (mediaType > 0) {
                int textRes = mediaType == 1 ? R.string.action_save_image : R.string.action_save_video;
                int drawableRes = isNightMode ? R.drawable.download_popover_night : R.drawable.download_popover;
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(textRes);
                saveButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
                saveButton.setTag(new ActionTag(-7, 0, textRes));
                saveButton.setOnClickListener(actionClickListener);
            } else {
                saveButton.setVisibility(View.GONE);
            }
            copyButton.setText(copyTextRes);
            copyButton.setCompoundDrawablesWithIntrinsicBounds(0, copyDrawableRes, 0, 0);
            copyButton.setTag(new ActionTag(-1, 0, copyTextRes));
            copyButton.setOnClickListener(actionClickListener);
            favButton.setText(favTextRes);
            favButton.setCompoundDrawablesWithIntrinsicBounds(0, favDrawableRes, 0, 0);
            favButton.setTag(new ActionTag(favActionId, 0, favTextRes));
            favButton.setOnClickListener(actionClickListener);
        }
        // Cancel is wired in both modes and reports id -6.
        cancelButton.setTag(new ActionTag(-6, 0, R.string.cancel));
        cancelButton.setOnClickListener(actionClickListener);
        // Must run before the checks below, since it sets itemCount and pageCount.
        populateGrid();
        // With at most one row of items, for example 4 items and 5 columns, the pager shrinks to
        // the one-row height.
        if (itemCount <= columnCount) {
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            if (lp != null) {
                lp.height = res.getDimensionPixelOffset(R.dimen.detail_more_dlg_valid_one_row_height);
                viewPager.setLayoutParams(lp);
            }
        }
        // Dots appear only with two or more pages; a single page or no pages hides them and gives
        // the pager a bottom margin instead.
        if (pageCount > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setDots(pageCount, 0);
        } else {
            pageIndicator.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            if ((lp instanceof ViewGroup.MarginLayoutParams)) {
            ((ViewGroup.MarginLayoutParams)lp).bottomMargin = res.getDimensionPixelOffset(R.dimen.detail_indicator_bottom_margin);
            }
        }
    }

    // 填充表格，其实就是设置了一个SharePagerAdapter给ViewPager
    private void populateGrid() {
        // The list is empty when no controller is set, which yields zero pages.
        List<ActionGridAdapter.ActionItem> actions = getActionItems();
        int size = actions.size();
        itemCount = size;
        // Ceiling division: 23 items at 10 per page give 2 full pages plus 1 partial page, so 3.
        pageCount = size / itemsPerPage + (size % itemsPerPage == 0 ? 0 : 1);
        // 每页的数据列表
        List<SharePagerAdapter.PageItem> pageItems = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            // Page i covers indices from i*itemsPerPage up to but not including
            // (i+1)*itemsPerPage, cut at the list end; in the example, page 2 holds indices 20 to
            // 22.
            int start = i * itemsPerPage;
            int end = start + itemsPerPage;

            List<ActionGridAdapter.ActionItem> pageActions = new ArrayList<ActionGridAdapter.ActionItem>();
            while (start < end && start < actions.size()) {
                pageActions.add(actions.get(start));
                start++;
            }
            ActionGridAdapter gridAdapter = new ActionGridAdapter(getContext(), pageActions);
            // 功能的点击事件监听
            ActionItemClickListener itemClickListener = new ActionItemClickListener(this, gridAdapter);
            SharePagerAdapter.PageItem pageItem = new SharePagerAdapter.PageItem();
            pageItem.adapter = gridAdapter;
            pageItem.itemClickListener = itemClickListener;
            pageItems.add(pageItem);
        }
        // 设置ViewPager的适配器
        SharePagerAdapter pagerAdapter = new SharePagerAdapter(getContext(), pageItems, columnCount);
        // 设置ViewPager的数据
        viewPager.setAdapter(pagerAdapter);
    }

    // 从ShareMenuSource中获取数据
    private List<ActionGridAdapter.ActionItem> getActionItems() {
        return actionController == null ? new ArrayList<>() : actionController.getMenuItems();
    }

    /**
     * The controller is read when the views are built and when a grid item is tapped, so it must
     * be set before the dialog is shown for its items to appear.
     */
    public void setController(ShareMenuSource actionController) {
        this.actionController = actionController;
    }


    /**
     * Clears the owner, favorite, delete and media flags, then turns on simple mode; like
     * setOptions, it has effect only if called before the dialog is created.
     */
    public void showSimpleMenu(ActionListener actionListener) {
        setOptions(false, false, false, 0, actionListener);
        simpleMode = true;
    }

    // 设置操作项
    public void setOptions(boolean isOwner, boolean isFavorited,
    boolean deleteHidden, int imageCount, ActionListener actionListener) {
        this.isOwner = isOwner;
        this.isFavorited = isFavorited;
        this.actionListener = actionListener;
        this.deleteHidden = deleteHidden;
        // The imageCount argument is stored as mediaType, so its value selects the save button's
        // text and visibility.
        this.mediaType = imageCount;
    }

    // 加载布局并初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById calls look up views in it.
        setContentView(R.layout.detail_more_action_dialog);
        setupViews();
        // Logged in onCreate, so once per dialog instance rather than on every show.
        EventLogger.onEvent(activity,"more_operations","enter");
    }

    // 按钮携带的操作信息
    static class ActionTag {
        public int actionId;
        /**
         * The buttons built here always pass 0.
         */
        public int argument;
        public int labelResId;

        ActionTag(int actionId, int argument, int labelResId) {
            this.actionId = actionId;
            this.argument = argument;
            this.labelResId = labelResId;
        }
    }

    // 操作选择回调
    public static abstract interface ActionListener {
        /**
         * Receives the dialog itself and the tapped button's action id, before the dialog
         * dismisses.
         */
        public abstract void onActionSelected(DialogInterface dialog, int actionId);
    }
}
