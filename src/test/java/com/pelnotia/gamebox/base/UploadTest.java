/*
 * Uploads a temporary file through UploadTask and checks what the server reports about it. The
 * listener stores the reply on success. The reply is then read with dotted paths under the field
 * name the upload used.
 */
package com.pelnotia.gamebox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.http.upload.UploadTask;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UploadTest extends GameBoxTestBase {
    private ApiResponse reply;

    @Test
    public void fileIsPostedAndReplyHandedBack() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // The file is 50000 zero bytes, so the size the server reports can be compared exactly.
        Files.write(file.toPath(), new byte[50000]);
        UploadData data = new UploadData();
        data.url = "https://upload.example/app.php/CirclePublish/upload";
        data.fieldName = "post_img";
        data.filePath = file.getPath();
        UploadTask task = new UploadTask(data, new UploadListener() {
            @Override
            public void onProgress(String path, long length, long total) {
            }

            @Override
            public void onSuccess(String path, ApiResponse response) {
                reply = response;
            }

            @Override
            public void onFail(String path, int failCode, Exception e) {
                // Any failure becomes an assertion error that carries the fail code and the cause.
                throw new AssertionError("upload failed " + failCode, e);
            }
        });
        task.start();
        waitFor(() -> reply != null);
        // The reply is keyed by fieldName, as data.post_img.size and data.post_img.url. The
        // defaults 0 and the empty string stand in when a key is absent, and both fail the checks.
        assertEquals(50000, reply.optInt("data.post_img.size", 0));
        assertTrue(reply.optString("data.post_img.url", "").endsWith(".jpg"));
    }
}
