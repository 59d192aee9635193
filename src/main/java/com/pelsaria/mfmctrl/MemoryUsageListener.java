package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;

/**
 * Callbacks of the FeliCa memory usage threads.
 */
public interface MemoryUsageListener {

    public void startingMemoryUsage();

    /**
     * @param result 100 OK, 101 bad parameter
     */
    public void completionMemoryUsage(int result, MemoryUsageInfomation[] info);

    /**
     * @param result 1 in use by another app (pid), 2 FeliCa lock, 3 DB full, 4 DB file, 5 other,
     *            6 MFC permission inspection, 7 FeliCa timeout, 8 MFC other
     */
    public void errorMemoryUsage(int result, int pid, String errIdentifierCode, FelicaErrorInfo info);
}
