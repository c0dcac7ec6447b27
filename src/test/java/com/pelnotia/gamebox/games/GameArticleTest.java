/*
 * Opens game 1's detail and switches to the fourth page, where GameConsultingFragment lists
 * articles. Tapping one starts TopLineDetailActivity with the article id and its page URL.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.game.GameConsultingFragment;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import org.junit.Test;

public class GameArticleTest extends GamesTestBase {

    @Test
    public void gameArticlesListOpensTheArticle() {
        GameDetailActivity activity = openDetail(1);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        RecyclerView list = fragment(activity, GameConsultingFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> row(list, "星海远征新手攻略") != null);
        assertTrue(row(list, "星海远征新版本前瞻") != null);

        row(list, "星海远征新手攻略").performClick();
        Intent intent = nextIntent();
        assertEquals(TopLineDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Article 102 is behind the tapped title; its id is passed both as an int extra and as the
        // URL's query parameter.
        assertEquals(102, intent.getIntExtra("articleId", 0));
        assertTrue(intent.getStringExtra("url").endsWith("/files/h5/article102.html?articleId=102"));
    }
}
