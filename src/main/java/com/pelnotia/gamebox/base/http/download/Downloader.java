/*
 * Downloads one URL into a file on OkHttp's threads and reports start, progress, success and error
 * to a DownloadListener on the main thread. download checks the target file, adds a Range header
 * to resume from the file's current length when resume is on, and appends the streamed body to the
 * file. The reader thread updates totalBytes and downloadedBytes, and the main-thread handler
 * reads them when each message arrives. setResumeEnabled must be called before download, which
 * starts the call at once; cancel stops the call in flight.
 */
package com.pelnotia.gamebox.base.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * http下载器
 */
public class Downloader {
    private static final String TAG = "Downloader";

    private String url;
    private Object tag;
    /**
     * Main-looper handler; message codes are 0 start, 1 progress, 2 success, and 3 error, with the
     * code in arg1 and the exception in obj.
     */
    private Handler handler;
    private DownloadListener listener;
    /**
     * Minimum milliseconds between progress messages.
     */
    private int progressInterval = 1000;
    private boolean resumeEnabled = true;
    /**
     * Written by the OkHttp thread and read by the handler on the main thread, so a progress
     * message shows the values current when it is handled, not when it was sent.
     */
    private long totalBytes, downloadedBytes;
    private File file;
    private OkHttpClient client;
    private Call call;

    public Downloader(OkHttpClient client) {
        this.client = client;
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // With no listener the message is left unhandled.
                if (listener == null) {
                    return false;
                }
                switch (msg.what) {
                    case 0:
                        listener.onStart(tag, totalBytes);
                        break;
                    case 1:
                        listener.onProgress(tag, downloadedBytes, totalBytes);
                        break;
                    case 2:
                        listener.onSuccess(tag, file);
                        break;
                    case 3:
                        listener.onError(tag, msg.arg1, (Exception) msg.obj);
                        break;
                }
                return true;
            }
        });
    }

    private void notifyError(int code, Exception e) {
        Logger.infoFormat(TAG, "onFail url:%s, code:%d", url, code);
        if (e != null) {
            Logger.errorThrowable(TAG, e);
        }
        if (listener == null) {
            return;
        }
        // Only the error message carries its data; the other notifications read fields when they
        // are handled.
        handler.sendMessage(handler.obtainMessage(3, code, 0, e));
    }

    private void notifyProgress() {
        if (listener == null) {
            return;
        }
        handler.sendEmptyMessage(1);
    }

    private void notifyStart() {
        Logger.info(TAG, "onStart " + url);
        if (listener == null) {
            return;
        }
        handler.sendEmptyMessage(0);
    }

    private void notifySuccess() {
        Logger.info(TAG, "onSuccess " + url);
        if (listener == null) {
            return;
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Cancelling makes the call fail, which reaches the listener as onError with -99; bytes
     * already written stay in the file.
     */
    public void cancel() {
        Logger.info(TAG, "cancel " + url);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Returns null after reporting -99 if checking the file or making its parent folder throws;
     * otherwise returns this at once while the transfer runs on OkHttp's threads. -99 marks I/O or
     * HTTP failures and -100 a reply with no body.
     */
    public Downloader download(String url, String savePath) {
        this.url = url;
        try {
            file = new File(savePath);
            if (file.exists()) {
                // A file already on disk counts as a partial download to resume from.
                downloadedBytes = file.length();
            } else {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-99, e);
            return null;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (downloadedBytes > 0) {
            if (resumeEnabled) {
                // E.g. with 4096 bytes on disk, this asks the server for bytes=4096- onward.
                builder.header("RANGE", "bytes=" + downloadedBytes + "-");
            } else {
                // With resume off, the old file is removed so the whole file is fetched again.
                file.delete();
            }
        }

        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(-99, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (body == null) {
                    notifyError(-100, null);
                    return;
                }
                // 416 Requested Range Not Satisfiable，认定已下载完毕
                if (response.code() == 416) {
                    body.close();
                    notifySuccess();
                    return;
                }
                if (!response.isSuccessful()) {
                    body.close();
                    notifyError(-99, new IOException("HTTP " + response.code() + " " + url));
                    return;
                }

                // Any success other than 206 means the Range was not honoured and the whole file
                // is coming, so the partial file is dropped and counting restarts from zero.
                if (downloadedBytes > 0 && response.code() != 206) {
                    downloadedBytes = 0;
                    file.delete();
                }

                BufferedSource source = null;
                BufferedSink output = null;
                try {
                    // For a 206, contentLength is only the remaining part, so the bytes already
                    // saved are added; e.g. 4096 on disk plus 6000 remaining gives 10096.
                    totalBytes = body.contentLength() + downloadedBytes;
                    byte[] buffer = new byte[8 * 1024];
                    source = Okio.buffer(body.source());
                    // Opened in append mode so a resumed body continues after the existing bytes.
                    output = Okio.buffer(Okio.sink(new FileOutputStream(file, true)));
                    int length;
                    long lastTime = 0L;
                    while ((length = source.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                        downloadedBytes += length;
                        // lastTime starts at 0, so the first chunk always sends start and one
                        // progress message; after that, progress is sent at most once per
                        // progressInterval.
                        if (System.currentTimeMillis() - lastTime > progressInterval) {
                            if (lastTime == 0L) {
                                notifyStart();
                            }
                            lastTime = System.currentTimeMillis();
                            notifyProgress();
                        }
                    }
                    output.flush();
                    // Success is sent after the flush, so the listener sees the file with all
                    // bytes written.
                    notifySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(-99, e);
                } finally {
                    // Closes both streams whether or not the copy succeeded.
                    CommonUtils.closeQuietly(source, output);
                }
            }
        });
        return this;
    }

    public Downloader setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public Downloader setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
        return this;
    }

    public Downloader setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
