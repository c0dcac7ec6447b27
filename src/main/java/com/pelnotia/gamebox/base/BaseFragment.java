/*
 * Base fragment that inflates the layout from getLayoutRes and offers view lookup helpers, an
 * HttpRequest built on first use, and Umeng page tracking through MobclickAgent. Back presses
 * reach it from BaseActivity, which asks visible BackPressHandler fragments, and it passes them on
 * to visible child BaseFragments. While the fragment's own loadingView is null, loading calls go
 * to the host BaseActivity's overlay. onDestroy unregisters the fragment from EventBusHelper and
 * cancels its outstanding requests.
 */
package com.pelnotia.gamebox.base;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.base.lifecycle.BackPressHandler;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends Fragment implements BackPressHandler, HttpRequest.Callback {
    /**
     * Created by the first getRequestHelper call and cancelled in onDestroy.
     */
    private HttpRequest requestHelper;
    private View loadingView;

    @Override
    public boolean handleBackPress() {
        // Child fragments are asked newest first. Only those passing isVisible() that are
        // BaseFragment are asked, and the first to handle the press stops the search.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible() && fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).handleBackPress()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onFirstVisible() {
    }

    public void onRefresh() {
    }

    @Override
    public void onRequestSuccess(int code, ApiResponse response, Call callback) {
    }

    @Override
    public void onRequestError(int code, ApiResponse response, Call callback, Exception e) {
        // Unlike BaseActivity, this shows the toast without checking isSuccess().
        response.showErrorToast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onDestroy() {
		EventBusHelper.unregister(this);
        // Outstanding requests are cancelled before super.onDestroy(). A later getRequestHelper call
        // builds a new helper.
        if (requestHelper != null) {
            requestHelper.cancelAll();
            requestHelper = null;
        }
        super.onDestroy();
    }

    protected void setViewValue(int resId, Object value) {
        ViewUtils.bindValue(findView(resId), value);
    }

    protected <T extends View> T findView(int id) {
        return ViewUtils.findView(this, id);
    }

    protected <T extends View> T findViewAndClick(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    protected void finishActivity() {
        // Does nothing when the fragment is detached and getActivity() returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected View getLoadingView() {
        // When getActivity() is a BaseActivity, its shared overlay is used and created if needed. Otherwise
        // loadingView is returned, which may be null.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).showLoading();
        }
        return loadingView;
    }

    protected abstract int getLayoutRes();

    protected HttpRequest getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new HttpRequest();
        }
        return requestHelper;
    }

    protected void hideView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewFullHeight(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Sets the view's height to the status bar height, so the view must already have
            // layout params.
            layoutParams.height = ViewUtils.getStatusBarHeight();
            view.setLayoutParams(layoutParams);
        }
    }

    protected void invisibleView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLoadingShowing() {
        // The fragment's own overlay decides first. Otherwise the host BaseActivity's state is
        // returned, or false if the host is any other activity.
        if (loadingView != null) {
            return loadingView.getVisibility() == View.VISIBLE;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isLoadingShowing();
        }
        return false;
    }

    public void onPageEnd() {
		// The page name is the runtime subclass simple name, so the start and end calls for one
		// fragment match. FragmentHolderActivity calls these from onResume and onPause.
		Logger.info("umeng", getClass().getSimpleName() +" onPageEnd");
    	MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

    public void onPageStart() {
		Logger.info("umeng", getClass().getSimpleName() +" onPageStart");
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

    protected void showView(int id) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        // A hide request with nothing showing is skipped.
        if (!visible && !isLoadingShowing()) {
            return;
        }
        // Without its own overlay, the fragment hands the call to the host BaseActivity, which
        // also moves it to the UI thread. With any other host type, nothing happens.
        if (loadingView == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setLoadingVisible(visible);
            }
        } else {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
