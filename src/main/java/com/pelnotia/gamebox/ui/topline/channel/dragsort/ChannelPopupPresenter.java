/*
 * Drives the channel-management popup of the top-line screen. A click on the bound trigger view
 * opens or closes a full-screen PopupWindow holding a ChannelManagerView, which reads subscribed
 * and unsubscribed tabs through this object and reports edits back to it. Tabs are read from the
 * fragment's list by their isSubscribe flag and cached by name; on a data change the same
 * instances are re-flagged and the fragment list is rewritten. When the popup closes, changes are
 * committed from the view or taken from dismissPopup's argument, and the Listener hears of them
 * through onChannelsChanged, while channel clicks go out through onChannelToggled.
 */
package com.pelnotia.gamebox.ui.topline.channel.dragsort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.ChannelTabInfo;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;
import com.pelnotia.gamebox.ui.topline.TopLineFragment;
import com.pelnotia.gamebox.ui.topline.channel.ChannelManagerView;
import com.pelnotia.gamebox.ui.topline.channel.adapter.DataChangeListener;
import com.pelnotia.gamebox.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPopupPresenter<T extends ChannelTabInfo> implements DataChangeListener, View.OnClickListener
{
    private Context context;
    private View anchorView;
    private Listener listener;

    /**
     * Set either from ChannelManagerView.hasChanged() on a normal dismiss or from dismissPopup's
     * argument, and read by the dismiss listener.
     */
    private boolean dataChanged;
    /**
     * Filled by collectTabs on each getMyChannels or getRecommendChannels call; onDataChange
     * relies on it to map names back to the cached instances, and a later tab with the same name
     * replaces an earlier one.
     */
    private Map<String, ChannelTabInfo> tabsByName = new HashMap<>();

    private PopupWindow popupWindow = null;
    private ChannelManagerView channelManagerView;
    private TopLineFragment fragment;
    private View tabView;
    /**
     * Cleared by dismissPopup so the dismiss listener skips committing the view's state, then set
     * back to true at the end of each dismiss.
     */
    private boolean syncOnDismiss = true;


    public ChannelPopupPresenter(Context context, Listener listener, View anchorView, TopLineFragment fragment) {
        this.listener = listener;
        this.context = context;
        this.anchorView = anchorView;
        this.fragment = fragment;
    }

    /**
     * Copies the selected tabs and, as a side effect, records each one by name for onDataChange.
     */
    private List<ChannelTabInfo> collectTabs(boolean mine) {
        List<ChannelTabInfo> channels = new ArrayList<>();
        for (ChannelTabInfo tab : mine ? getSubscribedTabs() : getUnsubscribedTabs()) {
            channels.add(tab);
            tabsByName.put(tab.name, tab);
        }
        return channels;
    }

    /*获得我的频道*/
    private List<ChannelTabInfo> getSubscribedTabs() {
        // Only tabs whose isSubscribe is exactly 1 count; returns null when there is no fragment
        // or no tab list.
        if (null != fragment && null != fragment.getAllTabs()) {
            List<ChannelTabInfo> allTabs = fragment.getAllTabs();
            List<ChannelTabInfo> subscribedTabs = new ArrayList<>();
            for (ChannelTabInfo tab : allTabs) {
                if (1 == tab.isSubscribe) {
                    subscribedTabs.add(tab);
                }
            }
            return subscribedTabs;
        }
        return null;
    }

    /*获得未订阅的频道*/
    private List<ChannelTabInfo> getUnsubscribedTabs() {
        if (null != fragment && null != fragment.getAllTabs()) {
            List<ChannelTabInfo> allTabs = fragment.getAllTabs();
            List<ChannelTabInfo> unsubscribedTabs = new ArrayList<>();
            for (ChannelTabInfo tab : allTabs) {
                // Only isSubscribe == 0 counts here, so a tab with any other value appears in
                // neither list.
                if (0 == tab.isSubscribe) {
                    unsubscribedTabs.add(tab);
                }
            }
            return unsubscribedTabs;
        }
        return null;
    }

    /**
     * Commits the view's pending edits before asking whether anything changed, so hasChanged
     * reflects the committed state.
     */
    private void refreshChannelData() {
        if (channelManagerView != null) {
            channelManagerView.commitChanges();
            dataChanged = channelManagerView.hasChanged();
        }
    }

    private void togglePopup() {
        // The first call builds the popup and its listeners once and falls through to show it;
        // later calls close it when it is showing and otherwise reopen the same window.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_channel_view, null);
            popupWindow = new TransparentPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.channel_pop_window_anim_style);
            channelManagerView = (ChannelManagerView) contentView.findViewById(R.id.cmv);
            channelManagerView.setDataChangeListener(this);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // bindTrigger must have run first, since the trigger view is made visible
                    // again here when the popup closes.
                    tabView.setVisibility(View.VISIBLE);
                    if (syncOnDismiss) refreshChannelData();
                    if (dataChanged) {
                        listener.onChannelsChanged();
                    }
                    syncOnDismiss = true;
                }
            });
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    public void dismissPopup(boolean dataChanged) {
        // Set before dismiss so the dismiss listener keeps the given flag instead of recomputing
        // it; nulling popupWindow makes the next toggle build a fresh window and view.
        syncOnDismiss = false;
        if (popupWindow != null) {
            this.dataChanged = dataChanged;
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 获取我的频道（已订阅）
     */
    @Override
    public List<ChannelTabInfo> getMyChannels() {
        return collectTabs(true);
    }

    /**
     * 获取推荐频道（未订阅）
     */
    @Override
    public List<ChannelTabInfo> getRecommendChannels() {
        return collectTabs(false);
    }

    /**
     * 点击我的频道或者推荐频道的时候响应方法
     */
    @Override
    public void onChannelClick(View view, boolean mine, int position) {
        // Closes the popup and marks the data as changed only for a click in my channels; a
        // position of -1 is not passed on.
        dismissPopup(mine);

        if (position != -1) {
            listener.onChannelToggled(mine, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataChange(boolean hasChanged, List<ChannelTabInfo> mine, List<ChannelTabInfo> others) {

        // Looks up each reported tab by name in the cache and sets isSubscribe to 1 for mine and 0
        // for others, skipping names never cached. The fragment's list is then emptied and
        // refilled with mine followed by others, in their new order.
        if (hasChanged) {
            List<ChannelTabInfo> tabs = new ArrayList<>();
            for (ChannelTabInfo tab : mine) {
                T t = (T) tabsByName.get(tab.name);
                if (t != null) {
                    t.isSubscribe = 1;
                    tabs.add(t);
                }
            }
            for (ChannelTabInfo tab : others) {
                T t = (T) tabsByName.get(tab.name);
                if (t != null) {
                    t.isSubscribe = 0;
                    tabs.add(t);
                }
            }
            if (null != fragment && null != fragment.getAllTabs()) {
                fragment.getAllTabs().clear();
                fragment.getAllTabs().addAll(mine);
                fragment.getAllTabs().addAll(others);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // With exactly one tab loaded, the click re-requests the tab types instead of opening the
        // popup.
        if (null != fragment && 1 == fragment.getAllTabs().size()) {
            fragment.requestTypes();
            return;
        }
        // When UserManager.requireLogin() reports true, only the not-logged-in tip is shown and
        // the popup stays closed.
        if (UserManager.requireLogin()) {
            ToastUtils.showResText(R.string.tip_unlogin);
            return;
        }
        togglePopup();
    }

    public void bindTrigger(View trigger) {
        // Kept so the dismiss listener can make it visible again.
        tabView = trigger;
        trigger.setOnClickListener(this);
    }

    public interface Listener
    {
        void onChannelToggled(boolean mine, int position);

        void onChannelsChanged();
    }
}
