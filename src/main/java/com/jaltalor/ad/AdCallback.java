/*
 * Events an ad slot posts to its caller; only onLoaded is optional.
 */
package com.jaltalor.ad;

public interface AdCallback {
    default void onLoaded() {
    }

    void onShow();

    void onClick();

    void onClose();

    void onFail();

    void onError(int code, String msg);
}
