/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from
 * the app's calls. Not the library's code.
 */
package com.baidu.location;

/** Receives location fixes from a {@link LocationClient}. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
