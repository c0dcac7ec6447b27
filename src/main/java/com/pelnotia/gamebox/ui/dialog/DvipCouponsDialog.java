/*
 * Shows a bottom sheet, full width and 280dp tall, listing discounts so the user can pick one. The
 * list arrives as a parcelable list in the arguments, is read in onCreate and handed to
 * CouponAdapter. Taps in the adapter only move the pending selectedIndex and redraw the rows. The
 * pick is written to the discounts' isSelected flags and reported to the listener only when OK is
 * pressed, and both close and OK reset selectedIndex to -1 before dismissing.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.DVipInfo;

import java.util.ArrayList;

public class DvipCouponsDialog extends BaseDialogFragment implements View.OnClickListener {
    private OnCouponSelectListener selectListener;

    private DVipInfo.Discount selectedDiscount;
    private ArrayList<DVipInfo.Discount> coupons;

    /**
     * -1 means no tap in this session; the adapter then shows each discount's stored isSelected
     * flag.
     */
    private int selectedIndex = -1;


    public static DvipCouponsDialog newInstance(ArrayList<DVipInfo.Discount> coupons) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("discounts", coupons);
        DvipCouponsDialog dlg = new DvipCouponsDialog();
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments coupons stays null and the adapter receives null.
            coupons = bundle.getParcelableArrayList("discounts");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_dvip_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back and outside taps do not dismiss, so only the close icon and OK end the dialog.
        setCancelable(false);

        findViewAndClick(R.id.iv_close, this);
        findViewAndClick(R.id.btn_ok, this);
        RecyclerView rvCoupon = findView(R.id.rcv_coupon);
        CouponAdapter adapter = new CouponAdapter();
        adapter.setData(coupons);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCoupon.setAdapter(adapter);
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The fixed 280dp height is converted to pixels for the window.
            attr.height = ViewUtils.dpToPx(280.0F);
            window.setAttributes(attr);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Discards the pending pick without touching any isSelected flag, so the earlier
                // selection is kept.
                selectedIndex = -1;
                dismiss();
                break;
            case R.id.btn_ok:
                // nothing was picked in this dialog: keep the current selection
                if (selectListener != null && selectedIndex != -1) {
                    // Every discount in the list is unmarked so only the new pick stays selected.
                    for (DVipInfo.Discount d : coupons) d.isSelected = false;
                    // selectedIndex is an adapter position in coupons, so it is in range for the
                    // list bound in onViewCreated.
                    selectedDiscount = coupons.get(selectedIndex);
                    // The flag is set on the list item itself, so a later bind with selectedIndex
                    // -1 shows this discount checked.
                    selectedDiscount.isSelected = true;
                    selectListener.onCouponSelected(selectedDiscount);
                }
                selectedIndex = -1;
                dismiss();
                break;
        }
    }

    public DvipCouponsDialog setSelectListener(OnCouponSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * Inner class, so every row reads and updates the dialog's selectedIndex.
     */
    public class CouponAdapter extends BaseRecyclerAdapter<DVipInfo.Discount> {

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_dvip_coupon;
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, DVipInfo.Discount data, int position) {
            CheckedTextView tv = holder.getViewWithTag(R.id.tv_coupon, data.title);
            // A pending tap overrides stored flags: with selectedIndex 2 only row 2 is checked,
            // even if row 0 has isSelected true.
            if (selectedIndex != -1) {
                tv.setChecked(selectedIndex == position);
            } else {
                tv.setChecked(data.isSelected);
            }
            // The position goes in the view's tag so the click listener reads the row it was last
            // bound to.
            tv.setTag(position);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newSelected = (int) v.getTag();
                    // Tapping the already chosen row does nothing; any other row redraws the whole
                    // list so the previously checked row clears.
                    if (selectedIndex != newSelected) {
                        selectedIndex = newSelected;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public interface OnCouponSelectListener {
        void onCouponSelected(DVipInfo.Discount data);
    }
}
