/*
 * Binds the tickers layout and exposes only its ConstraintLayout root through getRoot, since no
 * child views are looked up. The inflate overloads inflate the layout detached, optionally add it
 * to the given parent, and then pass it to bind.
 */
package com.example.itv_galaxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.itv_galaxy.R;

public final class TickersBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private TickersBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static TickersBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TickersBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null for the addView call below.
        View inflatedView = layoutInflater.inflate(R.layout.tickers, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }

    public static TickersBinding bind(View view) {
        if (view != null) {
            // A root that is not a ConstraintLayout fails here with a ClassCastException.
            return new TickersBinding((ConstraintLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
