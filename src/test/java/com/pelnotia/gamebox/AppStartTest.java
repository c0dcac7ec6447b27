/*
 * Checks the app's start under Robolectric: the manifest creates GameBoxApp and AppContext holds
 * that same instance.
 */
package com.pelnotia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.user.StoragePaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends GameBoxTestBase {

    @Test
    public void applicationFromManifestIsInitialised() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameBoxApp);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getApplication());
        // PhotoPicker saves into StoragePaths' image cache directory, which ends in
        // GameBox/.image_cache/.
        assertEquals(StoragePaths.getImageCacheDir(), PhotoPicker.savePath);
        assertTrue(PhotoPicker.savePath.endsWith("GameBox/.image_cache/"));
    }
}
