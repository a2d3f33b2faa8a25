/*
 * Names the output formats of the audio converter and their file extensions.
 */
package com.pritelix.im.audioconverter.module;

/**
 * Target formats of AndroidAudioConverter; getFormat() is the file extension of the result.
 */
public enum AudioFormat {
    /** AAC-LC in an ADTS stream (".aac"). */
    AAC,
    /** MPEG-1/2 Layer III (".mp3"). */
    MP3;

    public String getFormat() {
        // Locale.US keeps the result the same on every device language: AAC gives "aac" and MP3
        // gives "mp3".
        return name().toLowerCase(java.util.Locale.US);
    }
}
