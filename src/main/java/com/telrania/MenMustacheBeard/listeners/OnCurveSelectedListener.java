package com.telrania.MenMustacheBeard.listeners;

public interface OnCurveSelectedListener {
    // position 0 is the plain filter, 1.. the curve filters in CurveFilters.CurveType order
    void applyCurveFilter(int position);
}
