/*
 * Forwards the permission library's grant and denial callbacks for request code 1 to
 * DecoderActivity's camera handlers. Any other request code is ignored.
 */
package com.selrilia.dabao.app.common.qrcode;

import com.zhy.m.permission.PermissionProxy;

public class DecoderActivity$$PermissionProxy implements PermissionProxy<DecoderActivity> {

  @Override
  public void grant(DecoderActivity source, int requestCode) {
    switch (requestCode) {
      case 1:
        source.onCameraGranted();
        break;

    }
  }

  @Override
  public void denied(DecoderActivity source, int requestCode) {
    switch (requestCode) {
      case 1:
        source.onCameraDenied();
        break;

    }
  }

}
