/*
 * Delivers a resulting Uri, or reports an error through the inherited onError.
 */
package com.selrilia.dabao.view.callback;

import android.net.Uri;

public interface UriCallback extends ErrorCallback {

    void onUri(Uri uri);
}
