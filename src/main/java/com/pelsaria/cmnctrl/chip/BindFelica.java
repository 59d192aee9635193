package com.pelsaria.cmnctrl.chip;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfc.FelicaException;

/**
 * Binds the app to the FeliCa middleware. The bound handle is kept for the whole process, where
 * the chip accesses (MfmFelicaAccess) take it with getFelica().
 */
public class BindFelica implements FunctionCodeInterface {

    private static Felica felica = null;

    private final AppContext context;

    private boolean unbound = false;

    private Felica bound = null;

    public BindFelica(AppContext context) {
        this.context = context;
    }

    /**
     * @return the bound middleware handle, or null when the app is not bound
     */
    public static synchronized Felica getFelica() {
        return felica;
    }

    /**
     * Connects to the middleware; the listener hears the result later on the main thread. A
     * connection that arrives after unbindFelica is closed again without a result.
     */
    public void bindFelica(final BindFelicaListener listener) {
        Felica.connect(context.androidContext, new Felica.ConnectionListener() {
            public void connected(Felica f) {
                synchronized (BindFelica.class) {
                    if (unbound) {
                        f.disconnect();
                        return;
                    }
                    bound = f;
                    felica = f;
                }
                listener.notifySucceeded();
            }

            public void failed(FelicaException e) {
                if (!unbound) {
                    listener.notifyFailed(context.logMgr.out(LogMgr.CatExp.ERR, BindFelica.this, e));
                }
            }
        });
    }

    /** Releases the binding. Harmless when called again or before the connection. */
    public void unbindFelica() {
        synchronized (BindFelica.class) {
            unbound = true;
            if (bound != null) {
                bound.disconnect();
                if (felica == bound) {
                    felica = null;
                }
                bound = null;
            }
        }
    }

    public int getClassCode() {
        return 1;
    }

    public int getFunctionCode() {
        return 0x16;
    }
}
