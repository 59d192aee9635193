package com.pelsaria.cmnview;

/**
 * Base of the application's table of screen state ids.
 */
public class TransferStateId {
}
