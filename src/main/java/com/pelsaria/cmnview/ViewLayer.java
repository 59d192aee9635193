package com.pelsaria.cmnview;

/**
 * The views of one activity: the window, the dialog over it, and the one that takes input.
 */
public class ViewLayer {

    public BaseWindowView windowView = null;

    public BaseDialogView dialogView = null;

    public BaseView activeView = null;
}
