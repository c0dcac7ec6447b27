/*
 * Checks collecting games from the detail screen and from the collection list, plus the login
 * gate. The icon helper reads which drawable resource the collect ImageView was built from, so the
 * collected state is compared by resource id. The tests rely on state kept between screens. A
 * collect made in one activity shows up in a newly built collection screen and in a reopened
 * detail. An uncollect made in the list is gone when the list is built again.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.game.FavorityGameFragment;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.MyFavorityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CollectTest extends GamesTestBase {

    private static int icon(GameDetailActivity activity) {
        // Robolectric records the resource a drawable was created from; returning that id lets
        // ic_collected and ic_collect be told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void collectAndUncollectFromTheDetail() {
        login();
        GameDetailActivity activity = openDetail(3);
        activity.findViewById(R.id.iv_collect).performClick();
        // Waits until the collect view is enabled again before the toast and icon are checked.
        waitFor(() -> activity.findViewById(R.id.iv_collect).isEnabled());
        assertEquals(string(R.string.collecte_success), toast());
        assertEquals(R.drawable.ic_collected, icon(activity));

        // the collected game is in my collection
        MyFavorityActivity favs = Robolectric.buildActivity(MyFavorityActivity.class).setup().get();
        waitFor(() -> shows(favs, "王者小队") && shows(favs, "星海远征"));
        RecyclerView list = layout(fragment(favs, FavorityGameFragment.class).getView()).findViewById(R.id.recycler_view);
        // After the collect, the collection holds exactly two games.
        assertEquals(2, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
        // opened again, the detail shows it collected
        GameDetailActivity again = openDetail(3);
        waitFor(() -> icon(again) == R.drawable.ic_collected);

        activity.findViewById(R.id.iv_collect).performClick();
        // A second click on the first detail uncollects, switching the icon back to ic_collect.
        waitFor(() -> icon(activity) == R.drawable.ic_collect);
    }

    @Test
    public void uncollectFromMyCollectionAfterConfirm() {
        login();
        MyFavorityActivity favs = Robolectric.buildActivity(MyFavorityActivity.class).setup().get();
        waitFor(() -> shows(favs, "星海远征"));
        RecyclerView list = layout(fragment(favs, FavorityGameFragment.class).getView()).findViewById(R.id.recycler_view);
        row(list, "星海远征").findViewById(R.id.btn_open).performClick();
        // Uncollecting from the list asks first; nothing is removed until the dialog's right
        // button is pressed.
        assertEquals(string(R.string.tip_cancel_collection), tipDialog(favs));
        TipDialog dialog = (TipDialog) favs.getSupportFragmentManager().findFragmentByTag("TipDialog");
        dialog.getView().findViewById(R.id.btn_right).performClick();
        waitFor(() -> ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 0);

        // the server no longer lists it
        MyFavorityActivity again = Robolectric.buildActivity(MyFavorityActivity.class).setup().get();
        // A newly built collection screen shows the empty tip, so the removal was kept and not
        // only dropped from the adapter.
        waitFor(() -> shows(again, string(R.string.tip_collect_empty)));
        assertNull(find(root(again), "星海远征"));
    }

    @Test
    public void collectNeedsLogin() {
        GameDetailActivity activity = openDetail(3);
        activity.findViewById(R.id.iv_collect).performClick();
        // While logged out, the click toasts the unlogin tip, opens the login screen and leaves
        // the icon uncollected.
        assertEquals(string(R.string.tip_unlogin), toast());
        assertNotNull(next(LoginActivity.class));
        assertEquals(R.drawable.ic_collect, icon(activity));
    }
}
