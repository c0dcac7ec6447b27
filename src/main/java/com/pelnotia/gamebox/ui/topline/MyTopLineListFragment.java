/*
 * Shows the user's collected headlines. It reuses the parent list fragment but pages through the
 * collection endpoint under request id 1111, which the parent's error handling recognises, and
 * sets its own empty-list text.
 */
package com.pelnotia.gamebox.ui.topline;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.HttpRequest;

public class MyTopLineListFragment extends TopLineListFragment {

    @Override
    protected void loadPage(int page) {
        this.page = page;
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("headline/get_headline_collection");
        request.setRequestId(1111);
        request.addParam("p", page);
        request.execute(this);
    }

    @Override
    protected void onListEmpty() {
        listHelper.setEmptyText(R.string.tip_collect_top_line_empty);
    }
}
