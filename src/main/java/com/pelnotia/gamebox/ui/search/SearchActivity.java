/*
 * Search screen with three result tabs: game, topline and circle. Before a search it shows saved
 * history words and hot words and tags loaded by request 1068. Submitting, by IME search, the
 * search button, a history chip or a hot word, moves the word to the front of the history. It also
 * swaps the start sections for the result pager and passes the keyword to the selected tab's
 * SearchListener. Switching tabs passes the last keyword to the new tab, so every tab follows one
 * keyword. History is read from AppCache at creation and written back in onDestroy.
 */
package com.pelnotia.gamebox.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import okhttp3.Call;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.GameTagInfo;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept in step with the children of historyLayout: index i in the list is child i in the
     * layout. Capped at 10 by addHistory.
     */
    private LinkedList<String> historyWords = new LinkedList<>();
    private List<String> hotWords;
    private List<GameTagInfo> hotTags;
    private EditText searchInput;
    private RecyclerView hotSearchRecycler;
    private View historyBox, searchResultBox;
    private FlexboxLayout historyLayout;
    private ImageView clearButton;

    private List<Fragment> resultFragments;
    /**
     * Set to the firstTab fragment in initViews and changed on each page change. It receives
     * doSearch's keyword.
     */
    private SearchListener currentResultFragment;
    /**
     * From the "firstSearchTab" extra written by startWithTab; 0 (game tab) when absent.
     */
    private int firstTab;
    /**
     * The last submitted trimmed keyword. It stays null until the first search, and tab changes
     * pass it on.
     */
    private String keyword;

    /**
     * Removes the word from list and layout at the same index, then puts it first. Example:
     * [a,b,c] with b gives [b,a,c]. An 11th new word drops the last entry and its view.
     */
    private void addHistory(String word) {
        int index = historyWords.indexOf(word);
        if (index != -1) {
            historyWords.remove(index);
            historyLayout.removeViewAt(index);
        }
        historyWords.addFirst(word);
        if (historyWords.size() > 10) {
            historyWords.removeLast();
            historyLayout.removeViewAt(historyLayout.getChildCount() - 1);
        }

        // The new chip goes in at index 0 to match the addFirst above.
        historyLayout.addView(createHistoryView(word), 0);
    }

    private TextView createHistoryView(String word) {
        TextView view = new TextView(this);
        int padding = ViewUtils.dpToPx(8);
        int space = ViewUtils.dpToPx(10);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(space, 0, 0, space);
        view.setText(word);
        view.setBackgroundResource(R.drawable.bg_search_history);
        view.setTextColor(Color.parseColor("#9b9b9b"));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setPadding(space, padding, space, padding);
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the input and moves the cursor to the end, then doSearch moves this word
                // to the front of the history.
                searchInput.setText(((TextView) v).getText());
                searchInput.setSelection(searchInput.length());
                doSearch();
            }
        });
        return view;
    }

    private TextView createHotTagView(String text) {
        int space = ViewUtils.dpToPx(10);
        TextView view = new TextView(this);
        view.setText(text);
        // The text is kept as the view tag and read back in the click listener.
        view.setTag(text);
        view.setTextSize(12);
        view.setTextColor(Color.parseColor("#9b9b9b"));
        view.setBackgroundResource(R.drawable.bg_game_tag);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(space, 0, 0, ViewUtils.dpToPx(13));

        view.setPadding(space, 2, space, 2);
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = (String) v.getTag();
                Bundle args = new Bundle();
                args.putString("tag", keyword);
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(activity);
                builder.setArgs(args);
                builder.setFragment(TagGameListFragment.class);
                builder.setTitle(keyword);
                builder.start();
            }
        });
        return view;
    }

    private List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.game));
        titles.add(getString(R.string.topline));
        titles.add(getString(R.string.circle));
        return titles;
    }

    private void initHistoryAndHotSearch() {
        // Views are appended in list order, so list index i and layout child i start matched, as
        // addHistory needs.
        historyWords.addAll(AppCache.getAppCache().getSearchHistory());
        if (historyWords.size() > 0) {
            int ensureCapacity = historyWords.size();
            for (int i = 0; i < ensureCapacity; i++) {
                historyLayout.addView(createHistoryView(historyWords.get(i)));
            }
        } else {
            historyBox.setVisibility(View.GONE);
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("search/getGameHotTagsList");
        request.setRequestId(1068);
        request.setRequestType(0);
        // Request 1068 is answered in onRequestSuccess, which fills the hot words and hot tags.
        request.execute(this);
    }

    private void initViews() {
        searchInput = (EditText) findView(R.id.edt_search);
        historyBox = findView(R.id.box_history);
        historyLayout = (FlexboxLayout) findView(R.id.fl_history);
        searchResultBox = findView(R.id.box_search_result);
        clearButton = (ImageView) findViewAndClick(R.id.iv_clear, this);

        hotSearchRecycler = (RecyclerView) findView(R.id.rcv_hot_search);
        hotSearchRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input brings back the start sections that have content, hides the
                // results and hides the clear button.
                if (s.length() == 0) {
                    if (CommonUtils.isNotEmpty(historyWords)) {
                        historyBox.setVisibility(View.VISIBLE);
                    }
                    if (CommonUtils.isNotEmpty(hotWords)) {
                        showView(R.id.box_hot_search);
                    }
                    if (CommonUtils.isNotEmpty(hotTags)) {
                        showView(R.id.box_hot_tag);
                    }
                    searchResultBox.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                // Returning false leaves the editor's own action handling in place after the
                // search.
                return false;
            }
        });

        ViewPager viewPager = (ViewPager) findView(R.id.viewpager);
        SmartTabLayout smartTabLayout = (SmartTabLayout) findView(R.id.smart_tab);
        resultFragments = new ArrayList<>();
        resultFragments.add(new GameSearchResultFragment());
        resultFragments.add(new TopLineSearchResultFragment());
        resultFragments.add(new CircleSearchResultFragment());
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(resultFragments);
        adapter.setTitles(getTabTitles());
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = resultFragments.get(position);
                currentResultFragment = (SearchListener) fragment;
                // Passes the last keyword to the newly shown tab. A tab that already shows items
                // for that keyword does not request again.
                currentResultFragment.search(keyword);
            }
        });
        // Keeps every tab's fragment alive, so switching back shows its earlier results without a
        // new request.
        viewPager.setOffscreenPageLimit(resultFragments.size());

        viewPager.setCurrentItem(firstTab);
        // Set by hand, because setCurrentItem before any page change gives no onPageSelected for
        // the first tab.
        currentResultFragment = (SearchListener) resultFragments.get(firstTab);
    }

    private boolean isSearchResultShowing() {
        return searchResultBox.getVisibility() == View.VISIBLE;
    }

    private void doSearch() {
        // Trimmed, so input made only of spaces is ignored by the check below.
        keyword = searchInput.getText().toString().trim();
        if (CommonUtils.isEmpty(keyword)) {
            return;
        }
        addHistory(keyword);

        ViewUtils.hideKeyboard(searchInput);
        historyBox.setVisibility(View.GONE);
        hideView(R.id.box_hot_search);
        hideView(R.id.box_hot_tag);
        searchResultBox.setVisibility(View.VISIBLE);

        if (currentResultFragment != null) {
            currentResultFragment.search(keyword);
        }
    }

    private void addHotTagViews() {
        FlexboxLayout tagBox = (FlexboxLayout) findView(R.id.fl_hot_game_tag);
        // Adds views without clearing the box first, once per successful 1068 response.
        for (GameTagInfo info : hotTags) {
            tagBox.addView(createHotTagView(info.tag_name));
        }
    }

    public static void startWithTab(int tab) {
        Bundle args = new Bundle();
        args.putInt("firstSearchTab", tab);
        CommonUtils.startActivityFromTop(SearchActivity.class, args);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                searchInput.setText("");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                doSearch();
                break;
            case R.id.tv_remove_history:
                // Clears list and views together, and sets the cache to null.
                historyWords.clear();
                historyLayout.removeAllViews();
                AppCache.getAppCache().setSearchHistory(null);
                historyBox.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        initStatusBarView(findView(R.id.status_bar));

        firstTab = getIntent().getIntExtra("firstSearchTab", 0);
        initViews();
        initHistoryAndHotSearch();
    }

    @Override
    protected void onDestroy() {
        // Saves the history, including this screen's searches, to AppCache for the next visit.
        AppCache.getAppCache().setSearchHistory(historyWords);
        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call rc) {
        switch (requestId) {
            case 1068:
                hotWords = response.parseList("data.hot_word", String.class);
                if (CommonUtils.isNotEmpty(hotWords)) {
                    BaseRecyclerAdapter<String> adapter = new HotWordAdapter();
                    adapter.setData(hotWords);
                    hotSearchRecycler.setAdapter(adapter);
                    // The response can arrive after a search has begun; the sections are not shown
                    // over visible results.
                    if (!isSearchResultShowing()) {
                        showView(R.id.box_hot_search);
                    }
                }

                // Hot tags are parsed and shown separately, so an empty hot word list does not
                // stop them.
                hotTags = response.parseList("data.hot_tags", GameTagInfo.class);
                if (CommonUtils.isNotEmpty(hotTags)) {
                    addHotTagViews();
                    if (!isSearchResultShowing()) {
                        showView(R.id.box_hot_tag);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call rc, Exception exception) {
    }


    /**
     * Inner class, so clicks reach searchInput and doSearch of the enclosing activity.
     */
    public class HotWordAdapter extends BaseRecyclerAdapter<String> {

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_hot_search;
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, String word, int position) {
            holder.getViewWithTag(R.id.tv_word, word);
            TextView indexView = (TextView) holder.getViewWithTag(R.id.tv_index, String.valueOf(position + 1));
            // The background drawable's level follows the position. The first three rows
            // (positions 0–2) get white index text, and the rest grey.
            indexView.getBackground().setLevel(position);
            if (position > 2) {
                indexView.setTextColor(Color.parseColor("#9b9b9b"));
            } else {
                indexView.setTextColor(Color.WHITE);
            }

            // The word is kept as the row tag so the click listener searches the word of the row
            // clicked.
            holder.itemView.setTag(word);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchInput.setText((String) v.getTag());
                    searchInput.setSelection(searchInput.length());
                    doSearch();
                }
            });
        }
    }
}
