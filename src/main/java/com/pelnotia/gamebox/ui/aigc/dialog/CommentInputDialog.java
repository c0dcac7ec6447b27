/*
 * Bottom text-entry sheet for writing a comment; it passes non-empty text to an OnSendListener. It
 * does not post anything and does not close itself on send: the listener decides, and a caller
 * such as CommentOperateDialog dismisses it once its request succeeds. Showing it focuses the
 * field and asks for the soft keyboard. Dismissing it clears the field, so a reused instance
 * starts empty.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.helper.HintStyler;

public class CommentInputDialog extends AppCompatDialog {
    private EditText inputEdit;
    private Button sendButton;

    private OnSendListener listener;
    private Context context;
    /**
     * Mirrors the field through the text watcher and is read again on send; the clearing in
     * dismiss makes it an empty string.
     */
    private String content;

    public CommentInputDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
        initWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_aigc_comment);
        inputEdit = findViewById(R.id.et_comment);
        HintStyler.setHintSize(inputEdit, "谈一下你的想法", 16);
        sendButton = findViewById(R.id.btn_comment);

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Reads the field again at send time instead of relying on the watcher's copy. Only a
        // length of zero is refused, so text made only of spaces is still passed on. With no
        // listener set, a valid send does nothing.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = inputEdit.getText().toString();
                if (inputEdit.getText().length() <= 0) {
                    Toast.makeText(context, "请输入评论", Toast.LENGTH_LONG).show();
                    return;
                }

                if (listener != null) {
                    listener.onSend(content);
                }
            }
        });

        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("My test", "onKey " + event.getCharacters());
                return false;
            }
        });
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing after super.dismiss also fires the text watcher, so content becomes empty as
        // well.
        inputEdit.setText("");
    }

    @Override
    public void show() {
        // Focus is taken once the window is showing, and the ALWAYS_VISIBLE soft-input mode asks
        // the platform to open the keyboard for that field.
        super.show();
        inputEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setListener(OnSendListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the field's text, already checked to be non-empty.
     */
    public interface OnSendListener {
        void onSend(String text);
    }
}
