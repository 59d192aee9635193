package com.pelsaria.mfmctrl.data;

/**
 * One entry read from the SAS table of system FE00: its bytes as upper-case hex and the name of
 * its SasDefinition entry. Equal when both are equal.
 */
public class SasReadItem {

    /** entry bytes, upper-case hex */
    public String hexData;

    /** name of the entry */
    public String blockName;

    public SasReadItem(String hexData, String blockName) {
        this.hexData = hexData;
        this.blockName = blockName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SasReadItem)) {
            return false;
        }
        SasReadItem other = (SasReadItem) o;
        return equal(hexData, other.hexData) && equal(blockName, other.blockName);
    }

    @Override
    public int hashCode() {
        return 31 * (hexData == null ? 0 : hexData.hashCode()) + (blockName == null ? 0 : blockName.hashCode());
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public String toString() {
        return "SasReadItem[" + hexData + ", " + blockName + "]";
    }
}
