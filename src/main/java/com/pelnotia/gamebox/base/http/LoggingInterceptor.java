/*
 * Logs each HTTP exchange that passes through an OkHttp chain. It logs a request line with method,
 * URL and protocol, then the request body, then a response line with status, URL, elapsed time and
 * size, then the response body. A body is logged only when its Content-Encoding is absent,
 * identity or gzip, and only when a sample of its first code points looks like text. Gzip
 * responses are inflated from a copy before logging. The response body is buffered through its
 * source rather than consumed, so the caller still gets a readable response.
 */
package com.pelnotia.gamebox.base.http;

import com.pelnotia.gamebox.base.util.Logger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import okio.BufferedSource;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns true for no encoding, identity or gzip, which are the forms this class can log.
     * Other encodings skip body logging.
     */
    private boolean isEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding == null || contentEncoding.equalsIgnoreCase("identity") || contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlainText(okio.Buffer buffer) {
        try {
            okio.Buffer prefix = new okio.Buffer();
            // Samples at most 64 bytes and checks at most 16 code points from them.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private void logLong(String content) {
        // For example, 4000 characters are logged as 1995, 1995 and 10.
        while (content.length() > 1995) {
            Logger.info("okHttp", content.substring(0, 1995));
            content = content.substring(1995);
        }
        Logger.info("okHttp", content);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        boolean hasRequestBody = request.body() != null;
        Connection connection = chain.connection();

        String message = "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "") + '\n';
        if (hasRequestBody && isEncodedBody(request.headers())) {
            okio.Buffer buffer = new okio.Buffer();
            // The body is written into a separate buffer, and only that copy is read for logging.
            request.body().writeTo(buffer);

            // UTF-8 is used unless the body's content type names another charset.
            Charset charset = UTF8;
            MediaType contentType = request.body().contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            if (isPlainText(buffer)) {
                if (charset != null) {
                    logLong(message + buffer.readString(charset));
                }
            } else {
                logLong(message + "(binary " + request.body().contentLength() + "-byte body omitted)");
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            logLong(message + "HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody != null ? responseBody.contentLength() : 0;
        // A contentLength of -1 means the length is not known, and it prints as "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        message = "<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message()) + ' '
                + response.request().url() + " (" + tookMs + "ms " + bodySize + ")\n";
        Headers headers = response.headers();
        // A null body gives length 0 and skips this block, as do responses that
        // HttpHeaders.hasBody rejects, such as replies to HEAD.
        if (contentLength != 0 && okhttp3.internal.http.HttpHeaders.hasBody(response) && isEncodedBody(response.headers())) {
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE loads the whole body into the source's buffer without
            // consuming it, so the app can still read it afterwards.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            okio.Buffer buffer = source.buffer();

            okio.GzipSource gzippedResponseBody = null;
            // For gzip, a clone is wrapped in GzipSource and copied into a fresh buffer; the
            // GzipSource is closed in finally even if copying throws.
            if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                buffer.size();
                try {
                    // Inflating a clone leaves the shared buffer intact for the caller. The
                    // inflated bytes go into a new buffer used only for logging.
                    gzippedResponseBody = new okio.GzipSource(buffer.clone());
                    buffer = new okio.Buffer();
                    buffer.writeAll(gzippedResponseBody);
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            }

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            if (!isPlainText(buffer)) {
                // For gzip responses, the reported size is the inflated size.
                logLong(message + " HTTP (binary " + buffer.size() + "-byte body omitted)");
                return response;
            }

            if (charset != null) {
                // A clone is read so the shared source buffer keeps its bytes.
                logLong(message + buffer.clone().readString(charset));
            }
        }
        return response;
    }
}
