/*
 * Checks the circle order editor on the community tab. A drag moves the first circle chip to the
 * end, and saving the order reorders the circle tabs of the pager.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.aigc.adapter.ArticleCircleDragableAdapter;

import org.junit.Test;

public class CircleOrderTest extends AigcTestBase {

    @Test
    public void dragsCircleAndSavesOrder() {
        login();
        MainActivity main = CircleTabTest.openTab();
        View order = main.findViewById(R.id.cor_order);
        // Expanding shows the order panel; saving hides it again at the end.
        main.findViewById(R.id.ll_circle_expand).performClick();
        assertEquals(View.VISIBLE, order.getVisibility());

        RecyclerView list = main.findViewById(R.id.rv_circle_edit);
        waitFor(() -> list.getChildCount() == 3);
        click(order, "编辑");
        ArticleCircleDragableAdapter adapter = (ArticleCircleDragableAdapter) list.getAdapter();
        // what ItemTouchHelper reports while the first chip is dragged over the last one
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The drag moves one step at a time: [二次元, a, b] becomes [a, 二次元, b] after the first move
        // and [a, b, 二次元] after the second.
        adapter.onItemDragStart(first);
        adapter.onItemDragMoving(first, list.findViewHolderForAdapterPosition(1));
        adapter.onItemDragMoving(list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        adapter.onItemDragEnd(list.findViewHolderForAdapterPosition(2));
        assertEquals("二次元", adapter.getData().get(2).getName());

        click(order, "完成");
        waitToast("顺序修改成功");
        assertEquals(View.GONE, order.getVisibility());
        // the circle tabs follow the saved order
        ViewPager pager = CircleTabTest.circlePager(main);
        // Titles 0 and 1 are 关注 and 精选, so the three circles sit at 2 to 4: 二次元 moves to 4, and
        // 风景, formerly second, is now first at 2.
        waitFor(() -> "二次元".equals(String.valueOf(pager.getAdapter().getPageTitle(4))));
        assertEquals("风景", String.valueOf(pager.getAdapter().getPageTitle(2)));
    }
}
