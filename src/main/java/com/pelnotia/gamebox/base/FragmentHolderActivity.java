/*
 * Activity that hosts one BaseFragment, named by class in its launch Intent, below the title bar
 * of TitleActivity. Builder packs the extras isShowTitle, title, fragment and args, which onCreate
 * reads back. onCreate creates the fragment through its no-argument constructor and places it into
 * R.id.content, and after recreation it reuses the restored instance. Activity results and
 * permission results with plain request codes go straight to that fragment, and onResume and
 * onPause drive its page tracking. A touch outside the focused EditText hides the keyboard.
 */
package com.pelnotia.gamebox.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.helper.TouchOutsideDetector;

public class FragmentHolderActivity extends TitleActivity {
    /**
     * Stays null if onCreate failed, and every use checks for that.
     */
    private BaseFragment fragment;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public void setTitleBarItem(String itemText, int drawable, View.OnClickListener listener) {
        // Sets the right-hand item of the title bar; titleBar exists only after
        // TitleActivity.onCreate has run.
        titleBar.setRightText(itemText);
        titleBar.setRightIcon(drawable);
        titleBar.setRightClickListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture, and in both branches the event still goes
        // on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (TouchOutsideDetector.isTouchOutsideEditText(v, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (v instanceof EditText) {
                    v.clearFocus();
                }
                return super.dispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent. This matches
        // Activity.dispatchTouchEvent, which adds onUserInteraction only for ACTION_DOWN.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the fragment's own requests carry an encoded code, which super decodes and
        // routes. Other results go only to the hosted fragment; the plugins do not see them, and
        // the same holds for permission results below.
        if ((requestCode & 0xffff0000) != 0) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // The title is shown by default when the extra is absent.
            if (intent.getBooleanExtra("isShowTitle", true)) {
                titleBar.setTitle(intent.getStringExtra("title"));
            } else {
                setTitleBarVisible(false);
            }

            Class fragmentClass = (Class) intent.getSerializableExtra("fragment");
            // A new instance is made even on recreation and is thrown away below when a restored
            // one exists.
            fragment = ((Class<BaseFragment>) fragmentClass).newInstance();
            fragment.setArguments(intent.getBundleExtra("args"));

            String tag = intent.getStringExtra("tag");
            // Builder puts no tag extra, so the fragments it launches are tagged with their class
            // name.
            if (TextUtils.isEmpty(tag)) {
                tag = fragmentClass.getName();
            }
            Fragment existing = getSupportFragmentManager().findFragmentByTag(tag);
            // After recreation the fragment manager has already restored the fragment under its
            // tag, so that instance is kept instead of a replace adding a second copy.
            if (savedInstanceState != null && existing instanceof BaseFragment) {
                fragment = (BaseFragment) existing;
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, tag);
            transaction.commit();
        } catch (Exception e) {
            // Any failure, such as a missing class or one that is not a BaseFragment, is logged,
            // and the activity stays open with no fragment shown.
            Logger.errorThrowable("FragmentHolderActivity", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null) {
            // Paired with onPageStart in onResume, so the tracked page span follows the activity's
            // foreground time.
            fragment.onPageEnd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode & 0xffff0000) != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.onPageStart();
        }
    }

    public static class Builder {
        private final Context context;
        private boolean showTitle = true;
        private String title;
        private Bundle args;
        private Class<? extends Fragment> fragmentClass;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These keys must match those read in onCreate. args is added only when set, and without
         * it the fragment gets null arguments.
         */
        private Intent buildIntent() {
            Intent intent = new Intent();
            intent.setClass(context, FragmentHolderActivity.class);
            intent.putExtra("isShowTitle", showTitle);
            intent.putExtra("title", title);
            intent.putExtra("fragment", fragmentClass);
            if (args != null) {
                intent.putExtra("args", args);
            }
            return intent;
        }

        public Builder setArgs(Bundle args) {
            this.args = args;
            return this;
        }

        public Builder setFragment(Class<? extends BaseFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public void start() {
            // Does nothing without a context or a fragment class.
            if (context != null && fragmentClass != null) {
                context.startActivity(buildIntent());
            }
        }

        public void startForResult(int code) {
            // A result needs an Activity context; with any other context the call is silently
            // dropped.
            if (context instanceof Activity && fragmentClass != null) {
                ((Activity) context).startActivityForResult(buildIntent(), code);
            }
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            // Resolves the string at once, so context must not be null here.
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
