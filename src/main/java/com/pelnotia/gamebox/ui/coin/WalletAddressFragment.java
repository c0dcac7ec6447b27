/*
 * Lists the user's saved wallet addresses, fetched page by page from user_wallet/lists, and works
 * as a picker: tapping a row sends its address back to the hosting activity and closes it. The add
 * controls open WalletAddressEditActivity with null, and each row's edit link opens it with that
 * row's item. A long press asks for confirmation, then posts a delete to user_wallet/del and
 * reloads.
 */
package com.pelnotia.gamebox.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.WalletAddressInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.util.List;

/**
 * <br> ClassName:   WalletAddressFragment
 * <br> Description: 钱包地址管理
 */
public class WalletAddressFragment extends SimpleListFragment<WalletAddressInfo> implements View.OnClickListener {

    /**
     * Reloads the list whenever any activity started from here returns RESULT_OK, because the
     * request code is not checked. The refreshHelper check skips the reload while the base class
     * has no refresh helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && refreshHelper != null)
            onReload();
    }

    @Override
    protected List<WalletAddressInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(WalletAddressInfo.class);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, WalletAddressInfo item, int position) {
        holder.getViewWithTag(R.id.tv_name, item.name);
        holder.getViewWithTag(R.id.tv_address, item.address);

        // The row's item is stored as the edit view's tag and read back from the view when
        // clicked, so a recycled row edits the item from its latest bind.
        TextView editView = (TextView) holder.getView(R.id.tv_edit);
        editView.setTag(item);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletAddressInfo i = (WalletAddressInfo) v.getTag();
                if (i != null) WalletAddressEditActivity.start(i, 4660);
            }
        });
    }

    /**
     * The tapped address goes back as the "walletAddress" extra with RESULT_OK. Nothing happens if
     * the position has no item or the fragment is detached.
     */
    @Override
    public void onItemClick(View view, int position) {
        WalletAddressInfo item = adapter.getItem(position);
        Activity activity = getActivity();
        if (item != null && activity != null) {
            Intent intent = new Intent();
            intent.putExtra("walletAddress", item.address);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewAndClick(R.id.btn_add_address, this);
        findViewAndClick(R.id.tv_add_address, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address:
            case R.id.tv_add_address:
                WalletAddressEditActivity.start(null, 4660);
                break;
        }
    }

    /**
     * Returns false, leaving the long press unconsumed, when the position has no item. The delete
     * is sent only from the dialog's right button, keyed by the item's id under request id 1124. A
     * failed delete only shows a toast.
     */
    @Override
    public boolean onItemLongClick(final View view, final int position) {
        final WalletAddressInfo item = adapter.getItem(position);
        if (item == null) return false;

        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_del_wallet_address);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user_wallet/del");
                request.setRequestId(1124);
                request.addParam("id", item.id);
                request.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call requestCallback, Exception e) {
                        response.showErrorToast();
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
                        // The list is reloaded so the removed row is the deleted address, even if
                        // positions moved after the long press.
                        onReload();
                    }
                });
            }
        });
        builder.show();
        return true;
    }

    /**
     * Requests one page, with the page number in "p", under request id 1121, and this fragment is
     * the callback.
     */
    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("user_wallet/lists");
        request.setRequestId(1121);
        request.addParam("p", page);
        return request.execute(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // A default ColorDrawable is transparent, so rows are separated by blank space rather than
        // a visible line.
        config.setDivider(new ColorDrawable(), 10, true, true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_wallet_adress;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_wallet_address;
    }
}
