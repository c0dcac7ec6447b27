/*
 * Shows a two-button dialog for a single coupon, built from either a CouponInfo or a CouponRule.
 * Builder collects text, coupon objects and options. create() puts the text, flags and both
 * coupons (as JSON strings) into the arguments bundle, and sets listeners, key listener and
 * interceptor directly on instance fields. onViewCreated reads the bundle back, lets an optional
 * ViewInterceptor take over binding, and otherwise fills the coupon views and buttons. Taps go
 * through onClick, which runs the caller's listener and then dismisses according to that button's
 * auto-dismiss flag.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.bean.CouponRule;
import com.pelnotia.gamebox.helper.DateUtils;

public class CouponGetterDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Listeners, interceptor and key listener live only in fields, not in the arguments bundle, so
     * they exist only on the instance that Builder.create configured.
     */
    private View.OnClickListener leftClickListener, rightClickListener;
    /**
     * Read from the bundle in onViewCreated; until then both are false.
     */
    private boolean autoDismissLeft, autoDismissRight;
    private ViewInterceptor viewInterceptor;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Kept as a field because onKey also consults it to swallow the back key.
     */
    private boolean cancelable;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_coupon_getter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments nothing can be bound, so it is dismissed and binding stops.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return;
        }
        autoDismissLeft = bundle.getBoolean("autoDismissL");
        autoDismissRight = bundle.getBoolean("autoDismissR");
        cancelable = bundle.getBoolean("cancelable");
        setCancelable(cancelable);

        TextView tvTitle = findView(R.id.tv_title);
        TextView tvContent = findView(R.id.tv_content);

        TextView tvCouponName = findView(R.id.tv_coupon_name);
        TextView tvTime = findView(R.id.tv_time);
        TextView tvOpenDetail = findView(R.id.tv_open_detail);
        TextView tvCouponValue = findView(R.id.tv_coupon_value);
        TextView tvTagRebate = findView(R.id.tv_tag_rebate);
        TextView tvTagRmb = findView(R.id.tv_tag_rmb);
        TextView tvCondition = findView(R.id.tv_condition);


        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button btnLeft = findView(R.id.btn_left);
        Button btnRight = findView(R.id.btn_right);
        View divider = findView(R.id.devider_line);

        // When the interceptor returns true, nothing below runs: title, coupon fields, texts and
        // both button click handlers are left to the interceptor, so onClick never fires unless it
        // wires them itself.
        if (viewInterceptor != null) {
            boolean custom = viewInterceptor.interceptBinding(tvTitle, tvContent, btnLeft, btnRight, divider);
            if (custom) return;
        }
        // 模板

        String title = bundle.getString("title");
        // An empty title leaves the title view at whatever visibility the layout gives it.
        if (CommonUtils.isNotEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }


        // Both objects arrive as JSON written by Builder.create and are parsed back here; either
        // may be absent.
        CouponInfo coupon = GsonUtils.fromJson(bundle.getString("couponInfo"), CouponInfo.class);
        CouponRule couponRule = GsonUtils.fromJson(bundle.getString("couponRule"), CouponRule.class);
        if (coupon != null) {
            tvCouponName.setText(coupon.title);
            tvTime.setText(coupon.between);
            tvOpenDetail.setText(coupon.describe);
            tvCondition.setText(coupon.condition);
            // Type 3 shows the rebate tag with the discount field; any other type shows the
            // currency tag with the amount field.
            if (coupon.type == 3) {
                tvTagRebate.setVisibility(View.VISIBLE);
                tvTagRmb.setVisibility(View.GONE);
                tvCouponValue.setText(coupon.discount);
            } else {
                tvTagRebate.setVisibility(View.GONE);
                tvTagRmb.setVisibility(View.VISIBLE);
                tvCouponValue.setText(coupon.amount);
            }

        }
        // The rule is bound after the info, so when both are present the rule's values overwrite
        // the same views.
        if (couponRule != null) {
            tvCouponName.setText(couponRule.title);
            // The start and end times are each formatted and joined with "-".
            String use_starttime = DateUtils.formatUnixSeconds(couponRule.use_start_time) + "-" + DateUtils.formatUnixSeconds(couponRule.use_end_time);
            tvTime.setText(use_starttime);
            tvOpenDetail.setText(couponRule.describe);
            // Appending "" makes a String, so setText gets text rather than a numeric overload
            // such as the resource-id one.
            tvCondition.setText(couponRule.use_condition + "");
            if (couponRule.type == 3) {
                tvTagRebate.setVisibility(View.VISIBLE);
                tvTagRmb.setVisibility(View.GONE);

                // The stored discount is divided by ten for display, e.g. 85 becomes "8.5".
                tvCouponValue.setText(couponRule.discount / 10f + "");
            } else {
                tvTagRebate.setVisibility(View.GONE);
                tvTagRmb.setVisibility(View.VISIBLE);
                tvCouponValue.setText(couponRule.discount_amount + "");
            }

        }

        tvContent.setText(bundle.getCharSequence("content"));
        // Builder defaults this to Gravity.CENTER; getInt gives 0 only if the key is absent.
        tvContent.setGravity(bundle.getInt("contentGravity"));

        btnRight.setText(bundle.getString("rightBtnTxt"));
        btnRight.setOnClickListener(this);

        String leftText = bundle.getString("leftBtnTxt");
        // With no left text, the left button and divider are hidden and the right button takes a
        // different background, leaving a single full-width action.
        if (CommonUtils.isEmpty(leftText)) {
            btnLeft.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            btnRight.setBackgroundResource(R.drawable.white_blrr12_selector);
        } else {
            btnLeft.setText(leftText);
            btnLeft.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (leftClickListener != null) leftClickListener.onClick(v);
                // The listener runs before dismiss(), which is called only when autoDismissLeft is set.
                if (autoDismissLeft) dismiss();
                break;
            case R.id.btn_right:
                // The right button re-reads the arguments here instead of reusing the values bound
                // in onViewCreated.
                Bundle bundleRight = getArguments();
                if (bundleRight == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                CouponInfo coupon = GsonUtils.fromJson(bundleRight.getString("couponInfo"), CouponInfo.class);
                // Only the CouponInfo is attached, as the view's tag, so the right listener can
                // read it with v.getTag(); the CouponRule is not passed.
                v.setTag(coupon);
                if (rightClickListener != null) rightClickListener.onClick(v);
                // The listener runs before dismiss, which happens only when autoDismissRight is
                // set.
                if (autoDismissRight) dismiss();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A caller-supplied key listener fully replaces the default handling below, including the
        // back-key rule.
        if (keyListener != null) {
            return keyListener.onKey(dialog, keyCode, event);
        }
        // Returning true consumes the back key, so a non-cancelable dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKey(dialog, keyCode, event);
    }

    public void setClickListeners(View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    public void setViewInterceptor(ViewInterceptor viewInterceptor) {
        this.viewInterceptor = viewInterceptor;
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public interface ViewInterceptor {
        boolean interceptBinding(TextView tvTitle, TextView tvContent, Button btnLeft, Button btnRight, View divider);
    }

    /**
     * Collects options before the fragment exists; create() can be called more than once and each
     * call makes a new dialog.
     */
    public static class Builder {
        private String title;
        private CharSequence content;
        /**
         * The content text is centred unless the caller changes it.
         */
        private int gravity = Gravity.CENTER;
        private CouponInfo couponInfo;
        private CouponRule couponRule;
        /**
         * Button texts default to the cancel and confirm strings, so the left button shows unless
         * setLeftText passes an empty or null value.
         */
        private String leftText = ResourceUtils.getString(R.string.cancel);
        private String rightText = ResourceUtils.getString(R.string.confirm);

        private View.OnClickListener leftClickListener, rightClickListener;
        /**
         * Dialogs from this builder are non-cancelable by default and both buttons dismiss after
         * their listener runs.
         */
        private boolean cancelable = false;
        private boolean autoDismissLeft = true;
        private boolean autoDismissRight = true;
        private ViewInterceptor viewInterceptor;
        private DialogInterface.OnKeyListener keyListener;

        public CouponGetterDialog create() {
            CouponGetterDialog dialog = new CouponGetterDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putCharSequence("content", content);
            // Coupons are stored as JSON strings rather than objects; onViewCreated parses them
            // back with GsonUtils.
            bundle.putString("couponInfo", GsonUtils.toJson(couponInfo));
            bundle.putString("couponRule", GsonUtils.toJson(couponRule));
            bundle.putString("leftBtnTxt", leftText);
            bundle.putString("rightBtnTxt", rightText);
            bundle.putBoolean("cancelable", cancelable);
            bundle.putBoolean("autoDismissL", autoDismissLeft);
            bundle.putBoolean("autoDismissR", autoDismissRight);
            bundle.putInt("contentGravity", gravity);

            dialog.setArguments(bundle);

            // These go straight onto the instance because they cannot be stored in the bundle.
            dialog.setKeyListener(keyListener);
            dialog.setClickListeners(leftClickListener, rightClickListener);
            dialog.setViewInterceptor(viewInterceptor);
            return dialog;
        }

        public Builder setTitleRes(int resId) {
            this.title = ResourceUtils.getString(resId);
            return this;
        }

        public Builder setContentRes(int resId) {
            this.content = ResourceUtils.getString(resId);
            return this;
        }

        public Builder setCouponInfo(CouponInfo couponInfo) {
            this.couponInfo = couponInfo;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightClickListener(View.OnClickListener rightClickListener) {
            this.rightClickListener = rightClickListener;
            return this;
        }

        public void show() {
            // Each call builds a new dialog from the current builder state before showing it.
            create().showSelf();
        }
    }
}
