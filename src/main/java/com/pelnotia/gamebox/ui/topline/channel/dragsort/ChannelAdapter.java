/*
 * Keeps two editable channel lists and shows them as one flat list: position 0 is the mine title,
 * 1 to mine.size() are my channels, the next position is the recommended title, and the rest are
 * recommended channels. setData copies both lists from the listener; taps move channels between
 * the lists, a long press enters editing and starts a drag, and onItemMove reorders mine. Every
 * edit sets changed, which nothing here clears, and commitChanges hands both lists and that flag
 * to the listener.
 */
package com.pelnotia.gamebox.ui.topline.channel.dragsort;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.ChannelTabInfo;
import com.pelnotia.gamebox.ui.topline.channel.adapter.ChannelViewHolder;
import com.pelnotia.gamebox.ui.topline.channel.adapter.DataChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道管理列表：我的频道标题、我的频道、推荐频道标题、推荐频道。
 * 编辑时点我的频道移到推荐，点推荐频道加入我的频道；长按我的频道开始拖动排序。
 * 不在编辑时点我的频道交给 listener 打开该频道。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int TYPE_MINE_TITLE = 0;
    public static final int TYPE_MINE = 1;
    public static final int TYPE_OTHER_TITLE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Both lists are replaced by copies in setData, so adding, removing or reordering here does
     * not change the lists the listener returned.
     */
    private List<ChannelTabInfo> mine = new ArrayList<>();
    private List<ChannelTabInfo> others = new ArrayList<>();
    private boolean editing;
    /**
     * Set by any move or reorder and never reset here, even when a later edit undoes the earlier
     * one.
     */
    private boolean changed;
    private ItemTouchHelper touchHelper;
    private DataChangeListener listener;

    public ChannelAdapter(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setData(DataChangeListener listener) {
        this.listener = listener;
        mine = new ArrayList<>(listener.getMyChannels());
        others = new ArrayList<>(listener.getRecommendChannels());
        notifyDataSetChanged();
    }

    public List<ChannelTabInfo> getMine() {
        return mine;
    }

    public List<ChannelTabInfo> getOthers() {
        return others;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Read by the grid's span lookup so that both title rows fill a whole line.
     */
    public boolean isSpanFull(int position) {
        int type = getItemViewType(position);
        return type == TYPE_MINE_TITLE || type == TYPE_OTHER_TITLE;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two title rows, e.g. 3 mine and 5 others give 10 items.
        return mine.size() + others.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_MINE_TITLE;
        // With 3 channels in mine, positions 1 to 3 are mine, 4 is the recommended title and 5
        // onward are recommended.
        if (position <= mine.size()) return TYPE_MINE;
        if (position == mine.size() + 1) return TYPE_OTHER_TITLE;
        return TYPE_OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MINE_TITLE || viewType == TYPE_OTHER_TITLE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_channel_title, parent, false)) {
            };
        }
        return new ChannelViewHolder(inflater.inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MINE_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(R.string.my_channel);
            TextView editView = holder.itemView.findViewById(R.id.tv_edit);
            editView.setVisibility(View.VISIBLE);
            editView.setText(editing ? R.string.finish : R.string.edit);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling redraws every row so that the delete marks and the edit or finish
                    // text follow the new state.
                    editing = !editing;
                    notifyDataSetChanged();
                }
            });
            View closeView = holder.itemView.findViewById(R.id.iv_close);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lists go to the listener before it is asked to dismiss, with changed
                    // telling it whether anything moved.
                    commitChanges();
                    listener.dismissPopup(changed);
                }
            });
            return;
        }
        if (type == TYPE_OTHER_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(R.string.recommend_channel);
            holder.itemView.findViewById(R.id.tv_edit).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.iv_close).setVisibility(View.GONE);
            return;
        }
        final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        final boolean isMine = type == TYPE_MINE;
        // A recommended row's index is position - mine.size() - 2, e.g. with 3 in mine, position 5
        // maps to others index 0.
        channelHolder.bind(isMine ? mine.get(position - 1) : others.get(position - mine.size() - 2), isMine, editing);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, because rows shift after
                // they are bound.
                int pos = channelHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (!isMine) {
                    // 推荐频道加入我的频道末尾
                    ChannelTabInfo tab = others.remove(pos - mine.size() - 2);
                    mine.add(tab);
                    changed = true;
                    notifyDataSetChanged();
                } else if (editing) {
                    // A fixed channel cannot leave mine.
                    if (channelHolder.isFixed()) return;
                    // 我的频道移到推荐频道最前
                    ChannelTabInfo tab = mine.remove(pos - 1);
                    others.add(0, tab);
                    changed = true;
                    notifyDataSetChanged();
                } else {
                    // When not editing, the lists are committed first so the listener has them
                    // current before it opens the tapped channel, given as its index in mine.
                    commitChanges();
                    listener.onChannelClick(v, true, pos - 1);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled for recommended and fixed
                // channels.
                if (!isMine || channelHolder.isFixed()) return false;
                if (!editing) {
                    editing = true;
                    // Editing is switched on so the delete marks show before the drag starts.
                    notifyItemRangeChanged(0, getItemCount());
                }
                touchHelper.startDrag(channelHolder);
                return true;
            }
        });
    }

    /**
     * 拖动排序，位置为列表中的位置（我的频道从 1 开始）
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions are adapter positions, so the index in mine is position - 1; moving 1 to 3
        // swaps mine[0] with mine[1] and then mine[1] with mine[2], carrying the item to index 2
        // and shifting the others up, while moving 3 to 1 swaps mine[2] with mine[1] and then
        // mine[1] with mine[0].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mine, i - 1, i);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mine, i - 1, i - 2);
            }
        }
        changed = true;
        notifyItemMoved(fromPosition, toPosition);
    }

    public void commitChanges() {
        // The adapter's own list objects are passed, so edits made here afterwards show in the
        // lists the listener received.
        listener.onDataChange(changed, mine, others);
    }
}
