/*
 * Wraps a body in one that hands out the same type and length. On write, it sends the bytes
 * through a ProgressOutputStream built from the real sink, the listener and that length.
 */
package com.cw.okhttp.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Wraps a request body so that the bytes written to the socket are reported to a listener.
 */
public class ProgressHelper {

    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The total is the wrapped body's contentLength, which OkHttp gives as -1 when the
                // length is unknown.
                BufferedSink progressSink = Okio.buffer(Okio.sink(
                        new ProgressOutputStream(sink.outputStream(), listener, contentLength())));
                body.writeTo(progressSink);
                // Needed because the Okio buffer holds written bytes; without it, the tail could
                // stay unsent when writeTo returns.
                progressSink.flush();
            }
        };
    }
}
