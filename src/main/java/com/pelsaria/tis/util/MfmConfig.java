package com.pelsaria.tis.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MfmConfig {

    /** Shared instance, created on the first getInstance() call. */
    private static MfmConfig sInstance;

//common.cfgを読み込むファイルのパス定義
    private static final String[] FILE_PATHS = new String[] {
        "/product/etc/felica/", "/vendor/etc/felica/", "/system/etc/felica/"};

    /** mfm.cfg file name */
    private static final String FILE_NAME = "mfm.cfg";
    private static final String FILE_NAME_COMMON = "common.cfg";
    /** key字数 */
    private static final int KEY_LENGTH = 8;

    /** Utf-8 encoding */
    private static final String ENCODE_TYPE = "UTF-8";

    /** Key / value pairs read from the cfg file */
    private static Map<String, String> sMap;

    /***constructor () */
    private MfmConfig() {
        LogMgr.log(5, "%s", "000");
        LogMgr.log(5, "%s", "999");
    }

    /**
     * Create an instance of this class and acquire the leading mfm.cfg fixed value.
     * Keys are 8 characters long.
     * Records in cfg files are stored with key and Value separated by commas.
     * BOM is not supported.
     *
     * @return instance
     * @throws FileNotFoundException
     * @throws ParseException
     * @throws IOException
     */
    public synchronized static MfmConfig getInstance()
    throws FileNotFoundException, ParseException, IOException {
        LogMgr.log(4, "%s", "000");
        /** Creates the instance if it does not exist yet. */
        if (sInstance == null) {
            LogMgr.log(7, "%s", "001");
            MfmConfig instance = new MfmConfig();

            /** Processing to read cfg file */
            instance.initialize(FILE_NAME);

            sInstance = instance;
        }
        /** Returns. */
        LogMgr.log(4, "%s", "999");
        return sInstance;
    }

    /**
     * Read mfm.cfg
     *
     * @param fp file name
     * @throws FileNotFoundException
     * @throws ParseException
     * @throws IOException
     */
    private void initialize(String fp)
    throws FileNotFoundException, ParseException, IOException {
        LogMgr.log(5, "%s", "000");

        try {
            // The map is replaced before reading. If reading fails, sInstance stays null, so a
            // later getInstance call starts over with a fresh map.
            sMap = new HashMap<String, String>();
            String tempPath = findConfigFile(fp);

            /** No file */
            if (tempPath == null) {
                LogMgr.log(1, "%s", "804");
                throw new FileNotFoundException();
            }
            readConfigFile(tempPath);

        } catch (FileNotFoundException e) {
            LogMgr.log(1, "%s : catch FileNotFoundException msg = %s",
                                   "800",
                                   e.getMessage());
            LogMgr.log(1, "%s : %s %s",
                                   "805",
                                   FILE_NAME, " Not Found");
            throw e;

        } catch (ParseException e) {
            LogMgr.log(1, "%s : catch ParseException msg = %s line = %d",
                                   "801",
                                   e.getMessage(),
                                   e.getErrorOffset());
            throw e;

        } catch (IOException e) {
            LogMgr.log(1, "%s : catch IOException msg = %s",
                                   "802",
                                   e.getMessage());
            throw e;
        } catch (Exception e) {
            LogMgr.log(1, "%s : catch Exception msg = %s",
                                   "803",
                                   e.getMessage());
            // Any other exception, including runtime ones, reaches the caller as a
            // FileNotFoundException, keeping the declared exception types.
            throw new FileNotFoundException("Unknown Error");
        }
        LogMgr.log(5, "%s", "999");
    }

    /**
     * The value corresponding to the key is returned.
     * If it is not registered, it will be null.
     *
     * @param key key
     * @return value
     * @throws IllegalArgumentException
     */
    public String getValue(String key) throws IllegalArgumentException {
        LogMgr.log(4, "%s", "000");

        if (key == null) {
            LogMgr.log(1, "%s : throw IllegalArgumentException key == null",
                                   "800");
            throw new IllegalArgumentException("The specified key value is invalid.");
        }
        // Keys must be exactly 8 chars, the same rule applied when reading, so a key of any other
        // length could never have been stored.
        if (key.length() != KEY_LENGTH) {
            LogMgr.log(1, "%s : throw IllegalArgumentException key_length = %d",
                                   "801",
                                   key.length());
            throw new IllegalArgumentException("The specified key value is invalid.");
        }

        LogMgr.log(4, "%s", "999");

        // Returns null for an unknown key.
        return sMap.get(key);
    }

    /**
     * Read cfg file
     *
     * @param fp file path
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws ParseException
     */
    private void readConfigFile (String fp)
    throws FileNotFoundException, UnsupportedEncodingException, IOException, ParseException {
        LogMgr.log(5, "%s", "000");

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(fp);
            isr = new InputStreamReader(fis, ENCODE_TYPE);
            br = new BufferedReader(isr);

            StringTokenizer st;
            String str;
            String key;
            String value;
            int rowIndex = 1;
            while ((str = br.readLine()) != null) {
                // StringTokenizer drops empty tokens, so ",,ABCDEFGH,,v" gives key "ABCDEFGH" and
                // value "v". An empty line, or one made only of commas, yields no token and is
                // rejected. Spaces are not trimmed and count toward the key length.
                st = new StringTokenizer(str, ",");
                /** A record without any token is an error. */
                if (!st.hasMoreTokens()) {
                    LogMgr.log(1, "%s : throw ParseException str = %s line = %d",
                                           "801",
                                           str,
                                           rowIndex);
                    // The error offset carries the 1-based line number, which initialize logs as
                    // "line".
                    throw new ParseException(str, rowIndex);
                }
                LogMgr.log(7, "%s", "001");
                key = st.nextToken();
                /** If key, length other than 8 is an error. */
                if (key.length() != KEY_LENGTH) {
                    LogMgr.log(1, "%s : throw ParseException str = %s line = %d",
                                           "800",
                                           str,
                                           rowIndex);
                    throw new ParseException(str, rowIndex);
                }
                /** Records of just "Key" are evaluated as garbage data. */
                if (!st.hasMoreElements()) {
                    LogMgr.log(1, "%s : throw ParseException str = %s line = %d",
                                           "802",
                                           str,
                                           rowIndex);
                    throw new ParseException(str, rowIndex);
                }
                LogMgr.log(7, "%s", "002");
                // Only the second token is kept. Anything after a further comma is ignored, so a
                // value can never contain a comma.
                value = st.nextToken();
                // A repeated key overwrites the earlier value, so the last line wins.
                sMap.put(key, value);
                rowIndex++;
            }

        } catch (FileNotFoundException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (ParseException e) {
            throw e;
        } finally {
            // Close failures are swallowed so they don't replace an exception already thrown from
            // the read loop.
            if (br != null) try {
                LogMgr.log(7, "%s", "003");
                br.close();
            } catch (IOException ignore) {/** nothing */}
            if (isr != null) try {
                LogMgr.log(7, "%s", "004");
                isr.close();
            } catch (IOException ignore) {/** nothing */}
            if (fis != null) try {
                LogMgr.log(7, "%s", "005");
                fis.close();
            } catch (IOException ignore) {/** nothing */}
        }

        LogMgr.log(5, "%s", "999");
    }

    /**
     * Check for existence of file.
     *
     * @param fp File name
     * @return File path(String)
     */
    private String findConfigFile(String fp) {
        LogMgr.log(5, "000");
        String ret = null;
        // Directories are probed in this order. The first one holding common.cfg is the only one
        // used: if the requested file is missing there, the search stops and null is returned,
        // without checking later directories.
        for (String basePath : FILE_PATHS) {
            try{
                if (new File(basePath + FILE_NAME_COMMON).exists()) {
                    String tempPath = basePath + fp;
                    try{
                        if (new File(tempPath).exists()) {
                            LogMgr.log(7, "001 tempPath = " + tempPath);
                            ret = tempPath;
                        }
                    } catch (Exception e) {
                        LogMgr.log(1, "800 "
                                       + e.getClass().getSimpleName()
                                       + ":" + e.getMessage());
                        break;
                    }
                    break;
                }
            } catch (Exception e) {
                LogMgr.log(2, "700 "
                               + e.getClass().getSimpleName()
                               + ":" + e.getMessage());
            }
        }
        LogMgr.log(5, "999");
        return ret;
    }
}
