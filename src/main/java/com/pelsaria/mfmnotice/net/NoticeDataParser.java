/*
 * Builds HTTP requests for device-client registration, client update, tag registration, event
 * registration and image download, and parses the replies to each into a ClientInfo, a String or a
 * Bitmap. Every request builder reads its timeouts from the MfmSgMgr held in the AppContext it is
 * given. All builders except createGetImage also read the endpoint URL from it. The update, tag
 * and event builders also read the stored ClientInfo from NoticeDataManager, so they depend on a
 * client already being stored there. The parsers check the HTTP status and, when present, the
 * content-length header before decoding the body as UTF-8 JSON or as an image. Every failure
 * reaches the caller as DataParseException.
 */
package com.pelsaria.mfmnotice.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmnotice.data.ClientInfo;
import com.pelsaria.mfmnotice.data.NoticeDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The only instance state is the context set in the constructor, and no method writes to it
 * afterwards. Each builder reads settings from the AppContext argument passed to that call.
 */
public class NoticeDataParser implements FunctionCodeInterface {

    /** リクエストヘッダキー：コンテントレングス */
    public static final String CONTENT_LENGTH_KEY = "content-length";

    /** リクエストヘッダキー：コンテントタイプ */
    public static final String CONTENT_TYPE_KEY = "content-type";

    /** リクエストヘッダキー：アクセプトタイプ*/
    public static final String ACCEPT_TYPE_KEY = "Accept";

    /** リクエストヘッダキー：ユーザーエージェント */
    public static final String USER_AGENT_KEY = "user-agent";

    /** キー：アプリケーションID */
    public static final String CLIENT_APPID_KEY = "applicationId";
    
    /** キー：クライアントコード */
    public static final String CLIENT_CODE_KEY = "code";
    
    /** キー：クライアントトークン */
    public static final String CLIENT_TOKEN_KEY = "token";

    /** コンテントタイプ(x-www-form-urlencoded) */
    public static final String CONTENT_TYPE_VALUE_URLENCODED = "application/x-www-form-urlencoded";

    /** コンテントタイプ(json) */
    public static final String CONTENT_TYPE_VALUE_JSON = "application/json";

    /** レスポンスコード */
    private static final String RESPONSE_CODE_KEY = "response code";

    /** 通信(PUT) */
    private static final String CONNECT_TYPE_PUT = "PUT";

    /** 通信(POST) */
    private static final String CONNECT_TYPE_POST = "POST";

    /** 通信(GET) */
    private static final String CONNECT_TYPE_GET = "GET";

    /** 文字コード */
    private static final String CHARCODE = "UTF-8";

    /** AppContext */
    protected AppContext _context = null;



    /**
     * コンストラクタ
     * @param appContext
     */
    public NoticeDataParser(AppContext appContext) {
        super();
        // AppContext
        _context = appContext;
    }


    /**
     * POSTクライアント用通信リクエストの作成 
     * @param appContext
     * @param appid
     * @param secret
     * @param token
     * @param os
     * @param env
     * @return
     * @throws DataParseException
     */
    public NetworkAccessRequestData createPostClient(AppContext appContext,
                                                     String appid,
                                                     String secret,
                                                     String token,
                                                     String os,
                                                     String env) 
                      throws DataParseException {
        // The URL and both timeouts come from MfmSgMgr settings. A null or non-numeric timeout
        // string makes parseInt throw, and that is reported as DataParseException.
        try {
            // URL作成
            String RegistUrl =((MfmSgMgr)appContext.sgMgr).getDeviceRegistUrl();
            // セッションタイムアウトの数値を取得する.
            int connectTimeout = Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getDeviceRegistSessTimeOut());
            // リードタイムアウトの数値を取得する
            int readTimeOut = Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getDeviceRegistReadTimeOut());

            // 通信内容
            String sendData = "environment=" + env +
                              "&secret=" +  secret +
                              "&applicationId=" +  appid +
                              "&token=" + token +
                              "&os=" + os;
            // 送信内容をbytesに変換
            byte [] sendDataByte = sendData.getBytes(CHARCODE);

            // リクエストヘッダの設定
            Map<String, String> header = new HashMap<String, String>();
            
