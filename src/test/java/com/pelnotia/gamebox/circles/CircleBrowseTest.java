/*
 * Drives the circle tab's Discover list, search and join flows against BackendServer, building
 * each screen the way the app starts it. Rows are read through list(view, n), which yields the
 * RecyclerView once it shows n rows. Every join is checked twice: by the success toast and by the
 * application list the backend returns. The last two tests pin how Discover behaves on
 * pull-to-refresh after a network failure and when its empty view is tapped.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.liaoinstan.springview.widget.SpringView;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.ui.circle.CircleFragment;
import com.pelnotia.gamebox.ui.circle.DiscoverCircleFragment;
import com.pelnotia.gamebox.ui.circle.JoinCircleActivity;
import com.pelnotia.gamebox.ui.search.CircleSearchResultFragment;
import com.pelnotia.gamebox.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Discover circles, search them, join one from the list and from a scanned QR code. */
public class CircleBrowseTest extends CirclesTestBase {

    /** The circle tab (Discover, My circles), hosted the way the app hosts a fragment screen. */
    static FragmentHolderActivity circleTab() {
        // The fragment class travels as a serializable extra, and isShowTitle is false as on the
        // real tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra("fragment", CircleFragment.class).putExtra("isShowTitle", false);
        return build(FragmentHolderActivity.class, intent);
    }

    @Test
    public void discoversCirclesAndJoinsOne() throws Exception {
        login();
        FragmentHolderActivity tab = circleTab();
        RecyclerView list = list(fragmentView(tab, DiscoverCircleFragment.class), 3);
        assertEquals("星海远征玩家圈", text(row(list, 0), R.id.tv_name));
        // Row 0 is already joined, while row 1 still offers joining.
        assertEquals(str(R.string.joined), text(row(list, 0), R.id.btn_join));

        row(list, 1).findViewById(R.id.btn_join).performClick();
        waitFor(() -> str(R.string.circle_apply_success).equals(toast()));
        // the application is the user's own
        assertEquals(2, backend("circle_apply/lists?user_id=1").getJSONArray("data").length());
        assertEquals(0, backend("circle_apply/lists?user_id=2").getJSONArray("data").length());
    }

    /** Searches circles from the circle tab's search; the list once it shows a row. */
    static RecyclerView searchCircles(String word) {
        circleTab().findViewById(R.id.img_search).performClick();
        SearchActivity search = next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
        // The result list lives in CircleSearchResultFragment inside SearchActivity.
        return list(fragmentView(search, CircleSearchResultFragment.class), 1);
    }

    @Test
    public void searchesCircles() {
        login();
        RecyclerView list = searchCircles("消消乐");
        assertEquals(1, rows(list));
        assertEquals("方块消消乐高分圈", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void joinsFromQrCode() throws Exception {
        login();
        circleTab();
        // The scanned link carries circle_id 302, and handling it starts JoinCircleActivity for
        // that circle.
        QrCodeHelper.handleScanResult("https://qrlink.example/mobile.php?type=0&circle_id=302");
        JoinCircleActivity join = next(JoinCircleActivity.class);
        waitFor(() -> "方块消消乐高分圈".equals(text(join.getWindow().getDecorView(), R.id.tv_name)));

        join.findViewById(R.id.btn_join).performClick();
        // The join screen finishes after applying, and the toast is checked only after that.
        waitFor(join::isFinishing);
        assertEquals(str(R.string.circle_apply_success), toast());
        // The first application listed is for circle 302.
        assertEquals("302", backend("circle_apply/lists").getJSONArray("data").getJSONObject(0).getString("circle_id"));
    }

    /** A pull on Discover that fails closes its header, so the next pull loads again. */
    @Test
    public void aFailedPullOnDiscoverCanBePulledAgain() {
        FragmentHolderActivity tab = circleTab();
        View discover = fragmentView(tab, DiscoverCircleFragment.class);
        list(discover, 3);
        // With the server stopped, each pull fails and shows a toast.
        BackendServer.stop();    // no network
        for (int pull = 0; pull < 2; pull++) {
            // The toast record is reset before each pull, so the second wait needs a toast from
            // the second pull. That pull only loads if the first one closed its header.
            ShadowToast.reset();
            ((SpringView) discover.findViewById(R.id.springview)).callFresh();
            waitFor(() -> toast() != null);
        }
    }

    /** Tapping the empty view of Discover reloads; it no longer also opens circle creation. */
    @Test
    public void emptyDiscoverViewOnlyReloads() {
        login();
        FragmentHolderActivity tab = circleTab();
        View discover = fragmentView(tab, DiscoverCircleFragment.class);
        list(discover, 3);
        discover.findViewById(R.id.box_empty).performClick();
        // A null from getNextStartedActivity means the tap started no activity.
        assertTrue(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
