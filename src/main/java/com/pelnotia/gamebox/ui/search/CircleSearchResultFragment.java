/*
 * Circle tab of the search screen: it sends the keyword to the search endpoint with type 2 and
 * lists the matching circles with their intros. Paging and list handling come from
 * CircleListFragment, and the activity drives this fragment through SearchListener.search.
 */
package com.pelnotia.gamebox.ui.search;

import android.text.TextUtils;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.ui.circle.CircleListFragment;

public class CircleSearchResultFragment extends CircleListFragment implements SearchListener {

    private String keyword;

    /**
     * The intro is cut to one line and ends with an ellipsis when it overflows.
     */
    @Override
    protected void bindDescription(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleInfo circle) {
        TextView tv = (TextView) holder.getView(R.id.tv_desc);
        tv.setText(circle.intro);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void search(String keyword) {
        // Skips empty keywords, and repeat searches when results are already shown. Searching
        // "abc" twice loads once; if "abc" found nothing, the second call asks again.
        if (!CommonUtils.isEmpty(keyword) && !(keyword.equals(this.keyword) && adapter.getItemCount() > 0)) {
            this.keyword = keyword;
            page = 1;
            showLoadingView();
            // The returned id is stored in requestId, which the list base class holds.
            requestId = sendRequest(page, getRequestHelper());
        }
    }

    @Override
    protected int sendRequest(int pg, HttpRequest request) {
        request.setAppPhpPath("search");
        request.setRequestId(1069);
        // Request id 1069 and the endpoint are shared with the game tab. Only "type" (2 here, 1
        // there) tells them apart.
        request.setRequestType(0);
        request.addParam("word", keyword);
        request.addParam("type", 2);
        request.addParam("p", pg);
        return request.execute(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        // Pull-to-refresh is off. Results change only through search.
        config.setRefreshEnabled(false);
        config.setEmptyImage(R.drawable.ic_search_empty);
        config.setEmptyText(R.string.tip_search_empty);
    }

    @Override
    public void reload(boolean showLoading) {
    }
}
