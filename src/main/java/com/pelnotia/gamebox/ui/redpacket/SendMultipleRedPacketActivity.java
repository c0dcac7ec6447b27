/*
 * Builds the form for sending one red packet either to several picked members of a chosen circle
 * or, when launched with isDynamicPacket, as a packet split into a typed count of shares. The
 * circle and member pickers return through onActivityResult and fill selectedCircleId and
 * selectedMembers. Pressing send runs checkAndSend, which posts send_check as request 1044. Its
 * success opens the pay-password dialog, and the entered password posts the send request as 1045.
 * Results and errors are dispatched by request id, and a 1043 response carries the quota shown on
 * the usable-coin label.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleMemberInfo;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.bean.RedpacketSendCheckInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.RedpacketInfoDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMultipleRedPacketActivity extends TitleActivity implements View.OnClickListener {

    private EditText totalMoneyEdit;
    private EditText sentimentEdit;
    private TextView totalMoneyText;
    private TextView otherCoinTypeText;
    private TextView currentCoinTypeText;
    private TextView chooseCircleText;
    private TextView chooseMembersText;
    private TextView memberNumText;
    private EditText packetNumberEdit;
    /**
     * Stays null until a 1043 response parses. While it is null, the usable-coin click asks for
     * the quota again instead of opening the dialog.
     */
    private RedpacketQuotaInfo quotaInfo;
    /**
     * amount is fixed in checkAndSend and message when the check succeeds. The password callback
     * reuses both, so the send carries the checked amount even if the field changes afterwards.
     */
    private String message, amount;
    /**
     * showQuotaAfterLoad marks a pending request to show the quota dialog once the quota arrives.
     * isDynamicPacket is read once in init and selects count mode or member mode for the whole
     * screen.
     */
    private boolean showQuotaAfterLoad = false, isDynamicPacket = false;
    /**
     * -1 means no circle is chosen yet. checkAndSend and the member row both refuse to continue
     * while it holds -1.
     */
    private int selectedCircleId = (-1);

    /**
     * Joins the members' user_id values with commas and drops the trailing comma, e.g. ids 12 and
     * 34 build "12,34," and return "12,34". An empty selection returns an empty string. Both the
     * check request and the send request use it for user_ids.
     */
    private String getUserIds() {
        StringBuilder sb = new StringBuilder();
        if (selectedMembers.size() == 0) {
            return sb.toString();
        }
        for (CircleMemberInfo circleMemberInfo : selectedMembers) {
            sb.append(circleMemberInfo.user_id);
            sb.append(",");
        }
        // drop the trailing separator
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Created at the start of init, because initViews and the quota request both call into it.
     */
    private RedPacketPresenter presenter;

    /**
     * The help icon is wired in every case. Only when UserManager.isLoggedIn() is true are the
     * views set up and the quota requested; otherwise UserManager.toLogin() is called and no view
     * listeners are attached.
     */
    private void init() {
        presenter = new RedPacketPresenter(this);
        titleBar.setTitle(R.string.send_red_packet);
        titleBar.setRightIcon(R.drawable.ic_red_packet_help);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.openUrlWithTitle(null, "https://app.example/app.php/HelpCenter/get_faq_list");
            }
        });
        if (UserManager.isLoggedIn()) {
            // Read before initViews, because it decides which controls initViews shows or hides.
            isDynamicPacket = getIntent().getBooleanExtra("isDynamicPacket", false);
            initViews();
            presenter.requestPayLimit();
        } else {
            UserManager.toLogin();
        }
    }

    /**
     * Sends the same fields as the final send, except message, password and from, as request 1044.
     * Count mode adds number and member mode adds user_ids.
     */
    private void requestSendCheck() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        map.put("multi", 1);
        map.put("circle_id", selectedCircleId);
        map.put("type", packetType);
        if (isDynamicPacket) {
            map.put("number", packetNumberEdit.getText().toString().trim());
        } else {
            map.put("user_ids", getUserIds());
        }

        HttpRequest httpRequest = getRequestHelper();
        httpRequest.setAppPhpPath("red_packet/send_check");
        httpRequest.setRequestId(1044);
        httpRequest.addParams(map);
        httpRequest.execute(this);
    }

    /**
     * Filled from the circle picker result. Joined as "name number" in the send-to-circle tip and
     * the password dialog.
     */
    private String circleNumber, circleName;

    /**
     * Checks run in this order: circle, then packet count or member selection, then amount. Each
     * failure shows one toast and returns, so one press gives at most one message. The amount goes
     * through parseIntOrDefault, so both "0" and "abc" become 0 and are refused.
     */
    private void checkAndSend() {
        if (-1 == selectedCircleId) {
            ToastUtils.showResText(R.string.tip_please_choose_circle);
            return;
        }
        if (isDynamicPacket) {
            if (packetNumberEdit.length() == 0) {
                ToastUtils.showResText(R.string.tip_input_red_packet_num);
                return;
            }
            // Reached only when the count field is not empty. Its trimmed text is parsed as an
            // integer here, and a count of 0 is refused.
            if (0 == Integer.valueOf(packetNumberEdit.getText().toString().trim())) {
                ToastUtils.showResText(R.string.tip_red_packet_num_zero);
                return;
            }
        } else {
            if (selectedMembers.size() == 0) {
                ToastUtils.showResText(R.string.tip_choose_members);
                return;
            }
        }
        // Stored before the empty check, so requestSendCheck and the later send both read this
        // trimmed value.
        amount = totalMoneyEdit.getText().toString().trim();
        if (totalMoneyEdit.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_coin_amount);
            return;
        }
        if (0 == StringUtils.parseIntOrDefault(amount, 0)) {
            ToastUtils.showResText(R.string.tip_coin_amount_min_value);
            return;
        }
        requestSendCheck();
    }

    /**
     * In count mode the member labels are hidden, the count field is shown, the single-packet link
     * is hidden and the row label reads as the packet count. The single-packet link gets a click
     * listener only in member mode. Enabling the send button is left to the presenter's watcher on
     * the amount field.
     */
    private void initViews() {
        totalMoneyEdit = (EditText) findView(R.id.ed_total_money);
        sentimentEdit = (EditText) findView(R.id.edt_sentiment);
        totalMoneyText = (TextView) findView(R.id.tv_total_money);
        currentCoinTypeText = (TextView) findView(R.id.tv_current_coin_type);
        otherCoinTypeText = (TextView) findView(R.id.tv_other_coin_tye);
        chooseCircleText = (TextView) findView(R.id.tv_choose_circle);
        chooseMembersText = (TextView) findView(R.id.tv_choose_members);
        memberNumText = (TextView) findView(R.id.tv_member_num);
        packetNumberEdit = (EditText) findView(R.id.ed_number);
        if (isDynamicPacket) {
            chooseMembersText.setVisibility(View.GONE);
            memberNumText.setVisibility(View.GONE);
            packetNumberEdit.setVisibility(View.VISIBLE);
            invisibleView(R.id.tv_send_single_red_packet);
            setViewValue(R.id.choose_members, getString(R.string.red_packet_num));
        } else {
            findViewAndClick(R.id.tv_send_single_red_packet, this);
        }
        findViewAndClick(R.id.btn_send, this);
        findViewAndClick(R.id.tv_usable_coin, this);
        otherCoinTypeText.setOnClickListener(this);
        chooseCircleText.setOnClickListener(this);
        findViewAndClick(R.id.rl_members_or_num, this);
        presenter.watchAmountInput(totalMoneyEdit, (Button) findView(R.id.btn_send));
        refreshCoinType();
    }

    /**
     * Shows the current type and offers the other type as the toggle label. Type 2 shows the lucky
     * texts and the lucky icon; any other value shows the common texts with no icon.
     */
    private void refreshCoinType() {
        if (2 == packetType) {
            currentCoinTypeText.setText(getString(R.string.current_send_coin_type_luck));
            otherCoinTypeText.setText(getString(R.string.coin_type_common));
            totalMoneyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_packet_luckly, 0, 0, 0);
        } else {
            currentCoinTypeText.setText(getString(R.string.current_send_coin_type_common));
            otherCoinTypeText.setText(getString(R.string.coin_type_luck));
            totalMoneyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Lists at most three nicknames joined by 、 and drops the last separator. For example, members
     * A, B, C and D give "A、B、C" next to a count of 4. An empty list gives an empty label.
     */
    private void showSelectedMembers() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // show at most the first three nicknames
        for (CircleMemberInfo circleMemberInfo : selectedMembers) {
            if (3 == i) {
                break;
            }
            sb.append(circleMemberInfo.nickname);
            sb.append("、");
            i++;
        }
        chooseMembersText.setText(sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() - 1));
        memberNumText.setText(getString(R.string.member_x_count, selectedMembers.size()));
        chooseMembersText.setTextColor(getResources().getColor(R.color.font_black));
        memberNumText.setTextColor(getResources().getColor(R.color.font_black));
    }

    // 2: lucky red packet, 1: common red packet
    private int packetType = 2;
    /**
     * Replaced as a whole by the member picker result, and cleared when a different circle is
     * picked.
     */
    private ArrayList<CircleMemberInfo> selectedMembers = new ArrayList<>();

    /**
     * init reads the flag back under the same "isDynamicPacket" key.
     */
    public static void launch(boolean isDynamicPacket) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDynamicPacket", isDynamicPacket);
        CommonUtils.startActivityFromTop(SendMultipleRedPacketActivity.class, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception exception) {
        switch (requestId) {
            case 1043:
                super.onRequestError(requestId, response, callback, exception);
                finish();
                break;
            case 1044:
                switch (response.code) {
                    case 2061:
                        presenter.showSetPayPwdTip();
                        break;
                    case 2062:
                        presenter.showRealnameTip();
                        break;
                    case 2064:
                        RedpacketSendCheckInfo info = response.parseData(RedpacketSendCheckInfo.class);
                        presenter.showSendToCircleTip(info.fee, info.balance, totalMoneyEdit.getText().toString().trim(), circleName + " " + circleNumber);
                        break;
                    default:
                        super.onRequestError(requestId, response, callback, exception);
                        break;
                }
                break;
            case 1045:
                super.onRequestError(requestId, response, callback, exception);
                switch (response.code) {
                    case 2058:
                    case 2067:
                    case 2059:
                        presenter.dismissPayPwdDialog();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 4368:
                // A result without a list keeps the previous selection, but the labels are still
                // refreshed below.
                if ((ArrayList) data.getParcelableArrayListExtra("selectedMembersList") != null) {
                    ArrayList<CircleMemberInfo> list = data.getParcelableArrayListExtra("selectedMembersList");
                    selectedMembers.clear();
                    selectedMembers.addAll(list);
                }
                showSelectedMembers();
                break;
            case 272:
                int circleId = data.getIntExtra("circle_id", -1);
                // a different circle was chosen, so the chosen members no longer apply
                if (circleId != selectedCircleId && -1 != selectedCircleId) {
                    chooseMembersText.setTextColor(Color.parseColor("#dadada"));
                    chooseMembersText.setText(getString(R.string.tip_choose_members));
                    memberNumText.setTextColor(Color.parseColor("#dadada"));
                    memberNumText.setText("");
                    selectedMembers.clear();
                }
                // The first pick, while the field still holds -1, or picking the same circle again
                // keeps the members. The id is stored in every case.
                selectedCircleId = circleId;
                circleNumber = data.getStringExtra("circle_number");
                circleName = data.getStringExtra("circle_name");
                chooseCircleText.setText(circleName);
                chooseCircleText.setTextColor(getResources().getColor(R.color.font_black));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isDynamicPacket) {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_do_not_send_dynamic_red_packet);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_single_red_packet:
                if (!AppCache.getAppCache().isVerified()) {
                    ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                    return;
                }
                CommonUtils.startActivityFromTop(SendRedPacketActivity.class);
                break;
            case R.id.tv_other_coin_tye:
                // Flips 2 to 1 and any other value to 2. Only the labels change; the entered
                // amount stays as it is.
                packetType = (2 == packetType) ? 1 : 2;
                refreshCoinType();
                break;
            case R.id.tv_usable_coin:
                // With the quota already loaded the dialog opens at once. Otherwise the flag
                // defers it to the 1043 success.
                if (null != quotaInfo) {
                    RedpacketInfoDialog.newInstance(quotaInfo).showSelf();
                } else {
                    showQuotaAfterLoad = true;
                    presenter.requestPayLimit();
                }
                break;
            case R.id.tv_choose_circle:
                ChooseCircleActivity.start(2, this, 272);
                break;
            case R.id.rl_members_or_num:
                if (-1 != selectedCircleId) {
                    ChooseMembersActivity.start(selectedCircleId, selectedMembers, 4368);
                } else {
                    ToastUtils.showResText(R.string.tip_please_choose_circle);
                }
                break;
            case R.id.btn_send:
                checkAndSend();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_multiple_red_packet);
        init();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // The base success handling runs first for every request id.
        super.onRequestSuccess(requestId, response, callback);
        switch (requestId) {
            case 1043:
                quotaInfo = response.parseData(RedpacketQuotaInfo.class);
                // The label and presenter update only when the quota parses. A pending
                // showQuotaAfterLoad still opens the dialog with whatever quotaInfo now holds.
                if (null != quotaInfo) {
                    setViewValue(R.id.tv_usable_coin, getString(R.string.x_coin_usable_amount, quotaInfo.r_unused));
                    presenter.setQuotaInfo(quotaInfo);
                }
                if (showQuotaAfterLoad) {
                    showQuotaAfterLoad = false;
                    RedpacketInfoDialog.newInstance(quotaInfo).showSelf();
                }
                break;
            case 1044:
                RedpacketSendCheckInfo checkInfo = response.parseData(RedpacketSendCheckInfo.class);
                // Falls back to the default sentiment string when the field is empty.
                message = (0 == sentimentEdit.length()) ? getString(R.string.red_packet_sentiment_default) : sentimentEdit.getText().toString().trim();
                // The dialog shows the checked fee, the amount and the circle. The entered
                // password posts the send (1045), with from set to 2 in count mode and 1 in member
                // mode. Closing the dialog shows the cancel-payment tip.
                presenter.showRedPacketPwdDialogWithFlag(checkInfo.fee, totalMoneyEdit.getText().toString(), circleName + " " + circleNumber, new InputPayPwdForRedPacketDialog.RedPacketListener() {
                    @Override
                    public void onPasswordEntered(String pwd) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("amount", amount);
                        map.put("multi", 1);
                        map.put("circle_id", selectedCircleId);
                        map.put("type", packetType);
                        if (isDynamicPacket) {
                            map.put("number", packetNumberEdit.getText().toString().trim());
                            map.put("from", 2);
                        } else {
                            map.put("user_ids", getUserIds());
                            map.put("from", 1);
                        }
                        HttpRequest httpRequest = getRequestHelper();
                        httpRequest.setAppPhpPath("red_packet/send");
                        httpRequest.setRequestId(1045);
                        httpRequest.addParams(map);
                        httpRequest.addParam("message", message);
                        httpRequest.addParam("pay_password", pwd);
                        httpRequest.execute(activity);
                    }

                    @Override
                    public void onClose() {
                        presenter.showCancelPayTip();
                    }
                });
                break;
            case 1045:
                ToastUtils.showResText(R.string.send_success);
                presenter.dismissPayPwdDialog();
                // The send response is also passed on to MineralPowerRepository.
                MineralPowerRepository.getInstance().onRequestSuccess(requestId, response, callback);
                // Member mode returns RESULT_OK, which closes SendRedPacketActivity when that
                // screen opened this one with request code 30. Count mode instead posts an
                // ArticleEvent with what set to 4110.
                if (!isDynamicPacket) {
                    setResult(RESULT_OK);
                } else {
                    EventMessage eventMessage = new ArticleEvent();
                    eventMessage.setWhat(4110);
                    eventMessage.post();
                }
                finish();
                break;
            default:
                break;
        }
    }
}
