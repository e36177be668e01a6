package com.xiaomi.ad.mediation;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad mediation SDK (an ad service, not rebuilt): a loaded template or banner ad.
 * Shown, it puts a plain placeholder view into its container.
 */
public class MMContainerAd {
    private final MMAdConfig config;
    private final int color;
    private TextView view;

    public MMContainerAd(MMAdConfig config, int color) {
        this.config = config;
        this.color = color;
    }

    public void showAd(MMAdInteractionListener listener) {
        if (config.container == null) {
            listener.onAdError(new MMAdError(-200, "no container"));
            return;
        }
        view = new TextView(config.container.getContext());
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(color);
        // Shows a fixed 150-pixel "AD" text view instead of fetched ad content.
        config.container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        listener.onAdShown();
    }
}
