// Stand-in for the AdvancedLuban image compression library (me.shaohui.advancedluban),
// written from the app's calls.
package me.shaohui.advancedluban;

import java.io.File;
import java.util.List;

/** Callbacks for compressing several files; all are called on the main thread. */
public interface OnMultiCompressListener {

    void onStart();

    /** The compressed files, in the same order as the input list. */
    void onSuccess(List<File> fileList);

    void onError(Throwable e);
}
