/*
 * Callbacks reporting initialization success, or failure with an error identifier code.
 */
package com.pelsaria.mfmctrl;

/**
 * Result of ControlFunctionLibrary.initialize / initForExtStarting.
 */
public interface InitializeApplicationListener {

    public void onComplete();

    public void onError(String errIdentifierCode);
}
