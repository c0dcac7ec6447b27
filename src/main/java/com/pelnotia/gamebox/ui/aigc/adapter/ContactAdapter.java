/*
 * Binds a phone contact row and lets its action button send an invite request. The row's status
 * picks the checkbox drawable and the button state. STATE_NORMAL rows get an enabled invite
 * button, and all others get a disabled one labelled joined or invited. A successful request marks
 * the contact invited and unselected in place, then rebinds that row so it redraws in the disabled
 * form.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.ContactInfo;

import okhttp3.Call;

public class ContactAdapter extends BaseRecyclerAdapter<ContactInfo> {

    @Override
    public void bindItem(BaseViewHolder2 holder, ContactInfo item, int position) {
        ImageView imgView = (ImageView) holder.getView(R.id.img_head);
        Bitmap head = item.head;
        // A missing picture falls back to the default avatar; setting an image on every bind also
        // replaces a picture left over from a recycled row.
        if (head == null) {
            imgView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            imgView.setImageBitmap(head);
        }

        holder.getViewWithTag(R.id.tv_name, item.name);
        holder.getViewWithTag(R.id.tv_phone, item.phone);

        CheckBox cbChoose = (CheckBox) holder.getView(R.id.cb_choose);
        // Non-normal contacts get a fixed drawable, so their checkbox shows no visible state even
        // though setChecked still runs.
        if (item.status == ContactInfo.STATE_NORMAL) {
            cbChoose.setButtonDrawable(R.drawable.cb_check_selector);
        } else {
            cbChoose.setButtonDrawable(R.drawable.ic_check_false_enabled);
        }
        cbChoose.setChecked(item.isSelected);

        Button btnInvite = (Button) holder.getView(R.id.btn_action);
        if (item.status != ContactInfo.STATE_NORMAL) {
            btnInvite.setEnabled(false);
            btnInvite.setBackgroundResource(R.drawable.white_hcrect_fshape);
            btnInvite.setTextColor(Color.parseColor("#ff833b"));
            // Any status other than STATE_NORMAL and STATE_JOINED is labelled as invited.
            int textRes = R.string.invited;
            if (ContactInfo.STATE_JOINED == item.status) {
                textRes = R.string.joined;
            }

            btnInvite.setText(textRes);
        } else {
            btnInvite.setEnabled(true);
            btnInvite.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
            btnInvite.setText(R.string.invite);
            btnInvite.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // The position is stored on the button and read back on click, where the contact is
        // fetched from getData at tap time.
        btnInvite.setTag(position);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int itemPosition = (int) v.getTag();
                final ContactInfo contact = getData().get(itemPosition);
                // Rows without a contact or phone number send nothing.
                if (contact == null || CommonUtils.isEmpty(contact.phone)) {
                    return;
                }

                HttpRequest request = HttpRequest.newInstance();
                request.setAppPhpPath("Landing/send_msg");
                request.setRequestId(1131);
                request.addParam("linkman_list", contact.phone);
                request.setShowLoading(true);

                request.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call requestCallback, Exception exp) {
                        response.showErrorToast();
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
                        // Changes the contact object held in getData itself, so the rebind below
                        // reads the new status.
                        contact.status = ContactInfo.STATE_INVITED;
                        contact.isSelected = false;
                        // The rebind shows the invited form and disables the button, which stops a
                        // second send from this row.
                        notifyItemChanged(itemPosition);

                        ToastUtils.showResText(R.string.tip_invite_success);
                    }
                });
            }
        });
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_contact;
    }
}
