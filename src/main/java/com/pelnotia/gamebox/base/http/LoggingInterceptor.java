package com.pelnotia.gamebox.base.http;

import com.pelnotia.gamebox.base.util.Logger;

import g.b0;
import g.c0;
import g.d0;
import g.e0;
import g.j;
import g.v;
import g.x;
import g.y;

import h.g_2;

import java.io.EOFException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Logs a "-->" line with the request body and a "<--" line with status, elapsed ms and body.
 */
public class LoggingInterceptor implements x {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * True when Content-Encoding is absent, identity or gzip; any other encoding skips body
     * logging.
     */
    private boolean isEncodedBody(v headers) {
        String contentEncoding = headers.a("Content-Encoding");
        return contentEncoding == null || contentEncoding.equalsIgnoreCase("identity") || contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlainText(h.e_2 buffer) {
        try {
            h.e_2 prefix = new h.e_2();
            // Samples at most 64 bytes and checks at most 16 code points of them.
            long byteCount = buffer.i0() < 64 ? buffer.i0() : 64;
            buffer.u(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.G()) {
                    break;
                }
                int codePoint = prefix.e0();
                // Whitespace controls such as newline and tab still count as text.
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
        // Splits output into 1995-character chunks, e.g. 4000 characters log as 1995, 1995 and 10.
        while (content.length() > 1995) {
            Logger.info("okHttp", content.substring(0, 1995));
            content = content.substring(1995);
        }
        Logger.info("okHttp", content);
    }

    @Override
    public d0 a(x.a chain) {
        b0 request = chain.c();
        boolean hasRequestBody = request.a() != null;
        j connection = chain.b();

        String message = "--> " + request.g() + ' ' + request.i() + (connection != null ? " " + connection.a() : "") + '\n';
        // The "-->" line is logged only together with a request body; bodiless requests log
        // nothing here.
        if (hasRequestBody && isEncodedBody(request.e())) {
            h.e_2 buffer = new h.e_2();
            request.a().f(buffer);

            Charset charset = UTF8;
            y contentType = request.a().b();
            if (contentType != null) {
                charset = contentType.c(UTF8);
            }

            if (isPlainText(buffer)) {
                // A null charset suppresses the entry entirely, including the request line.
                if (charset != null) {
                    logLong(message + buffer.K(charset));
                }
            } else {
                logLong(message + "(binary " + request.a().a() + "-byte body omitted)");
            }
        }

        long startNs = System.nanoTime();
        d0 response;
        try {
            response = chain.a(request);
        } catch (Exception e) {
            // Logged, then rethrown so the caller still sees the failure.
            logLong(message + "HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        e0 responseBody = response.o();
        // A null body gives 0, which also skips body logging below.
        long contentLength = responseBody != null ? responseBody.s() : 0;
        // -1 is printed as "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        message = "<-- " + response.t() + (response.S().isEmpty() ? "" : ' ' + response.S()) + ' '
                + response.b0().i() + " (" + tookMs + "ms " + bodySize + ")\n";
        v headers = response.O();
        if (contentLength != 0 && g.h0.f.e_2.a(response) && isEncodedBody(response.O())) {
            g_2 source = responseBody.v();
            source.P(Long.MAX_VALUE); // Buffer the entire body.
            h.e_2 buffer = source.C();

            h.l gzippedResponseBody = null;
            // For gzip, a clone is wrapped in h.l and copied into a fresh buffer; h.l is closed in
            // finally even if copying throws.
            if ("gzip".equalsIgnoreCase(headers.a("Content-Encoding"))) {
                buffer.i0();
                try {
                    gzippedResponseBody = new h.l(buffer.clone());
                    buffer = new h.e_2();
                    buffer.p0(gzippedResponseBody);
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            }

            Charset charset = UTF8;
            y contentType = responseBody.t();
            if (contentType != null) {
                charset = contentType.c(UTF8);
            }

            if (!isPlainText(buffer)) {
                logLong(message + " HTTP (binary " + buffer.i0() + "-byte body omitted)");
                return response;
            }

            if (charset != null) {
                // Reads a clone, leaving the buffered body in place for the caller.
                logLong(message + buffer.clone().K(charset));
            }
        }
        return response;
    }
}
