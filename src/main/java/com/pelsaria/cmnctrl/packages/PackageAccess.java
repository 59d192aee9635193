/*
 * Reads this app's own version code and version name from the PackageManager. Any failure is
 * logged as ERR and wrapped in a PackageAccessException with error id 1.
 */
package com.pelsaria.cmnctrl.packages;

import android.content.pm.PackageInfo;

import com.pelsaria.cmnctrl.data.VersionInformationData;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;

/**
 * Access to package information through the PackageManager.
 */
public class PackageAccess implements FunctionCodeInterface {

    protected AppContext context;

    public PackageAccess(AppContext context) {
        this.context = context;
    }

    /**
     * Returns the version code and version name of this application.
     */
    public VersionInformationData getAppVersionInfo() throws PackageAccessException {
        try {
            PackageInfo info = context.androidContext.getPackageManager()
                .getPackageInfo(context.androidContext.getPackageName(), 0);
            return new VersionInformationData(info.versionCode, info.versionName);
        } catch (Exception e) {
            // The code is made from the original exception, not the wrapper. For example, a cause
            // that names no exception code gives "12-0000-0000"; a missing package also maps to
            // error id 1.
            throw new PackageAccessException(e, context.logMgr.out(LogMgr.CatExp.ERR, this, e), 1);
        }
    }

    @Override
    public int getClassCode() {
        return 0;
    }

    @Override
    public int getFunctionCode() {
        return 0x12;
    }
}
