/*
 * Wraps the inflated activity_main layout and exposes its root frame and two child frames as typed
 * fields. Both inflate overloads end in bind, and an existing view can also be passed to bind
 * directly. bind checks each required child and throws if one is absent, so a returned binding
 * holds non-null views.
 */
package com.example.itv_galaxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.itv_galaxy.R;

public final class ActivityMainBinding implements ViewBinding {
    public final FrameLayout mainLayout;
    private final FrameLayout rootView;
    public final FrameLayout tickerContainer;
    public final FrameLayout videoContainer;

    private ActivityMainBinding(FrameLayout rootView, FrameLayout mainLayout, FrameLayout tickerContainer, FrameLayout videoContainer) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.tickerContainer = tickerContainer;
        this.videoContainer = videoContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; attaching happens only through the explicit addView
        // below, so parent must be non-null whenever attachToParent is true.
        View inflatedView = layoutInflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }

    public static ActivityMainBinding bind(View view) {
        // The root itself is used as mainLayout, so rootView and mainLayout end up as the same
        // FrameLayout.
        FrameLayout mainLayout = (FrameLayout) view;
        // viewId tracks the ID being looked up, so the exception names the first missing view,
        // checking ticker_container before video_container.
        int viewId = R.id.ticker_container;
        FrameLayout tickerContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.ticker_container);
        if (tickerContainer != null) {
            viewId = R.id.video_container;
            FrameLayout videoContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.video_container);
            if (videoContainer != null) {
                return new ActivityMainBinding(mainLayout, mainLayout, tickerContainer, videoContainer);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
