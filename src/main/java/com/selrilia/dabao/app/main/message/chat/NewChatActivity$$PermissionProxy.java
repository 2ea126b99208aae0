/*
 * Maps permission results for NewChatActivity by request code: code 1 calls onRecordGranted when
 * granted and onRecordDenied when denied, and both methods ignore every other code.
 */
package com.selrilia.dabao.app.main.message.chat;

import com.zhy.m.permission.PermissionProxy;

public class NewChatActivity$$PermissionProxy implements PermissionProxy<NewChatActivity> {
  @Override
  public void grant(NewChatActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
      target.onRecordGranted();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(NewChatActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
      target.onRecordDenied();
      break;
      default:
      break;
    }
  }
}
