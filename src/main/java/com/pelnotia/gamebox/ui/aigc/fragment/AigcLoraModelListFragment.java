/*
 * Shows a list of LoraModel items, supplied through setModels, in a three-column staggered grid.
 * It uses SimpleListFragment's request-and-load cycle without any network call: sendRequest posts
 * a success for id index + 3001 to the main thread, and loadData hands back the stored models.
 * Selected items show a weight with minus and plus buttons that change it in 0.05 steps, clamped
 * to 0..1, and write the result into the model. Item clicks pass the position to
 * OnModelSelectListener; this fragment does not change selection itself, and callers can redraw
 * through notifyDataChanged.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.LoraModel;

import java.math.BigDecimal;
import java.util.List;

public class AigcLoraModelListFragment extends SimpleListFragment<LoraModel> {

    /**
     * Offsets the posted request id (index + 3001).
     */
    private int index;
    /**
     * One list serves both getModels and loadData, so changes the buttons make to item weights
     * show up in getModels; loadData returns null if setModels was never called.
     */
    private List<LoraModel> models;
    private static final String TAG = AigcLoraModelListFragment.class.getName();


    public static AigcLoraModelListFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        AigcLoraModelListFragment fragment = new AigcLoraModelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.index = getArguments().getInt("index");
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return layoutManager;
    }

    @Override
    protected List<LoraModel> loadData(int requestId, ApiResponse response, Call callback) {
        return models;
    }

    public List<LoraModel> getModels() {
        return models;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    private AigcLoraModelListFragment.OnModelSelectListener listener;

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final LoraModel item, int position) {
        holder.getViewWithTag(R.id.tv_lora_model, item.getName());


        final TextView weightText = (TextView) holder.getView(R.id.et_lora_weight);
        TextView minivView = (TextView) holder.getView(R.id.tv_lora_weight_minus);
        TextView addView = (TextView) holder.getView(R.id.tv_lora_weight_add);
        // Selection controls the background and whether the weight text and its minus and plus
        // buttons are shown.
        if (item.isSelected()) {
            holder.itemView.setBackgroundResource(R.drawable.aigc_works_item_selected);
            weightText.setVisibility(View.VISIBLE);
            minivView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.aigc_works_item_un_selected);
            weightText.setVisibility(View.GONE);
            minivView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
        }
        // 确保只显示两位小数
        weightText.setText(item.getWeight().stripTrailingZeros().setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        // Built from a string, so the step is exactly 0.05 and the weight stays on exact
        // 0.05 multiples.
        final BigDecimal step = new BigDecimal("0.05");

        minivView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is written back to the item, so it survives rebinding. Example: 0.05
                // − 0.05 gives 0.00; 0.03 − 0.05 gives −0.02, which is clamped to 0.
                BigDecimal newValue = item.getWeight().subtract(step);
                // 限制最小值为0
                if (newValue.compareTo(BigDecimal.ZERO) < 0) {
                    newValue = BigDecimal.ZERO;
                }
                item.setWeight(newValue);
                weightText.setText(newValue.stripTrailingZeros().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 0.95 + 0.05 shows "1.00"; 0.98 + 0.05 gives 1.03, which is clamped to 1
                // and shown as "1.00".
                BigDecimal newValue = item.getWeight().add(step);
                // 限制最大值为1
                if (newValue.compareTo(BigDecimal.ONE) > 0) {
                    newValue = BigDecimal.ONE;
                }
                item.setWeight(newValue);
                weightText.setText(newValue.stripTrailingZeros().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        });
    }

    public void setModels(List<LoraModel> models) {
        this.models = models;
    }

    public interface OnModelSelectListener {
        void onModelSelected(int position);
    }

    public void setOnModelSelectListener(AigcLoraModelListFragment.OnModelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position comes straight from the click; a null item skips the listener.
        LoraModel item = (LoraModel) adapter.getItem(position);
        if (item != null) {
            Log.d(TAG, "onItemClick: ");
            if (listener != null) {
                listener.onModelSelected(position);
            }
        }
    }

    @Override
    protected int sendRequest(int requestId, HttpRequest request) {
        // No network call is made. Success is posted to the main thread under id index + 3001,
        // and loadData returns the current models.
        final int id = index + 3001;
        // Posting instead of calling directly lets sendRequest return its id before the success
        // callback runs, with null response and call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(id, null, null);
            }
            });
        return id;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // Item spacing of 8 is set on the config after the base class has set it up.
        config.setSpacing(8);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_lora_model;
    }
}
