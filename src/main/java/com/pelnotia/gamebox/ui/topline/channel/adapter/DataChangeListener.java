package com.pelnotia.gamebox.ui.topline.channel.adapter;

import android.view.View;

import com.pelnotia.gamebox.bean.ChannelTabInfo;

import java.util.List;

/**
 * What the channel manager view asks of its host: the channels to show, and where taps, edits and
 * closing go.
 */
public interface DataChangeListener
{
    List<ChannelTabInfo> getMyChannels();

    List<ChannelTabInfo> getRecommendChannels();

    void onChannelClick(View view, boolean mine, int position);

    void onDataChange(boolean hasChanged, List<ChannelTabInfo> mine, List<ChannelTabInfo> others);

    void dismissPopup(boolean dataChanged);
}
