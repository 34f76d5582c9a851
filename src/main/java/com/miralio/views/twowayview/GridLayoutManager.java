package com.miralio.views.twowayview;

/** A grid of numColumns columns (vertical) or numRows rows (horizontal). */
public class GridLayoutManager extends TwoWayLayoutManager {
    public GridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation, orientation == Orientation.VERTICAL ? numColumns : numRows);
    }
}
