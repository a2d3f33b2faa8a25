/*
 * Gets a code's text either by decoding an image the user picks or from what they type, then hands
 * it on. A picked image's URI is read twice on a background thread, once for its size and once
 * scaled down; zxing decodes the pixels and the result goes back to the UI thread. deliver either
 * returns the text to a caller waiting for a result or opens a screen for it here, and always
 * finishes the activity.
 */
package com.pritelix.im.zxing.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.pritelix.im.R;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.BaseActivity;
import com.pritelix.im.activity.CodeMessageActivity;
import com.pritelix.im.utils.MyToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a QR code (or another barcode) from a picked image with zxing, or takes its text typed
 * in, and returns it with RESULT_OK as the extra "codedContent". There is no live camera preview.
 * When nothing waits for a result (started with startActivity) the content is opened here: a user
 * code {"id","type":"1"} opens the profile, other text CodeMessageActivity.
 */
public class CaptureActivity extends BaseActivity {
    public static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_IMAGE = 51;
    /**
     * Longest side in pixels that a picked image is decoded at, which bounds the memory for the
     * pixel array.
     */
    private static final int MAX_SIDE = 1600;

    private TextView tv_hint;
    private EditText et_text;
    /**
     * Lets a decode result that arrives after the activity is gone be dropped instead of touching
     * dead views or finishing again.
     */
    private volatile boolean destroyed;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_qr_capture);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("扫一扫");
        tv_hint = (TextView) findViewById(R.id.tv_qr_hint);
        et_text = (EditText) findViewById(R.id.et_qr_text);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_qr_pick).setOnClickListener(this);
        findViewById(R.id.bt_qr_ok).setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_back) {
            finish();
        } else if (id == R.id.bt_qr_pick) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // The chooser offers any app that returns an openable image; with none installed a
                // toast is shown instead of a crash.
                startActivityForResult(Intent.createChooser(pick, "选择二维码图片"), REQUEST_IMAGE);
            } catch (ActivityNotFoundException e) {
                MyToast.show(this, "没有可用的图片选择程序");
            }
        } else if (id == R.id.bt_qr_ok) {
            String text = et_text.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                MyToast.show(this, "请输入二维码内容");
            } else {
                deliver(text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result with no URI leaves the screen
        // unchanged.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        tv_hint.setText("正在识别…");
        // Decoding runs off the UI thread because loading the bitmap and zxing's TRY_HARDER pass
        // can take long; only the result handling is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String content = decode(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (content == null) {
                            tv_hint.setText("未识别到二维码，请换一张图片，或直接输入二维码内容");
                        } else {
                            deliver(content);
                        }
                    }
                });
            }
        }, "qr-decode").start();
    }

    /** The text of the code in the image, or null when the image can't be read or holds none. */
    private String decode(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pixels are copied out so the bitmap can be recycled at once; at the cap a 1600 x
        // 1200 image needs 1.92 million ints, about 7.7 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return decode(width, height, pixels);
    }

    /** Decodes ARGB pixels with zxing, first with the hybrid, then with the global binarizer. */
    static String decode(int width, int height, int[] pixels) {
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        // Both wrap the same luminance source; the global histogram binarizer is tried only when
        // the hybrid pass throws a ReaderException or returns no text.
        BinaryBitmap[] attempts = {new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))};
        for (BinaryBitmap attempt : attempts) {
            try {
                Result result = reader.decode(attempt, hints);
                if (result != null && result.getText() != null) {
                    return result.getText();
                }
            } catch (ReaderException e) {
                // try the next binarizer
            } finally {
                reader.reset();
            }
        }
        return null;
    }

    private Bitmap loadBitmap(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the header for width and height; an unreadable stream or a
        // non-image gives non-positive bounds and no full decode is tried.
        if (!readBitmap(uri, bounds) || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: for 4000 x 3000, 4000 > 1600, then
        // 2000 > 1600, then 1000, so inSampleSize is 4 and the bitmap is about 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A second stream is opened because the first one was used up by the bounds pass.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            // Running out of memory on a very large image is treated like an unreadable one, so
            // the user sees the not-found hint.
            return null;
        } finally {
            close(in);
        }
    }

    private boolean readBitmap(Uri uri, BitmapFactory.Options bounds) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private void deliver(String content) {
        // getCallingActivity is non-null only when this screen was started for a result, so that
        // caller gets the text and nothing is opened here.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(DECODED_CONTENT_KEY, content);
            setResult(RESULT_OK, data);
        } else {
            open(content);
        }
        finish();
    }

    /** What MainActivity does with a scan result, for a start that waits for no result. */
    private void open(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // optString turns a numeric type 1 into "1" as well, so both forms open the profile;
            // JSON without an id or with another type falls through to the text screen.
            if ("1".equals(json.optString("type")) && json.has("id")) {
                Intent intent = new Intent(this, ActivityFriendInfo.class);
                intent.putExtra("userInfoid", json.getString("id"));
                startActivity(intent);
                return;
            }
        } catch (JSONException e) {
            // plain text
        }
        // Non-JSON text gets here through the JSONException, as does JSON that is not a user code.
        Intent intent = new Intent(this, CodeMessageActivity.class);
        intent.putExtra("CODE_MSG", content);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a decode result already queued on the UI thread sees it
        // and returns.
        destroyed = true;
        super.onDestroy();
    }
}
