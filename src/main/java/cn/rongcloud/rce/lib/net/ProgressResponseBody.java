/*
 * Hands out one counting source over the wrapped body's source and reports, after each read, the
 * share of the body read so far; type and length come from the wrapped body.
 */
package cn.rongcloud.rce.lib.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports the share of it read so far.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressCallback progressCallback;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback progressCallback) {
        this.responseBody = responseBody;
        this.progressCallback = progressCallback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller reads through the same counter and the wrapped
        // source is taken only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                private long read;
                private int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    long total = contentLength();
                    read += count == -1 ? 0 : count;
                    // End of stream (-1) or an unknown length reports 100; otherwise e.g. 300 of
                    // 1200 bytes gives 25. Only a change of percent is reported.
                    int progress = count == -1 || total <= 0 ? 100 : (int) (read * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        progressCallback.onProgress(progress);
                    }
                    return count;
                }
            });
        }
        return bufferedSource;
    }
}
