/*
 * Shows search results for one word as a paged list, reusing the list handling of the top-line
 * list it extends. search stores the word and restarts at page 1, and both that and onLoadMore go
 * through loadPage, which sends the stored word with the page number. A page load that runs before
 * any word is accepted sends a null word. An empty result swaps in a search-specific empty image
 * and text.
 */
package com.pelnotia.gamebox.ui.search;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.topline.TopLineListFragment;

public class TopLineSearchResultFragment extends TopLineListFragment implements SearchListener {
    /**
     * Set only by search; null until a non-empty word arrives.
     */
    private String searchWord;

    @Override
    public void onLoadMore(int p) {
        // The page field is updated before the request goes out, so inherited state already points
        // at the page being fetched.
        page = p;
        loadPage(p);
    }

    @Override
    public void search(String word) {
        // skip empty words and repeated searches whose results are already shown
        if (CommonUtils.isEmpty(word) || (word.equals(searchWord) && adapter.getItemCount() > 0)) {
            return;
        }
        searchWord = word;
        page = 1;
        loadPage(1);
    }

    @Override
    protected void loadPage(int p) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("search");
        request.setRequestId(1069);
        request.setRequestType(0);
        request.addParam("word", searchWord);
        request.addParam("type", 3);
        request.addParam("p", p);
        request.execute(this);
    }

    @Override
    protected void onListEmpty() {
        listHelper.setEmptyImage(R.drawable.ic_search_empty);
        listHelper.setEmptyText(R.string.tip_search_empty);
        // An empty result has no further pages, so load-more is switched off.
        listHelper.setLoadMoreEnabled(false);
    }

    @Override
    public void onReload() {
    }
}
