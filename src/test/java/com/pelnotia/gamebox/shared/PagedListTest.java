package com.pelnotia.gamebox.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;

/** My messages (MessageFragment, opened from the mine tab) as a paged list. */
public class PagedListTest extends GameBoxTestBase {

    @Test
    public void errorRetryPagesAppendReloadReplacesAndEmpty() throws Exception {
        login();
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showTab", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        BackendServer.stop();    // no network
        main.findViewById(R.id.tv_msg).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, opened).setup().get();
        SimpleListFragment<?> list = (SimpleListFragment<?>) holder.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> holder.findViewById(R.id.box_error).isShown());

        // the server is back and holds 12 messages: retry loads page 1, the end of the list page 2
        System.setProperty("gamebox.backend", BackendServer.start());
        JsonArray notices = notices();
        for (int i = 1; i <= 9; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", 200 + i);
            n.addProperty("content", "消息" + i);
            notices.add(n);
        }
        holder.findViewById(R.id.btn_error_retry).performClick();
        RecyclerView rv = holder.findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) rv.getAdapter();
        waitFor(() -> adapter.getDataCount() >= 10);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getDataCount() == 12);
        rv.scrollToPosition(10);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        assertEquals("星海远征开新服啦", title(rv, 10));
        rv.scrollToPosition(0);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("消息9", title(rv, 0));

        // a reload (as a pull does) replaces the list with page 1
        list.onReload();
        waitFor(() -> adapter.getDataCount() == 10);

        // no messages left: the empty view
        while (notices.size() > 0) notices.remove(0);
        list.onReload();
        waitFor(() -> holder.findViewById(R.id.box_empty).isShown());
        assertEquals("暂无消息", ((TextView) holder.findViewById(R.id.tv_empty)).getText().toString());
    }

    private static String title(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The stand-in's messages (the server's data, which changes between the requests). */
    @SuppressWarnings("unchecked")
    private static JsonArray notices() throws Exception {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return ((Map<String, JsonElement>) store.get(null)).get("notices").getAsJsonArray();
    }
}
