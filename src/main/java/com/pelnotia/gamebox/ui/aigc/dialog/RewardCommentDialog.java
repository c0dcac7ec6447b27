/*
 * Bottom sheet for a reward comment: the user types text and picks one amount from a horizontal
 * list of Reward options, and both go to an OnRewardSendListener. Selection state lives on the
 * Reward objects of the list passed to the constructor; selectReward updates them in place and
 * then refreshes the adapter. Send is refused until the text is non-empty and a positive amount is
 * chosen, and the sheet does not close itself on send. Showing it focuses the field and requests
 * the keyboard. Dismissing it clears the text but keeps the chosen amount.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.bean.aigc.Reward;
import com.pelnotia.gamebox.helper.HintStyler;
import com.pelnotia.gamebox.ui.aigc.adapter.RewardAmountAdapter;

import java.util.List;

public class RewardCommentDialog extends AppCompatDialog {
    private EditText inputEdit;
    private Button sendButton;

    private OnRewardSendListener listener;
    private Context context;
    private String content;

    /**
     * The caller's own list; selectReward sets the selected flags on its Reward objects.
     */
    private List<Reward> rewards;
    private RewardAmountAdapter adapter;
    /**
     * Amount of the last chosen reward; it stays 0 until a pick, and send treats 0 as no choice.
     */
    private int selectedNumber;

    /**
     * initInput must run first, because it sets the content view in which initRewardList finds the
     * list.
     */
    public RewardCommentDialog(Context context, List<Reward> rewards) {
        super(context);
        this.context = context;
        this.rewards = rewards;
        initInput();
        initRewardList();
        initWindow();
    }

    private void initInput() {
        setContentView(R.layout.dialog_aigc_reward);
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

        // Text is checked before amount, so an empty field gets the first toast. Only zero length
        // is refused, so spaces pass. For example, the text "ok" with no pick leaves
        // selectedNumber at 0 and shows the second toast.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = inputEdit.getText().toString();
                if (inputEdit.getText().length() <= 0) {
                    Toast.makeText(context, "请输入评论", Toast.LENGTH_LONG).show();
                    return;
                }

                if (selectedNumber <= 0) {
                    Toast.makeText(context, "请选择打赏金豆数量", Toast.LENGTH_LONG).show();
                    return;
                }

                if (listener != null) {
                    listener.onSend(content, selectedNumber);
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

    private void initRewardList() {
        RecyclerView rv = findViewById(R.id.rv_reward_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RewardAmountAdapter();
        rv.setAdapter(adapter);
        adapter.setData(rewards);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectReward(position);
            }
        });
    }

    // Marks only the clicked reward as selected and remembers its amount
    private void selectReward(int position) {
        // Example: with three rewards and position 1, items 0 and 2 are cleared, item 1 is marked,
        // and its number becomes selectedNumber. A position outside the list matches no index, so
        // every item is cleared while selectedNumber keeps its old value.
        for (int i = 0; i < rewards.size(); ++i) {
            Reward reward = rewards.get(i);
            if (i == position) {
                reward.setSelected(true);
                selectedNumber = reward.getNumber();
            } else {
                reward.setSelected(false);
            }
        }

        // The list is handed back, and notifyDataSetChanged redraws every row so the old and new
        // marks both update.
        adapter.setData(rewards);
        adapter.notifyDataSetChanged();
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
        // Clearing also resets content through the watcher; selectedNumber and the marks are kept.
        inputEdit.setText("");
    }

    @Override
    public void show() {
        super.show();
        inputEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setListener(OnRewardSendListener listener) {
        this.listener = listener;
    }

    public interface OnRewardSendListener {
        void onSend(String text, int number);
    }
}
