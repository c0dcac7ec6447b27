/*
 * Lists the gift codes the user has claimed, fetched from gift/get_my_gift_record, with load-more
 * turned off. Each row shows the gift's name, code, description and icon. Its copy button puts the
 * code on the clipboard and confirms with a toast.
 */
package com.pelnotia.gamebox.ui.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.GiftInfo;

import java.util.List;
import java.util.Objects;

/**
 * <br> ClassName:   MyGiftFragment
 * <br> Description: 我的礼包, 我领取的礼包记录
 */
public class MyGiftFragment extends SimpleListFragment<GiftInfo> {

    @Override
    protected List<GiftInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(GiftInfo.class);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final GiftInfo gift, int position) {
        holder.getViewWithTag(R.id.tv_title, gift.gift_name);
        holder.getViewWithTag(R.id.tv_gift_code, gift.novice);
        holder.getViewWithTag(R.id.tv_desc, gift.desribe);
        holder.getViewWithTag(R.id.iv_icon, gift.icon);
        // The copy label and code title come from string resources and are set again on every
        // bind.
        holder.getViewWithTag(R.id.tv_copy_btn, R.string.copy);
        holder.getViewWithTag(R.id.tv_gift_title, R.string.gift_bag_novice);
        // A new listener is attached on each bind and captures that bind's gift, so a recycled row
        // copies the code it currently shows.
        holder.getView(R.id.tv_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment has no context when the button is tapped.
                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", gift.novice);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.tip_copy_str_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        // The request handed in is replaced by one from getRequestHelper, and the fixed id 1032 is
        // returned rather than execute's result.
        request = getRequestHelper();
        request.setAppPhpPath("gift/get_my_gift_record");
        request.setRequestId(1032);
        request.addParam("p", page);
        request.execute(this);
        return 1032;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // Later pages are not loaded by scrolling. The empty state sets only text, with no image.
        config.setLoadMoreEnabled(false);
        config.setEmptyText(R.string.tip_empty_gift);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.my_item_gift;
    }
}
