/*
 * Wraps a four-column grid RecyclerView whose channel lists are edited through ChannelAdapter. The
 * constructor wires one drag helper into both the list and the adapter, so a drag that the adapter
 * starts on long press moves items through the drag callback. setDataChangeListener has to be
 * called before any channel shows, and commitChanges and hasChanged pass straight through to the
 * adapter.
 */
package com.pelnotia.gamebox.ui.topline.channel;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.ui.topline.channel.adapter.DataChangeListener;
import com.pelnotia.gamebox.ui.topline.channel.dragsort.ChannelAdapter;
import com.pelnotia.gamebox.ui.topline.channel.dragsort.ChannelDragCallback;

/**
 * 频道管理：我的频道（可排序、删除）和推荐频道（点击添加），四列网格
 */
public class ChannelManagerView extends FrameLayout
{
    private ChannelAdapter adapter;

    public ChannelManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take all four columns so each section starts on its own line, while a
                // channel takes one cell; adapter is only read at layout time, after it is set
                // below.
                return adapter.isSpanFull(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The helper is built first because the adapter needs it to start drags on long press.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ChannelDragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new ChannelAdapter(touchHelper);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads my and recommended channels from the listener at once.
     */
    public void setDataChangeListener(DataChangeListener listener) {
        adapter.setData(listener);
    }

    /**
     * Hands the current lists to the listener's onDataChange.
     */
    public void commitChanges() {
        adapter.commitChanges();
    }

    public boolean hasChanged() {
        return adapter.hasChanged();
    }
}
