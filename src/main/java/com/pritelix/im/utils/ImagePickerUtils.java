/*
 * Runs the image-picking flow and saves pictures to the gallery. showMenuSingle and showMenu both
 * build an ActionSheet through showPickerMenu. Choosing its only option calls openPicker, which
 * configures the app-wide ImagePicker and starts its grid activity; the calling activity receives
 * the result. saveImageToGallery tries a MediaStore insert first, then a JPEG file in the public
 * album folder, then one in the app's own pictures folder. A saved file is then announced to the
 * media scanner.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.baoyz.actionsheet.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the image picker from a bottom menu and saves pictures to the gallery. The picker is
 * started for result with request code {@link #REQUEST_IMAGE_PICKER} (1001) and answers
 * ImagePicker.RESULT_CODE_ITEMS (1004) with an ArrayList of ImageItem under "extra_result_items".
 */
public class ImagePickerUtils {

    /** Request code of the picker; the calling activities check 1001. */
    public static final int REQUEST_IMAGE_PICKER = 1001;

    /** Folder under the public pictures directory for saved pictures. */
    private static final String ALBUM = "Factor";

    /** Menu to pick one picture from the album. */
    public static void showMenuSingle(Context context, FragmentManager fragmentManager) {
        // Single mode with a limit of 1.
        showPickerMenu(context, fragmentManager, false, 1);
    }

    /** Menu to pick up to maxCount pictures from the album (at least one). */
    public static void showMenu(Context context, FragmentManager fragmentManager, int maxCount) {
        // Math.max keeps a zero or negative count from reaching the picker: showMenu(context, fm,
        // 0) still allows one picture.
        showPickerMenu(context, fragmentManager, true, Math.max(1, maxCount));
    }

    private static void showPickerMenu(final Context context, FragmentManager fragmentManager,
                                       final boolean multi, final int limit) {
        // The picker is started with startActivityForResult, which needs an Activity, so any other
        // context shows no menu at all.
        if (!(context instanceof Activity)) {
            return;
        }
        ActionSheet.createBuilder(context, fragmentManager)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The sheet has exactly one other button, so index 0 is the album choice.
                        if (index == 0) {
                            openPicker((Activity) context, multi, limit);
                        }
                    }
                })
                .show();
    }

    private static void openPicker(Activity activity, boolean multi, int limit) {
        ImagePicker picker = ImagePicker.getInstance();
        // ImagePicker.getInstance returns one picker for the whole app, so a loader is set only
        // when none exists yet; a loader set elsewhere stays in use.
        if (picker.getImageLoader() == null) {
            picker.setImageLoader(new ChatGlideUtils());
        }
        // Mode and limit are written into the shared picker on every open, so the most recently
        // opened menu decides them.
        picker.setMultiMode(multi);
        picker.setSelectLimit(limit);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_IMAGE_PICKER);
    }

    /**
     * Saves bitmap as a JPEG picture the gallery shows: through MediaStore first, else as a file
     * in Pictures/Factor (or the app's own pictures folder) that is then handed to the media
     * scanner. Returns false when nothing could be saved.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // The time in seconds plus nanoTime modulo 1000 keeps two saves within the same second
        // from getting the same name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + "_" + (System.nanoTime() % 1000) + ".jpg";
        if (saveToMediaStore(context, bitmap, name)) {
            return true;
        }
        // Reached only after the MediaStore insert or write failed.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM);
        File file = writeJpeg(dir, name, bitmap);
        if (file == null) {
            File own = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (own == null) {
                own = new File(context.getFilesDir(), "pictures");
            }
            file = writeJpeg(own, name, bitmap);
        }
        if (file == null) {
            return false;
        }
        // The scan broadcast makes the gallery index the new file; the MediaStore path needs no
        // such step.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    private static boolean saveToMediaStore(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            out = context.getContentResolver().openOutputStream(uri);
            // A null stream or a failed compress is thrown as an exception, so the catch block
            // below removes the empty entry.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            return true;
        } catch (Exception e) {
            SDLog.e("saveImageToGallery MediaStore: " + e.getMessage());
            // Deletes the inserted row, so a failed write leaves no blank picture in the gallery.
            if (uri != null) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                    // nothing more to undo
                }
            }
            return false;
        } finally {
            close(out);
        }
    }

    private static File writeJpeg(File dir, String name, Bitmap bitmap) {
        // A directory that neither exists nor can be created returns null, sending the caller on
        // to its next fallback.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                // A failed compress may leave a partial file, so it is deleted before null is
                // returned.
                file.delete();
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            SDLog.e("saveImageToGallery file: " + e.getMessage());
            file.delete();
            return null;
        } finally {
            close(out);
        }
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // already written or failed
            }
        }
    }
}
