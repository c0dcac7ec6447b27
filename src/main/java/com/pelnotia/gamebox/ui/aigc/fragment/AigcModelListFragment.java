/*
 * Shows the models of one ModelType as a three-column staggered grid. No network call is made:
 * sendRequest posts onRequestSuccess back to the main thread, and loadData then returns the list
 * carried by the ModelType read from the arguments in onCreate. Each Model's isSelected flag picks
 * its background in bindItem. A click passes only the position to the registered listener, and the
 * owner changes the flags and then calls refreshList to redraw the rows.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.Model;
import com.pelnotia.gamebox.bean.aigc.ModelType;
import com.pelnotia.gamebox.helper.StringFormatter;

import java.util.List;

import okhttp3.Call;

public class AigcModelListFragment extends SimpleListFragment<Model> {

    private final static String TAG = AigcModelListFragment.class.getName();
    private OnModelClickListener listener;

    /**
     * Both values go into the arguments Bundle, so they survive fragment recreation; onCreate
     * reads them back. The index also sets the request id.
     */
    public static AigcModelListFragment newInstance(int index, ModelType modelType) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("modelType", modelType);
        AigcModelListFragment fragment = new AigcModelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_model;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three spans stacked vertically; gap strategy 0 is GAP_HANDLING_NONE, so items are not
        // moved around to fill gaps between columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(0);
        return layoutManager;
    }

    @Override
    protected List<Model> loadData(int requestId, ApiResponse response, Call action) {
        // The response and action are ignored, since sendRequest reports success with null for
        // both; the rows are the ModelType's own model list.
        return modelType.getModelList();
    }

    /**
     * Both stay at their defaults (0 and null) when the fragment was created without arguments.
     */
    private int index;
    private ModelType modelType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            modelType = (ModelType) getArguments().getSerializable("modelType");
        }
    }

    /**
     * Only redraws the rows without a new request, so selection flags changed by the owner on the
     * same Model objects become visible.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, Model item, int position) {
        holder.getViewWithTag(R.id.tv_model_title, item.getName());
        VImageView imageView = (VImageView) holder.getView(R.id.img_model);
        imageView.load(StringFormatter.getResourceUrl(item.getImage()));
        // Selected and unselected models differ only by the image background drawable.
        if (item.isSelected()) {
            imageView.setBackgroundResource(R.drawable.aigc_model_selected);
        } else {
            imageView.setBackgroundResource(R.drawable.aigc_model_un_selected);
        }
    }

    public interface OnModelClickListener {
        void onModelClick(int position);
    }

    public void setOnModelClickListener(OnModelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The click is forwarded only when the adapter returns an item for the position and a
        // listener is set; the listener receives the position, not the Model.
        Model model = (Model) adapter.getItem(position);
        if (model != null) {
            Log.d(TAG, "onItemClick: ");
            if (listener != null) {
                listener.onModelClick(position);
            }
        }
    }

    // The models come with the type, so the request is answered locally
    @Override
    protected int sendRequest(int requestType, HttpRequest request) {
        // Each tab gets its own id from its index, e.g. index 0 gives 3001 and index 2 gives 3003.
        int requestId = 3001 + index;
        // The success callback is posted to the main thread, with null response and action.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(requestId, null, null);
            }
        });

        return requestId;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setSpacing(8);
    }
}
