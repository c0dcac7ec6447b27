package com.pelnotia.gamebox.ui.circle;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleHomePageActivity extends TitleActivity implements View.OnClickListener {
    private int circleId;
    private CircleDetailInfo circleDetail;

    private void applyToJoin() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle_apply/apply");
        request.setRequestId(1076);
        request.addParam("circle_id", circleId);
        request.setShowLoading(true);
        request.execute(this);
    }

    private void loadCircleInfo() {
        if (-1 == circleId) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/info");
        request.setRequestId(1083);
        request.addParam("id", circleId);
        request.execute(this);
    }

    private void showCircleInfo(CircleDetailInfo detail) {
        if (detail == null) {
            return;
        }
        circleDetail = detail;
        // 顶部
        setViewValue(R.id.iv_icon, detail.icon);
        setViewValue(R.id.tv_name, detail.name);
        setViewValue(R.id.tv_id, Html.fromHtml(getString(R.string.ID_x, detail.circle_number)));
        setViewValue(R.id.tv_desc, detail.intro);
        setViewValue(R.id.tv_post_num, String.valueOf(detail.post_number));
        if (1 == circleDetail.official) {
            findView(R.id.tv_people_num).setVisibility(View.GONE);
        } else {
            setViewValue(R.id.tv_people_num, String.valueOf(detail.people_number));
        }
        if (detail.have_joined == 1) {
            titleBar.setRightText(R.string.setting);
        } else {
            titleBar.setRightText(R.string.join);
        }
        if (1 == detail.visible || 1 == detail.have_joined) {// 圈子不对外隐藏 或 已经加入圈子
            showView(R.id.frag_dynamic);
            hideView(R.id.ll_not_permission);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_dynamic, CircleDynamicListFragment.newInstance(circleDetail.id));
            transaction.commit();
        } else {
            showView(R.id.ll_not_permission);
            hideView(R.id.frag_dynamic);
            findViewAndClick(R.id.btn_join, this);// 申请加入圈子
        }

        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            setViewValue(R.id.img_qr_code, writer.encodeBitmap(circleDetail.url, BarcodeFormat.QR_CODE, ViewUtils.dpToPx(70.0F), ViewUtils.dpToPx(70.0F)));
        } catch (Exception e) {
            Logger.errorThrowable("QRCode", e);
        }
    }

    public static void start(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("circle_id", circleId);
        CommonUtils.startActivityFromTop(CircleHomePageActivity.class, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse rsp, Call callback, Exception e) {
        switch (requestId) {
            case 1076:
                switch (rsp.getCode()) {
                    case 2081:
                    case 2085:
                        ToastUtils.showText(rsp.message);
                        break;
                    case 2084:// 成功
                        titleBar.setRightText(R.string.setting);
                        if (null != circleDetail) {
                            circleDetail.have_joined = 1;
                            if (circleDetail.visible == 0) {
                                hideView(R.id.ll_not_permission);// 隐藏申请加入圈子界面
                                showView(R.id.frag_dynamic);
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();// 显示动态内容
                                transaction.replace(R.id.frag_dynamic, CircleDynamicListFragment.newInstance(circleDetail.id));
                                transaction.commit();
                            }
                        }
                        ToastUtils.showText(rsp.message);
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        switch (event.what) {
            case 4098:// 更新界面
            case 4099:
            case 4100:
            case 4101:
            case 4102:
            case 4103:
                loadCircleInfo();
                break;
            case 4104:// 直接退出
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                if (null != circleDetail) {
                    if (circleDetail.have_joined == 0) {
                        applyToJoin();// 申请加入圈子
                    } else {
                        CreateCircleActivity.launchDetail(circleDetail);// 圈子设置
                    }
                }
                break;
            case R.id.img_qr_code:
                CircleQrCodeActivity.start(circleDetail);
                break;
            case R.id.btn_join:
                if (null != circleDetail) {
                    applyToJoin();// 申请加入圈子
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_circle_home_page);
        EventBusHelper.register(this);
        circleId = getIntent().getIntExtra("circle_id", -1);
        titleBar.setTitle(R.string.circle_homepage);
        titleBar.setRightClickListener(this);
        loadCircleInfo();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse rsp, Call callback) {
        switch (requestId) {
            case 1076:
                ToastUtils.showText(getString(R.string.circle_apply_success));
                break;
            case 1083:
                CircleDetailInfo detail = rsp.parseData(CircleDetailInfo.class);
                showCircleInfo(detail);
                break;
        }
    }
}
