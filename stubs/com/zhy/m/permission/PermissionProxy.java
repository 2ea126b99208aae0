/* Stand-in for the MPermissions library (not served): the contract of the generated <Activity>$$PermissionProxy classes. */
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
