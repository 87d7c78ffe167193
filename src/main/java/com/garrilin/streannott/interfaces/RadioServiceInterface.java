package com.garrilin.streannott.interfaces;

/**
 * Lets other components refill the radio screen and show or hide its progress overlay.
 */
public interface RadioServiceInterface {
    void populateRadios();

    void showProgressDialog();

    void hideProgressDialog();
}
