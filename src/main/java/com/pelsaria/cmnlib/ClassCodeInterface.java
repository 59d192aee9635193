package com.pelsaria.cmnlib;

/**
 * A class that names itself with a class code (part of the error identifier code).
 */
public interface ClassCodeInterface {
    /**
     * @return class code
     */
    int getClassCode();
}
