/*
 * Sends one HTTP request per connect call and reads the whole response into memory. connect
 * registers its open HttpURLConnection under the instance lock, so cancel, called from another
 * thread, can set the cancel flag and disconnect it. connect checks that flag before opening,
 * after connecting and after reading. Failures become a NetworkAccessException with error id 3
 * before the response is awaited, 4 after, and 5 when cancelled; only ids 3 and 4 are logged.
 */
package com.pelsaria.cmnctrl.net;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends one HTTP request at a time over HttpURLConnection. connect blocks; cancel, called from
 * another thread, ends it with error id 5.
 */
public class NetworkAccess implements FunctionCodeInterface {

    /** the connection could not be made or the request not sent */
    public static final int ERR_CONNECT = 3;

    /** the request was sent but the response could not be read (e.g. read timeout) */
    public static final int ERR_RECEIVE = 4;

    /** cancelled */
    public static final int ERR_CANCEL = 5;

    private final AppContext context;

    private final NetworkAccessListener listener;

    /**
     * Set only while connect runs, so cancel can disconnect the live request; null otherwise.
     */
    private HttpURLConnection connection = null;

    /**
     * Nothing resets this flag, so after cancel every later connect on this instance also ends
     * with error id 5.
     */
    private boolean cancelled = false;

    public NetworkAccess(AppContext context) {
        this(context, null);
    }

    public NetworkAccess(AppContext context, NetworkAccessListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends the request and reads the whole response. A GET sends its body as the query string;
     * POST and PUT send it as the body. Any HTTP status is returned.
     */
    public NetworkAccessResponseData connect(NetworkAccessRequestData req) throws NetworkAccessException {
        boolean isGet = "GET".equals(req.method);
        HttpURLConnection con;
        int errorId = ERR_CONNECT;
        try {
            String url = req.url;
            if (isGet && req.body != null && req.body.length > 0) {
                // The body bytes are appended as UTF-8 text with no further encoding. For example,
                // a url ending in "/p?a=1" with body "b=2" ends in "/p?a=1&b=2", and one ending in
                // "/p" becomes "/p?b=2".
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + new String(req.body, "UTF-8");
            }
            // The check and the registration happen under one lock, so a cancel cannot fall
            // between them unseen.
            synchronized (this) {
                checkCancelled();
                con = (HttpURLConnection) new URL(url).openConnection();
                connection = con;
            }
            try {
                con.setConnectTimeout(req.sessionTimeout);
                con.setReadTimeout(req.readTimeout);
                con.setRequestMethod(req.method);
                con.setUseCaches(false);
                if (req.header != null) {
                    for (Map.Entry<String, String> e : req.header.entrySet()) {
                        // the length is set by the streaming mode below, never by hand
                        if (e.getValue() != null && !"content-length".equalsIgnoreCase(e.getKey())) {
                            con.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                }
                boolean sendBody = !isGet && req.body != null;
                if (sendBody) {
                    con.setDoOutput(true);
                    con.setFixedLengthStreamingMode(req.body.length);
                }
                con.connect();
                // Catches a cancel that arrived while connecting but did not make connect itself
                // fail.
                checkCancelled();
                if (listener != null) {
                    listener.session();
                }
                if (sendBody) {
                    OutputStream os = con.getOutputStream();
                    os.write(req.body);
                    os.close();
                }

                // From here on, an I/O failure such as a read timeout is reported as error id 4;
                // earlier failures, including writing the body, are reported as 3.
                errorId = ERR_RECEIVE;
                int code = con.getResponseCode();
                Map<String, String> header = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
                    if (e.getKey() != null && !e.getValue().isEmpty()) {
                        // The null key holds the status line and is skipped. Names are
                        // lower-cased, and only the last value of a repeated header is kept.
                        header.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(e.getValue().size() - 1));
                    }
                }
                // A status of 400 and above is read from the error stream, which can be null,
                // leaving the body empty.
                InputStream is = code >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (is != null) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) >= 0) {
                        out.write(buf, 0, n);
                    }
                    is.close();
                }
                checkCancelled();
                if (listener != null) {
                    // This is called once, only after the whole body has been read.
                    listener.receiveRatio(1);
                }
                return new NetworkAccessResponseData(code, out.toByteArray(), header);
            } finally {
                // The connection is cleared under the lock before disconnecting, so a later cancel
                // does not touch a finished connection.
                synchronized (this) {
                    connection = null;
                }
                con.disconnect();
            }
        } catch (NetworkAccessException e) {
            throw e;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // An I/O error caused by cancel's disconnect is reported as cancelled and is not
            // logged. Other runtime exceptions are not caught here and pass through unwrapped.
            synchronized (this) {
                if (cancelled) {
                    throw new NetworkAccessException(ERR_CANCEL, "cancelled", e);
                }
            }
            NetworkAccessException nae = new NetworkAccessException(errorId, e.toString(), e);
            // out sets the code on nae, built from function 0x15, class 0 and exception code
            // 0x0110, giving "15-0000-0110".
            nae.setErrIdentifierCode(context.logMgr.out(LogMgr.CatExp.WAR, this, nae));
            throw nae;
        }
    }

    /**
     * Ends a connect in progress, or the next one, with error id 5.
     */
    public void cancel() {
        HttpURLConnection con;
        synchronized (this) {
            cancelled = true;
            con = connection;
        }
        if (con != null) {
            con.disconnect();
        }
    }

    private synchronized void checkCancelled() throws NetworkAccessException {
        if (cancelled) {
            throw new NetworkAccessException(ERR_CANCEL, "cancelled", null);
        }
    }

    @Override
    public int getClassCode() {
        return 0;
    }

    @Override
    public int getFunctionCode() {
        return 0x15;
    }
}
