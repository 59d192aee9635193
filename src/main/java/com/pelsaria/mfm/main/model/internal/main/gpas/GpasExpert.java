/*
 * Wraps the legacy GPAS access object so callers get blocking initialization, and
 * GpasExpertException in place of GpasAccessException. A caller opens a UICC session, reads AIDs
 * or payment entries or enables a payment service, and then closes the session, as
 * CreditCardFuncEntity does in a try/finally. Each wrapped call passes its own index, 1 to 4, to
 * GpasExpertException, so the index tells which call failed.
 */
package com.pelsaria.mfm.main.model.internal.main.gpas;

import com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas.GpasGetFactoryListener;
import com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas.MfmGpasAccess;
import com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas.PaymentData;
import com.pelsaria.mfm.main.model.internal.main.ModelContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * GPAS API を簡単に使うためのユーティリティ
 */
public class GpasExpert {

    /**
     * Stays null only when the object is built through the protected no-argument constructor;
     * methods other than deinitialize() use it without a null check.
     */
    private MfmGpasAccess _mfmGpasAccess;

    /**
     * Blocks the calling thread until the GPAS init listener calls back. An interrupt ends the
     * wait early; the method then returns with the thread's interrupt flag set again.
     */
    public void initialize() {
        final CountDownLatch latch = new CountDownLatch(1);
        // The listener counts the latch down once, which releases the await below.
        _mfmGpasAccess.initializeGpas(new GpasGetFactoryListener() {
            @Override
            public void notifyComplete() {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch(InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void deinitialize() {
        // Skips the call when no access object was set, as happens after the protected
        // constructor.
        if(_mfmGpasAccess == null) {
            return;
        }
        _mfmGpasAccess.deinitializeGpas();
    }

    public void open() throws GpasExpertException {
        try {
            _mfmGpasAccess.openUiccSession();
        } catch(GpasAccessException e) {
            throw new GpasExpertException(getClass(), 1, e);
        }
    }

    public void close() {
        _mfmGpasAccess.closeUiccSession();
    }

    public List<String> getAidList() throws GpasExpertException {
        try {
            return _mfmGpasAccess.getAidList();
        } catch(GpasAccessException e) {
            throw new GpasExpertException(getClass(), 2, e);
        }
    }

    public void enablePaymentService(String aid) throws GpasExpertException {
        try {
            _mfmGpasAccess.enablePaymentService(aid);
        } catch(GpasAccessException e) {
            throw new GpasExpertException(getClass(), 3, e);
        }
    }

    public List<Payment> getPaymentList() throws GpasExpertException {
        // Each PaymentData is copied into a Payment; if an error occurs part way through, the
        // partly filled list is dropped and an exception is thrown instead.
        List<Payment> result = new ArrayList<>();
        try {
            List<PaymentData> paymentDataList = _mfmGpasAccess.getPaymentAidList();
            for(PaymentData payment : paymentDataList) {
                result.add(new Payment(payment));
            }
        } catch(GpasAccessException e) {
            throw new GpasExpertException(getClass(), 4, e);
        }
        return result;
    }

    /**
     * Leaves the access object null, so deinitialize() then does nothing.
     */
    protected GpasExpert() {
    }

    /**
     * Expert 生成
     *
     * @param modelContext Model コンテキスト
     */
    public GpasExpert(ModelContext modelContext) {
        _mfmGpasAccess = MfmGpasAccess.getInstance(modelContext.getLegacyContext());
    }

    /**
     * GPAS ペイメント型
     */
    public static class Payment {

        /**
         * Application id of the payment, which CreditCardFuncEntity uses to look up the service in
         * the database.
         */
        public String aid;

        /**
         * Copied from PaymentData and passed on into the CreditCardInfo built for this payment.
         */
        public boolean activated;

        public Payment(PaymentData paymentData) {
            this.aid = paymentData.aid;
            this.activated = paymentData.activated;
        }

        @Override
        public String toString() {
            return "Payment{" +
                "aid='" + aid + '\'' +
                ", activated=" + activated +
                '}';
        }
    }
}
