/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.pelsaria.mfm.main;

/**
 * Android パーミッション用
 * 
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelsaria.mfm.main.permission.C2D_MESSAGE";
    }
}
