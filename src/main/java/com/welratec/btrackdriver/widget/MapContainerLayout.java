/*
 * Adds nothing to FrameLayout, so its children are stacked and laid out by the usual FrameLayout
 * rules.
 */
package com.welratec.btrackdriver.widget;

import android.app.Activity;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the map view that MySupportMapFragment hands back from onCreateView.
 */
public final class MapContainerLayout extends FrameLayout {
    public MapContainerLayout(@NotNull Activity activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }
}
