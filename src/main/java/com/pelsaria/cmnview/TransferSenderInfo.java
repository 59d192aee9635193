package com.pelsaria.cmnview;

/**
 * Who sent a screen state: the sender id of the view that sent it.
 */
public class TransferSenderInfo {

    public final int senderId;

    public TransferSenderInfo(int senderId) {
        this.senderId = senderId;
    }
}
