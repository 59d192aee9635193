package com.pelsaria.mfmctrl.chip;

import android.os.Process;

import com.pelsaria.cmnctrl.chip.BindFelica;
import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.chip.FelicaAccessListener;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnctrl.data.IssueStateData;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.mfc.AreaInformation;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfc.FelicaException;
import com.pelsaria.mfc.SystemInformation;
import com.pelsaria.mfmctrl.data.AreaBlockCntInfoData;
import com.pelsaria.mfmctrl.data.AreaItemFelica;
import com.pelsaria.mfmctrl.data.BalanceReadResult;
import com.pelsaria.mfmctrl.data.SystemBlockCntInfoData;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One use of the FeliCa chip over the middleware that BindFelica bound: felicaUseStart, chip
 * calls, felicaUseEnd. Only one instance in the process holds the chip at a time.
 */
public class MfmFelicaAccess implements FunctionCodeInterface {

    /** FelicaErrorInfo.genTypeValue of an error of the use start */
    private static final int GEN_TYPE_USE_START = 1;
    /** FelicaErrorInfo.genTypeValue of an error of a chip call */
    private static final int GEN_TYPE_CHIP_ACCESS = 2;

    private static final int SYSTEMCODE_DIGITS = 4;
    private static final int AREACODE_DIGITS = 8;

    /** the instance holding the chip, or null */
    private static MfmFelicaAccess user = null;

    private final MfmAppContext context;

    /** the middleware handle while this instance holds the chip */
    private Felica felica = null;

    public MfmFelicaAccess(MfmAppContext context) {
        this.context = context;
    }

    /**
     * Asks for the use of the chip. The listener hears the result later, from another thread:
     * finishResult, or errorResult with type 0 (in use, pId), 1 (locked), 3 (permission
     * inspection), 4 (timeout) or 5 (other). Another use in this process counts as type 0.
     *
     * @throws FelicaAccessException ID_MFC_OTHER_ERROR when the middleware is not bound
     */
    public void felicaUseStart(final FelicaAccessListener listener) throws FelicaAccessException {
        Felica f = BindFelica.getFelica();
        if (f == null) {
            throw error(FelicaAccessException.ID_MFC_OTHER_ERROR, null,
                    new IllegalStateException("FeliCa is not bound"));
        }
        boolean inUse = false;
        synchronized (MfmFelicaAccess.class) {
            if ((user != null) && (user != this)) {
                inUse = true;
            } else {
                user = this;
                felica = f;
            }
        }
        if (inUse) {
            listener.errorResult(0, null, Process.myPid(),
                    new FelicaErrorInfo(GEN_TYPE_USE_START, FelicaException.ID_USED_BY_OTHER_APP, 0));
            return;
        }

        f.activate(new Felica.EventListener() {
            public void finished() {
                listener.finishResult();
            }

            public void errorOccurred(FelicaException e) {
                synchronized (MfmFelicaAccess.class) {
                    if (user == MfmFelicaAccess.this) {
                        user = null;
                        felica = null;
                    }
                }
                int errorType;
                switch (e.getId()) {
                    case FelicaException.ID_USED_BY_OTHER_APP:
                        errorType = 0;
                        break;
                    case FelicaException.ID_LOCKED:
                        errorType = 1;
                        break;
                    case FelicaException.ID_PERMISSION:
                        errorType = 3;
                        break;
                    case FelicaException.ID_TIMEOUT:
                        errorType = 4;
                        break;
                    default:
                        errorType = 5;
                        break;
                }
                String errId = (errorType == 0) ? null
                        : context.logMgr.out(LogMgr.CatExp.ERR, MfmFelicaAccess.this, e);
                listener.errorResult(errorType, errId, e.getOtherAppPid(),
                        new FelicaErrorInfo(GEN_TYPE_USE_START, e.getId(), e.getType()));
            }
        });
    }

    /** Gives the chip back. Harmless when this instance does not hold it. */
    public void felicaUseEnd() {
        synchronized (MfmFelicaAccess.class) {
            if (user == this) {
                user = null;
                felica.inactivate();
            }
            felica = null;
        }
    }

    /**
     * @return IDm (16 hex digits) and IC code (hex) of the chip, and whether it is issued
     */
    public IssueStateData getIssueStateResult() throws FelicaAccessException {
        Felica f = chip();
        try {
            return new IssueStateData(CommonUtil.binToHexString(f.getIDm()),
                    CommonUtil.binToHexString(f.getICCode()), f.isIssued());
        } catch (FelicaException e) {
            throw error(e);
        }
    }

    /**
     * @return block counts of every system on the chip, in chip order
     */
    public List<SystemBlockCntInfoData> getSysAreaUseCondInfo() throws FelicaAccessException {
        Felica f = chip();
        List<SystemBlockCntInfoData> list = new ArrayList<SystemBlockCntInfoData>();
        try {
            for (int code : f.getSystemCodeList()) {
                SystemInformation si = f.getSystemInformation(code);
                SystemBlockCntInfoData data = new SystemBlockCntInfoData();
                data.systemCode = code;
                data.systemNum = si.getNodeCount();
                data.usedBlocks = si.getUsedBlocks();
                data.freeBlocks = si.getFreeBlocks();
                list.add(data);
            }
        } catch (FelicaException e) {
            throw error(e);
        }
        return list;
    }

