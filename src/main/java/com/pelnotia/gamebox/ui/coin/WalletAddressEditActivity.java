/*
 * Adds a new wallet address or edits an existing one, depending on whether a positive id arrived
 * in the launch extras. start packs the id, name and address of an existing entry, or nothing for
 * a new one. onClick validates the inputs and sends either the edit (1122) or the add (1123)
 * request; any success returns RESULT_OK and closes the screen.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.WalletAddressInfo;
import com.pelnotia.gamebox.helper.Base58;

public class WalletAddressEditActivity extends TitleActivity implements View.OnClickListener {

    private EditText edtWalletName;
    private EditText edtWalletAddress;
    private int walletId;
    private String originalName;
    private String originalAddress;

    public static void start(WalletAddressInfo info, int requestCode) {
        // A null info launches with no extras, so initViews reads id -1 and opens in add mode.
        Bundle args = null;
        if (info != null) {
            args = new Bundle();
            args.putInt("id", info.id);
            args.putString("name", info.name);
            args.putString("address", info.address);
        }
        CommonUtils.startActivityForResultFromTop(WalletAddressEditActivity.class, requestCode, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wallet_address_edit);
        initViews();
    }

    private void initViews() {
        edtWalletName = findView(R.id.edt_wallet_name);
        edtWalletAddress = findView(R.id.edt_wallet_address);
        Button btnCommit = findViewAndClick(R.id.btn_commit, this);
        Intent args = getIntent();
        // A missing id reads as -1. Only ids above 0 select edit mode, so id 0 is also treated as
        // a new entry.
        walletId = args.getIntExtra("id", -1);
        originalName = args.getStringExtra("name");
        originalAddress = args.getStringExtra("address");
        if (walletId > 0) {
            titleBar.setTitle(R.string.edit_wallet_address);
            btnCommit.setText(R.string.save);
            edtWalletName.setText(originalName);
            edtWalletAddress.setText(originalAddress);
            edtWalletName.setSelection(edtWalletName.length());
            ViewUtils.showKeyboard(edtWalletName);
        } else {
            titleBar.setTitle(R.string.add_wallet_address);
            btnCommit.setText(R.string.add);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, which edit mode opens on the name field, before leaving.
        ViewUtils.hideKeyboard(edtWalletName);
        super.onBackPressed();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Both request ids share this path: show the server message, return RESULT_OK to the
        // caller, then close.
        response.showMessageToast();
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the name is trimmed. The address is checked as typed, so a leading space fails the
        // A-prefix check.
        String walletName = edtWalletName.getText().toString().trim();
        String walletAddress = edtWalletAddress.getText().toString();

        if (walletName.isEmpty()) {
            ToastUtils.showResText(R.string.tip_input_wallet_name);
            return;
        }


        if (walletAddress.isEmpty()) {
            ToastUtils.showResText(R.string.tip_input_wallet_address);
            return;
        }


        // An unchanged entry closes without sending a request or setting a result. In add mode the
        // originals are null, so a non-empty name never matches and validation continues.
        if (walletName.equals(originalName) && walletAddress.equals(originalAddress)) {
            onBackPressed();
            return;
        }
        // These are the same address rules as the uplink screen: the A prefix, then a Base58
        // check.
        if (!walletAddress.startsWith("A")) {
            ToastUtils.showResText(R.string.tip_wallet_address_startswith_A);
            return;
        }

        if (!Base58.isValid(walletAddress)) {
            ToastUtils.showResText(R.string.tip_wallet_address_err);
            return;
        }

        // Edit mode sends the id with the new name and address; add mode sends only the name and
        // address.
        if (walletId > 0) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user_wallet/edit");
            request.setRequestId(1122);
            request.addParam("id", walletId);
            request.addParam("name", walletName);
            request.addParam("address", walletAddress);
            request.execute(this);
        } else {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user_wallet/add");
            request.setRequestId(1123);
            request.addParam("name", walletName);
            request.addParam("address", walletAddress);
            request.execute(this);
        }
    }
}
