/*
 * Lets only one hooked CompoundButton stay checked among the buttons inside its direct children,
 * even when they sit in wrapper layouts. A relay set as the hierarchy listener hooks each button
 * in a child as the child is added and unhooks it on removal, while still forwarding events to any
 * hierarchy listener the caller sets. When a hooked button is checked, setChecked unchecks the old
 * one and records the new one. The caller's CheckedChangeListener hears every change, the
 * automatic unchecks included.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class CheckGroup extends LinearLayout {
    private ButtonCheckListener checkedListener;
    private HierarchyChangeRelay hierarchyListener;
    /**
     * The tracked checked button, or null; getChecked and getCheckedId read it.
     */
    private CompoundButton checkedButton;
    private CheckedChangeListener checkedChangeListener;
    /**
     * True only while setChecked unchecks the previous button, so that button's callback skips
     * setChecked.
     */
    private boolean ignoreChange;

    public CheckGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Depth-first search that checks the first CompoundButton found and returns true, or false for
     * null or no button; for a child holding a TextView, then buttons A and B, A gets checked.
     */
    private boolean checkFirst(View v) {
        if (v == null) return false;
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(true);
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++)
                if (checkFirst(vg.getChildAt(i)))
                    return true;
        }
        return false;
    }

    /**
     * Returns the first checked CompoundButton in depth-first order, or null if none is checked.
     */
    private CompoundButton findChecked(View v) {
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            return (CompoundButton) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof CompoundButton && ((CompoundButton) child).isChecked()) {
                    return (CompoundButton) child;
                }
                if (child instanceof ViewGroup) {
                    CompoundButton found = findChecked(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Calls the superclass setter because the override below only sets the relay's delegate and
     * would leave the relay unregistered.
     */
    private void init() {
        checkedListener = new ButtonCheckListener();
        hierarchyListener = new HierarchyChangeRelay();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Unchecking a button other than the tracked one changes nothing.
     */
    private void setChecked(CompoundButton compoundButton) {
        if (compoundButton.isChecked()) {
            ignoreChange = true;
            if (checkedButton != null && checkedButton != compoundButton) {
                checkedButton.setChecked(false);
            }
            ignoreChange = false;
            checkedButton = compoundButton;
        }else if(compoundButton == checkedButton) {
            checkedButton = null;
        }
    }

    /**
     * Returns false when the index is out of range or the child holds no CompoundButton.
     */
    public boolean checkChildAt(int index) {
        View child = getChildAt(index);
        return checkFirst(child);
    }

    public CompoundButton getChecked() {
        return checkedButton;
    }

    public int getCheckedId() {
        // Gives -1 both when nothing is checked and when the checked button has no id.
        return checkedButton != null ? checkedButton.getId() : -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rescans the tree so checkedButton matches the checked state left after the inflated
        // children were added.
        checkedButton = findChecked(this);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Only swaps the delegate, so the relay stays registered and keeps hooking buttons.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        hierarchyListener.delegate = listener;
    }

    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The caller hears the change before the group updates, so getChecked inside that
            // callback still returns the previous button.
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(compoundButton, checked);
            }
            if (ignoreChange) return;
            setChecked(compoundButton);
        }
    }

    private class HierarchyChangeRelay implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only children added directly to this group are hooked; a button placed later inside
            // an already added child gets no listener here.
            if (parent == CheckGroup.this) {
                setListenerRecursive(child, checkedListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == CheckGroup.this) {
                setListenerRecursive(child, null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }

        /**
         * Replaces any check listener a button had and does not descend into a CompoundButton; a
         * button already checked when hooked goes through setChecked, so adding a child with
         * checked B while A is tracked unchecks A.
         */
        private void setListenerRecursive(View v, CompoundButton.OnCheckedChangeListener listener) {
            if (v instanceof CompoundButton) {
                CompoundButton compound = (CompoundButton) v;
                compound.setOnCheckedChangeListener(listener);
                if (compound.isChecked() && listener != null) {
                    setChecked(compound);
                }
            } else if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                final int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    setListenerRecursive(vg.getChildAt(i), listener);
                }
            }
        }
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

}
