/*
 * Asks the user for one line of text in a dialog set up through InputDialogBuilder. The builder
 * puts options into a Bundle used as fragment arguments and attaches a ResultListener.
 * onViewCreated reads those arguments to set the title, cancelability, input type, length limit,
 * hint and initial text. It also adds a TextWatcher that enables confirm only for non-blank text,
 * or for empty text when allowed. onResume opens the keyboard shortly afterwards if the field is
 * editable. Confirm hands the text to the listener, whose return value decides whether the dialog
 * closes; cancel notifies the listener and always closes.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class InputDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText input;
    private Button confirmButton;
    /**
     * Read from "isCanEmpty" only in editable mode and stays false otherwise. The watcher uses it
     * to decide whether an empty field may be confirmed.
     */
    private boolean canBeEmpty;

    /**
     * Kept only in this field, not in the arguments; it is set by the builder before the dialog is
     * shown.
     */
    private InputDialog.ResultListener listener;

    public static InputDialogBuilder builder() {
        return new InputDialogBuilder();
    }

    private static InputDialog newInstance(Bundle args) {
        InputDialog fragment = new InputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 150 ms after resume. The isEnabled check skips the keyboard when the dialog was
        // made read-only in onViewCreated.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (input.isEnabled()) {
                    ViewUtils.showKeyboard(input);
                }
            }
        }, 150);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the dialog closes at once, before input or the buttons are set up.
        if (args == null) {
            dismiss();
            return;
        }
        // Defaults to non-cancelable when the key is absent.
        setCancelable(args.getBoolean("cancelable", false));

        TextView tvTitle = findView(R.id.tv_title);
        String text = args.getString("title");
        if (CommonUtils.isNotEmpty(text)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(text);
        }

        input = findView(R.id.edt_input);
        // 确定按钮必须在前，否则判断无用
        confirmButton = findViewAndClick(R.id.btn_confirm, this);
        // "editable" defaults to true. Only the editable branch wires cancel and applies the input
        // type, the empty-allowed flag and the length limit.
        if (args.getBoolean("editable", true)) {
            findViewAndClick(R.id.btn_cancel, this);
            if (args.containsKey("inputType")) {
                input.setInputType(args.getInt("inputType"));
            }

            canBeEmpty = args.getBoolean("isCanEmpty", false);

            int lengthLimit = args.getInt("lengthLimitMax", 0);
            // A limit of 0 or less, including the absent default, leaves the field unlimited. A
            // limit of 20 caps input at 20 characters and replaces any filters the layout set.
            if (lengthLimit > 0) {
                InputFilter[] filters = {new InputFilter.LengthFilter(lengthLimit)};
                input.setFilters(filters);
            }
        } else {
            // Read-only mode disables the field and hides cancel and its divider, so confirm is
            // the only button left.
            input.setEnabled(false);
            findView(R.id.btn_cancel).setVisibility(View.GONE);
            findView(R.id.divider).setVisibility(View.GONE);
        }

        // 监听EditText变化，控制确定按钮的enable或disable
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leaves confirm untouched for a read-only field.
                if (!input.isEnabled()) {
                    return;
                }
                // Traced cases: "   " disables confirm, "a " enables it, and "" enables it only
                // when canBeEmpty is true.
                if (s.length() > 0) {
                    String trim = s.toString().trim();
                    if (trim.length() == 0) {
                        confirmButton.setEnabled(false);
                    } else {
                        confirmButton.setEnabled(true);
                    }
                } else {
                    confirmButton.setEnabled(canBeEmpty);
                }
            }
        });

        String hint = args.getString("hint");
        String initText = args.getString("initText");
        input.setHint(hint);
        if (CommonUtils.isNotEmpty(initText)) {
            // Setting the text fires the watcher, so confirm starts in the right state. With no
            // initial text the watcher does not run yet, and confirm keeps its layout state until
            // the first edit.
            input.setText(initText);
            input.setSelection(initText.length());
        }

        // Called after every view is configured, so the listener can still adjust the field and
        // the title.
        if (listener != null) {
            listener.onShown(input, tvTitle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    String text = input.getText().toString();
                    // The untrimmed text is passed on. The dialog closes only when the listener
                    // returns true; with no listener, confirm does nothing.
                    boolean dismiss = listener.onConfirm(text, input);
                    if (dismiss)
                        hideKeyboardAndDismiss();
                }
                break;
            case R.id.btn_cancel:
                if (listener != null)
                    listener.onCancel();
                hideKeyboardAndDismiss();
                break;
            // Any other view that reaches this handler just closes the dialog.
            default:
                hideKeyboardAndDismiss();
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboardAndDismiss() {
        ViewUtils.hideKeyboard(input);
        dismiss();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only onConfirm must be implemented; onShown and onCancel default to doing nothing.
     */
    public static abstract class ResultListener {
        /**
         * @param result 结果
         * @param oldETView EditText视图
         * @return true 关闭对话框
         */
        public abstract boolean onConfirm(String result, EditText oldETView);

        public void onShown(EditText oldETView, TextView titleView) {

        }

        public void onCancel() {

        }
    }

    public static class InputDialogBuilder {
        private Bundle args;
        private InputDialog.ResultListener listener;

        public InputDialogBuilder() {
            args = new Bundle();
        }

        /**
         * The listener goes on the new fragment directly, while every other option travels in
         * args.
         */
        public InputDialog build() {
            InputDialog dialog = InputDialog.newInstance(args);
            if (listener != null) {
                dialog.setListener(listener);
            }
            return dialog;
        }

        /**
         * 设置点击按钮时间的监听状态
         *
         * @param listener
         */
        public InputDialogBuilder setListener(ResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置输入提示框
         *
         * @param id 提示文本string resource id
         */
        public InputDialogBuilder setHintResId(int id) {
            // Resolves the resource at once, so the Bundle holds the text and not the id.
            args.putString("hint", ResourceUtils.getString(id));
            return this;
        }

        /**
         * 设置输入提示框
         *
         * @param text 提示文本
         */
        public InputDialogBuilder setHint(String text) {
            args.putString("hint", text);
            return this;
        }

        /**
         * 设置输入类型
         *
         * @param type InputType.TYPE_CLASS_TEXT
         */
        public InputDialogBuilder setInputType(int type) {
            args.putInt("inputType", type);
            return this;
        }

        /**
         * 设置输入字数限制
         *
         * @param max
         */
        public InputDialogBuilder setLengthLimit(int max) {
            args.putInt("lengthLimitMax", max);
            return this;
        }

        /**
         * 设置标题
         *
         * @param titleId
         */
        public InputDialogBuilder setTitleResId(int titleId) {
            args.putString("title", ResourceUtils.getString(titleId));
            return this;
        }

        /**
         * 设置标题
         *
         * @param title
         */
        public InputDialogBuilder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        /**
         * 设置输入框的初始文字
         */
        public InputDialogBuilder setDefaultText(String text) {
            args.putString("initText", text);
            return this;
        }

    }
}
