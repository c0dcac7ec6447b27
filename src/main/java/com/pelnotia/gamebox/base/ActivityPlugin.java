package com.pelnotia.gamebox.base;

/**
 * A plugin that is told which activity it was added to, before it gets any lifecycle call.
 */
public interface ActivityPlugin {

    void onActivityAttached(BaseActivity activity);
}
