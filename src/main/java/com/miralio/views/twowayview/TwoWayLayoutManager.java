package com.miralio.views.twowayview;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * A layout manager of the gallery view, set out by orientation and lane count; the support
 * library's staggered grid does the layout.
 */
public abstract class TwoWayLayoutManager extends StaggeredGridLayoutManager {
    public enum Orientation { HORIZONTAL, VERTICAL }

    public TwoWayLayoutManager(Orientation orientation, int lanes) {
        super(lanes, orientation == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
    }
}
