package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' answer for one permission (the library is not served, see
 * {@link RxPermissions}): its name, whether it is granted, whether Android asks to explain it.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
