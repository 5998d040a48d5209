/*
 * Map fragment that wraps the map view created by SupportMapFragment inside a MapContainerLayout.
 * onCreateView returns that wrapper to the fragment manager, while getView returns the inner map
 * view.
 */
package com.welratec.btrackdriver.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.HashMap;

public final class MySupportMapFragment extends SupportMapFragment {
    private View rootView;
    private MapContainerLayout container;
    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    @androidx.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The map view from the base class is kept so getView can return it.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            this.container = new MapContainerLayout(activity);
        }

        // If there is no activity, no container is created and this method returns null, so no
        // view is attached.
        if (this.container != null) {
            this.container.addView(this.rootView);
        }
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the base class has torn down its view.
        this.clearViewCache();
    }
}
