/*
 * Builds a RecyclerView adapter over a list of items with an optional header and footer view,
 * leaving layouts and binding to subclasses. Adapter positions are data indices shifted by one
 * when a header is set: the header sits at 0, and the footer, if any, takes the last position.
 * View types 999 and 1001 mark the header and footer, so a data type equal to either would be
 * handled as header or footer; 1000 is the default data type. Only addAll and removeItem send
 * change notices; add, clear, setData, setHeader and setFooter do not.
 */
package com.pelnotia.gamebox.base.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder2> {

    /**
     * Caches child views by id in a SparseArray, so repeated lookups skip findViewById.
     */
    public static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        private SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder2(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up as getView does, then passes value to ViewUtils.bindValue before
         * returning it.
         */
        public <V extends View> V getViewWithTag(int viewId, Object value) {
            View view = getView(viewId);
            ViewUtils.bindValue(view, value);
            return (V) view;
        }

        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            // A missing id is not cached, so every call for it searches again and returns null;
            // the cast is unchecked, so a wrong V fails where the caller assigns it.
            if (view == null) {
                view = itemView.findViewById(viewId);
                if (view != null) {
                    views.put(viewId, view);
                }
            }
            return (V) view;
        }
    }

    protected List<T> data = new ArrayList<>();
    private ViewGroup.LayoutParams matchWrapParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    protected View headerView;
    protected View footerView;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public void addAll(List<T> data) {
        if (!CommonUtils.isNotEmpty(data)) return;
        // From an empty list a full refresh is sent instead of a range insert.
        if (getDataCount() == 0) {
            this.data.addAll(data);
            notifyDataSetChanged();
        } else {
            // count is the header plus the data before the add, which is the adapter position of
            // the first new item. With a header, five items and a footer, getItemCount is 7; minus
            // the footer that gives 6, where the new range starts.
            int count = getItemCount();
            if (footerView != null) --count;
            this.data.addAll(data);
            notifyItemRangeInserted(count, data.size());
        }
    }

    public abstract void bindItem(BaseViewHolder2 holder, T t, int position);

    public void add(T item) {
        if (item != null) {
            data.add(item);
        }
    }

    public abstract int getItemLayout(int viewType);

    public int getItemType(int position) {
        return 1000;
    }

    public void clear() {
        // Sends no notice; SimpleListFragment relies on the full refresh of the next addAll.
        data.clear();
    }

    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        // Returns null outside the data, which onBindViewHolder uses to skip binding the footer.
        return (data != null && position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (headerView != null) {
            ++count;
        }
        if (footerView != null) {
            ++count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 and the footer the last position; only the remaining
        // positions reach getItemType.
        if (headerView != null && position == 0) return 999;
        if (footerView != null && position + 1 == getItemCount()) return 1001;

        // Shifts to a data index so that subclasses see 0 for the first data item.
        if (headerView != null && position > 0) --position;
        return getItemType(position);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The header holder's itemView is headerView itself, while the footer gets an empty
        // FrameLayout that onBindViewHolder fills.
        if (headerView != null && viewType == 999) {
            return new BaseViewHolder2(headerView);
        }
        if (footerView != null && viewType == 1001) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(matchWrapParams);
            return new BaseViewHolder2(frameLayout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        return new BaseViewHolder2(view);
    }

    public int getDataPosition(BaseViewHolder2 holder) {
        int position = holder.getAdapterPosition();
        // Reads the holder's current adapter position at call time, so clicks stay right after
        // inserts or removes; with a header set, NO_POSITION (-1) becomes -2.
        return headerView != null ? position - 1 : position;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder2 holder, int position) {
        int viewType = getItemViewType(position);
        // The header binds nothing and gets no click listeners.
        if (viewType == 999) return;
        if (viewType == 1001) {
            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            // Detaches the footer view from any earlier parent and moves it into this frame, since
            // a view can have only one parent.
            frameLayout.removeAllViews();
            if (footerView != null) {
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                frameLayout.addView(footerView);
            }
        }

        // The footer falls through to here as well. It gets click listeners, and its index equals
        // the data count, so getItem returns null and bindItem is skipped.
        if (headerView != null) --position;
        // New listener objects are made on each bind; they take the position from the holder when
        // clicked, not the bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseRecyclerAdapter.this.itemClickListener != null) {
                    BaseRecyclerAdapter.this.itemClickListener.onItemClick(v, getDataPosition(holder));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BaseRecyclerAdapter.this.itemLongClickListener != null) {
                    return BaseRecyclerAdapter.this.itemLongClickListener.onItemLongClick(v, getDataPosition(holder));
                }
                return false;
            }
        });
        T t = getItem(position);
        if (t == null) return;
        bindItem(holder, t, position);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder2 holder) {
        super.onViewAttachedToWindow(holder);
        if (headerView == null && footerView == null) return;

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // In a staggered grid, the header and footer holders are made full-span.
        if (layoutParams != null
                && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams
                && (holder.getItemViewType() == 999 || holder.getItemViewType() == 1001)) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }


    /**
     * Notifies at the adapter position (shifted by the header), then rebinds every item after the
     * header so bind-time positions refresh. The header is its holder's view, so a change notice
     * for it would make a second holder for the same view. Out of range, it returns null and
     * changes nothing.
     */
    public T removeItem(int position) {
        T t = null;
        if (position >= 0 && position < data.size()) {
            t = data.remove(position);
            // With a header, four items and a footer, removing index 2 notifies a removal at 3,
            // then a change from 1 over 5 - 1 = 4 positions: the three remaining items and the
            // footer.
            notifyItemRemoved(headerView != null ? position + 1 : position);
            notifyItemRangeChanged(headerView != null ? 1 : 0, getItemCount() - (headerView != null ? 1 : 0));
        }
        return t;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Installed only if a GridLayoutManager is present when attached. Header and footer
            // take gridManager.getSpanCount() spans; each data item takes 1.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return (type == 999 || type == 1001) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Adopts the caller's list reference and sends no notice; null becomes a new empty list, and
     * passing the current list does nothing.
     */
    public void setData(List<T> data) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else if (data == this.data) {
            return;
        } else
            this.data = data;
    }

    public void setFooter(View footerView) {
        // Sends no notice, so an attached RecyclerView sees the new count only after a later
        // notify.
        this.footerView = footerView;
    }

    public void setHeader(View headerView) {
        this.headerView = headerView;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        itemLongClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

}
