package com.petterp.floatingx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.FxGravity;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the FloatingX library (not served): views installed under a tag, floating over
 * an activity's content at a gravity and margins.
 */
public class FloatingX {
    private static final Map<String, Control> installed = new HashMap<>();

    public static class Control {
        private final View view;

        Control(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }

    /** Replaces what the tag held; with no activity the view is kept but not shown. */
    public static void install(Activity activity, String tag, View view, FxGravity gravity,
                               int top, int bottom, int left, int right) {
        uninstall(tag);
        if (activity != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity.value);
            params.setMargins(left, top, right, bottom);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        }
        installed.put(tag, new Control(view));
    }

    public static boolean isInstalled(String tag) {
        return installed.containsKey(tag);
    }

    public static Control control(String tag) {
        return installed.get(tag);
    }

    public static void uninstall(String tag) {
        Control control = installed.remove(tag);
        if (control != null && control.view.getParent() != null) {
            ((ViewGroup) control.view.getParent()).removeView(control.view);
        }
    }
}
