/*
 * Binds the ticker_player_view layout, whose root is itself a media3 PlayerView. Inflation goes
 * through bind, which does no child lookups and only checks the root for null.
 */
package com.example.itv_galaxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.example.itv_galaxy.R;

public final class TickerPlayerViewBinding implements ViewBinding {
    private final PlayerView rootView;
    public final PlayerView tickerPlayerView;

    private TickerPlayerViewBinding(PlayerView rootView, PlayerView tickerPlayerView) {
        this.rootView = rootView;
        this.tickerPlayerView = tickerPlayerView;
    }

    @Override
    public PlayerView getRoot() {
        return this.rootView;
    }

    public static TickerPlayerViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TickerPlayerViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and added to parent only when requested, so parent must be
        // non-null in that case.
        View inflatedView = layoutInflater.inflate(R.layout.ticker_player_view, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }

    public static TickerPlayerViewBinding bind(View view) {
        if (view != null) {
            PlayerView playerView = (PlayerView) view;
            // The single view is passed twice, so getRoot and tickerPlayerView return the same
            // PlayerView object.
            return new TickerPlayerViewBinding(playerView, playerView);
        }
        throw new NullPointerException("rootView");
    }
}
