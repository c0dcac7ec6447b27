/*
 * Gives a do-nothing base for activity lifecycle hooks, plugin attachment and HTTP callbacks, so a
 * subclass overrides only the hooks it needs. Each void hook is empty and each boolean hook
 * returns false; onRequestError is the one default with behaviour and shows the response's error
 * toast.
 */
package com.pelnotia.gamebox.base;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.lifecycle.ActivityCallbacks;

public class DefaultCallback implements ActivityCallbacks, HttpRequest.Callback, ActivityPlugin {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void onActivityAttached(BaseActivity activity) {
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {

    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        // A subclass that overrides onRequestError without calling super loses this toast.
        response.showErrorToast();
    }
}
