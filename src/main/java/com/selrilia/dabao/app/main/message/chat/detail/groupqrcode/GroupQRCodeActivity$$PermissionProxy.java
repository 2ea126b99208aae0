/*
 * Routes MPermissions results for request code 10001 to GroupQRCodeActivity: a grant runs
 * onStoragePermissionGranted, a denial runs onStoragePermissionDenied, and other codes do nothing.
 */
package com.selrilia.dabao.app.main.message.chat.detail.groupqrcode;

import com.zhy.m.permission.PermissionProxy;

public class GroupQRCodeActivity$$PermissionProxy implements PermissionProxy<GroupQRCodeActivity> {
  @Override
  public void denied(GroupQRCodeActivity target,int requestCode) {
    switch (requestCode) {
      case 10001:
        target.onStoragePermissionDenied();
        break;
      default:
        break;
    }
  }

  @Override
  public void grant(GroupQRCodeActivity target,int requestCode) {
    switch (requestCode) {
      case 10001:
        target.onStoragePermissionGranted();
        break;
      default:
        break;
    }
  }
}
