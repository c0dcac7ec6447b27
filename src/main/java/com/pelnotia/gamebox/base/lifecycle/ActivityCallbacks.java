/*
 * Declares hooks for activity lifecycle, permission-result and activity-result events, and
 * inherits the back-press hook from BackPressHandler.
 */
package com.pelnotia.gamebox.base.lifecycle;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallbacks extends BackPressHandler {

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onStart();

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveState(Bundle outState);

    void onStop();

    void onPause();

    void onResume();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
