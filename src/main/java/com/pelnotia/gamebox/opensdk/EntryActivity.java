/*
 * Receives an SDK request from another app through an Intent, checks it and runs it inside this
 * activity. handleIntent validates the extras against a locally built checksum. For command 1 it
 * refreshes the user and shows login tips; for commands 2 and 4 it shows payment types, opening
 * login first if needed. finishEntry and sendResult send a response through SdkDispatcher and then
 * finish. The static entryTaskId ties the running operation to one task, so a newer request clears
 * the older task and stale tasks send nothing.
 */
package com.pelnotia.gamebox.opensdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.opensdk.ui.LoginTipsFragment;
import com.pelnotia.gamebox.opensdk.ui.SelPayTypeFragment;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.opensdk.sign.SdkDispatcher;
import com.pelnotia.gamebox.opensdk.sign.SignUtil;
import com.pelnotia.gamebox.opensdk.util.SdkIntents;
import com.pelnotia.gamebox.opensdk.login.SdkRequest;
import com.pelnotia.gamebox.opensdk.pay.SdkResponse;
import com.pelnotia.gamebox.opensdk.message.BaseResponse;
import okhttp3.Call;

public class EntryActivity extends BaseActivity {
    private String tag = EntryActivity.class.getSimpleName();
    // 当前 SDK 操作所在的 task, 每次新请求时判断是不是同一个 task
    private static int entryTaskId = -1;

    /**
     * Set once a result has been sent; later finishEntry calls then only close the activity.
     */
    private boolean finished;
    /**
     * Set when the login screen was opened, so onResume knows to continue or give up after
     * returning.
     */
    private boolean needsRestart;
    private boolean skipResume;  //是否跳过此次 onResume
    /**
     * 0 marks an invalid request; 1 asks for the token, 2 and 4 open the payment-type page.
     */
    private int entryCommand;  // 当前操作

    /**
     * Kept so onBackPressed can let the payment page consume the back key first.
     */
    private SelPayTypeFragment payTypeFragment;

    // 获取最新用户信息
    private void loadUserInfo() {
        // After login, onResume sees entryCommand 1, which is neither 2 nor 4, so finishEntry
        // answers with the token, or with -2 if login was cancelled.
        if (!UserManager.isLoggedIn()) {
            // 未登录, 跳转到登录
            needsRestart = true;
            UserManager.toLogin();
            return;
        }

        HttpRequest httpRequest = getRequestHelper();
        httpRequest.setAppPhpPath("user/get_user_info");
        httpRequest.setRequestId(1000);
        httpRequest.setLoadingView(showLoading());
        httpRequest.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int reqId, ApiResponse resp, Call callback, Exception e) {
                        // A failed fetch ends the operation, and finishEntry reports it to the
                        // caller.
                        finishEntry();
                    }

