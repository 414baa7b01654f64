/*
 * Wraps an output stream and, after each write reaches the wrapped stream, reports to a
 * ProgressCallback the bytes written so far, the expected total and their ratio. A negative total
 * means the size is unknown, and every write then reports -1 for all three values. Flush and close
 * go straight to the wrapped stream.
 */
package com.cw.okhttp.coreprogress;

import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends OutputStream {
    private final ProgressCallback listener;
    private final OutputStream stream;
    private long total;
    private long totalWritten;

    ProgressOutputStream(OutputStream stream, ProgressCallback listener, long total) {
        this.stream = stream;
        this.listener = listener;
        this.total = total;
    }


    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The data is written before it is counted, so a write that throws reports nothing.
        stream.write(b, off, len);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;
        }
        // Adds the smaller of len and the array length; writing 100 bytes from a 4096-byte buffer
        // adds 100.
        if(len<b.length) {
            totalWritten += len;
        }else {
            totalWritten+=b.length;
        }
        listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
    }

    @Override public void write(int b) throws IOException {
        stream.write(b);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;
        }
        totalWritten++;
        listener.onProgressChanged(totalWritten, total, totalWritten*1.0f/ total);
    }

    @Override public void close() throws IOException {
        if(stream != null) {
            stream.close();
        }
    }

    @Override public void flush() throws IOException {
        if(stream != null) {
            stream.flush();
        }
    }
}
