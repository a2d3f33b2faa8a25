// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), written from the app's
// calls.
package com.tbruyelle.rxpermissions2;

/** The outcome of asking for one permission. */
public class Permission {

    public final String name;
    public final boolean granted;
    /** True when the permission was denied and "never ask again" was not chosen. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * No equals or hashCode here, unlike RxPermissions' Permission: equal fields don't make equal
     * objects.
     */
    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale
                + '}';
    }
}
