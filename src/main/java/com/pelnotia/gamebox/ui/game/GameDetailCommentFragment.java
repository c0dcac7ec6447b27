/*
 * Shows a paged list of reviews for one game and lets the user post a review with a star rating,
 * like a review or report it. Pages come from the base list fragment through sendRequest and
 * loadData, bindItem fills each row, and onRequestSuccess and onRequestError use the request id to
 * tell a posted review apart from list loading. The send box (rating bar plus editor) sits in the
 * list header when rows exist, and in a standalone box when the list is empty or failed. ratingBar
 * and commentEdit point to whichever copy was bound last. The outer ScrollableLayout comes in
 * through bindScrollableLayout, so focus, touch and scroll changes can coordinate the editor with
 * the page scroll.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.GameCommentInfo;
import com.pelnotia.gamebox.helper.TimeFormatter;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ControlScrollLayoutManager;
import com.pelnotia.gamebox.view.ViewProvider;

import okhttp3.Call;

import java.util.List;

import ru.noties.scrollable.ScrollableLayout;
import ru.noties.scrollable.OnScrollChangedListener;

public class GameDetailCommentFragment extends SimpleListFragment<GameCommentInfo> implements View.OnClickListener, View.OnTouchListener, ViewProvider {
    /**
     * Request ids passed to setRequestId; the success and error callbacks compare against them to
     * tell a posted review from page loads.
     */
    private static final int ACTION_GET_COMMENT = 1057;
    private static final int ACTION_COMMIT_COMMENT = 1058;
    private static final int ACTION_RATE_COMMENT = 1059;

    private ScrollableLayout scrollableLayout;
    private RecyclerView recyclerView;
    private View headerView;
    private RatingBar ratingBar;
    private EditText commentEdit;
    /**
     * Kept from createLayoutManager so the editor's focus listener can lock and unlock list
     * scrolling.
     */
    private ControlScrollLayoutManager layoutManager;
    private int gameId;
    /**
     * Created in onCreate only when arguments exist; bindItem uses it for every row's time.
     */
    private TimeFormatter dateFormatter;

    // Whether the editor's text is taller than its visible area, so the editor itself can scroll.
    private boolean canEditorScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // The scroll range is the laid-out text height minus the editor's inner height. Example:
        // 300px of text in a 120px editor with 10px top and bottom padding gives 300 - 100 = 200,
        // so at scrollY 0 the test 0 < 199 is true. With only 50px of text the range is -50 and
        // both tests fail.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) return false;
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    /**
     * Stores the game id in the arguments bundle under "gameId", which onCreate reads back.
     */
    public static GameDetailCommentFragment newInstance(int gameId) {
        final Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        final GameDetailCommentFragment fragment = new GameDetailCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The manager is built on the helper's RecyclerView and saved in a field as a side effect
        // of returning it.
        return layoutManager = new ControlScrollLayoutManager(getContext(), refreshHelper.getRecyclerView());
    }

    @Override
    protected void showEmptyView() {
        // With no rows there is no header to hold the send box, so the standalone box is shown and
        // bound before the base empty view appears.
        View boxSendComment = findView(R.id.box_send_comment);
        boxSendComment.setVisibility(View.VISIBLE);
        bindSendBox(boxSendComment);
        super.showEmptyView();
    }

    @Override
    protected void showErrorView() {
        // As in the empty case, a failed load still leaves a working send box.
        View boxSendComment = findView(R.id.box_send_comment);
        boxSendComment.setVisibility(View.VISIBLE);
        bindSendBox(boxSendComment);
        super.showErrorView();
    }

    @Override
    protected void finishLoading() {
        // Once loading finishes the header's send box takes over. Rebinding it repoints ratingBar
        // and commentEdit at the header copies, and the standalone box is hidden. The header may
        // not exist yet, hence the null check.
        if (headerView != null) bindSendBox(headerView);
        hideView(R.id.box_send_comment);
        super.finishLoading();
    }

    @Override
    public void onRequestError(int action, ApiResponse response, Call requester, Exception error) {
        // A failed review post only shows the response's error toast; the base handling is kept
        // for the other request ids.
        if (action != ACTION_COMMIT_COMMENT) {
            super.onRequestError(action, response, requester, error);
        } else {
            response.showErrorToast();
        }
    }

    @Override
    protected int sendRequest(int pageNo, HttpRequest request) {
        // Each page asks for this game's reviews, with pageNo passed as "p".
        request.setAppPhpPath("game/get_review");
        request.setRequestId(ACTION_GET_COMMENT);
        request.setRequestType(0);
        request.addParam("game_id", gameId);
        request.addParam("p", pageNo);
        return request.execute(this);
    }

    @Override
    protected List<GameCommentInfo> loadData(int action, ApiResponse response, Call requester) {
        return response.parseList(GameCommentInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, gameId stays 0 and dateFormatter stays null.
        if (args == null) return;
        gameId = args.getInt("gameId");
        dateFormatter = new TimeFormatter();
    }

    @Override
    public void setupRecyclerView(ListConfig listConfig) {
        super.setupRecyclerView(listConfig);
        listConfig.setShowDivider(false);
        listConfig.setEmptyText(R.string.tip_empty_comment);
        // Saved so getScrollableView can hand the list to the outer scrolling container.
        recyclerView = listConfig.getRecyclerView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_game_comment;
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Kept so finishLoading can bind the send box inside the header.
        headerView = inflater.inflate(R.layout.item_game_comment_header, parent, false);
        return headerView;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_game_comment;
    }

    /**
     * Wires one copy of the send box and repoints the ratingBar and commentEdit fields at it, so
     * submitComment reads from the copy bound last.
     */
    public void bindSendBox(View rootView) {
        rootView.findViewById(R.id.tv_send).setOnClickListener(this);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_comment_score);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A user can't drag the rating down to zero; it snaps back to one star, while
                // ratings set from code are left alone.
                if (rating <= 0 && fromUser) ratingBar.setRating(1);
            }
        });
        commentEdit = (EditText) rootView.findViewById(R.id.edt_comment);
        commentEdit.setOnTouchListener(this);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the editor has focus the list can't scroll. Losing focus unlocks it and
                // hides the keyboard; gaining focus scrolls the outer layout to its maximum.
                layoutManager.setCanScroll(!hasFocus);
                if (!hasFocus) {
                    ViewUtils.hideKeyboard(commentEdit);
                } else if (scrollableLayout != null) {
                    scrollableLayout.animateScroll(scrollableLayout.getMaxScrollY()).start();
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, GameCommentInfo item, int position) {
        holder.getViewWithTag(R.id.iv_head, item.head_img);
        holder.getViewWithTag(R.id.tv_name, item.nickname);
        holder.getViewWithTag(R.id.tv_text, item.text);
        // create_time is in seconds. Multiplying by the long 1000L gives milliseconds without int
        // overflow; for example, 1,700,000,000 seconds times 1000 would overflow as an int
        // product.
        holder.getViewWithTag(R.id.tv_time, dateFormatter.formatRelativeTime(item.create_time * 1000L, true));
        ((RatingBar) holder.getView(R.id.rb_comment_score)).setRating(item.rating);

        TextView tvLike = (TextView) holder.getView(R.id.tv_like);
        tvLike.setText(String.valueOf(item.rated_count));
        tvLike.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.rated_by == 1 ? R.drawable.ic_like_on : R.drawable.ic_like_off, 0);
        // Rows are recycled, so the tag carries the item currently bound and the click listener
        // reads it from the view.
        tvLike.setTag(item);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameCommentInfo info = (GameCommentInfo) v.getTag();
                // Already liked: a second tap does nothing, so the count can't rise twice.
                if (info.rated_by == 1) return;

                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                TextView view = (TextView) v;
                // The count and icon update at once, before the request is sent. execute(null)
                // passes no callback, so the like request's result is not handled here and the
                // local change stays.
                info.rated_count++;
                info.rated_by = 1;
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_like_on, 0);
                view.setText(String.valueOf(info.rated_count));

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("game/rate_review");
                request.setRequestId(ACTION_RATE_COMMENT);
                request.addParam("review_id", info.id);
                request.setShowLoading(false);
                request.execute(null);
            }
        });
        TextView tvReport = (TextView) holder.getView(R.id.tv_report);
        // Same tag approach as the like button, so the report carries the row's current item.
        tvReport.setTag(item);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                GameCommentInfo info = (GameCommentInfo) v.getTag();
                ReportActivity.start(info.id, info.nickname, info.text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Posting needs a signed-in user; otherwise a toast asks them to log in.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                } else {
                    submitComment();
                }
                break;
            default:
                break;
        }
    }

    public void bindScrollableLayout(ScrollableLayout scrollableLayout) {
        // The focus listener and onTouch both use this layout once it is stored here.
        this.scrollableLayout = scrollableLayout;
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // y / maxY is zero exactly when y is 0 and maxY is nonzero, meaning the outer
                // layout is back at its top. The editor then drops focus, and through the focus
                // listener this unlocks the list and hides the keyboard. With maxY 0, 0/0 gives
                // NaN and the test fails.
                if ((float) y / maxY == 0.0f && commentEdit != null) {
                    commentEdit.clearFocus();
                }
            }
        });
    }

    @Override
    public void onFirstVisible() {
        // Hides the keyboard when the tab first becomes visible.
        ViewUtils.hideKeyboard(commentEdit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the editor's own text can scroll, the parent is told not to take the gesture and
        // the outer layout is set to self-update; both are released on ACTION_UP. Returning false
        // leaves the touch to the editor's normal handling.
        if (canEditorScroll(commentEdit)) {
            scrollableLayout.setSelfUpdateScroll(true);
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    scrollableLayout.setSelfUpdateScroll(false);
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }

        }
        return false;
    }

    private void submitComment() {
        String content = commentEdit.getText().toString();
        // The rating is truncated to whole stars, e.g. 3.5 becomes 3.
        int starNum = (int) ratingBar.getRating();
        // Empty text stops here with a toast, so a rating is never sent without text.
        if (CommonUtils.isEmpty(content)) {
            ToastUtils.showResText(R.string.tip_comment_empty_err);
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("game/review_game");
        request.setRequestId(ACTION_COMMIT_COMMENT);
        // Unlike a like, a post shows the loading view and reports its result back to this
        // fragment.
        request.setLoadingView(getLoadingView());
        request.addParam("game_id", gameId);
        request.addParam("rating", starNum);
        request.addParam("comment", content);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int action, ApiResponse response, Call requester) {
        if (action != ACTION_COMMIT_COMMENT) {
            super.onRequestSuccess(action, response, requester);
        } else {
            // On success the editor is cleared, the keyboard hidden and the list reloaded so it
            // fetches the reviews again.
            ToastUtils.showResText(R.string.send_success);
            commentEdit.setText("");
            ViewUtils.hideKeyboard(commentEdit);
            onReload();
        }
    }

    @Override
    public View getScrollableView() {
        // Null until setupRecyclerView runs.
        return this.recyclerView;
    }
}
