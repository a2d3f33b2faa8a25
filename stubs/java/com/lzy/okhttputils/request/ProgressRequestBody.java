// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.request;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Wraps a request body and reports the bytes written to the callback's upProgress. */
class ProgressRequestBody extends RequestBody {

    private static final long INTERVAL_MS = 100;

    private final RequestBody delegate;
    private final AbsCallback<?> callback;

    ProgressRequestBody(RequestBody delegate, AbsCallback<?> callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;
            private long lastTime = SystemClock.elapsedRealtime();
            private long lastWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                long now = SystemClock.elapsedRealtime();
                boolean done = total > 0 && written >= total;
                if (now - lastTime >= INTERVAL_MS || done) {
                    long speed = (written - lastWritten) * 1000 / Math.max(1, now - lastTime);
                    lastTime = now;
                    lastWritten = written;
                    report(written, total, speed);
                }
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }

    private void report(final long current, final long total, final long speed) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                float progress = total > 0 ? current * 1.0f / total : 0f;
                callback.upProgress(current, total, progress, speed);
            }
        });
    }
}
