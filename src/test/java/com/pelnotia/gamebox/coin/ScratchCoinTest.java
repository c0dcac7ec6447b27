package com.pelnotia.gamebox.coin;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.MainActivity;
import org.junit.Test;

public class ScratchCoinTest extends CoinTestBase {
    @org.greenrobot.eventbus.Subscribe
    public void ev(com.pelnotia.gamebox.event.VideoEvent e) { System.out.println("DBG video " + e.what + " logged=" + com.pelnotia.gamebox.user.UserManager.isLoggedIn()); }

    @Test
    public void debug() {
        login();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        MainActivity main = start(MainActivity.class);
        for (int i = 0; i < 30; i++) {
            settle(100);
            try { Thread.sleep(100); } catch (Exception e) {}
        }
        System.out.println("DBG game=" + text(main, R.id.tv_get_game_gold) + " pot=" + text(main, R.id.tv_get_mineral_gold) + " coins=" + text(main, R.id.tv_coin_nums) + " notice=" + text(main, R.id.tv_notice));
        final String[] out = new String[1];
        com.pelnotia.gamebox.base.http.HttpRequest r = new com.pelnotia.gamebox.base.http.HttpRequest();
        r.setUrl("http://pot.coin-service.example:10090/api/query_pot");
        r.setRequestId(3000);
        r.addParam("userid", "1");
        r.setRequestType(2);
        r.execute(new com.pelnotia.gamebox.base.http.HttpRequest.Callback() {
            public void onRequestSuccess(int id, com.pelnotia.gamebox.base.http.ApiResponse res, okhttp3.Call c) { out[0] = "OK " + res.content; }
            public void onRequestError(int id, com.pelnotia.gamebox.base.http.ApiResponse res, okhttp3.Call c, Exception e) { out[0] = "ERR " + res.code + " " + res.content + " " + e; }
        });
        waitFor(() -> out[0] != null);
        System.out.println("DBG pot " + out[0]);
        System.out.println("DBG logged " + com.pelnotia.gamebox.user.UserManager.isLoggedIn());
        System.out.println("DBG frags=" + main.getSupportFragmentManager().getFragments());
    }
}
