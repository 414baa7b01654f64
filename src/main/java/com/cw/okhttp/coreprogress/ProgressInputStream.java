/*
 * Wraps an input stream so that each read reports to a ProgressCallback the running byte count,
 * the expected total and the fraction read. A negative total switches to unknown mode, where every
 * read sends -1 for all three values and no bytes are counted.
 */
package com.cw.okhttp.coreprogress;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
    private final InputStream stream;
    private final ProgressCallback listener;
    private long totalRead;
    private long total;//需要读写的字节
    ProgressInputStream(InputStream stream, ProgressCallback listener, long total) {
        this.stream = stream;
        this.listener = listener;
        this.total=total;
    }

    @Override public int read() throws IOException {
        int b = stream.read();
        // In unknown mode even an end-of-stream read fires a -1 report.
        if(total<0){
            listener.onProgressChanged(-1, -1, -1);
            return b;
        }
        // A result of -1 marks end of stream, so only real bytes advance totalRead; for example,
        // 50 of 200 bytes gives 0.25.
        if (b >= 0) {
            totalRead++;
            listener.onProgressChanged(totalRead, total,totalRead*1.0f/ total);
        }
        return b;
    }

    @Override public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        if(total<0){
            listener.onProgressChanged(-1, -1, -1);
            return read;
        }
        // A read of 0 bytes still fires a callback with the unchanged count.
        if (read >= 0) {
            totalRead += read;
            listener.onProgressChanged(totalRead, total,totalRead*1.0f/ total);
        }
        return read;
    }

    @Override public void close() throws IOException {
        if(stream != null) {
            stream.close();
        }
    }

}