    /**
     * Sums the block counts of some areas of one system.
     *
     * @param systemCode system code, 4 hex digits
     * @param areaCodes area codes, 8 hex digits each
     * @throws FelicaAccessException ID_INVALID_PARAMETER for a malformed code or a system or
     *         area that is not on the chip
     */
    public AreaBlockCntInfoData getAreaUseCondInfo(String systemCode, String[] areaCodes)
            throws FelicaAccessException {
        Felica f = chip();
        int system;
        int[] areas;
        try {
            system = Integer.parseInt(checkLength(systemCode, SYSTEMCODE_DIGITS), 16);
            if (areaCodes.length == 0) {
                throw new IllegalArgumentException("no area");
            }
            areas = new int[areaCodes.length];
            for (int i = 0; i < areas.length; i++) {
                areas[i] = (int) Long.parseLong(checkLength(areaCodes[i], AREACODE_DIGITS), 16);
            }
        } catch (RuntimeException e) {
            throw error(FelicaAccessException.ID_INVALID_PARAMETER, null, e);
        }

        AreaInformation[] onChip;
        try {
            onChip = f.getAreaInformation(system);
        } catch (FelicaException e) {
            throw error(e);
        }
        AreaBlockCntInfoData data = new AreaBlockCntInfoData();
        for (int area : areas) {
            AreaInformation found = null;
            for (AreaInformation ai : onChip) {
                if (ai.getAreaCode() == area) {
                    found = ai;
                    break;
                }
            }
            if (found == null) {
                throw error(FelicaAccessException.ID_INVALID_PARAMETER, null,
                        new IllegalArgumentException("no area " + CommonUtil.intToHexString(area, AREACODE_DIGITS)));
            }
            data.systemNum++;
            data.totalUsedBlocks += found.getUsedBlocks();
            data.totalFreeBlocks += found.getFreeBlocks();
        }
        return data;
    }

    /**
     * @return every area of every system on the chip, with its privacy flag; codes as the server
     *         writes them (4 and 8 upper-case hex digits)
     */
    public List<AreaItemFelica> getChipAreaList() throws FelicaAccessException {
        Felica f = chip();
        List<AreaItemFelica> list = new ArrayList<AreaItemFelica>();
        try {
            for (int code : f.getSystemCodeList()) {
                String system = CommonUtil.intToHexString(code, SYSTEMCODE_DIGITS);
                for (AreaInformation ai : f.getAreaInformation(code)) {
                    list.add(new AreaItemFelica(system,
                            CommonUtil.intToHexString(ai.getAreaCode(), AREACODE_DIGITS), ai.isPrivacy()));
                }
            }
        } catch (FelicaException e) {
            throw error(e);
        }
        return list;
    }

    /**
     * Reads the SAS table blocks into the reader (FelicaReaderFactory.createSasReader()). A chip
     * without the system leaves the reader without data.
     */
    public void readSasInfo(SasReader sasReader) throws FelicaAccessException {
        read(chip(), sasReader);
    }

    /** Prepares the balance readers; no chip access. */
    public void initializeBalance() {
        FelicaReaderFactory.createBalanceReader();
    }

    /** Reads the purse blocks of every balance reader. */
    public void readBalanceInfo() throws FelicaAccessException {
        Felica f = chip();
        for (BalanceReader reader : FelicaReaderFactory.getBalanceReaderList()) {
            read(f, reader);
        }
    }

    /**
     * @return the balances read by readBalanceInfo, in reader order; a reader whose purse was not
     *         read is left out
     */
    public List<BalanceReadResult> getBalanceInfoList() {
        List<BalanceReadResult> list = new ArrayList<BalanceReadResult>();
        for (BalanceReader reader : FelicaReaderFactory.getBalanceReaderList()) {
            try {
                list.add(reader.getBalance());
            } catch (FelicaReaderException e) {
                // this purse is not on the chip
            }
        }
        return list;
    }

    /** Reads the reader's blocks into its data; a system that is not on the chip is skipped. */
    private void read(Felica f, FelicaReader reader) throws FelicaAccessException {
        try {
            reader.data = f.read(reader.systemCode, reader.blocklist);
        } catch (FelicaException e) {
            if (e.getId() != FelicaException.ID_ILLEGAL_ARGUMENT) {
                throw error(e);
            }
        }
    }

    private Felica chip() throws FelicaAccessException {
        synchronized (MfmFelicaAccess.class) {
            if (felica != null) {
                return felica;
            }
        }
        throw error(FelicaAccessException.ID_MFC_OTHER_ERROR, null,
                new IllegalStateException("FeliCa use has not started"));
    }

    private static String checkLength(String code, int digits) {
        if (code.length() != digits) {
            throw new IllegalArgumentException("bad code " + code);
        }
        return code;
    }

    /** A middleware error of a chip call: timeout 2, unknown system or area 0, else 3. */
    private FelicaAccessException error(FelicaException e) {
        int id;
        switch (e.getId()) {
            case FelicaException.ID_TIMEOUT:
                id = FelicaAccessException.ID_FELICA_TIMEOUT;
                break;
            case FelicaException.ID_ILLEGAL_ARGUMENT:
                id = FelicaAccessException.ID_INVALID_PARAMETER;
                break;
            default:
                id = FelicaAccessException.ID_MFC_OTHER_ERROR;
                break;
        }
        return error(id, new FelicaErrorInfo(GEN_TYPE_CHIP_ACCESS, e.getId(), e.getType()), e);
    }

    private FelicaAccessException error(int id, FelicaErrorInfo info, Throwable cause) {
        FelicaAccessException fae = new FelicaAccessException(id, info, cause);
        fae.setErrIdentifierCode(context.logMgr.out(LogMgr.CatExp.ERR, this, fae));
        return fae;
    }

    public int getClassCode() {
        return 0x06;
    }

    public int getFunctionCode() {
        return 0x13;
    }
}
