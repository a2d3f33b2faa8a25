/*
 * Flow: initsizeData counts the cache size on a worker thread and showSize posts the result. The
 * clear button asks for confirmation and then calls clearCache. clearCache empties Glide's memory
 * cache and the FileUtils image cache on the main thread. A worker thread then clears Glide's disk
 * cache and the directory contents, recounts and reports. Every result posted back checks
 * destroyed first.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.FormatUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SDLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows how much room the app's caches take (the cache directories, with Glide's image cache,
 * and the compressed-image directory of FileUtils) and clears them on request. Chat files, voice
 * and video files are kept, since messages point at them.
 */
public class CacheDeleteActivity extends BaseActivity {
    private TextView tv_size;
    private Button bt_clear;
    /**
     * Set in onDestroy and checked by the Runnables posted from the worker threads, so a late
     * result does not touch the views of a destroyed screen.
     */
    private volatile boolean destroyed;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_cache_delete);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("清除缓存");
        tv_size = (TextView) findViewById(R.id.tv_cache_size);
        bt_clear = (Button) findViewById(R.id.bt_cache_clear);
        bt_clear.setOnClickListener(this);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        refreshSize();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        } else if (v.getId() == R.id.bt_cache_clear) {
            showDialog("清除缓存", "确定清除缓存的图片和临时文件吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearCache();
                }
            }, null);
        }
    }

    /**
     * Built anew on every call. getExternalCacheDir returns null when shared storage is
     * unavailable, and that directory is then left out of both the count and the clearing.
     */
    private List<File> cacheDirs() {
        List<File> dirs = new ArrayList<File>();
        dirs.add(getCacheDir());
        File external = getExternalCacheDir();
        if (external != null) {
            dirs.add(external);
        }
        dirs.add(new File(FileUtils.getImgDir()));
        return dirs;
    }

    private long cacheSize() {
        long total = 0;
        for (File dir : cacheDirs()) {
            total += FormatUtils.getFileSize(dir);
        }
        return total;
    }

    private void refreshSize() {
        tv_size.setText("缓存大小：计算中…");
        // Walking the directories touches the disk, so it runs off the main thread and the result
        // comes back through showSize.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = cacheSize();
                showSize(size);
            }
        }, "cache-size").start();
    }

    private void showSize(final long size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    tv_size.setText("缓存大小：" + FormatUtils.formatSize(size));
                }
            }
        });
    }

    private void clearCache() {
        // The button stays disabled until the worker posts its result, so a second tap cannot
        // start a second clear while one runs.
        bt_clear.setEnabled(false);
        tv_size.setText("正在清除…");
        // Glide requires clearMemory on the main thread and clearDiskCache on a background thread,
        // which is why the two calls are split between here and the worker.
        Glide.get(this).clearMemory();
        FileUtils.clearImgCache(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(CacheDeleteActivity.this).clearDiskCache();
                } catch (RuntimeException e) {
                    SDLog.e("CacheDeleteActivity glide: " + e.getMessage());
                }
                for (File dir : cacheDirs()) {
                    deleteChildren(dir);
                }
                // The size is recounted after deleting, so the figure shown is what is left,
                // including Glide's own directory that deleteChildren skips.
                final long size = cacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        bt_clear.setEnabled(true);
                        tv_size.setText("缓存大小：" + FormatUtils.formatSize(size));
                        MyToast.show(CacheDeleteActivity.this, "缓存已清除");
                    }
                });
            }
        }, "cache-clear").start();
    }

    /** Deletes what the directory holds; Glide's own cache directory is left to Glide. */
    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Glide's default disk-cache directory name is skipped at any depth, leaving its
                // files to clearDiskCache.
                if (DiskCache.Factory.DEFAULT_DISK_CACHE_DIR.equals(child.getName())) {
                    continue;
                }
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory. A failed delete is ignored.
                deleteChildren(child);
            }
            child.delete();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
