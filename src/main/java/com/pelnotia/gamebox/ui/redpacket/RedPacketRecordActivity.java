/*
 * Shows the user's red packet history in two swipeable tabs, received first and sent second, each
 * backed by a RedpacketRecordListFragment created with its type code. The title bar's right icon
 * opens a dropdown menu, built on first use, offering help centre and QR scanning. This activity
 * is the click listener for both the icon and the menu entries. Scan results come back through
 * onActivityResult and are handed to QrCodeHelper, and returning to the screen reloads both lists.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRecordActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Kept so onRestart can reload the same fragment instances handed to the pager adapter; null
     * until initViewPager runs.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redpacket);
        titleBar.setTitle(R.string.red_packet_record);
        titleBar.setRightIcon(R.drawable.ic_more_options);
        titleBar.setRightClickListener(this);
        initViewPager();
    }

    private void initViewPager() {
        ViewPager viewPager = findView(R.id.viewpager);
        SmartTabLayout tabLayout = findView(R.id.tabs);

        // type 2: received, type 1: sent
        fragments = new ArrayList<>();
        fragments.add(RedpacketRecordListFragment.newInstance(2));
        fragments.add(RedpacketRecordListFragment.newInstance(1));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.i_received));
        titles.add(getString(R.string.i_sent));

        // Fragments and titles are paired by index, so tab 0 is received and tab 1 is sent;
        // reordering one list without the other mislabels the tabs.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // tear down a list and request it again.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result without filtering by request code; QrCodeHelper decides whether it
        // belongs to the scan started in onClick.
        QrCodeHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The menu entries get this listener only inside the popup content built below, so
            // moreOptionsPopup is already non-null whenever these two cases run.
            case R.id.tv_help_center:
                WebViewActivity.openUrlWithTitle(getString(R.string.help_center), "https://helpdesk.example/app.php/HelpCenter/get_faq_list");
                moreOptionsPopup.dismiss();
                break;
            case R.id.tv_scan:
                QrCodeHelper.startScanFromActivity(this);
                UmengEvents.reportQrScan("红包记录页面菜单");
                moreOptionsPopup.dismiss();
                break;
            case R.id.tv_title_right:
                // Built on the first tap and reused afterwards; the record and receive entries and
                // their dividers are hidden, leaving only help centre and scan.
                if (null == moreOptionsPopup) {
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_redpacket_more_options, contentContainer, false);
                    contentView.findViewById(R.id.tv_help_center).setOnClickListener(this);
                    contentView.findViewById(R.id.tv_scan).setOnClickListener(this);
                    contentView.findViewById(R.id.tv_redpacket_record).setVisibility(View.GONE);
                    contentView.findViewById(R.id.line_record).setVisibility(View.GONE);
                    contentView.findViewById(R.id.tv_rec_redpacket).setVisibility(View.GONE);
                    contentView.findViewById(R.id.line_rec).setVisibility(View.GONE);
                    moreOptionsPopup = new TransparentPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                moreOptionsPopup.showAsDropDown(titleBar.rightButton);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns from being stopped, such as after a scan or detail
        // screen; the cast holds because both entries are RedpacketRecordListFragment instances.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                ((SimpleListFragment) fragment).onReload();
            }
        }
    }

    /**
     * Popup menu shared by the onClick cases; stays null until the title bar's right icon is first
     * tapped.
     */
    private PopupWindow moreOptionsPopup;
}
