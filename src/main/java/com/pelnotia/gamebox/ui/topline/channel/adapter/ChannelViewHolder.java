package com.pelnotia.gamebox.ui.topline.channel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.ChannelTabInfo;
import com.pelnotia.gamebox.ui.topline.channel.dragsort.DragViewHolder;

/**
 * One channel button. A channel with diff 1 (the local recommend channel) is fixed: it can be
 * neither dragged nor removed.
 */
public class ChannelViewHolder extends RecyclerView.ViewHolder implements DragViewHolder
{
    private TextView nameView;
    private View deleteView;
    private ChannelTabInfo channel;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_channel);
        deleteView = itemView.findViewById(R.id.iv_delete);
    }

    /**
     * The remove mark shows only on my channels while editing, and never on a fixed one.
     */
    public void bind(ChannelTabInfo channel, boolean mine, boolean editing) {
        this.channel = channel;
        nameView.setText(mine ? channel.name : "+ " + channel.name);
        nameView.setEnabled(!isFixed());
        deleteView.setVisibility(mine && editing && !isFixed() ? View.VISIBLE : View.GONE);
    }

    public boolean isFixed() {
        return channel != null && channel.diff == 1;
    }

    @Override
    public void onDragStart() {
        itemView.setScaleX(1.1f);
        itemView.setScaleY(1.1f);
    }

    @Override
    public void onDragClear() {
        itemView.setScaleX(1f);
        itemView.setScaleY(1f);
    }
}
