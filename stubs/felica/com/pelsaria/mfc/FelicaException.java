package com.pelsaria.mfc;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): an error of the middleware or the
 * chip. The id says what went wrong, the type is a detail number taken from the chip file.
 */
public class FelicaException extends Exception {

    private static final long serialVersionUID = 1L;

    /** the chip is in use by another application (see getOtherAppPid) */
    public static final int ID_USED_BY_OTHER_APP = 1;
    /** the chip is locked by its owner */
    public static final int ID_LOCKED = 2;
    /** the middleware refused this application (permission inspection failed) */
    public static final int ID_PERMISSION = 3;
    /** the chip did not answer in time */
    public static final int ID_TIMEOUT = 4;
    /** any other middleware or chip error */
    public static final int ID_OTHER = 5;
    /** a parameter names a system, area or service that is not on the chip */
    public static final int ID_ILLEGAL_ARGUMENT = 6;

    private final int id;

    private final int type;

    private final int otherAppPid;

    public FelicaException(int id, int type, String message) {
        this(id, type, 0, message);
    }

    public FelicaException(int id, int type, int otherAppPid, String message) {
        super(message);
        this.id = id;
        this.type = type;
        this.otherAppPid = otherAppPid;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * @return the process id of the application holding the chip (ID_USED_BY_OTHER_APP), else 0
     */
    public int getOtherAppPid() {
        return otherAppPid;
    }
}
