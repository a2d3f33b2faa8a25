/*
 * Declares an empty recorder class with no fields or methods.
 */
package com.pritelix.im.lamemp3;

public class MP3Recorder {
}
