/*
 * Callback pair that receives either the converted file or the failure exception.
 */
package com.pritelix.im.audioconverter.module;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);
    void onFailure(Exception error);
}
