/*
 * Shows a QR code that encodes a red packet receiving link for the current user, optionally tied
 * to a fixed amount. The amount field starts at 0, meaning no amount. onClick toggles it between
 * set and cleared, and every change regenerates the code through generateQrcode. saveQrcode
 * renders an off-screen card that reuses the on-screen QR and avatar drawables and writes it to
 * the gallery. If the link cannot be built or encoded, the activity shows an error toast and
 * closes.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.dialog.InputDialog;
import com.pelnotia.gamebox.user.UserManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

public class RedpacketQrcodeActivity extends TitleActivity {

    private TextView coinAmountText, setAmountText;
    private ImageView qrcodeImage;
    private VImageView avatarImage;
    /**
     * Positive once the user sets an amount, 0 otherwise; it is passed to
     * UrlHelper.buildRedPacketUrl and decides whether the saved card shows the amount box.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redpacket_qrcode);
        titleBar.setTitle(R.string.receive_red_packet);
        initViews();
    }

    private void initViews() {
        coinAmountText = findView(R.id.tv_coin_amount);
        setAmountText = findView(R.id.tv_set_amount);
        qrcodeImage = findView(R.id.iv_qrcode);
        avatarImage = findView(R.id.iv_icon);

        avatarImage.reset();
        avatarImage.load(UserManager.getUser().head_img);

        // Runs while amount is still 0, so the first code carries no amount.
        generateQrcode();
    }

    private void generateQrcode() {
        try {
            String url = UrlHelper.buildRedPacketUrl(amount);
            // An empty link ends the screen before any encoding is attempted.
            if (CommonUtils.isEmpty(url)) {
                ToastUtils.showResText(R.string.tip_data_error);
                finish();
                return;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // A margin of 0 removes the quiet border ZXing adds by default, so the code fills the
            // whole 190 dp square.
            hints.put(EncodeHintType.MARGIN, 0);
            // Width and height use the same dp value converted to pixels, giving a square bitmap.
            Bitmap bm = new BarcodeEncoder().encodeBitmap(url, BarcodeFormat.QR_CODE,
                    ViewUtils.dpToPx(190.0F), ViewUtils.dpToPx(190.0F), hints);
            qrcodeImage.setImageBitmap(bm);
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
        }
    }

    private void saveQrcode() {
        try {
            UserInfo user = UserManager.getUser();
            //generate redpacket image
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_my_qrcode, contentContainer, false);
            // The card is 44 dp narrower than the screen, and EXACTLY fixes that width; e.g. a
            // 1080 px screen at 3x density gives 1080 - 132 = 948 px.
            int width = View.MeasureSpec.makeMeasureSpec(ViewUtils.screenWidth - ViewUtils.dpToPx(44.0F), View.MeasureSpec.EXACTLY);

            //set content
            TextView coinText = contentView.findViewById(R.id.tv_coin_amount);
            // With amount 0 the whole amount box is hidden rather than showing "0".
            if (amount > 0) {
                coinText.setText(String.valueOf(amount));
            } else {
                contentView.findViewById(R.id.box_coin_amount).setVisibility(View.GONE);
            }
            ((TextView) contentView.findViewById(R.id.tv_name)).setText(user.nickname);
            ((TextView) contentView.findViewById(R.id.tv_aidou_id)).setText(getString(R.string.aidou_id_x, user.user_number));
            ((ImageView) contentView.findViewById(R.id.iv_qrcode)).setImageDrawable(qrcodeImage.getDrawable());
            ((VImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(avatarImage.getDrawable());

            // The inflated view is never attached to a window, so it must be measured and laid out
            // by hand before capture; an UNSPECIFIED height lets the card take the height its
            // content needs.
            contentView.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            Bitmap bm = BitmapUtils.captureView(contentView);
            String path = BitmapUtils.saveToGallery(activity, bm);
            // A null path gets no toast; failures that throw are only logged.
            if (path != null) {
                ToastUtils.showText(getString(R.string.save_success_to_path_, path));
            }
        } catch (Exception e) {
            Logger.errorThrowable("RedpacketQrcodeActivity", e);
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set_amount:
                // Acts as a toggle: with no amount it asks for one, with an amount set it clears
                // it.
                if (amount == 0) {
                    InputDialog.InputDialogBuilder builder = InputDialog.builder();
                    builder.setTitleResId(R.string.set_amount);
                    builder.setHintResId(R.string.tip_set_redpacket_amount);
                    // The field accepts signed numbers, but only values above zero are kept in
                    // onConfirm.
                    builder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    // Eight characters keep any input within int range, since 99999999 is below
                    // Integer.MAX_VALUE.
                    builder.setLengthLimit(8);
                    builder.setListener(new InputDialog.ResultListener() {
                        @Override
                        public boolean onConfirm(String content, EditText editText) {
                            // Unparseable text becomes 0, so "", "abc" or "-5" leave amount
                            // unchanged, while "120" sets it to 120 and regenerates the code.
                            int inputAmount = StringUtils.parseIntOrDefault(content, 0);
                            if (inputAmount > 0) {
                                amount = inputAmount;
                                coinAmountText.setVisibility(View.VISIBLE);
                                coinAmountText.setText(String.valueOf(inputAmount));
                                setAmountText.setText(R.string.clear_amount);
                                generateQrcode();
                            }
                            // Returns true in every case, including rejected input.
                            return true;
                        }
                    });
                    builder.build().showSelf();
                } else {
                    amount = 0;
                    // Regenerates the code without an amount, then hides the amount text and
                    // restores the button label.
                    generateQrcode();
                    coinAmountText.setVisibility(View.GONE);
                    setAmountText.setText(R.string.set_amount);
                }
                break;

            case R.id.btn_save_qrcode:
                saveQrcode();
                break;
        }
    }
}
