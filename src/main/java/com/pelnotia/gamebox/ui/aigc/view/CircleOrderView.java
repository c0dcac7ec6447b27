/*
 * A panel that lists circles in a flowing, wrap-around layout and lets the user drag them into a
 * new order. On construction it inflates its layout, builds the adapter and drag helper, then
 * fetches the circle list. The fetched list becomes both the adapter data and the `circles` field,
 * and the save sends ids in the order `circles` holds. Tapping the edit/done label toggles
 * `editing`: entering edit mode turns dragging on, and leaving it sends the order to the server. A
 * successful save shows a toast, posts an AigcEvent with what 9 and hides the panel; a tap on the
 * panel itself cancels editing and hides it without saving.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import okhttp3.Call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AutoLineLayoutManager;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.ui.aigc.adapter.ArticleCircleDragableAdapter;

import java.util.ArrayList;
import java.util.List;

public class CircleOrderView extends LinearLayout {
    private ItemTouchHelper itemTouchHelper;
    private ArticleCircleDragableAdapter adapter;
    private ItemDragAndSwipeCallback dragCallback;
    private RecyclerView recyclerView;
    private List<Circle> circles;
    /**
     * True between the first and second tap on the edit/done label; decides whether the next tap
     * starts dragging or saves.
     */
    private boolean editing;

    public CircleOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Fetches the circle list with request id 3000 and type 0; on success the parsed list replaces
     * the adapter data. Errors are ignored and `circles` stays null, so a later save sends
     * nothing.
     */
    private void getCircleList() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circle/list");
        request.setRequestId(3000);
        request.setRequestType(0);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                circles = response.parseList(Circle.class);
                adapter.setNewData(circles);
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {

            }
        });
    }

    /**
     * Sends the circle ids, in their current list order, as one comma-joined `ids` parameter:
     * circles with ids 5, 2 and 9 give "5,2,9". While the list has not loaded, it returns without
     * a request.
     */
    private void saveOrder() {
        if (circles == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Circle c : circles) {
            ids.add(c.getId() + "");
        }
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circle/updateCircleWeight");
        request.setRequestId(3038);
        request.setRequestType(1);
        request.addParam("ids", String.join(",", ids));
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                Toast.makeText(getContext(), "顺序修改成功", Toast.LENGTH_LONG).show();
                // Sent only after the server accepts the order; the panel hides itself only on
                // success, so after an error it stays open with the toast.
                EventMessage msg = new AigcEvent();
                msg.setWhat(9);
                msg.post();
                setVisibility(GONE);
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Item moves are made by ItemTouchHelper through ItemDragAndSwipeCallback on the adapter. The
     * drag listener hooks are left empty.
     */
    private void setupDrag() {
        //使用流式布局
        AutoLineLayoutManager layoutManager = new AutoLineLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ArticleCircleDragableAdapter();
        recyclerView.setAdapter(adapter);

        dragCallback = new ItemDragAndSwipeCallback(adapter);

        /* 拖动帮助类 */
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_circle_order, this);
        recyclerView = findViewById(R.id.rv_circle_edit);
        TextView editDoneView = findViewById(R.id.tv_edit_done);
        TextView tipView = findViewById(R.id.tv_circle_tip);
        // The first tap enters edit mode and the second saves and leaves it. The label, tip and
        // drag state are reset right away, before the save request returns, so a failed save still
        // ends edit mode.
        editDoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing) {
                    editDoneView.setText("完成");
                    tipView.setVisibility(VISIBLE);
                    adapter.enableDragItem(itemTouchHelper);
                    editing = true;
                } else {
                    saveOrder();
                    editDoneView.setText("编辑");
                    tipView.setVisibility(GONE);
                    adapter.disableDragItem();
                    editing = false;
                }
            }
        });
        // setupDrag must run before getCircleList and before any tap, because the request callback
        // writes into `adapter` and the edit tap hands `itemTouchHelper` to it.
        setupDrag();
        getCircleList();
        // A tap that reaches the panel itself ends editing the same way as the done tap, but sends
        // nothing and hides the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = false;
                editDoneView.setText("编辑");
                tipView.setVisibility(GONE);
                adapter.disableDragItem();
                setVisibility(GONE);
            }
        });
    }
}
