package com.pelsaria.cmnctrl.chip;

/**
 * Result of BindFelica.bindFelica: exactly one of the two methods is called, on the main thread.
 */
public interface BindFelicaListener {

    void notifySucceeded();

    void notifyFailed(String errIdentifierCode);
}
