/*
 * Callback pair that signals a finished load, or its failure with an exception.
 */
package com.pritelix.im.audioconverter.module;

public interface ILoadCallback {
    void onSuccess();
    void onFailure(Exception error);
}
