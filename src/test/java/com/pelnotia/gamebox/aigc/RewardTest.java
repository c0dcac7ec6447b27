/*
 * Rewards article 3 from its detail screen and follows the reward into the reward log. The
 * give-coin dialog refuses to send until an amount is picked, so the first send ends in a toast.
 * After 20 is chosen, the amount and the typed message show on the article and again in the log.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;

import org.junit.Test;

public class RewardTest extends AigcTestBase {

    @Test
    public void rewardsArticleAndShowsRewardLog() {
        login();
        AigcArticleDetailActivity a = ArticleDetailTest.open(3);
        View root = root(a);
        waitText(root, "还没有人打赏");

        a.findViewById(R.id.ll_give_coin).performClick();
        View dialog = dialogRoot();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("加油");
        dialog.findViewById(R.id.btn_comment).performClick();
        waitToast("请选择打赏金豆数量");

        click(dialog, "20金豆");
        // The same dialog is sent again, so the message typed before the refused send still goes
        // with it.
        dialog.findViewById(R.id.btn_comment).performClick();
        waitText(root, "20金豆");
        waitText(root, "加油");

        a.findViewById(R.id.iv_more_reward).performClick();
        FragmentHolderActivity log = next(a, FragmentHolderActivity.class);
        waitText(root(log), "测试用户");
        assertNotNull(text(root(log), "20金豆"));
    }
}
