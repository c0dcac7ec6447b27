/*
 * Uploads one file as a multipart HTTP POST on a shared pool thread and reports progress, success
 * or failure on the main thread. start submits doUpload, which loops over attempts: it runs the
 * interceptor, then performUpload checks the file, opens the connection, streams the file part,
 * form fields and closing boundary, and reads the first response line. Any exception closes the
 * connection and either waits a second and tries again or, once maxRetries attempts are spent,
 * reports code -99. A main-looper handler polls readLength every 500 ms; notifyFailure,
 * notifySuccess and cancel push readLength past fileLength so polling stops.
 */
package com.pelnotia.gamebox.base.http.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UploadTask {
    public static final String TAG = "UploadTask";
    /**
     * Shared by every task, so at most three uploads run at once and further ones wait in the
     * queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private UploadListener listener;
    private UploadInterceptor interceptor;

    private URL url = null;
    private HttpURLConnection connection = null;
    private DataOutputStream outputStream = null;
    private BufferedReader responseReader = null;
    private InputStream fileStream = null;
    /**
     * Holds the last response line, or a code marker when the upload ends early; the constructor
     * replaces the empty default.
     */
    public String result = "";
    private String fileName;
    /**
     * Bytes written so far, set on the pool thread and read by the handler on the main thread; it
     * is set past fileLength to end the polling.
     */
    private long readLength;
    private long fileLength;

    /**
     * Volatile because cancel runs on another thread than doUpload, which checks the flag between
     * steps.
     */
    private volatile boolean cancelled = false;
    private int retryCount = 0;
    /**
     * Attempts allowed before failing; the count is tested after incrementing, so 2 means two
     * attempts and 0 or 1 means one.
     */
    private int maxRetries = 2;
    private UploadData data;
    private String method = "POST";
    private boolean multipart = true;

    private Future<?> uploadFuture;

    public UploadTask(UploadData data, UploadListener listener) {
        this.data = data;
        this.listener = listener;
        result = "{\"code\":-1}";
    }

    /**
     * The callback is posted to the main thread and clears the listener once delivered, so a later
     * success or failure of the same task reaches no one.
     */
    private void notifyFailure(final String path, final int code, final Exception throwable) {
        Logger.infoFormat(TAG, "onFail path: %s, failCode %d", data.resolvePath(), code);
        readLength = fileLength + 1;
        handler.removeMessages(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(path, code, throwable);
                    listener = null;
                }
            }
        });
    }

    private void notifySuccess(final String path, final ApiResponse response) {
        Logger.info(TAG, "onSuccess path: " + data.resolvePath());
        readLength = fileLength + 1;
        handler.removeMessages(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(path, response);
                    listener = null;
                }
            }
        });
    }

    /**
     * Resets per-attempt state so the next retry opens a new connection and file stream; the
     * streams are closed without throwing.
     */
    private void closeConnection() {
        url = null;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connection = null;
        CommonUtils.closeQuietly(outputStream, fileStream, responseReader);
    }

    private void doUpload() {
        while (true) {
            try {
                if (cancelled) {
                    Logger.infoFormat(TAG, "线程：%s 取消, file:%s, readLength:%d", Thread.currentThread(), data.resolvePath(), readLength);
                    return;
                }

                if (interceptor != null) {
                    interceptor.intercept(data, retryCount);
                }

                Logger.info(TAG, "startUpload path " + data.resolvePath());
                performUpload();
                return;
            } catch (Exception e) {
                closeConnection();
                // With the default 2, the first exception makes retryCount 1, then the loop sleeps
                // and retries; the second makes it 2 and reports -99. With 0, as the dialog sets,
                // the first exception fails. When cancelled the test is false, so it sleeps, loops
                // and returns at the top check with no callback.
                if (++retryCount >= maxRetries && !cancelled) {
                    Logger.errorThrowable(TAG, e);
                    notifyFailure(data.filePath, -99, e);
                    return;
                } else {
                    SystemClock.sleep(1000);
                }
            }
        }
    }

    private String performUpload() throws IOException {
        File file = new File(data.resolvePath());
        // A missing or empty file is a final failure with code -100; returning normally instead of
        // throwing keeps doUpload from retrying.
        if (!file.exists() || file.length() <= 0) {
            result = "{\"code\":-100}";
            notifyFailure(data.filePath, -100, new FileNotFoundException(data.resolvePath() + " isEmpty or not found"));
            return result;
        }

        fileLength = file.length();
        fileName = file.getName();

        // Polling starts only after fileLength is set from a non-empty file, so the first progress
        // tick carries a positive total.
        startProgressUpdates();

        url = new URL(com.pelnotia.gamebox.base.http.HttpRequest.resolveUrl(data.url));
        connection = (HttpURLConnection) url.openConnection();
        // Chunked mode makes HttpURLConnection send the body as it is written instead of buffering
        // the whole file to learn its length.
        connection.setChunkedStreamingMode(8 * 1024);// 8k
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(10 * 1000);
        if (data.readTimeout > 0) {
            connection.setReadTimeout(data.readTimeout);
        } else {
            connection.setReadTimeout(30 * 1000);
        }
        connection.setRequestMethod(method);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        if (multipart) {
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=******");
        }


        outputStream = new DataOutputStream(connection.getOutputStream());
        writeFileContent(outputStream);

        // CRLF closing the file part before the next boundary line.
        String end = multipart ? "\r\n" : "";
        outputStream.writeBytes(end);
        outputStream.flush();

        // A cancel during writeFileContent leaves a partial file part; the attempt stops here with
        // result unchanged and no callback.
        if (cancelled) {
            Logger.infoFormat(TAG, "线程：%s 取消1, fileName:%s, readLength:%d", Thread.currentThread(), fileName, readLength);
            closeConnection();
            return result;
        }

        // 写入参数
        if (CommonUtils.isNotEmpty(data.params)) {
            for (Map.Entry<String, String> entry : data.params.entrySet()) {
                writeFormField(outputStream, "--" + "******", entry.getKey(), entry.getValue());
            }
        }

        // 写入 tail
        outputStream.writeBytes("--" + "******" + "--\r\n");
        outputStream.flush();

        // Forces the request to be sent and the status read. The code is not checked, but for a
        // status of 400 or more getInputStream throws IOException, which goes to the retry path in
        // doUpload.
        connection.getResponseCode();

        responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        if (cancelled) {
            Logger.infoFormat(TAG, "线程：%s 取消2, fileName:%s, readLength:%d", Thread.currentThread(), fileName, readLength);
            closeConnection();
            return result;
        }

        // Only the first line of the body is taken as the response.
        result = responseReader.readLine();
        Logger.infoFormat(TAG, "文件：%s 线程：%s result %s", fileName, Thread.currentThread(), result);
        notifySuccess(data.filePath, new ApiResponse(result));
        closeConnection();
        return result;
    }

    private void writeFileContent(DataOutputStream dos) throws IOException {
        if (multipart) {
            dos.writeBytes("--" + "******" + "\r\n");
            // The part name falls back to fileContent when fieldName is empty. The header is UTF-8
            // encoded so a non-ASCII file name keeps all its bytes, which writeBytes would cut to
            // the low byte of each char.
            dos.write(("Content-Disposition: form-data; name=\"" + (TextUtils.isEmpty(data.fieldName) ? "fileContent" : data.fieldName) + "\"; filename=\"" + fileName + "\"\r\n").getBytes(StandardCharsets.UTF_8));
            dos.writeBytes("Content-Type: application/octet-stream\r\n");
            dos.writeBytes("\r\n");
        }

        int bytesRead;
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        fileStream = new FileInputStream(data.resolvePath());

        readLength = 0;
        // Copies in 1 KB reads and adds each count to readLength for the progress handler; a
        // cancel returns after the current chunk.
        while ((bytesRead = fileStream.read(buffer, 0, bufferSize)) != -1) {
            dos.write(buffer, 0, bytesRead);
            readLength += bytesRead;
            if (cancelled) {
                Logger.infoFormat(TAG, "线程：%s 取消0, fileName:%s, readLength:%d", Thread.currentThread(), fileName, readLength);
                return;
            }
        }
    }

    private void writeFormField(DataOutputStream outputStream, String beginBoundary, String fieldName, String fieldValue) throws IOException {
        // Null or empty values write nothing, so such entries do not appear in the form.
        if (fieldValue == null || fieldValue.length() == 0) {
            return;
        }

        // 设置 form field 参数
        outputStream.writeBytes(beginBoundary + "\r\n");
        outputStream.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n").getBytes(StandardCharsets.UTF_8));
        outputStream.writeBytes("\r\n");
        outputStream.write((fieldValue + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * When called on the main thread, dropping the listener makes any result already posted find
     * null and be skipped; cancel(true) also interrupts the pool thread running doUpload.
     */
    public void cancel() {
        cancelled = true;
        if (uploadFuture != null && !uploadFuture.isCancelled() && !uploadFuture.isDone()) {
            uploadFuture.cancel(true);
        }
        listener = null;
        readLength = fileLength + 1;
        handler.removeMessages(0);
    }

    /**
     * Runs on the main thread; each what-0 message reports progress and schedules the next in 500
     * ms until readLength reaches fileLength or the task is cancelled.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (listener != null) {
                    listener.onProgress(data.filePath, readLength, fileLength);
                }

                if (readLength >= fileLength) {
                    handler.removeMessages(0);
                    return true;
                }

                if (cancelled) {
                    return true;
                }

                handler.sendEmptyMessageDelayed(0, 500);
            }
            return false;
        }
    });

    public void startProgressUpdates() {
        handler.sendEmptyMessageDelayed(0, 500);
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setInterceptor(UploadInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Each call submits doUpload to the shared pool; the Future is kept so cancel can interrupt
     * it.
     */
    public void start() {
        uploadFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                doUpload();
            }
        });
    }

}
