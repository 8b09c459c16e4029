// Stand-in for the Tencent QQ SDK, which can't be had here: the callback of its calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
