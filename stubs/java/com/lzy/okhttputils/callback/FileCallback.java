// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.callback;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Writes the response body to destFileDir/destFileName and delivers that File. */
public abstract class FileCallback extends AbsCallback<File> {

    private static final long INTERVAL_MS = 100;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Download progress, on the main thread; progress is 0..1, networkSpeed in bytes/s. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
        }
        File file = new File(dir, name);
        ResponseBody body = response.body();
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        boolean ok = false;
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            long lastTime = SystemClock.elapsedRealtime();
            long lastCurrent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= INTERVAL_MS || current == total) {
                    report(current, total, (current - lastCurrent) * 1000 / Math.max(1, now - lastTime));
                    lastTime = now;
                    lastCurrent = current;
                }
            }
            if (current != lastCurrent) {
                long now = SystemClock.elapsedRealtime();
                report(current, total, (current - lastCurrent) * 1000 / Math.max(1, now - lastTime));
            }
            out.flush();
            ok = true;
        } finally {
            out.close();
            in.close();
            if (!ok) {
                file.delete();
            }
        }
        return file;
    }

    private void report(final long current, final long total, final long speed) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                float progress = total > 0 ? current * 1.0f / total : 0f;
                downloadProgress(current, total, progress, speed);
            }
        });
    }
}
