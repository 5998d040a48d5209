// Stand-in for Google Play services maps (not served by any registry): a fragment whose view is an
// empty FrameLayout; getMapAsync hands out its one GoogleMap on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new FrameLayout(inflater.getContext());
        deliver();
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here; the real getMapAsync throws IllegalStateException off the
        // main thread.
        pending.add(callback);
        deliver();
    }

    private void deliver() {
        if (map.view == null || pending.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            while (map.view != null && !pending.isEmpty()) pending.remove(0).onMapReady(map);
        });
    }
}
