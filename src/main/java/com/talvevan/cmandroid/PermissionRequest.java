package com.talvevan.cmandroid;

// Used to request a runtime permission for Android 6.0+
public class PermissionRequest {
    /**
     * The permission result must be matched against this request code.
     */
    public static final int PERMISSION_REQUEST_ACCESS_LOCATION = 0;
}
