package com.garrilin.streannott.interfaces;

/**
 * Reports a button press in a list row with the id of the row's item.
 */
public interface OnButtonClick {
    void onButtonClick(String id);
}
