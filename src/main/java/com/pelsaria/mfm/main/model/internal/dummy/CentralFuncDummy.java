/*
 * Implements CentralFunc from fixed in-memory data: ten registered-service entries in _myList, two
 * recommendation categories, and banner and icon images read from the app's assets. The
 * constructor must run before any asset read, because it stores the Context in a static field that
 * the icon and banner loaders use, and it then builds the banner lists. precompile, compile and
 * orderAsset each start a new Thread, sleep a fixed time and then report through the caller's
 * listener on that background thread, while orderBanner reports on a new thread at once. Which
 * outcome those threads report comes from the private fields _preResult, _compResult and
 * _orderAssetResult, all initialised to their success values. The getters return subList views of
 * the built-in lists, and getCompiledState and isCompiled always report no problem.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.CentralFunc;
import com.pelsaria.mfm.main.model.CentralFunc.PrecompileListener.PrecompiledState;
import com.pelsaria.mfm.main.model.info.BannerInfo;
import com.pelsaria.mfm.main.model.info.Linkage;
import com.pelsaria.mfm.main.model.info.LinkageApp;
import com.pelsaria.mfm.main.model.info.LinkageWeb;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;
import com.pelsaria.mfm.main.model.info.MyServiceInfo;
import com.pelsaria.mfm.main.model.info.RecommendCategoryInfo;
import com.pelsaria.mfm.main.model.info.RecommendInfo;
import com.pelsaria.mfm.main.model.info.ServiceInfo;
import com.pelsaria.mfm.main.model.info.specific.MyDcardInfo;
import com.pelsaria.mfm.main.model.info.specific.MyEdyInfo;
import com.pelsaria.mfm.main.model.info.specific.MyNanacoInfo;
import com.pelsaria.mfm.main.model.info.specific.MySuicaInfo;
import com.pelsaria.mfm.main.model.info.specific.MyWaonInfo;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseException;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseExpert;
import com.pelsaria.mfm.main.model.internal.main.pkg.PackageExpert;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CentralFuncDummy implements CentralFunc {
	public static final String GPAS_ERROR_INFO = "0F0F";

    /**
     * Static, so every instance shares it: the Context of the most recently constructed instance
     * is the one every asset read uses, including reads made through entries built by earlier
     * instances. It must be non-null before any icon or banner is loaded, because each loader
     * calls _context.getResources() outside its try block, so a null Context throws
     * NullPointerException to the caller instead of producing a null image.
     */
    private static Context _context = null;

    private static final boolean WARNING_CONTAINOLD_DISPINFO = false;
    public static final boolean WARNING_LACK_DISPINFO = false;

    private static final boolean ORDER_BANNER_ERROR_FLG = false;
    private static final boolean BALANCE_UPDATE_ERROR_FLG = false;

    public static final boolean FELICA_NO_PROBLEM = true;
    public static final boolean FELICA_USED_BY_OTHER_APP = false;
    public static final boolean FELICA_TIMEOUT_ERROR = false;
    public static final boolean FELICA_LOCK_ERROR = false;
    public static final boolean FELICA_NO_ACCESS = false;


    public static final boolean UICC_ACCESS_ERROR = false;
    public static final boolean UICC_UNINITIALIZE = false;
    public static final boolean UICC_NO_ACCESS = false;
    public static final boolean UICC_NO_PROBLEM = true;

    public static final boolean CONNECT_ERROR = false;
    /**
     * isCompiled returns this value, so it always reports true.
     */
    public static final boolean NO_PROBLEM = true;
    public static final boolean NO_CONNECT = false;
    /**
     * orderAsset tests this before choosing an outcome per entry; with false, no entry's listener
     * is called, error stays null, and the caller's onSuccess still follows.
     */
    private static final boolean BALANCE_POINT_UPDATE = true;  //残高、ポイント情報の更新を行う場合は true, 更新しない場合は false を設定

    /**
     * Rows of {service id, asset path} searched top to bottom by _databaseExpert.getIcon, so the
     * first row whose id equals the requested one wins. The empty id in the first row matches the
     * _myList entry whose id is the empty string. Ids SV000001 to SV000007 and U0000001 all map to
     * one shared image.
     */
    private static String[][] _iconPath = {
            {"", "service_icon/dcard.png"},
            {"SV000013", "service_icon/edy.png"},
            {"SV000075", "service_icon/nanaco.png"},
            {"SV000011", "service_icon/waon.png"},
            {"SV000027", "service_icon/suica.png"},
            {"SV000001", "service_icon/other.png"},
            {"SV000002", "service_icon/other.png"},
            {"SV000003", "service_icon/other.png"},
            {"SV000004", "service_icon/other.png"},
            {"SV000005", "service_icon/other.png"},
            {"SV000006", "service_icon/other.png"},
            {"SV000007", "service_icon/other.png"},
            {"U0000001", "service_icon/other.png"}
    };

    /**
     * Passed to every entry of _myList and _myRecommendCategoryList, so it has to be declared
     * above those lists: field initializers run in source order, and a declaration placed below
     * them would hand their constructors null. Only getIcon is overridden.
     */
    private DatabaseExpert _databaseExpert = new DatabaseExpert(null) {
        @Override
        public byte[] getIcon(String id) throws DatabaseException {
            byte[] icon = null;

            // This line sits outside the try, so a null _context throws here rather than yielding
            // null.
            AssetManager am = _context.getResources().getAssets();
            try {
                int i;
                // Linear search; if no row matches, the loop ends with i equal to
                // _iconPath.length, the array access on the next step throws
                // ArrayIndexOutOfBoundsException, and the outer catch leaves icon null. A null id
                // throws NullPointerException at equals and ends the same way.
                for(i = 0; i < _iconPath.length; i++) {
                    if(id.equals(_iconPath[i][0])) {
                        break;
                    }
                }
                // try-with-resources closes the asset stream whether the copy finishes or fails.
                try (InputStream is = am.open(_iconPath[i][1])) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 only at end of stream, so every chunk is copied; a 2500-byte
                    // asset is written as 1024, 1024 and 452 bytes, giving a 2500-byte array.
                    while ((len = is.read(buffer)) >= 0) {
                        baos.write(buffer, 0, len);
                    }
                    icon = baos.toByteArray();
                }
            } catch (Exception e) {
            }
            // Null means the id was not found, the asset could not be opened or a read failed; the
            // caller cannot tell which.
            return icon;
        }
    };

    /**
     * Set only by setCompileProgressListener and read again on each of compile's steps, so a
     * listener set during a running compile receives the steps that remain.
     */
    private ProgressListener _progress = null;

    /**
     * Empty anonymous subclass handed to every LinkageApp below; like _databaseExpert it is
     * declared before the lists that use it so it is not null when they are built.
     */
    private PackageExpert _packageExpert = new PackageExpert() {
    };

    /**
     * compile reports progress out of DENOMINATOR in NOTICECNT equal steps: 100 / 10 gives a step
     * of 10, so the reports read 10/100, 20/100 and so on up to 100/100. If NOTICECNT did not
     * divide 100, integer division would leave the last report short, for example 3 steps of 33
     * end at 99/100.
     */
    private static final int DENOMINATOR = 100;
    private static final int NOTICECNT = 10;

    /**
     * Delays in milliseconds: precompile waits 3 s once, compile waits 1 s before each of its ten
     * steps (about 10 s in all), and orderAsset waits 3 s before walking the list.
     */
    private static final int PRECOMPILE_SLEEP_TIME = 3000;
    private static final int COMPILE_SLEEP_TIME = 1000;
    private static final int ORDER_ASSET_SLEEP_TIME = 3000;

    /**
     * Used as the end index of subList(0, n) in getMyServiceInfoList, getRecommendInfoList and
     * orderBanner; a count larger than its list's size makes that call throw
     * IndexOutOfBoundsException. They currently equal the sizes, 10, 2 and 3, so each call returns
     * the whole list.
     */
    private static final int MAX_MYSERVICE_LIST_CNT = 10;
    private static final int MAX_RECOMMEND_CATEGORY_INFO_LIST_CNT = 2;
    private static final int MAX_BANNERINFO_LIST_CNT = 3;


    /**
     * Built with Arrays.asList, so the list is fixed-size: set works but add or remove throws
     * UnsupportedOperationException. The first five entries carry asset figures and mark AREA, SAS
     * and UICC as DETECTION; the last five report AssetType NONE and pass an empty detection map.
     * orderAsset walks this list in order and picks each result by id, so ids changed here must
     * also be changed there.
     */
    List<MyServiceInfo> _myList = Arrays.asList(
            new MyDcardInfo(new MyServiceInfo(
                    "",
                    "00000001",
                    "dカード mini",
                    "NTTドコモ",
                    "FFFFFF",
                    new LinkageWeb("http://d-card.jp/st/"),
                    new HashMap<MyServiceInfo.DetectionType, MyServiceInfo.DetectionResult>() {{
                        // Double-brace initialisation makes an anonymous HashMap subclass whose
                        // instance block fills the map, so each entry gets its own separate map.
                        put(MyServiceInfo.DetectionType.AREA, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.SAS, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.UICC, MyServiceInfo.DetectionResult.DETECTION);
                    }},
                    _databaseExpert
            ), 10000, 500) {
                // Each entry overrides registration state and asset type with constants, so these
                // two values come from the overrides, not from the wrapped MyServiceInfo.
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                // Reads its image straight from the asset path instead of through _databaseExpert,
                // so this entry's icon does not depend on the _iconPath lookup; any open or read
                // failure gives null, and a null _context throws before the try.
                @Override
                public byte[] getIcon() {
                    byte[] icon = null;
                    AssetManager assets = _context.getResources().getAssets();
                    try (InputStream is = assets.open("service_icon/dcard.png")) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = is.read(buffer)) >= 0) {
                            baos.write(buffer, 0, len);
                        }
                        icon = baos.toByteArray();
                    } catch (Exception e) {
                    }

                    return icon;

                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.ONLY_POSTPAY;

                }
            },
            new MyEdyInfo(new MyServiceInfo(
                    "SV000013",
                    "00000001",
                    "楽天Edy",
                    "NTTドコモ",
                    "FFFFFF",
                    new LinkageWeb("http://edy.rakuten.co.jp/"),
                    new HashMap<MyServiceInfo.DetectionType, MyServiceInfo.DetectionResult>() {{
                        put(MyServiceInfo.DetectionType.AREA, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.SAS, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.UICC, MyServiceInfo.DetectionResult.DETECTION);
                    }},
                    _databaseExpert
            ), 100) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.ONLY_PREPAID;
                }
            },
            new MyNanacoInfo(new MyServiceInfo(
                    "SV000075",
                    "00000001",
                    "nanaco",
                    "株式会社セブン&アイ・ホールディングス",
                    "FFFFFF",
                    new LinkageWeb("https://www.nanaco-net.jp/index_pc.html"),
                    new HashMap<MyServiceInfo.DetectionType, MyServiceInfo.DetectionResult>() {{
                        put(MyServiceInfo.DetectionType.AREA, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.SAS, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.UICC, MyServiceInfo.DetectionResult.DETECTION);
                    }},
                    _databaseExpert
            ), 100, new ArrayList(Arrays.asList(
                    new ServiceInfo.Point.PointData(100, new Date(1)),
                    new ServiceInfo.Point.PointData(200, new Date(1))
            ))) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.PREPAID_AND_POINT;
                }

            },
            new MyWaonInfo(new MyServiceInfo(
                    "SV000011",
                    "00000001",
                    "WAON",
                    "イオンリテール",
                    "FFFFFF",
                    new LinkageWeb("http://www.waon.net/index.html"),
                    new HashMap<MyServiceInfo.DetectionType, MyServiceInfo.DetectionResult>() {{
                        put(MyServiceInfo.DetectionType.AREA, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.SAS, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.UICC, MyServiceInfo.DetectionResult.DETECTION);
                    }},
                    _databaseExpert
            ), 100, new ArrayList(Arrays.asList(
                    new ServiceInfo.Point.PointData(10, new Date()),
                    new ServiceInfo.Point.PointData(20, new Date())
            ))) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.ONLY_PREPAID;
                }
            },
            new MySuicaInfo(new MyServiceInfo(
                    "SV000027",
                    "00000001",
                    "モバイルSuica",
                    "東日本旅客鉄道",
                    "FFFFFF",
                    new LinkageWeb("http://www.jreast.co.jp/mobilesuica/index.html"),
                    new HashMap<MyServiceInfo.DetectionType, MyServiceInfo.DetectionResult>() {{
                        put(MyServiceInfo.DetectionType.AREA, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.SAS, MyServiceInfo.DetectionResult.DETECTION);
                        put(MyServiceInfo.DetectionType.UICC, MyServiceInfo.DetectionResult.DETECTION);
                    }},
                    _databaseExpert
            ), 100) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.ONLY_PREPAID;
                }
            },
            new MyServiceInfo(
                    "SV000001",
                    "00000001",
                    "マイサービス1",
                    "マイサービス提供者1",
                    "FFFFFF",
                    new LinkageApp("com.android.browser", "XXXXX", "2", "http://google.com", _packageExpert) {
                        // PLAY_STORE is paired with an intent that opens a store details page for
                        // the browser package instead of launching it.
                        @Override
                        public Linkage.LaunchType getLaunchTarget() {
                            return LaunchType.PLAY_STORE;
                        }

                        @Override
                        public Intent getDefaultIntent() {
                            // setPackage restricts resolution to the named store package; if no
                            // activity in that package handles the intent, startActivity throws
                            // ActivityNotFoundException.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String pkgName;
                            pkgName = "com.android.market";
                            intent.setPackage(pkgName);
                            intent.setData(Uri.parse("market://details?id=com.android.browser"));
                            return intent;
                        }
                    },
                    new HashMap(),
                    _databaseExpert
            ) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.NONE;
                }
            },
            new MyServiceInfo(
                    "SV000002",
                    "00000001",
                    "マイサービス2",
                    "マイサービス提供者2",
                    "FFFFFF",
                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                        @Override
                        public Linkage.LaunchType getLaunchTarget() {
                            return LaunchType.APPLICATION;
                        }

                        @Override
                        public Intent getDefaultIntent() {


                            // Returns null, so code that starts this entry's default intent has to
                            // handle a missing intent.
                            return null;
                        }
                    },
                    new HashMap(),
                    _databaseExpert
            ) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.NONE;
                }
            },
            new MyServiceInfo(
                    "SV000003",
                    "00000001",
                    "マイサービス3",
                    "マイサービス提供者3",
                    "FFFFFF",
                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                        @Override
                        public Linkage.LaunchType getLaunchTarget() {
                            return LaunchType.APPLICATION;
                        }

                        @Override
                        public Intent getDefaultIntent() {
                            // Builds an explicit launcher intent for one activity class.
                            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from
                            // a non-Activity Context, and RESET_TASK_IF_NEEDED asks the system to
                            // reset the target task if needed when it is brought to the front.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); // 起動したいアプリのパッケージの指定
                            return intent;
                        }
                    },
                    new HashMap(),
                    _databaseExpert
            ) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.NONE;
                }
            },
            new MyServiceInfo(
                    "SV000004",
                    "00000001",
                    "マイサービス4",
                    "マイサービス提供者4",
                    "FFFFFF",
                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                        @Override
                        public Linkage.LaunchType getLaunchTarget() {
                            return LaunchType.APPLICATION;
                        }

                        @Override
                        public Intent getDefaultIntent() {
                            // Same launcher intent as the SV000003 entry.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); // 起動したいアプリのパッケージの指定
                            return intent;
                        }
                    },
                    new HashMap(),
                    _databaseExpert
            ) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    // The only entry in _myList reported as NO_REGISTER; the other nine return
                    // REGISTERED.
                    return MyServiceInfo.RegisterState.NO_REGISTER;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.NONE;
                }
            },
            new MyServiceInfo(
                    "U0000001",
                    "00000001",
                    "UICCサービス001",
                    "UICC提供カンパニー001",
                    "FFFFFF",
                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                        @Override
                        public Linkage.LaunchType getLaunchTarget() {
                            return LaunchType.APPLICATION;
                        }

                        @Override
                        public Intent getDefaultIntent() {
                            // Same launcher intent again, for the only id here that starts with U.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); // 起動したいアプリのパッケージの指定
                            return intent;
                        }
                    },
                    new HashMap(),
                    _databaseExpert
            ) {
                @Override
                public MyServiceInfo.RegisterState getRegisterState() {
                    return MyServiceInfo.RegisterState.REGISTERED;
                }

                @Override
                public ServiceInfo.AssetType getAssetType() {
                    return ServiceInfo.AssetType.NONE;
                }
            }
    );

    /**
     * Both banner lists are filled in the constructor rather than here, because building them
     * calls getBannerImg, which needs _context to be set first.
     */
    List<BannerInfo> _bannerinfoList;
    List<BannerInfo> _defaultBannerinfoList;
	/**
	 * Loads an asset completely into memory and decodes it. An asset that cannot be opened or read
	 * gives null, and BitmapFactory.decodeByteArray also returns null for bytes it cannot decode,
	 * so a null result covers both cases.
	 */
	private Bitmap getBannerImg(String name){
        Bitmap bmp = null;
        AssetManager am = _context.getResources().getAssets();
        try (InputStream is = am.open(name)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            byte[] icon = baos.toByteArray();
            bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);

        } catch (Exception e) {
        }
        return bmp;
	}
	
    /**
     * Two categories, "01" with five recommendations and "02" with two. getRecommend searches them
     * in this order, so if an id appeared twice the one in the earlier position would be returned.
     * Id SV000013 in category 02 is also the id of an entry in _myList.
     */
    List<RecommendCategoryInfo> _myRecommendCategoryList = Arrays.asList(
            new RecommendCategoryInfo(
                    "01",
                    "ダミーカテゴリ1",
                    new ArrayList(Arrays.asList(
                            new RecommendInfo(
                                    "SV000001",
                                    "00000001",
                                    "マイサービス1",
                                    "マイサービス提供者1",
                                    new LinkageApp("com.android.browser", "XXXXX", "2", "http://google.com", _packageExpert) {
                                        @Override
                                        public Linkage.LaunchType getLaunchTarget() {
                                            return LaunchType.PLAY_STORE;
                                        }

                                        @Override
                                        public Intent getDefaultIntent() {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            String pkgName;
                                            pkgName = "com.android.market";
                                            intent.setPackage(pkgName);
                                            // Unlike the matching _myList entry, this intent
                                            // carries a web URL as its data while still being
                                            // limited to the store package.
                                            intent.setData(Uri.parse("http://google.com"));
                                            return intent;
                                        }
                                    },
                                    "1",
                                    "ダミー概要1",
                                    "ダミー詳細1",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            ),
                            new RecommendInfo(
                                    "SV000002",
                                    "00000001",
                                    "マイサービス2",
                                    "マイサービス提供者2",
                                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                                        @Override
                                        public Linkage.LaunchType getLaunchTarget() {
                                            return LaunchType.APPLICATION;
                                        }

                                        @Override
                                        public Intent getDefaultIntent() {


                                            // Null intent, as for the SV000002 entry in _myList.
                                            return null;
                                        }
                                    },
                                    "1",
                                    "ダミー概要2",
                                    "ダミー詳細2",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            ),
                            new RecommendInfo(
                                    "SV000003",
                                    "00000001",
                                    "マイサービス3",
                                    "マイサービス提供者3",
                                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                                        @Override
                                        public Linkage.LaunchType getLaunchTarget() {
                                            return LaunchType.APPLICATION;
                                        }

                                        @Override
                                        public Intent getDefaultIntent() {
                                            Intent intent = new Intent(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); // 起動したいアプリのパッケージの指定
                                            return intent;
                                        }
                                    },
                                    "1",
                                    "ダミー概要3",
                                    "ダミー詳細3",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            ),
                            new RecommendInfo(
                                    "SV000004",
                                    "00000001",
                                    "マイサービス4",
                                    "マイサービス提供者4",
                                    new LinkageApp("com.android.browser", "XXXX", "1", "http://google.com", _packageExpert) {
                                        @Override
                                        public Linkage.LaunchType getLaunchTarget() {
                                            return LaunchType.APPLICATION;
                                        }

                                        @Override
                                        public Intent getDefaultIntent() {
                                            Intent intent = new Intent(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); // 起動したいアプリのパッケージの指定
                                            return intent;
                                        }
                                    },
                                    "1",
                                    "ダミー概要4",
                                    "ダミー詳細4",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            ),
                            new RecommendInfo(
                                    "SV000005",
                                    "00000001",
                                    "マイサービス5",
                                    "マイサービス提供者5",
                                    new LinkageWeb("http://www.google.com"),
                                    "1",
                                    "ダミー概要5",
                                    "ダミー詳細5",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            )

                    ))
            ),

            new RecommendCategoryInfo(
                    "02",
                    "ダミーカテゴリ2",
                    new ArrayList(Arrays.asList(
                            new RecommendInfo(
                                    "SV000006",
                                    "00000001",
                                    "マイサービス6",
                                    "マイサービス提供者6",
                                    new LinkageWeb("http://www.google.com"),
                                    "1",
                                    "ダミー概要6",
                                    "ダミー詳細6",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            ),
                            new RecommendInfo(
                                    "SV000013",
                                    "00000001",
                                    "マイサービス7",
                                    "マイサービス提供者7",
                                    new LinkageWeb("http://www.google.com"),
                                    "1",
                                    "ダミー概要7",
                                    "ダミー詳細7",
                                    new ArrayList(Arrays.asList(
                                            "ダミー手順１",
                                            "ダミー手順２",
                                            "ダミー手順３")
                                    ),
                                    null,
                                    _databaseExpert
                            )

                    ))
            )
    );

    /**
     * Outcome compile reports after its last progress step: SUCCESS reaches the default branch and
     * calls onCompleted, and each other value calls onError with the ModelErrorInfo type of the
     * same name.
     */
    private enum COMPILE_ERROR_RESULT_TYPE {
        SUCCESS,
        DB_ACCESS_ERROR,
        MFC_OTHER_ERROR,
        OTHER_RUNTIME_ERROR
    }

    /**
     * Outcome precompile reports. The nine device-state pairs call onCompleted with the matching
     * FelicaDeviceState and UiccDeviceState values; UICC_GPAS_ACCESS_ERROR maps to
     * GPAS_ACCESS_ERROR, FELICA_NONSUPPORT_ERROR to NONSUPPORT_ERROR, each other error name to the
     * type of the same name, and NOT_SYSTEM_ERROR calls neither callback.
     */
    private enum PRECOMPILE_RESULT_TYPE {
        FELICA_UICC_INITIALIZE,                   //正常系(FeliCa：初期化済み、UICC：初期化済み)
        FELICA_INITIALIZE_UICC_UNEQUIPPED,        //正常系(FeliCa：初期化済み、UICC：未装着)
        FELICA_INITIALIZE_UICC_UNINITIALIZE,      //正常系(FeliCa：初期化済み、UICC：初期化中)
        FELICA_UNINITIALIZE_UICC_INITIALIZE,      //正常系(FeliCa：未初期化済み、UICC：初期化済み)
        FELICA_UNINITIALIZE_UICC_UNEQUIPPED,      //正常系(FeliCa：未初期化済み、UICC：未装着)
        FELICA_UNINITIALIZE_UICC_UNINITIALIZE,    //正常系(FeliCa：未初期化済み、UICC：初期化中)
        FELICA_UNEQUIPPED_UICC_INITIALIZE,        //正常系(FeliCa：未装着、UICC：初期化済み)
        FELICA_UNEQUIPPED_UICC_UNEQUIPPED,        //正常系(FeliCa：未装着、UICC：未装着)
        FELICA_UNEQUIPPED_UICC_UNINITIALIZE,      //正常系(FeliCa：未装着、UICC：初期化中)
        UICC_GPAS_ACCESS_ERROR,                   //UICC アクセスエラー
        FELICA_NONSUPPORT_ERROR,
        FELICA_TIMEOUT_ERROR,
        MFC_OTHER_ERROR,
        LOCKED_FELICA,      //ロックされたおサイフケータイ
        USED_BY_OTHER_APP,  //おサイフケータイが利用中
        PERM_INSPECT,       //外部点検
        OTHER_ERROR,
        NOT_SYSTEM_ERROR,
        OTHER_RUNTIME_ERROR
    }

    /**
     * Never reassigned in this class, so precompile reports the state pair for
     * FELICA_UICC_INITIALIZE unless this initializer is changed.
     */
    private PRECOMPILE_RESULT_TYPE _preResult = PRECOMPILE_RESULT_TYPE.FELICA_UICC_INITIALIZE;

    /**
     * Outcome orderAsset applies to each entry that has an order-asset listener: SUCCESS passes
     * that entry its new result, and any other value becomes an error of the same type name that
     * ends the walk.
     */
    private enum ORDER_ASSET_ERROR_RESULT_TYPE {
        SUCCESS,
        FELICA_TIMEOUT_ERROR,
        MFC_OTHER_ERROR,
        OTHER_ERROR,
        OTHER_RUNTIME_ERROR,
        USED_BY_OTHER_APP
    }

    /**
     * Neither field is reassigned in this class; changing an initializer is how compile or
     * orderAsset is made to report a different outcome.
     */
    private COMPILE_ERROR_RESULT_TYPE _compResult = COMPILE_ERROR_RESULT_TYPE.SUCCESS;
    private ORDER_ASSET_ERROR_RESULT_TYPE _orderAssetResult = ORDER_ASSET_ERROR_RESULT_TYPE.SUCCESS;

    public CentralFuncDummy(Context context) {
        // Must come before the banner lists below, because getBannerImg reads assets through this
        // field. The field initializers, including _myList and _myRecommendCategoryList, have
        // already run by the time this body starts.
        _context = context;

        // All three banners share one link and the same three timestamp strings, and the second
        // and third reuse id "02". Each image is decoded now, once per construction, so a missing
        // or undecodable asset leaves a null Bitmap in its BannerInfo.
        _bannerinfoList = Arrays.asList(
                new BannerInfo("01", "banner_icon/banner01.png", getBannerImg("banner_icon/banner01.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                new BannerInfo("02", "banner_icon/banner02.png", getBannerImg("banner_icon/banner02.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                new BannerInfo("02", "banner_icon/banner03.png", getBannerImg("banner_icon/banner03.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000")
        );

        // Built the same way as _bannerinfoList, with a single banner.
        _defaultBannerinfoList =  Arrays.asList(
                new BannerInfo("05", "banner_icon/banner05.png", getBannerImg("banner_icon/banner05.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000")
        );
    }

    @Override
    public void precompile(@NonNull final PrecompileListener listener) {

        // Returns at once; the result arrives on a new background thread after
        // PRECOMPILE_SLEEP_TIME, so listener methods run off the main thread and must switch
        // threads before touching views. Each call starts its own thread, so overlapping calls
        // report independently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.SystemClock.sleep(PRECOMPILE_SLEEP_TIME);


                // Every case except NOT_SYSTEM_ERROR calls exactly one of onCompleted or onError.
                switch (_preResult) {

                    // With the default _preResult this is the case taken, and the listener gets a
                    // state with both devices INITIALIZED.
                    case FELICA_UICC_INITIALIZE:                   //正常系(FeliCa：初期化済み、UICC：初期化済み)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.INITIALIZED
                                , PrecompiledState.UiccDeviceState.INITIALIZED));


                        break;
                    case FELICA_INITIALIZE_UICC_UNEQUIPPED:        //正常系(FeliCa：初期化済み、UICC：未装着)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.INITIALIZED
                                , PrecompiledState.UiccDeviceState.NOT_EQUIPPED));
                        break;
                    case FELICA_INITIALIZE_UICC_UNINITIALIZE:      //正常系(FeliCa：初期化済み、UICC：初期化中)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.INITIALIZED
                                , PrecompiledState.UiccDeviceState.UNINITIALIZED));
                        break;
                    case FELICA_UNINITIALIZE_UICC_INITIALIZE:      //正常系(FeliCa：未初期化済み、UICC：初期化済み)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.UNINITIALIZED
                                , PrecompiledState.UiccDeviceState.INITIALIZED));
                        break;
                    case FELICA_UNINITIALIZE_UICC_UNEQUIPPED:      //正常系(FeliCa：未初期化済み、UICC：未装着)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.UNINITIALIZED
                                , PrecompiledState.UiccDeviceState.NOT_EQUIPPED));
                        break;
                    case FELICA_UNINITIALIZE_UICC_UNINITIALIZE:    //正常系(FeliCa：未初期化済み、UICC：初期化中)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.UNINITIALIZED
                                , PrecompiledState.UiccDeviceState.UNINITIALIZED));
                        break;
                    case FELICA_UNEQUIPPED_UICC_INITIALIZE:      //正常系(FeliCa：未装着、UICC：初期化済み)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.NOT_EQUIPPED
                                , PrecompiledState.UiccDeviceState.INITIALIZED));
                        break;
                    case FELICA_UNEQUIPPED_UICC_UNEQUIPPED:      //正常系(FeliCa：未装着、UICC：未装着)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.NOT_EQUIPPED
                                , PrecompiledState.UiccDeviceState.NOT_EQUIPPED));
                        break;
                    case FELICA_UNEQUIPPED_UICC_UNINITIALIZE:    //正常系(FeliCa：未装着、UICC：初期化中)
                        listener.onCompleted(new PrecompiledState(PrecompiledState.FelicaDeviceState.NOT_EQUIPPED
                                , PrecompiledState.UiccDeviceState.UNINITIALIZED));
                        break;
                    // From here on each case reports a ModelErrorInfoDummy instead of a device
                    // state.
                    case UICC_GPAS_ACCESS_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.GPAS_ACCESS_ERROR));
                        break;
                    case FELICA_NONSUPPORT_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.NONSUPPORT_ERROR));
                        break;
                    case FELICA_TIMEOUT_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.FELICA_TIMEOUT_ERROR));
                        break;
                    case MFC_OTHER_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.MFC_OTHER_ERROR));
                        break;
                    case LOCKED_FELICA:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.LOCKED_FELICA));
                        break;
                    case USED_BY_OTHER_APP:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.USED_BY_OTHER_APP));
                        break;
                    case PERM_INSPECT:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.PERM_INSPECT));
                        break;
                    // Breaks without any callback, so a caller waiting on the listener is never
                    // told the result.
                    case NOT_SYSTEM_ERROR:    //異常系
                        break;
                    case OTHER_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_ERROR));
                        break;
                    case OTHER_RUNTIME_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_RUNTIME_ERROR));
                        break;
                }

            }
        }).start();


    }

    @Override
    public void compile(boolean isCheckNow, @NonNull CompileListener listener) {

        // Repeats the @NonNull contract at run time, failing on the caller's thread before any
        // worker thread is started.
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        // Each thread reports to its own caller's listener.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // numerator holds the progress already reported and each step reports numerator +
                // scale: with scale 10 the first report is 10/100 and the tenth is 100/100.
                int numerator = 0;
                int scale = DENOMINATOR / NOTICECNT;
                for (int i = 0; i < NOTICECNT; i++) {
                    // Sleeping before each report puts the first report about one second after the
                    // call and the last about ten seconds after it.
                    android.os.SystemClock.sleep(COMPILE_SLEEP_TIME);

                    // Progress is reported only once setCompileProgressListener has been called.
                    if (_progress != null) {
                        _progress.onProgress(numerator + scale, DENOMINATOR);
                    }


                    numerator += scale;
                }
                // Runs only after all ten steps, so onCompleted or onError comes after the final
                // progress report; SUCCESS reaches the default branch.
                switch (_compResult) {
                    case DB_ACCESS_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.DB_ACCESS_ERROR));
                        break;
                    case MFC_OTHER_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.MFC_OTHER_ERROR));
                        break;
                    case OTHER_RUNTIME_ERROR:
                        listener.onError(new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_RUNTIME_ERROR));
                        break;
                    default:
                        listener.onCompleted();
                        break;
                }

            }
        }).start();
    }

    @Override
    public void setCompileProgressListener(ProgressListener listener) {
        // Replaces any earlier listener; passing null stops reports from a compile already
        // running, because each step checks _progress again.
        _progress = listener;
    }

    @Override
    public List<MyServiceInfo> getMyServiceInfoList() {
        // Returns a view backed by _myList, not a copy: set on it writes through to the shared
        // list, and add or remove throws because the backing list is fixed-size.
        return _myList.subList(0, MAX_MYSERVICE_LIST_CNT);
    }

    @Override
    public List<RecommendCategoryInfo> getRecommendInfoList() {
        // Same view behaviour as getMyServiceInfoList; getRecommend reads through this method.
        return _myRecommendCategoryList.subList(0, MAX_RECOMMEND_CATEGORY_INFO_LIST_CNT);
    }

    @Override
    public CompiledState getCompiledState() {
        CompiledState.FelicaState felicaAccess = CompiledState.FelicaState.NO_ACCESS;
        CompiledState.UiccState uiccAccess = CompiledState.UiccState.NO_ACCESS;
        CompiledState.NetworkState networkConnect = CompiledState.NetworkState.NO_CONNECT;
        String gpasErrorInfoStr = null;
        CompiledState.FelicaState felica = CompiledState.FelicaState.NO_PROBLEM;
        CompiledState.UiccState uicc = CompiledState.UiccState.NO_PROBLEM;
        CompiledState.NetworkState net = CompiledState.NetworkState.NO_PROBLEM;

        // Reports FeliCa, UICC and network states as NO_PROBLEM with a null GPAS error string, and
        // the three trailing booleans are all false.
        return new CentralFunc.CompiledState(felica
                , uicc
                , gpasErrorInfoStr
                , net
                , false
                , false
                , false);


    }

    @Override
    public RecommendInfo getRecommend(@NonNull String sid) {

        List<RecommendCategoryInfo> list = getRecommendInfoList();
        if (list != null) {
            for (RecommendCategoryInfo recommendCategoryInfo : list) {
                for (RecommendInfo recommendInfo : recommendCategoryInfo.getRecommendList()) {
                    // Searches categories in list order and, within each, recommendations in
                    // order, returning the first whose id equals sid, or null once every list is
                    // exhausted. equals is called on sid, so a null sid throws
                    // NullPointerException.
                    if (sid.equals(recommendInfo.getId())) {
                        return recommendInfo;
                    }
                }
            }
        }


        return null;
    }

    @Override
    public Boolean isCompiled() {
        // Always true, the value of NO_PROBLEM.
        return NO_PROBLEM;
    }

    @Override
    public void orderBanner(final OrderBannerListener obl) {
        //レスポンス部作成処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread with no delay and only ever calls onSuccess. The argument
                // is a subList view of _bannerinfoList, so set calls made through it change the
                // shared list.
                obl.onSuccess(_bannerinfoList.subList(0, MAX_BANNERINFO_LIST_CNT));
            }
        }).start();

    }

    /**
     * Ignores its arguments and records nothing.
     */
    @Override
    public void reportRecommend(String serviceId, String serviceVersion, String categoryId, String status) {

    }

    /**
     * Has no body, so threads already started by precompile, compile, orderAsset or orderBanner
     * run on to their callbacks.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void orderAsset(final OrderAssetListener listener) {

        // Returns at once; the walk runs on a new background thread after ORDER_ASSET_SLEEP_TIME,
        // so both the per-entry listeners and the caller's listener are called off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.SystemClock.sleep(ORDER_ASSET_SLEEP_TIME);

                // Fixed deltas: prepaid balances rise by 100, the two postpay figures fall by 100,
                // and new point values are the prepaid balance plus 150 and plus 200.
                int balance = 100;
                int point1 = 150;
                int point2 = 200;
                // Declared outside the loop and never cleared, so once any entry sets it the check
                // after that entry reports onFailure and ends the loop; entries later in _myList
                // are not visited.
                ModelErrorInfoDummy error = null;

                for (int i = 0; i < _myList.size(); i++) {
                    MyServiceInfo myServiceInfo = _myList.get(i);

                    MyServiceInfo result = null;

                    // Entries without an order-asset listener get no result and no outcome; the
                    // loop moves on to the next one.
                    if (myServiceInfo.hasOrderAssetListener()) {

                        // Postpay is tested before prepaid, so an entry that has both takes only
                        // the postpay branch.
                        if (myServiceInfo.hasPostpayEmoney()) {
                            ServiceInfo.PostpayEmoney before = myServiceInfo.getPostpayEmoney();

                            // Only the entry with the empty id gets a postpay result, each figure
                            // dropping by 100: a before-value of 10000 becomes 9900 and one of 500
                            // becomes 400. Any other postpay entry keeps result null.
                            if (myServiceInfo.getId().equals("")) {
                                //D-Card
                                result = new MyDcardInfo(myServiceInfo, before.getCreditLimit() - balance, before.getAvailableCredit() - balance);
                            }
                        } else if (myServiceInfo.hasPrepaidEmoney()) {
                            ServiceInfo.PrepaidEmoney before = myServiceInfo.getPrepaidEmoney();

                            // Ids SV000013 and SV000027 get only a balance change: a balance of
                            // 100 becomes 200.
                            if (myServiceInfo.getId().equals("SV000013")) {
                                //Edy
                                result = new MyEdyInfo(myServiceInfo, before.getBalance() + balance);
                            } else if (myServiceInfo.getId().equals("SV000027")) {
                                //Suica
                                result = new MySuicaInfo(myServiceInfo, before.getBalance() + balance);
                            } else {
                                // Point
                                List<ServiceInfo.Point.PointData> ACTUpdateData = Arrays.asList(
                                        new ServiceInfo.Point.PointData(before.getBalance() + point1, new Date()),
                                        new ServiceInfo.Point.PointData(before.getBalance() + point2, new Date())
                                );

                                // The point list is built from the prepaid balance, not from
                                // existing points: a balance of 100 gives 250 and 300, both dated
                                // now. An entry with points gets a result only if its id is
                                // SV000075; an entry without points takes the else branch whatever
                                // its id.
                                if (myServiceInfo.hasPoint()) {
                                    if (myServiceInfo.getId().equals("SV000075")) {
                                        //nanaco
                                        result = new MyNanacoInfo(myServiceInfo, before.getBalance() + balance, ACTUpdateData);
                                    }
                                } else {
                                    //waon
                                    result = new MyWaonInfo(myServiceInfo, before.getBalance() + balance, ACTUpdateData);
                                }
                            }
                        }

                        if (BALANCE_POINT_UPDATE) {
                            // With SUCCESS this entry's own listener receives result through
                            // onComplete, and result is still null when no branch above matched.
                            // Any error value skips onComplete for this entry and sets error
                            // instead.
                            switch (_orderAssetResult) {
                                case FELICA_TIMEOUT_ERROR:
                                    error = new ModelErrorInfoDummy(ModelErrorInfo.Type.FELICA_TIMEOUT_ERROR);
                                    break;
                                case MFC_OTHER_ERROR:
                                    error = new ModelErrorInfoDummy(ModelErrorInfo.Type.MFC_OTHER_ERROR);
                                    break;
                                case OTHER_ERROR:
                                    error = new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_ERROR);
                                    break;
                                case OTHER_RUNTIME_ERROR:
                                    error = new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_RUNTIME_ERROR);
                                    break;
                                case USED_BY_OTHER_APP:
                                    error = new ModelErrorInfoDummy(ModelErrorInfo.Type.USED_BY_OTHER_APP);
                                    break;
                                default:
                                    myServiceInfo.getOrderAssetListener().onComplete(result);
                                    break;

                            }
                        }
                    }
                    // Checked after every entry, so the first error stops the walk and the
                    // caller's onSuccess is not called.
                    if (error != null) {
                        listener.onFailure(error);
                        break;
                    }
                }

                // Reached with null only when no entry set an error, which includes the case where
                // no entry has an order-asset listener at all.
                if (error == null) {
                    listener.onSuccess();
                }
            }
        }).start();

    }
}
