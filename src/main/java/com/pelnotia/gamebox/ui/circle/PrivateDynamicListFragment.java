/*
 * Lists one user's circle posts, with the uid from newInstanceForUser driving the paged feed
 * request in sendRequest and the parsing in loadData. When that uid is not the signed-in user,
 * createHeaderView inflates a header of five circle slots, wires their clicks, then calls
 * loadCircles. The circle list returns through onRequestSuccess under id 1073, and showCircles
 * fills the slots. For the signed-in user's own uid no header is built. bindOptions changes each
 * post row: it hides the author fields and adds an options icon that opens a popup for that post.
 */
package com.pelnotia.gamebox.ui.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.user.UserManager;
import okhttp3.Call;

import java.util.List;

public class PrivateDynamicListFragment extends CircleDynamicListFragment implements View.OnClickListener{

    /**
     * Stays -1 only when the fragment has no arguments at all; loadCircles then sends nothing.
     */
    private int uid = -1;
    private List<CircleInfo> circleList;
    /**
     * Assigned only in createHeaderView's other-user branch, so for the signed-in user's own uid
     * it stays null and no header is returned.
     */
    private View headerView = null;
    private RelativeLayout headerLayout;

    private final int[] llIds = new int[] {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5};

    private final int[] imgIds = new int[] {R.id.img_circle_1, R.id.img_circle_2, R.id.img_circle_3, R.id.img_circle_4, R.id.img_circle_5};

    private final int[] nameIds = new int[] {R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4, R.id.tv_name_5};

    /**
     * One larger than the id arrays: index 0 is never filled, so header slot k (1 to 5) sits at
     * index k, matching openCircle's 1-based numbering.
     */
    private LinearLayout[] llArray = new LinearLayout[llIds.length + 1];

    private VImageView[] imgArray = new VImageView[imgIds.length + 1];

    private TextView[] nameArray = new TextView[nameIds.length + 1];

    public static PrivateDynamicListFragment newInstanceForUser(int uid) {
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        PrivateDynamicListFragment frag = new PrivateDynamicListFragment();
        frag.setArguments(args);
        return frag;
    }
    private void openCircle(int index){
        // index is 1-based; the size check ignores taps on slots past the loaded circles, such as
        // slot 4 when only three circles came back.
        if (circleList != null && circleList.size() != 0 && index <= circleList.size()){
            CircleInfo info = circleList.get(index - 1);
            CircleHomePageActivity.start(info.id);
        }
    }

    private void loadCircles() {
        if (-1 == uid) {
            return;
        }
        // The reply arrives in onRequestSuccess under id 1073; the parameters ask for this uid's
        // circles ordered by visit.
        HttpRequest helper = getRequestHelper();
        helper.setAppPhpPath("circle/lists");
        helper.setRequestId(1073);
        helper.addParam("type", 1);
        helper.addParam("uid", uid);
        helper.addParam("orderby", "visit");
        helper.execute(this);
    }

    /**
     * Expects a non-empty list; onRequestSuccess hides the header for an empty result instead of
     * calling this.
     */
    private void showCircles(List<CircleInfo> circles) {
        this.circleList = circles;
        int size = circles.size();
        // One circle: slot 1 shows it, and slots 2 to 5 become INVISIBLE, which keeps their space
        // in the row.
        if (1 == size) {
            llArray[1].setVisibility(View.VISIBLE);
            imgArray[1].load(circleList.get(0).icon);
            nameArray[1].setText(circleList.get(0).name);
            for (int i = 2; i < 6; i++) {
                llArray[i].setVisibility(View.INVISIBLE);
            }
        } else if (2 == size || 3 == size || 4 == size || 5 == size) {
            for (int i = 1; i < size + 1; i++) {
                llArray[i].setVisibility(View.VISIBLE);
                imgArray[i].load(circleList.get(i - 1).icon);
                nameArray[i].setText(circleList.get(i - 1).name);
            }
            for (int i = size + 1; i < 6; i++) {
                llArray[i].setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 1; i < 6; i++){
                llArray[i].setVisibility(View.VISIBLE);
                imgArray[i].load(circleList.get(i - 1).icon);
                nameArray[i].setText(circleList.get(i - 1).name);
            }
        }
    }

    @Override
    protected List<CircleDynamicInfo> loadData(int page, ApiResponse response, Call callback) {
        // Each feed page is parsed directly into CircleDynamicInfo items; page and callback are
        // not used here.
        return response.parseList(CircleDynamicInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the arguments lack "uid", so -1 remains only if there are no
            // arguments.
            uid = getArguments().getInt("uid");
        }
    }

    @Override
    protected void readArguments() {

    }

    @Override
    protected void bindOptions(BaseRecyclerAdapter.BaseViewHolder2 helper, CircleDynamicInfo dynamicInfo, int position) {
        helper.getView(R.id.img_head).setVisibility(View.GONE);
        helper.getView(R.id.tv_user_name).setVisibility(View.GONE);
        ((TextView) helper.getView(R.id.tv_circle_name)).setTextColor(Color.parseColor("#ff833b"));

        final ImageView imageView = helper.getView(R.id.img_options2);
        imageView.setVisibility(View.VISIBLE);
        // The row position is stored on the icon; on click it is read back into the inherited
        // clickedPosition and used to look up the post in the adapter.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                CircleDynamicInfo dy = adapter.getData().get(clickedPosition);
                showOptionsPopup(imageView, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each header slot id maps to its 1-based slot number, which openCircle turns into a list
        // index.
        switch (v.getId()){
            case R.id.ll_1:
                openCircle(1);
                break;
            case R.id.ll_2:
                openCircle(2);
                break;
            case R.id.ll_3:
                openCircle(3);
                break;
            case R.id.ll_4:
                openCircle(4);
                break;
            case R.id.ll_5:
                openCircle(5);
                break;
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest helper) {
        // Requests one page of this uid's feed under id 1095 and returns execute's result to the
        // base class.
        helper.setAppPhpPath("CirclePublish/getHomePage");
        helper.setRequestId(1095);
        helper.addParam("page", page);
        helper.addParam("uid", uid);
        helper.setRequestType(0);
        return helper.execute(this);
    }

    @Override
    public void onRequestSuccess(int id, ApiResponse response, Call callback) {
        // super handles the feed response; only the header's circle list (id 1073) is handled
        // here.
        super.onRequestSuccess(id, response, callback);
        if (1073 == id) {
            List<CircleInfo> list = response.parseList(CircleInfo.class);
            // An empty or unparsable circle list hides the whole header rather than showing five
            // blank slots.
            if (null == list || 0 == list.size()) {
                if (null != headerLayout) {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                showCircles(list);
            }
        }
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        // The five slot views are found and wired before loadCircles runs, so showCircles can use
        // every view when the response arrives.
        if (UserManager.getUserId() != uid){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            headerView = inflater.inflate(R.layout.item_his_circle_home_page_head, parent, false);
            headerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_header);
            for (int i = 0; i < 5; i++) {
                llArray[i + 1] = (LinearLayout) headerView.findViewById(llIds[i]);
                imgArray[i + 1] = (VImageView) headerView.findViewById(imgIds[i]);
                nameArray[i + 1] = (TextView) headerView.findViewById(nameIds[i]);
                llArray[i+1].setOnClickListener(this);
            }
            loadCircles();
            return headerView;
        } else {
            return headerView;
        }
    }
}
