// Stand-in for the AdvancedLuban image compression library (me.shaohui.advancedluban),
// written from the app's calls.
package me.shaohui.advancedluban;

import java.io.File;

/** Callbacks for compressing one file; all are called on the main thread. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
