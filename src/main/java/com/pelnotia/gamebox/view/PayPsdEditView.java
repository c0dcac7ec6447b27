/*
 * A digits-only EditText that draws six outlined boxes and a filled dot for each typed digit
 * instead of showing the text, with the cursor hidden. onSizeChanged computes the box rectangles
 * centred in the view, and onDraw paints them. When the sixth digit arrives, onTextChanged tells
 * the listener that entry is complete when no compare password is set, and otherwise whether the
 * entry matched it.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import com.pelnotia.gamebox.base.util.ViewUtils;

/**
 * 交易密码输入框
 */

public class PayPsdEditView extends AppCompatEditText {

    /**
     * Fixed at 6. It sizes boxRects, sets the length filter and defines the length at which the
     * listener fires.
     */
    private int maxLength;
    private int inputLength;

    private int boxSize;
    private int boxSpacing;
    private Rect[] boxRects;

    private Paint paint;

    private String comparePassword = null;
    private InputListener inputListener;


    public PayPsdEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        maxLength = 6;
        boxSpacing = ViewUtils.dpToPx(15.0F);
        boxRects = new Rect[maxLength];
        boxSize = ViewUtils.dpToPx(40.0F);
        int boxColor = Color.parseColor("#ff833b");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(boxColor);

        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        // The length filter keeps inputLength at or below maxLength, so onDraw's boxRects[i] stays
        // in range.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }

    public void clear() {
        setText("");
    }

    public String getPasswordString() {
        return getText().toString().trim();
    }

    /**
     * super.onDraw is not called, so the typed characters themselves are never rendered; only the
     * boxes and dots are.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        for (Rect boxRect : boxRects) {
            canvas.drawRect(boxRect, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < inputLength; i++) {
            // The dot radius is a fixed 20 pixels and does not scale with boxSize.
            canvas.drawCircle(boxRects[i].centerX(), boxRects[i].centerY(), 20.0f, paint);
        }
    }

    //始终让光标定位到最后
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed cursor is always moved to the end, so digits can only be added or deleted at
        // the end.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int top;
        int left;
        // The row of boxes is centred. For example, a width of 1080, boxSize 120 and spacing 45
        // give (1080 - 720 - 225) / 2 = 67 as the first left edge.
        left = (w - boxSize * maxLength - (maxLength - 1) * boxSpacing) / 2;
        top = (h - boxSize) / 2;
        for (int i = 0; i < maxLength; i++) {
            Rect rect = new Rect();
            rect.left = left + i * (boxSize + boxSpacing);
            rect.top = top;
            rect.right = rect.left + boxSize;
            rect.bottom = top + boxSize;
            boxRects[i] = rect;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String str = text.toString();
        inputLength = str.length();
        // Fires only when the length reaches exactly six, so deleting back to five reports
        // nothing.
        if (inputLength == maxLength && inputListener != null) {
            // A null or empty compare password means plain entry, so only onPasswordComplete is
            // called.
            if (TextUtils.isEmpty(comparePassword)) {
                inputListener.onPasswordComplete(getPasswordString());
            } else {
                // Compares against the trimmed text returned by getPasswordString.
                if (TextUtils.equals(comparePassword, getPasswordString())) {
                    inputListener.onPasswordMatched(getPasswordString());
                } else {
                    inputListener.onPasswordMismatch(comparePassword, getPasswordString());
                }
            }
        }
        invalidate();
    }

    public void setComparePassword(String value) {
        comparePassword = value;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setSpace(int spacing) {
        // Recomputes box positions with the new spacing, then redraws.
        boxSpacing = spacing;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public interface InputListener {
        /**
         * 密码输入完毕，没有比较数据
         */
        void onPasswordComplete(String InputString);

        /**
         * 密码全部输入完毕，且与比较的密码一致
         */
        void onPasswordMatched(String InputString);

        /**
         * 密码全部输入完毕，且与比较的密码不一致
         */
        void onPasswordMismatch(String comparePassword, String InputString);
    }
}
