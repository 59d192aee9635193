/*
 * Carries the settings and collaborators that one Gpas instance hands to its sessions:
 * configuration, Android context, init timeout, event listener, the Open Mobile API reader and the
 * card access timeout. Each is a plain field with a getter and a setter and no checks. Fields
 * start as null or zero, except the card access timeout, which starts at
 * GpasSession.DEFAULT_GP_CARD_ACCESS_TIMEOUT. GpasSessionImpl copies the card access timeout when
 * it is constructed and reads the reader when open() runs. So the timeout must be set before a
 * session is created, and the reader before open().
 */
package com.pelsaria.gpaslib.model;

import android.content.Context;

import com.pelsaria.gpaslib.GpasEventListener;
import com.pelsaria.gpaslib.GpasSession;

import org.simalliance.openmobileapi.Reader;

/**
 * GpasContainer
 * 
 * Holds the settings and state that one Gpas instance shares with its helper classes and
 * sessions.
 */
public class GpasContainer {

    private GpasConfig config = null;

    private Context context = null;

    private long gpasLibInitTimeout = 0L;

    private GpasEventListener listener = null;

    private Reader reader = null;

    /**
     * Read once by the GpasSessionImpl constructor, so changing it later does not reach sessions
     * that already exist.
     */
    private long gpCardAccessTimeout = GpasSession.DEFAULT_GP_CARD_ACCESS_TIMEOUT;

    public GpasContainer() {
    }

    public void setConfig(GpasConfig config) {
        this.config = config;
    }

    /**
     * @return the configuration, null until setConfig is called
     */
    public GpasConfig getConfig() {
        return config;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setGpasLibInitTimeout(long gpasLibInitTimeout) {
        this.gpasLibInitTimeout = gpasLibInitTimeout;
    }

    public long getGpasLibInitTimeout() {
        return gpasLibInitTimeout;
    }

    public void setListener(GpasEventListener listener) {
        this.listener = listener;
    }

    public GpasEventListener getListener() {
        return listener;
    }

    /**
     * @param reader the reader of the session about to be created
     */
    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

    public void setGpCardAccessTimeout(long gpCardAccessTimeout) {
        this.gpCardAccessTimeout = gpCardAccessTimeout;
    }

    public long getGpCardAccessTimeout() {
        return gpCardAccessTimeout;
    }

    @Override
    public String toString() {
        // Only the configuration and the two timeouts are printed; context, listener and reader
        // are left out.
        return "GpasContainer{config=" + config + ",gpasLibInitTimeout=" + gpasLibInitTimeout
            + ",gpCardAccessTimeout=" + gpCardAccessTimeout + "}";
    }
}
