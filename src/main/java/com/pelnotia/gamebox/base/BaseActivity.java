/*
 * Base activity that keeps a list of ActivityCallbacks plugins and passes lifecycle, activity
 * result, permission, save-state and back-press events to them. It also offers view lookup
 * helpers, a status bar tint, a loading overlay and an HttpRequest built on first use. Plugins run
 * in the order they were added. For results, permissions and back presses, the first plugin that
 * returns true ends the dispatch and super is skipped. Plugins get onCreate from setContentView
 * rather than from onCreate, so the views they look up already exist. onCreate adds the activity
 * to ActivityStack and calls the onInit hook, and onDestroy shuts down plugins and requests and
 * removes the activity again.
 */
package com.pelnotia.gamebox.base;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.lifecycle.ActivityCallbacks;
import com.pelnotia.gamebox.base.lifecycle.BackPressHandler;
import com.pelnotia.gamebox.base.common.StatusBarTint;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.user.UserManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements HttpRequest.Callback {
    protected BaseActivity activity = this;
    /**
     * Registration order is dispatch order, and addPlugin rejects an entry equal to one already in
     * the list.
     */
    protected List<ActivityCallbacks> plugins = new ArrayList<>();
    /**
     * Set by showLoading on the main thread, and loadingShown keeps a second overlay from being
     * inflated.
     */
    protected View loadingView;
    protected Bundle savedInstanceState;
    /**
     * Each setStatusBarMode call replaces it, and setContentPaddingForStatusBar needs it to be set
     * first.
     */
    StatusBarTint statusBarTint;
    private boolean loadingShown;
    /**
     * Built by the first getRequestHelper call; onDestroy cancels its calls and drops it.
     */
    private HttpRequest requestHelper;

    protected void refreshData() {
        UserManager.refreshIfStale();
    }

    @Override
    public void onRequestSuccess(int code, ApiResponse response, Call callback) {
    }

    @Override
    public void onRequestError(int code, ApiResponse response, Call callback, Exception e) {
        // A toast appears only when the response reports failure, whereas BaseFragment shows one
        // without this check.
        if (!response.isSuccess()) {
            response.showErrorToast();
        }
    }

    public void setStatusBarColor(int color) {
        // The translucent status bar lets content draw beneath it, so the content is pushed down
        // by the bar height.
        setStatusBarMode(color);
        findView(android.R.id.content).setPadding(0, getStatusBarHeight(), 0, 0);
    }

    public void setViewValue(int resId, Object value) {
        ViewUtils.bindValue(findView(resId), value);
    }

    public <T extends View> T findView(int id) {
        return ViewUtils.findView(this, id);
    }

    public void initStatusBarView(View statusBarView) {
        setStatusBarMode(0);
        if (statusBarView != null) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            statusBarView.setLayoutParams(layoutParams);
        }
    }

    public <T extends View> T findViewAndClick(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        return (T) view;
    }

    /**
     * Inflates the simple_loading overlay into android.R.id.content at most once, and only on the
     * main thread. Later calls, or calls from other threads, return the stored view, which is null
     * if no overlay has been made yet. Returns null when CommonUtils.isActivityAlive rejects this
     * activity. Visibility is left as the layout sets it.
     */
    public View showLoading() {
        if (!CommonUtils.isActivityAlive(this)) {
            return null;
        }

        if (Looper.myLooper() == Looper.getMainLooper() && !loadingShown) {
            ViewGroup decorView = findView(android.R.id.content);
            View view = LayoutInflater.from(this).inflate(R.layout.simple_loading, decorView, false);
            decorView.addView(view);
            loadingShown = true;
            loadingView = view;
            return view;
        }
        return loadingView;
    }

    protected View getLoadingView() {
        // Calling this creates the overlay as a side effect.
        return showLoading();
    }

    /**
     * Compares the exact runtime class, so a subclass of clazz does not match. The first match
     * wins, and null means no plugin matched.
     */
    public <T extends ActivityCallbacks> T findPlugin(Class clazz) {
        for (ActivityCallbacks plugin : plugins) {
            if (plugin.getClass() == clazz) {
                return (T) plugin;
            }
        }
        return null;

    }

    public int getStatusBarHeight() {
        return ViewUtils.getStatusBarHeight();
    }

    public HttpRequest getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new HttpRequest();
        }
        return requestHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbacks plugin : plugins) {
            // A plugin that returns true consumes the result, and super is not called.
            if (plugin.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Visible BackPressHandler fragments are asked newest first, then the plugins, then the
        // default handler; each step stops at the first true.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment.isVisible() && fragment instanceof BackPressHandler) {
                    if (((BackPressHandler) fragment).handleBackPress()) {
                        return;
                    }
                }
            }
        }

        for (ActivityCallbacks plugin : plugins) {
            if (plugin.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // Kept so that onContentSet can pass it to the plugins later.
        this.savedInstanceState = savedInstanceState;
        onInit();
    }

    @Override
    protected void onDestroy() {
		EventBusHelper.unregister(this);
        // Plugins are destroyed and cleared and pending requests are cancelled, all before the
        // activity leaves ActivityStack and super.onDestroy runs.
        for (ActivityCallbacks plugin : plugins) {
            plugin.onDestroy();
        }
        plugins.clear();
        if (requestHelper != null) {
            requestHelper.cancelAll();
            requestHelper = null;
        }
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityCallbacks plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbacks plugin : plugins) {
            if (plugin.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity comes back from the stopped state, not on its first start.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ViewUtils getters are called only while the matching static size is not positive.
        if (ViewUtils.screenWidth <= 0) {
            ViewUtils.getScreenWidth();
        }
        if (ViewUtils.screenHeight <= 0) {
            ViewUtils.getScreenHeight();
        }

        for (ActivityCallbacks plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Plugins write into outState before super saves the view and fragment state.
        for (ActivityCallbacks plugin : plugins) {
            plugin.onSaveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityCallbacks plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityCallbacks plugin : plugins) {
            plugin.onStop();
        }
    }

    public void hideView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void invisibleView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLoadingShowing() {
        // The overlay counts as showing only when it exists and is VISIBLE; GONE and INVISIBLE
        // both count as hidden.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet();
    }

    /**
     * Gives each plugin onCreate with the stored Bundle. A plugin added after setContentView does
     * not get this call, and every setContentView overload triggers it.
     */
    void onContentSet() {
        for (ActivityCallbacks plugin : plugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    protected void onInit() {
    }

    public void addPlugin(ActivityCallbacks plugin) {
        if (plugins.contains(plugin)) {
            return;
        }
        // The plugin learns its host before it joins the list, so it is attached before any
        // forwarded event reaches it.
        if (plugin instanceof ActivityPlugin) {
            ((ActivityPlugin) plugin).onActivityAttached(this);
        }
        plugins.add(plugin);
    }

    public void initStatusBar() {
        setStatusBarMode(0);
    }

    public void setStatusBarMode(int color) {
        // Each call builds a new StatusBarTint and replaces the previous reference.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusBarTint = new StatusBarTint(this);
        statusBarTint.setStatusBarTintColor(color);
        statusBarTint.setStatusBarTintEnabled(true);
    }

    public void showView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingVisible(final boolean visible) {
        // A hide request with nothing showing returns early, so no overlay is created just to hide
        // it.
        if (!visible && !isLoadingShowing()) {
            return;
        }

        // Calls from other threads repost themselves to the UI thread with the same argument.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(visible);
                }
            });
            return;
        }

        // showLoading is tried first so that a show request can create the overlay. If the
        // activity is not alive, the overlay stays null and nothing changes.
        if (loadingView == null) {
            showLoading();
        }
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs statusBarTint from an earlier setStatusBarMode call, and switches the padding and the
     * tint together.
     */
    public void setContentPaddingForStatusBar(boolean pad) {
        View view = findView(android.R.id.content);
        if (pad) {
            view.setPadding(0, getStatusBarHeight(), 0, 0);
            statusBarTint.setStatusBarTintEnabled(true);
        } else {
            view.setPadding(0, 0, 0, 0);
            statusBarTint.setStatusBarTintEnabled(false);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onContentSet();
    }
}
