/*
 * A tappable label for one circle: it shows the circle's name, and a tap opens the main activity
 * with that circle's id.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.ui.MainActivity;

public class CircleView extends FrameLayout {

    private TextView nameView;
    private Circle circle;

    /**
     * `circle` must be non-null and set before initView, which reads its name right away.
     */
    public CircleView(Context context, Circle circle) {
        super(context);
        this.circle = circle;
        initView(context);
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_aigc_circle, this);
        nameView = findViewById(R.id.tv_circle);
        nameView.setText(circle.getName());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so the circle opened is the one passed in the
                // latest setCircle call.
                MainActivity.startWithCircle(getContext(), circle.getId());
            }
        });
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
        nameView.setText(circle.getName());
    }
}
