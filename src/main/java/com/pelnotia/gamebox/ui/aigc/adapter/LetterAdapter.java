/*
 * Lists contacts grouped under letter headings. Each group row hosts its own non-scrolling
 * RecyclerView backed by a fresh ContactAdapter. Tapping a contact with status 0 flips its
 * isSelected flag in the group's list, rebinds that contact and notifies the selection listener so
 * the owner can react to the new choice.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.LetterInfo;

@SuppressWarnings("unchecked")
public class LetterAdapter extends BaseRecyclerAdapter<LetterInfo> {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private Context context;
    private OnSelectionChangedListener selectionListener;

    public LetterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, LetterInfo item, int position) {
        TextView tvLetter = (TextView) holder.getView(R.id.tv_letter);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        // Groups with no contacts collapse both heading and list rather than showing an empty
        // header.
        if (CommonUtils.isEmpty(item.data)) {
            tvLetter.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(item.letter);
            recyclerView.setVisibility(View.VISIBLE);
            // Vertical scrolling is turned off so the nested list does not scroll on its own
            // inside the outer list.
            recyclerView.setLayoutManager(new LinearLayoutManager(context) {

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // A new ContactAdapter and layout manager are built on every bind, so nested adapter
            // state does not carry over between rows.
            final ContactAdapter adapter = new ContactAdapter();
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position here is the inner list's index into item.data, not the group
                    // position; taps on contacts with any other status are ignored.
                    if (item.data.get(position).status == 0) {
                        item.data.get(position).isSelected = !item.data.get(position).isSelected;
                        adapter.notifyItemChanged(position);
                        if (null != selectionListener)
                            selectionListener.onSelectionChanged();
                    }

                }
            });
            adapter.setData(item.data);
            recyclerView.setAdapter(adapter);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_letter;
    }

}
