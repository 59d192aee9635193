package com.pelsaria.cmnctrl.data;

/**
 * Version of an installed application.
 */
public class VersionInformationData {

    /** version code */
    public int version;

    /** version name */
    public String versionName;

    public VersionInformationData(int version, String versionName) {
        this.version = version;
        this.versionName = versionName;
    }
}