            // Content-length is the byte count of the UTF-8 body, not its character count. For
            // example, the ASCII body "environment=p&secret=s&applicationId=a&token=t&os=o" is 51
            // bytes, so the header is "51". Each two-byte character such as é adds one more than
            // its character count.
            header.put(CONTENT_LENGTH_KEY, Integer.toString(sendDataByte.length));
            header.put(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE_URLENCODED);
            // The Accept header asks for JSON, which is the reply format that parsePostClient
            // decodes.
            header.put(ACCEPT_TYPE_KEY, CONTENT_TYPE_VALUE_JSON);
            
            // 通信リクエストを作成する.
            return new NetworkAccessRequestData(RegistUrl, CONNECT_TYPE_POST, header, connectTimeout, readTimeOut, sendDataByte);
        } catch (Exception e) {
            // This catch also turns a ClassCastException into DataParseException, as when sgMgr is
            // not an MfmSgMgr. The second argument is null and the code is 0, so only the wrapped
            // cause tells which step failed.
            throw new DataParseException(e, null, 0);
        }
    }
    
    
    /**
     * PUTクライアント用通信リクエストの作成 
     * @param appContext
     * @param token
     * @param env
     * @return
     * @throws DataParseException
     */
    public NetworkAccessRequestData createPutClient(AppContext appContext,
                                                     String token,
                                                     String env) 
                      throws DataParseException {
        // Follows the same steps as createPostClient, but the target URL is specific to the stored
        // client and the method is PUT.
        try {
            // URL作成
            String Url =((MfmSgMgr)appContext.sgMgr).getDeviceUpdateUrl();
            // The client id and code come from the stored ClientInfo, not from the parameters. If
            // nothing is stored, the dereference below fails and is reported as
            // DataParseException.
            NoticeDataManager ndm = NoticeDataManager.getInstance(appContext);
            ClientInfo ci = ndm.getClientInfo();
            // The update target is the device update URL plus "/" plus the stored client id. For
            // example, base "B" and id "abc" give "B/abc". If no ClientInfo is stored, the
            // NullPointerException is wrapped below.
            String UpdateUrl = Url + "/" + ci.id;
            // セッションタイムアウトの数値を取得する.
            int connectTimeout = Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getDeviceUpdateSessTimeOut());
            // リードタイムアウトの数値を取得する
            int readTimeOut = Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getDeviceUpdateReadTimeOut());

            // 通信内容
            String sendData = "code=" + ci.code + 
                              "&token=" + token +
                              "&environment=" + env;
                              
            // 送信内容をbytesに変換
            byte [] sendDataByte = sendData.getBytes(CHARCODE);

            // リクエストヘッダの設定
            Map<String, String> header = new HashMap<String, String>();
            
            // Only two headers are set here, and there is no Accept header. For example, the body
            // "code=a&token=b&environment=c" is 28 bytes, so content-length is "28".
            header.put(CONTENT_LENGTH_KEY, Integer.toString(sendDataByte.length));
            header.put(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE_URLENCODED);
            
            // 通信リクエストを作成する.
            return new NetworkAccessRequestData(UpdateUrl, CONNECT_TYPE_PUT, header, connectTimeout, readTimeOut, sendDataByte);
        } catch (Exception e) {
            // Wrapped the same way as in createPostClient, with a null second argument and code 0.
            throw new DataParseException(e, null, 0);
        }
    }


    /**
     * タグ登録用通信リクエストの作成 
     * @param appContext
     * @param tag
     * @param value
     * @return
     * @throws DataParseException
     */
    public NetworkAccessRequestData createSetTag(AppContext appContext,
                                                 String tag,
                                                 String value) 
                      throws DataParseException {
        // Posts a tag name and value to the tag registration URL, together with the stored
        // client's id and code, using the tag timeouts from settings.
        try {
            // URL作成
            String RegistUrl =((MfmSgMgr)appContext.sgMgr).getTagRegistUrl();
            // セッションタイムアウトの数値を取得する.
            int connectTimeout =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getTagRegistSessTimeOut());
            // リードタイムアウトの数値を取得する.
            int readTimeOut =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getTagRegistReadTimeOut());

            // クライアント情報を取得
            NoticeDataManager ndm = NoticeDataManager.getInstance(appContext);
            // The tag body needs the stored client id and code. If no ClientInfo is stored, the
            // failure surfaces as DataParseException.
            ClientInfo ci = ndm.getClientInfo();
            
            // 通信内容
            String sendData = "name=" + tag +
                              "&clientId=" + ci.id +
                              "&value=" + value +
                              "&code=" + ci.code;

            // 送信内容をbytesに変換
            byte [] sendDataByte = sendData.getBytes(CHARCODE);

            // リクエストヘッダの設定
            Map<String, String> header = new HashMap<String, String>();

            // The headers match the client registration request: byte length, form encoding, and
            // JSON as the accepted reply.
            header.put(CONTENT_LENGTH_KEY, Integer.toString(sendDataByte.length));
            header.put(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE_URLENCODED);
            header.put(ACCEPT_TYPE_KEY, CONTENT_TYPE_VALUE_JSON);

            // 通信リクエストを作成する.
            return new NetworkAccessRequestData(RegistUrl, CONNECT_TYPE_POST, 
                                         header, connectTimeout, readTimeOut, 
                                         sendDataByte);
        } catch (Exception e) {
            // Any failure in settings lookup, number parsing, client lookup or encoding ends here
            // as DataParseException with code 0.
            throw new DataParseException(e, null, 0);
        }
    }


    /**
     * イベント登録用通信リクエストの作成 
     * @param appContext
     * @param value
     * @return
     * @throws DataParseException
     */
    public NetworkAccessRequestData createSetEvent(AppContext appContext,
                                                 String value) 
                      throws DataParseException {
        // Uses the same body layout as createSetTag, but with the event URL and the event
        // timeouts. The caller's argument is sent as the name.
        try {
            // URL作成
            String RegistUrl =((MfmSgMgr)appContext.sgMgr).getEventRegistUrl();
            // セッションタイムアウトの数値を取得する.
            int connectTimeout =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getEventRegistSessTimeOut());
            // リードタイムアウトの数値を取得する.
            int readTimeOut =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getEventRegistReadTimeOut());

            // クライアント情報を取得
            NoticeDataManager ndm = NoticeDataManager.getInstance(appContext);
            // As in createSetTag, a missing ClientInfo fails at ci.id and is wrapped by the catch
            // below.
            ClientInfo ci = ndm.getClientInfo();
            
            // 通信内容
            String sendData = "name=" + value +
                              "&clientId=" + ci.id +
                              "&value=null" +
                              "&code=" + ci.code;

            // 送信内容をbytesに変換
            byte [] sendDataByte = sendData.getBytes(CHARCODE);

            // リクエストヘッダの設定
            Map<String, String> header = new HashMap<String, String>();

            // The fixed text "&value=null" is part of the counted body and always adds 11 bytes to
            // content-length.
            header.put(CONTENT_LENGTH_KEY, Integer.toString(sendDataByte.length));
            header.put(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE_URLENCODED);
            header.put(ACCEPT_TYPE_KEY, CONTENT_TYPE_VALUE_JSON);

            // 通信リクエストを作成する.
            return new NetworkAccessRequestData(RegistUrl, CONNECT_TYPE_POST, 
                                         header, connectTimeout, readTimeOut, 
                                         sendDataByte);
        } catch (Exception e) {
            // Wrapped with a null second argument and code 0, like the other builders.
            throw new DataParseException(e, null, 0);
        }
    }


    /**
     * プッシュ画像用通信リクエスト作成 
     * @param appContext
     * @param url
     * @return
     * @throws DataParseException
     */
    public NetworkAccessRequestData createGetImage(AppContext appContext,
                                                   String url) 
                      throws DataParseException {
        // Only the timeouts come from settings here. The URL is used exactly as the caller passes
        // it.
        try {
            // セッションタイムアウトの数値を取得する.
            int connectTimeout =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getImageSessTimeOut());
            // リードタイムアウトの数値を取得する.
            int readTimeOut =
                Integer.parseInt(((MfmSgMgr)appContext.sgMgr).getImageReadTimeOut());

            // リクエストヘッダの設定
            Map<String, String> header = new HashMap<String, String>();

            // A GET has no body, so the user agent is the only header: there is no content-length
            // and no content-type.
            header.put(USER_AGENT_KEY, appContext.userAgent);

            // 通信リクエストを作成する.
            return new NetworkAccessRequestData(url, CONNECT_TYPE_GET, 
                                         header, connectTimeout, readTimeOut, 
                                         null);
        } catch (Exception e) {
            // A missing or non-numeric image timeout setting ends up here.
            throw new DataParseException(e, null, 0);
        }
    }


    /**
     * POSTクライアントレスポンスを解析する。
     * @param resData
     * @return
     * @throws DataParseException
     */
    public ClientInfo parsePostClient(NetworkAccessResponseData resData) 
                                                        throws DataParseException {
        // Decodes the reply to createPostClient. Status and length errors are thrown as code 2,
        // and every other failure is wrapped as code 0.
        try {
            // Only 2xx is accepted. For example, 200 and 299 pass, while 199 or 404 throws with
            // the message "response code:404".
            if (resData.code < 200 || resData.code >= 300) {
                throw new DataParseException(2,
                                             RESPONSE_CODE_KEY + ":" + resData.code);
            }
            // The length check runs only when the header map has the lowercase key
            // "content-length". Without that header, any body length is accepted.
            if (resData.header.get(CONTENT_LENGTH_KEY) != null) {
                int contentLength = Integer.parseInt(resData.header.get(CONTENT_LENGTH_KEY));
                // A mismatch is treated as a truncated or padded body. For example, a header of
                // "42" with 40 bytes read throws code 2. A non-numeric header fails in parseInt
                // and is wrapped below instead.
                if (contentLength != resData.data.length) {
                    throw new DataParseException(2,
                                                 "Data number of bytes injustice");
                }
            }

            // JSON文字列からJSONObjectを生成
            String jsontext = new String(resData.data, CHARCODE);
            // The body is decoded as UTF-8. A body that is not a JSON object, such as an array or
            // an empty string, makes this constructor throw, and that error is wrapped as code 0.
            JSONObject client = new JSONObject(jsontext);
            
            // クライアントID
            String clientId = null;
            // id取得
            if (!client.isNull("id")) {
                // isNull is true both for a missing key and for JSON null. In either case clientId
                // stays null.
                clientId = client.getString("id");
                // An empty string stays "", so a caller can tell an empty id ("") from an absent
                // one (null).
                if (clientId.length() == 0) {
                    clientId = "";
                }
            }

            // アプリケーションID
            String applicationId = null;
            // applicationId取得
            if (!client.isNull(CLIENT_APPID_KEY)) {
                // The application id, code and token below follow the same rule: null when missing
                // or JSON null, and the string otherwise.
                applicationId = client.getString(CLIENT_APPID_KEY);
                if (applicationId.length() == 0) {
                    applicationId = "";
                }
            }
            
            // クライアントCODE
            String CODE = null;
            // code取得
            if (!client.isNull(CLIENT_CODE_KEY)) {
                CODE = client.getString(CLIENT_CODE_KEY);
                if (CODE.length() == 0) {
                    CODE = "";
                }
            }

            // クライアントTOKEN
            String TOKEN = null;
            // token取得
            if (!client.isNull(CLIENT_TOKEN_KEY)) {
                TOKEN = client.getString(CLIENT_TOKEN_KEY);
                if (TOKEN.length() == 0) {
                    TOKEN = "";
                }
            }

            // 作成されたクライアントを返す
            return new ClientInfo(clientId, applicationId, CODE, TOKEN);

        } catch (DataParseException e) {
            // Rethrown as is, so status and length errors keep code 2 and are not wrapped again by
            // the generic catch.
            throw e;
        } catch (Exception e) {
            // JSON, encoding and number-format failures, or a null body or header map, become code
            // 0 with an empty second argument.
            throw new DataParseException(e, "", 0);
        }
    }


    /**
     * PUTクライアントレスポンスを解析する
     * @param resData
     * @return
     * @throws DataParseException
     */
    public ClientInfo parsePutClient(NetworkAccessResponseData resData) 
                      throws DataParseException {
        // Uses the same checks and field rules as parsePostClient. If the reply format changes,
        // both methods need the same edit.
        try {
            if (resData.code < 200 || resData.code >= 300) {
                throw new DataParseException(2,
                                             RESPONSE_CODE_KEY + ":" + resData.code);
            }
            // As in parsePostClient, the length check applies only when a content-length header is
            // present.
            if (resData.header.get(CONTENT_LENGTH_KEY) != null) {
                int contentLength = Integer.parseInt(resData.header.get(CONTENT_LENGTH_KEY));
                if (contentLength != resData.data.length) {
                    throw new DataParseException(2,
                                                 "Data number of bytes injustice");
                }
            }

            // JSON文字列からJSONObjectを生成
            String jsontext = new String(resData.data, CHARCODE);
            // A body that is not a JSON object throws here and is wrapped as code 0.
            JSONObject client = new JSONObject(jsontext);
            
            // クライアントID
            String clientId = null;
            // id取得
            if (!client.isNull("id")) {
                // Each of the four fields is null when its key is missing or JSON null.
                clientId = client.getString("id");
                if (clientId.length() == 0) {
                    clientId = "";
                }
            }

            // アプリケーションID
            String applicationId = null;
            // applicationId取得
            if (!client.isNull(CLIENT_APPID_KEY)) {
                applicationId = client.getString(CLIENT_APPID_KEY);
                if (applicationId.length() == 0) {
                    applicationId = "";
                }
            }

            // クライアントCODE
            String CODE = null;
            // code取得
            if (!client.isNull(CLIENT_CODE_KEY)) {
                CODE = client.getString(CLIENT_CODE_KEY);
                if (CODE.length() == 0) {
                    CODE = "";
                }
            }


            // クライアントTOKEN
            String TOKEN = null;
            // token取得
            if (!client.isNull(CLIENT_TOKEN_KEY)) {
                TOKEN = client.getString(CLIENT_TOKEN_KEY);
                if (TOKEN.length() == 0) {
                    TOKEN = "";
                }
            }

            // 作成されたクライアントを返す
            return new ClientInfo(clientId, applicationId, CODE, TOKEN);

        } catch (DataParseException e) {
            // Keeps code 2 from the status and length checks.
            throw e;
        } catch (Exception e) {
            // All other failures are wrapped as code 0.
            throw new DataParseException(e, "", 0);
        }
    }


    /**
     * タグ登録レスポンスを解析する。
     * @param resData
     * @return
     * @throws DataParseException
     */
    public String parseSetTag(NetworkAccessResponseData resData) 
                                                        throws DataParseException {
        // Returns null when there is no body, or when the body has no "value" or a null one.
        String tag_value = null;
        // A non-2xx reply throws, with or without a body. With no body the other checks are
        // skipped and null is returned.
        if (resData.code < 200 || resData.code >= 300) {
            throw new DataParseException(2,
                                         RESPONSE_CODE_KEY + ":" + resData.code);
        }
        // The status check comes first and runs outside the try. A 2xx reply with no data, for
        // example 204, skips parsing and returns null.
        if (resData.data != null) {
            try {
                if (resData.header.get(CONTENT_LENGTH_KEY) != null) {
                    int contentLength = Integer.parseInt(resData.header.get(CONTENT_LENGTH_KEY));
                    if (contentLength != resData.data.length) {
                        throw new DataParseException(2,
                                                     "Data number of bytes injustice");
                    }
                }

                // JSON文字列からJSONObjectを生成
                String jsontext = new String(resData.data, CHARCODE);
                // Decodes the body as a UTF-8 JSON object. A malformed body is wrapped below as
                // code 0.
                JSONObject tg = new JSONObject(jsontext);
                
                // タグ値
                String value = null;
                // value取得
                if (!tg.isNull("value")) {
                    // The reply's "value" field is taken as the method's result. An empty string
                    // is kept as "".
                    value = tg.getString("value");
                    if (value.length() == 0) {
                        value = "";
                    }
                }

                // 取得した値を返す
                tag_value = value;
            } catch (DataParseException e) {
                // Code 2 errors from the length check pass through unchanged.
                throw e;
            } catch (Exception e) {
                throw new DataParseException(e, "", 0);
            }
        }
        // Holds the parsed value, or null as described above.
        return tag_value;
    }


    /**
     * イベント登録レスポンスを解析する。
     * @param resData
     * @return
     * @throws DataParseException
     */
    public String parseSetEvent(NetworkAccessResponseData resData) 
                                                        throws DataParseException {
        // The result is the reply's "clientId" field, or null when that key is missing or JSON
        // null.
        String eventinfo = null;
        // There is no null-body guard here, unlike parseSetTag. A null body raises a
        // NullPointerException, which is wrapped below.
        try {
            // The status check is inside the try, but its DataParseException passes through the
            // first catch with code 2 kept.
            if (resData.code < 200 || resData.code >= 300) {
                throw new DataParseException(2,
                                             RESPONSE_CODE_KEY + ":" + resData.code);
            }
            // A null body raises a NullPointerException here when the header is present, and below
            // when it is not. Either way it is wrapped as code 0.
            if (resData.header.get(CONTENT_LENGTH_KEY) != null) {
                int contentLength = Integer.parseInt(resData.header.get(CONTENT_LENGTH_KEY));
                if (contentLength != resData.data.length) {
                    throw new DataParseException(2,
                                                 "Data number of bytes injustice");
                }
            }

            // JSON文字列からJSONObjectを生成
            String jsontext = new String(resData.data, CHARCODE);
            // A body that is not a JSON object throws and is wrapped as code 0.
            JSONObject event = new JSONObject(jsontext);
            
            // クライアントID
            String value = null;
            // clientId取得
            if (!event.isNull("clientId")) {
                // An empty clientId is returned as "", not null.
                value = event.getString("clientId");
                if (value.length() == 0) {
                    value = "";
                }
            }

            // 取得した値を返す
            eventinfo = value;
        } catch (DataParseException e) {
            throw e;
        } catch (Exception e) {
            throw new DataParseException(e, "", 0);
        }

        // Returns the clientId, or null.
        return eventinfo;
    }


    /**
     * プッシュ画像用通信レスポンス解析 
     * @param resData:NetworkAccessResponseData
     * @return Bitmap
     * @throws DataParseException 
     */
    public Bitmap parseGetImage(NetworkAccessResponseData resData) 
                                       throws DataParseException {
        // Stays null when there is no body or when the bytes cannot be decoded.
        Bitmap bp = null;
        try {
            // Only exactly 200 is accepted. Unlike the other parsers, this one rejects 201 or 204
            // with code 2.
            if (resData.code != 200) {
                throw new DataParseException(2,
                                             RESPONSE_CODE_KEY + ":" + resData.code);
            }

            // This check runs before the null test below. A null body with a content-length header
            // therefore fails with a NullPointerException, which is wrapped as code 0.
            if (resData.header.get(CONTENT_LENGTH_KEY) != null) {
                int contentLength = Integer.parseInt(resData.header.get(CONTENT_LENGTH_KEY));
                if (contentLength != resData.data.length) {
                    throw new DataParseException(2,
                                                 "Data number of bytes injustice");
                }
            }

            // With no content-length header, a null body skips decoding and the method returns
            // null without an error.
            byte[] bytes = resData.data;
            if (bytes != null) {
                // decodeByteArray returns null for bytes it cannot decode. The caller then gets
                // null, not an exception.
                bp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

        } catch (DataParseException e) {
            // Keeps code 2 from the status and length checks.
            throw e;
        } catch (Exception e) {
            // Wrapped as code 0 with an empty second argument, as in the other parsers.
            throw new DataParseException(e, "", 0);
        }
        // Returns the decoded image, or null.
        return bp;
    }


    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
     */
    @Override
    public int getClassCode(){

        // A fixed class code for FunctionCodeInterface. It does not depend on any state.
        return 0x01;
    }


    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
     */
    @Override
    public int getFunctionCode() {
        // A fixed function code for FunctionCodeInterface. It is constant for every instance.
        return 0x29;
    }


}
