package com.pelsaria.mfmctrl;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Common part of the children that ListProviderMainThread submits: the lock held from submit
 * until setFuture, the future that identifies the child, and cancelling.
 */
public abstract class ListProviderThreadAbstract<T> implements Callable<T>, FunctionCodeInterface {

    public final Object THREAD_LOCK = new Object();

    protected MfmAppContext _context;

    private Future<T> _future = null;

    private volatile boolean _cancel = false;

    protected ListProviderThreadAbstract(MfmAppContext context) {
        _context = context;
    }

    public void setFuture(Future<T> future) {
        synchronized (THREAD_LOCK) {
            _future = future;
        }
    }

    public boolean futureEquals(Future<?> future) {
        synchronized (THREAD_LOCK) {
            return _future == future;
        }
    }

    public void setCancel() {
        synchronized (THREAD_LOCK) {
            _cancel = true;

            if (_future != null) {
                _future.cancel(true);
            }
        }

        this.cancelAccess();
    }

    /**
     * Ends a blocking access in progress; children that do none leave it empty.
     */
    protected void cancelAccess() {
    }

    protected void isCancelled() throws CancellationException {
        if (_cancel) {
            throw new CancellationException();
        }
    }

    public int getFunctionCode() {
        return 17;
    }
}
