/*
 * Hook run before each upload attempt, given the data and retry count.
 */
package com.pelnotia.gamebox.base.http.upload;

public interface UploadInterceptor {
    UploadData intercept(UploadData uploadData, int retryCount);
}
