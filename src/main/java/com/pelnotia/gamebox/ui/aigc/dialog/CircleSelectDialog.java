/*
 * Bottom dialog that lists circles from the server and reports which one the user picks. The
 * constructor sets the content view, builds the list and adapter, starts loadCircles, and sizes
 * the window. Once loaded, the list marks the circle whose id matches selectedCircleId. Picking a
 * different circle marks it alone as selected, posts an AigcEvent with what 5, and dismisses;
 * tapping the already selected circle does nothing.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AutoLineLayoutManager;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.ui.aigc.adapter.CircleSelectAdapter;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子选择对话框
 */
public class CircleSelectDialog extends AppCompatDialog {

    private RecyclerView circleList;
    private CircleSelectAdapter<Circle> adapter;
    /**
     * Id passed in by the caller. It is compared by value with each circle id, both to mark the
     * initial choice and to ignore taps on that circle.
     */
    private int selectedCircleId;
    private int articleId;

    /**
     * Click positions index into this list, so it must be the same list the adapter shows;
     * loadCircles keeps the two in step.
     */
    List<Circle> circles = new ArrayList<>();

    public CircleSelectDialog(Context context, int selectedCircleId) {
        super(context);
        this.selectedCircleId = selectedCircleId;
        setContentView(R.layout.dialog_aigc_circle);
        initList();
        loadCircles();
        setupWindow();
    }

    private void initList() {
        circleList = findViewById(R.id.rv_circle_list);
        adapter = new CircleSelectAdapter<>(true);
        AutoLineLayoutManager layoutManager = new AutoLineLayoutManager();
        circleList.setLayoutManager(layoutManager);
        circleList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Circle circle = circles.get(position);
                // Re-picking the current circle returns before any event and leaves the dialog
                // open. For example, with selectedCircleId 4, a tap on the circle with id 4
                // returns, while a tap on id 7 goes on.
                if (circle.getId() == selectedCircleId) return;
                // Selection is marked by id, so every entry with the tapped id becomes selected
                // and all others are cleared.
                for (int i = 0; i < circles.size(); i += 1) {
                    Circle item = circles.get(i);
                    if (item.getId() == circle.getId()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                // what 5 carries the chosen Circle object itself, and as arg the id of the
                // article to move (0 when none). The dialog then closes, so selectedCircleId is
                // never updated here.
                EventMessage event = new AigcEvent();
                event.setWhat(5);
                event.setObj(circle);
                event.setArg(articleId);
                event.post();
                dismiss();
            }
        });
    }

    /**
     * Must be set before the user picks a circle, because the click handler reads it at that
     * moment.
     */
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.getDecorView().setBackgroundColor(Color.WHITE);
    }


    void loadCircles() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circle/list");
        request.setRequestId(3000);
        request.setRequestType(0);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                // Replaces the list object rather than filling it, so the click handler, which
                // reads circles, indexes the newly loaded list.
                circles = response.parseList(Circle.class);
                // Example: selectedCircleId 4 with ids [2, 4, 7] leaves only the circle with id 4
                // selected; an id that is not in the list leaves none selected.
                for (Circle c : circles) {
                    if (c.getId() == selectedCircleId) {
                        c.setSelected(true);
                    } else {
                        c.setSelected(false);
                    }
                }
                adapter.setData(circles);
                adapter.notifyDataSetChanged();
            }

            // Failures are ignored: the list stays as it was and no message is shown.
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
            }
        });
    }

}