                    @Override
                    public void onRequestSuccess(int reqId, ApiResponse resp, Call callback) {
                        UserInfo userInfo = resp.parseData(UserInfo.class);
                        // A null parse result ends the operation the same way as a request error.
                        if (userInfo == null) {
                            finishEntry();
                            return;
                        }
                        // 更新本地登录用户信息
                        UserManager.updateUser(userInfo);
                        // 显示登录提示页
                        showLoginTips();
                    }
                });
    }

    /**
     * 校验收到的 checksum 与本地生成的是否一致
     */
    private boolean checksumMatches(byte[] checksumRec, byte[] checksumGen) {
        // Null or empty inputs are rejected rather than treated as equal, so two empty arrays
        // never match.
        if (checksumRec == null || checksumRec.length == 0 || checksumGen == null || checksumGen.length == 0) {
            Logger.errorFormat(tag, "checkSumConsistent fail, invalid arguments");
            return false;
        }
        if (checksumRec.length != checksumGen.length) {
            Logger.errorFormat(tag, "checkSumConsistent fail, length is different");
            return false;
        }
        // Compares byte by byte; the first differing byte returns false.
        for (int i = 0; i < checksumRec.length; ++i) {
            if (checksumRec[i] != checksumGen[i]) {
                return false;
            }
        }
        return true;
    }

    /*
     * 从 Intent 中获取操作类型和参数, 进行校验
     * 返回值: 操作 CommandType, 0-校验失败
     * */
    private int handleIntent(Intent intent) {
        try {
            if (intent != null) {
                Logger.info(tag, "" + intent.getExtras().toString());
            }

            // Rejects intents that SdkIntents does not accept before reading any extras.
            if (!SdkIntents.isValidIntent(intent)) {
                Logger.warnFormat(tag, "handleIntent fail, intent not from hmbox Arg");
                return 0;
            }

            String appId = intent.getStringExtra("_hmmessage_appId");
            int appSdkVersion = intent.getIntExtra("_hmmessage_sdkVersion", 0);
            String appPackageName = intent.getStringExtra("_hmmessage_appPackage");
            // The package name is required; appId may be null, since buildSign skips a null appId.
            if (appPackageName == null || appPackageName.length() == 0) {
                Logger.errorFormat(tag, "invalid argument");
                return 0;
            }

            // Rebuilds the checksum from the same three extras the caller sent, so a changed
            // appId, SDK version or package name makes the comparison fail.
            byte[] expectedChecksum = SignUtil.buildSign(appId, appSdkVersion, appPackageName);
            byte[] sentChecksum = intent.getByteArrayExtra("_hmmessage_checksum");
            if (!checksumMatches(sentChecksum, expectedChecksum)) {
                Logger.errorFormat(tag, "checksum fail");
                return 0;
            }

            int cmd = intent.getIntExtra("_hmmessage_command_type", 0);
            // Valid commands start their work here, so handleIntent has side effects before the
            // caller stores its return value.
            switch (cmd) {
                case 1:
                    loadUserInfo();
                    break;
                case 2:
                case 4:
                    if (!UserManager.isLoggedIn()) {
                        needsRestart = true;
                        UserManager.toLogin();   // 登录后返回时在 onResume() 中显示支付方式页面
                    } else {
                        showPayType(cmd);
                    }
                    break;
                // Unknown commands return 0 without starting anything.
                default:
                    Logger.errorFormat(tag, "unknown cmd = " + cmd);
                    return 0;
            }
            return cmd;
        } catch (Exception e) {
            // Any exception, including one from reading extras, is treated as an invalid request
            // and yields 0.
            Logger.errorFormat(tag, "handleIntent fail, ex", e.getMessage());
        }
        return 0;
    }

    private void showFragment(BaseFragment fragment) {
        LinearLayout container = new LinearLayout(activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);
        // showLoginTips and showPayType check for this id to avoid building a second page.
        container.setId(R.id.content);
        setContentView(container);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, as
        // can happen when this runs from the network callback.
        transaction.commitAllowingStateLoss();
    }

    private void showLoginTips() {
        // Returns early when a page is already shown, so a repeated request does not replace it.
        if (findView(R.id.content) != null) {
            return;
        }
        showFragment(new LoginTipsFragment());
    }

    private void showPayType(int orderType) {
        if (findView(R.id.content) != null) {
            return;
        }

        // The incoming extras become the fragment's arguments; after onNewIntent these come from
        // the newer intent.
        Bundle bundle = getIntent().getExtras();
        payTypeFragment = new SelPayTypeFragment();
        payTypeFragment.setSourceType(orderType);
        payTypeFragment.setArguments(bundle);
        showFragment(payTypeFragment);
    }

    /**
     * Reports a result chosen by the caller; marking finished first makes the closing finishEntry
     * call only close the activity.
     */
    public void sendResult(int errCode, String errStr) {
        SdkResponse resp = new SdkResponse(new Bundle());
        resp.errCode = errCode;
        resp.errStr = errStr;
        SdkDispatcher.send(this, resp, getIntent());
        finished = true;
        entryTaskId = -1;
        finishEntry();
    }

    public void finishEntry() {
        // 任务退出后不处理其他结果
        if (finished || getTaskId() != entryTaskId) {
            finish();
            return;
        }

        // 没有有效操作
        if (entryCommand == 0) {
            finish();
            return;
        }

        // 避免多次触发
        finished = true;
        entryTaskId = -1;
        Logger.infoFormat(tag, "cancel sdk op: %d", entryCommand);

        if (1 == entryCommand) {
            // Command 1 answers with the token: errCode 0 when non-empty, -1 when empty, -2 when
            // not logged in.
            if (UserManager.isLoggedIn()) {
                // 已登录, 返回 Token
                String token = UserManager.getToken();
                SdkRequest req = new SdkRequest();
                req.serverUrl = "https://portal.example/sdk.php/";
                req.errCode = TextUtils.isEmpty(token) ? -1 : 0;
                req.openId = token;
                SdkDispatcher.send(this, req, getIntent());
            } else {
                SdkRequest req = new SdkRequest();
                req.serverUrl = "https://portal.example/sdk.php/";
                req.errCode = -2;
                SdkDispatcher.send(this, req, getIntent());
            }
        } else {
            // A payment command that reaches this point was not completed, so it reports -2.
            BaseResponse resp = new SdkResponse(new Bundle());
            resp.errCode = -2;
            SdkDispatcher.send(this, resp, getIntent());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (payTypeFragment != null && payTypeFragment.handleBackPress()) {  // 支付方式页面自行处理返回
            return;
        }
        Logger.info(tag, "onBackPressed: " + getTaskId());
        finishEntry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, "onCreate");
        // requestWindowFeature has to run before content is added, so window setup comes before
        // super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The first onResume after creation is skipped, because handleIntent has already started
        // the work.
        skipResume = true;
        entryCommand = handleIntent(getIntent());
        if (entryCommand == 0) {
            // 请求无效
            finishEntry();
        } else {
            // 清除旧的 task
            if (entryTaskId != -1) {
                Logger.info(tag, "clear old entry task: " + getTaskId());
                // Finishes the task of a previous operation that is still running, so only one
                // entry task stays alive.
                ActivityStack.getInstance().finishTask(entryTaskId);
            }
            entryTaskId = getTaskId();
            Logger.info(tag, "new entry task: " + getTaskId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(tag, "on destory: " + getTaskId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(tag, "onNewIntent");
        super.onNewIntent(intent);

        Intent oldIntent = getIntent();
        // The new intent is set before handleIntent because showPayType reads it through
        // getIntent(); an invalid one is rolled back, so replies still go to the old caller.
        setIntent(intent);
        int type = handleIntent(intent);
        if (type == 0) {
            // 请求无效
            setIntent(oldIntent);
            return;
        }

        entryCommand = type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(tag, "on onResume");

        if (skipResume) {
            skipResume = false;
            return;
        }

        // 处在后台, 再次被唤起
        if (getTaskId() != entryTaskId) {
            finishEntry();
            return;
        }

        // 从登录页返回
        if (needsRestart) {
            // 显示支付窗口
            if (entryCommand == 2 || entryCommand == 4) {
                // If login was cancelled, control falls through to finishEntry, which reports -2.
                if (UserManager.isLoggedIn()) {
                    showPayType(entryCommand);
                    return;
                }
            }
            // 否则退出
            finishEntry();
        }
    }
}
