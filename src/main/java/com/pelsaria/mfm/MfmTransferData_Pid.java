/*
 * Carries one int pid as TransferStateData, defaulting to 0.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

public class MfmTransferData_Pid extends TransferStateData {

    public int pid = 0;

}
