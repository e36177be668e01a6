/*
 * Template slot that swaps visibility with a preview container: the preview goes GONE once the SDK
 * reports the ad shown and comes back on hide.
 */
package com.jaltalor.ad;

import android.view.View;
import android.widget.FrameLayout;

/** A template ad shown in its container, in the place of the preview container while it shows. */
public class TemplateAdSlot extends TemplateAdSlot2 {

    private final FrameLayout previewContainer;

    public TemplateAdSlot(String slotKey, String adId, long expireTime, FrameLayout container, FrameLayout previewContainer) {
        super(slotKey, adId, expireTime, container);
        this.previewContainer = previewContainer;
    }

    @Override
    public void onAdShown() {
        super.onAdShown();
        previewContainer.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        super.hide();
        // Runs on every hide, including the one onAdClosed makes, so the preview returns even when
        // the ad never showed.
        previewContainer.setVisibility(View.VISIBLE);
    }
}
