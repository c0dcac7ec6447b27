package com.pelnotia.gamebox.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;
import com.pelnotia.gamebox.view.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The banner over the recommend channel of the news tab. */
public class BannerTest extends GameBoxTestBase {

    @Test
    public void showsTheBannersAdvancesEveryFourSecondsAndATapOpensTheTarget() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showTab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> list(main) != null && list(main).getChildAt(0) instanceof Banner);
        Banner banner = (Banner) list(main).getChildAt(0);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        RadioGroup dots = (RadioGroup) banner.getChildAt(1);
        assertEquals(2, dots.getChildCount());
        assertEquals("[资料片上线, 领券中心]", titles(pager).toString());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, dots.getCheckedRadioButtonId());

        page(pager, "资料片上线").performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(System.getProperty("gamebox.backend") + "/files/h5/article201.html", detail.getStringExtra("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, dots.getCheckedRadioButtonId());
        page(pager, "领券中心").performClick();
        Intent coupons = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CouponCenterActivity.class.getName(), coupons.getComponent().getClassName());
    }

    private static RecyclerView list(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page == null ? null : page.findViewById(R.id.recycler_view);
    }

    private static List<String> titles(ViewGroup pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The picture of the page showing that banner. */
    private static View page(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (title.equals(((TextView) p.findViewById(R.id.tv_title)).getText().toString())) {
                return p.findViewById(R.id.iv_banner);
            }
        }
        throw new AssertionError("no page " + title);
    }
}
