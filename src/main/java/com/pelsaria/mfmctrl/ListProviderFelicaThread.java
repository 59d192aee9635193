/*
 * Reads every area on the FeliCa chip and then the SAS table entries through an MfmFelicaAccess,
 * and returns them in a FELICA-kind result. The cancel flag is checked before each of the two chip
 * reads, so a cancel between them skips the SAS read. Chip failures are rethrown as
 * ListProviderException, keeping the error identifier code and the FeliCa error info.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.mfmctrl.chip.FelicaReaderFactory;
import com.pelsaria.mfmctrl.chip.MfmFelicaAccess;
import com.pelsaria.mfmctrl.chip.SasReader;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * FeliCa child of ListProviderMainThread: the areas on the chip and its SAS table, read in the
 * use session the main thread opened (it also ends it).
 */
public class ListProviderFelicaThread extends ListProviderThreadAbstract<ListProviderResult> {

    /**
     * Must already hold the chip when call runs; otherwise its reads fail with ID_MFC_OTHER_ERROR.
     */
    private MfmFelicaAccess _felica;

    public ListProviderFelicaThread(MfmAppContext context, MfmFelicaAccess felica) {
        super(context);

        _felica = felica;
    }

    public ListProviderResult call() throws ListProviderException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.FELICA);

        try {
            this.isCancelled();

            result.chipAreaList = _felica.getChipAreaList();

            this.isCancelled();

            // A fresh reader is made for each run. When the chip lacks the SAS system, readSasInfo
            // leaves this reader without data instead of throwing.
            SasReader sasReader = FelicaReaderFactory.createSasReader();
            _felica.readSasInfo(sasReader);
            result.sasReadList = sasReader.getSasReadResultList();
        } catch (FelicaAccessException fae) {
            ListProviderException.Code code;
            // Timeout and middleware errors keep their own codes; any other FeliCa failure, such
            // as an invalid parameter, becomes CODE_OTHER_ERROR.
            switch (fae.getErrorId()) {
            case FelicaAccessException.ID_FELICA_TIMEOUT:
                code = ListProviderException.Code.CODE_FELICA_TIMEOUT;
                break;

            case FelicaAccessException.ID_MFC_OTHER_ERROR:
                code = ListProviderException.Code.CODE_MFC_OTHER_ERROR;
                break;

            default:
                code = ListProviderException.Code.CODE_OTHER_ERROR;
                break;
            }

            throw new ListProviderException(code, fae, fae.getErrIdentifierCode(),
                fae.getFelicaErrInfo());
        }

        return result;
    }

    public int getClassCode() {
        return 13;
    }
}
