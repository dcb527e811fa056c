/*
 * Answers the client API's device information queries on Android by asking platform services,
 * system properties, settings and /proc files at the moment each getter is called. The constructor
 * looks up the telephony, audio, connectivity, location and Wi-Fi managers once and may start a
 * looper thread. finalize quits that thread and unregisters the battery receiver when the flag
 * says it was registered. Signal strength and last-known radio values are not queried; they are
 * read from package-private fields that start at -1. Several identifier getters share one gate on
 * API 29 and later that needs the privileged phone-state permission or device-owner status, and a
 * protected masked flag hides or replaces identifying outputs.
 */
package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.renmeno.clientAPI.CellInfo;
import com.renmeno.clientAPI.ConfigListener;
import com.renmeno.clientAPI.WifiConnectionInfo;
import com.renmeno.data.AppLogger;
import com.renmeno.data.StorageStats;
import com.renmeno.data.ScreenSize;
import com.renmeno.data.SystemUtils;
import com.renmeno.error.ClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Collects device, telephony, network and battery information.
 */
public final class DeviceInfoProvider implements com.renmeno.clientAPI.DeviceInfoProvider {

    protected Context context = null;
    protected TelephonyManager telephonyManager = null;
    private ConnectivityManager connectivityManager = null;
    private LocationManager locationManager = null;
    private WifiManager wifiManager = null;

    AudioManager audioManager = null;
    /**
     * These radio and operator snapshot fields start at -1, or null for the type name.
     * getSignalPercent, getSignalDbm and the legacy and last-value getters return them as they
     * are. Nothing in this class assigns them after construction, so -1 means no value has been
     * stored yet. Their package-private access leaves them writable from within the package.
     */
    int signalPercent = -1;
    int secondSignalPercent = -1;
    int signalDbm = -1;
    int cellId = -1;
    int legacyLac = -1;
    int lastMnc = -1;
    int lastMcc = -1;
    String lastNetworkTypeName = null;
    SignalStrengthListener callbackListener = null;
    private SignalLooperThread looperThread = null;
    /**
     * When true, identifying outputs are blurred. IMSI and phone number are partly overwritten
     * with x, and IP addresses lose their leading parts. The operator name becomes a SHA-1 hex
     * digest and Hebrew language codes become English. MCC, MNC, cell id and LAC return 0. It
     * starts false.
     */
    protected boolean masked = false;
    private ConfigListener cache = null;
    /**
     * Guards the unregister call in finalize, so the battery receiver is unregistered at most once
     * and only while this flag is true.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver batteryReceiver;

    AbstractNotifier store;
    static SignalStrengthHelper helper;

    /**
     * Construct a new DeviceInfoProvider
     *
     * @param context the context of the DeviceInfoProvider
     * @param uselooper whether to start the looper thread
     */
    public DeviceInfoProvider(Context context, boolean uselooper)
    {
        // Service handles are looked up once here and reused by most getters, though several
        // methods fetch their own manager again instead of using these fields. The Wi-Fi manager
        // is taken from the application context rather than the given one.
        this.batteryReceiver = new BatteryReceiver(this);
        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The looper thread is optional; when it is not started, finalize finds looperThread null
        // and skips the quit step.
        if ( uselooper ) {
            this.looperThread = new SignalLooperThread(this);
            this.looperThread.start();
        }
    }


    /**
     * Teardown runs when the object is garbage collected. The superclass finalizer runs first,
     * then the looper thread's looper is asked to quit, the config listener reference is dropped,
     * and the battery receiver is unregistered if flagged. Failures in the first two steps are
     * swallowed so the later steps still run.
     */
    @Override
    protected final void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) { /* ignore */
        }
        try {
            if ( this.looperThread != null ) {
                // Quitting the looper ends the thread's message loop; clearing the field
                // afterwards means a repeated call skips this step.
                this.looperThread.handler.getLooper().quit();
                this.looperThread = null;
            }
        } catch (Exception ex) {  /* ignore */ }

        this.cache = null;

        if ( this.receiverRegistered == true ) {
            // The flag is cleared before unregistering, so even if unregisterReceiver throws, a
            // later call will not try again.
            this.receiverRegistered = false;
            context.unregisterReceiver(this.batteryReceiver);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getDiagnosticIds() {
        // ids of the supported detail values
        Vector<Integer> list = new Vector<Integer>();

        // Ids are added in a fixed order that the returned array keeps. There are 52 ids on every
        // API level, and on API 23 (M) and later 10017 is inserted right after 10016, giving 53.
        list.add(10000);
        list.add(10001);
        list.add(10002);
        list.add(10003);
        list.add(10004);
        list.add(10006);
        list.add(10008);
        list.add(10009);
        list.add(20002);
        list.add(20005);
        list.add(20006);
        list.add(20001);
        list.add(20009);
        list.add(20003);
        list.add(30000);
        list.add(20015);
        list.add(20016);
        list.add(20017);
        list.add(20018);
        list.add(20008);
        list.add(20012);
        list.add(20013);
        list.add(20007);
        list.add(20020);
        list.add(20021);
        list.add(20023);
        list.add(20022);
        list.add(10012);
        list.add(10010);
        list.add(20004);
        list.add(10014);
        list.add(10011);
        list.add(10007);
        list.add(20024);
        list.add(20025);
        list.add(20026);
        list.add(20027);
        list.add(10005);
        list.add(55003);
        list.add(52000);
        list.add(50000);
        list.add(51000);
        list.add(57000);
        list.add(58000);
        list.add(58001);
        list.add(10016);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            list.add(10017);
        }
        list.add(70000);
        list.add(10018);
        list.add(10013);
        list.add(70001);
        list.add(70002);
        list.add(70003);

        // The Vector of boxed Integers is copied element by element into a primitive array because
        // the method returns int[].
        int[] ids = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getModel() {
        return Build.MODEL;
    }

    @Override
    public final String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint({"NewApi","MissingPermission"})
    public final String getImei() throws ClientException {
        // The IMEI is resolved in stages: a permission gate on API 29+, a phone-type-specific
        // lookup on API 26+, the slot-0 device id on API 23 to 25, and the single device id before
        // that. Whitespace is then stripped, and ANDROID_ID substitutes when nothing was found.
        // ClientException is thrown only if ANDROID_ID is null too.
        String imei = null;

        // SDK_INT greater than P means API 29 or later. There, unless the app holds
        // READ_PRIVILEGED_PHONE_STATE or is the device owner, ANDROID_ID is returned at once
        // without touching TelephonyManager. getSecondImei, getImsi and getSerial repeat this gate
        // with different outcomes.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                    && !(mDevicePolicyManager != null && mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName()))) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // CDMA phones prefer the MEID and fall back to the slot-0 IMEI, and GSM phones read
            // the slot-0 IMEI. Any other phone type leaves imei null and goes straight to
            // getDeviceId(0) below.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                imei = telephonyManager.getMeid();
                if (imei == null) {
                    imei = telephonyManager.getImei(0);
                }
            } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                imei = telephonyManager.getImei(0);
            }

            if (imei == null) {
                imei = telephonyManager.getDeviceId(0);
            }

            // For the two listed models, a result equal to the constant string is retried with
            // slot 0 and then slot 1. The slot-1 value is kept even if it also equals the
            // constant.
            if (Build.MODEL.equals("CTIP401") || "Alpha0401".equals(Build.MODEL)) {
                if ("00000000000000".equals(imei)) {
                    imei = telephonyManager.getImei(0);
                }
                if ("00000000000000".equals(imei)) {
                    imei = telephonyManager.getImei(1);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imei = telephonyManager.getDeviceId(0);
        } else {
            imei = telephonyManager.getDeviceId();
        }

        if (imei != null) {
            // Whitespace anywhere in the value is removed, so a value returned as "12 34 56"
            // becomes "123456".
            imei = imei.replaceAll("\\s+", "");
        } else {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (imei == null) {
            throw new ClientException("Failed to get IMEI");
        }

        return imei;
    }

    @Override
    @SuppressLint({"NewApi","MissingPermission"})
    public final String getSecondImei() {
        // Only the second slot is read. The result is null on API 29+ without the privileged
        // permission or device-owner status, and null before API 23. Otherwise it is whatever slot
        // 1 reports, which may itself be null.
        String imei = null;

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                    && !(mDevicePolicyManager != null && mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName()))) {
                return null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = telephonyManager.getImei(1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imei = telephonyManager.getDeviceId(1);
            if (imei != null) {
                imei = imei.replaceAll("\\s+", "");
            }
        }
        return imei;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public final String getImsi() throws ClientException {
        String imsi = null;

        // The SIM state check comes first, so an absent or unknown SIM reports "no sim card" even
        // when the permission gate below would also fail.
        final int simState = telephonyManager.getSimState();
        if (simState == android.telephony.TelephonyManager.SIM_STATE_ABSENT || simState == android.telephony.TelephonyManager.SIM_STATE_UNKNOWN) {
            throw new ClientException("no sim card");
        }

        // On API 29+ the same gate as in getImei applies, but here a missing permission is an
        // error rather than a fallback to ANDROID_ID.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                    && !(mDevicePolicyManager != null && mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName()))) {
                throw new ClientException("Failed to get IMSI (insufficient permissions)");
            }
        }

        // A null subscriber id fails as well, so masking below only ever works on a real value.
        imsi = telephonyManager.getSubscriberId();
        if (imsi == null) {
            throw new ClientException("Failed to get IMSI");
        }

        // Masking overwrites the first six characters, so "123456789012345" becomes
        // "xxxxxx789012345". setCharAt requires the IMSI to have at least six characters.
        if (masked) {
            StringBuilder builder = new StringBuilder(imsi);
            for (int i = 0; i < 6; ++i) {
                builder.setCharAt(i, 'x');
                imsi = builder.toString();
            }
        }

        return imsi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getPhoneNumber() throws ClientException {
        String msisdn = null;

        // An empty or null line-1 number is reported as a failure rather than returned.
        msisdn	= telephonyManager.getLine1Number();
        if ( msisdn == null || msisdn.length() <= 0 )
            throw new ClientException("failed to get MSISDN");

        // Masking keeps only the last seven characters, so a 12-character number has its first
        // five replaced with x. A number of seven characters or fewer comes back unchanged because
        // the loop bound is zero or negative.
        if (masked) {
            StringBuilder builder = new StringBuilder(msisdn);
            for (int i = 0; i < msisdn.length()-7; ++i) {
                builder.setCharAt(i, 'x');
                msisdn = builder.toString();
            }
        }
        return msisdn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public final String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Returns the full pixel size in the current orientation, passing on getRealScreenSize without
     * any adjustment.
     */
    @Override
    public final ScreenSize getScreenSize() {
        ScreenSize screenSize;

        screenSize = getRealScreenSize();

        return screenSize;
    }

    @Override
    public final ScreenSize getNaturalScreenSize() {
        ScreenSize screenSize;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenSize = getRealScreenSize();

        // Width and height are swapped when the display is rotated 90 or 270 degrees, so a 2400 by
        // 1080 reading at ROTATION_90 becomes 1080 by 2400. At 0 or 180 the reading is kept as it
        // is.
        return windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0 || windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_180
                ? new ScreenSize(screenSize.width, screenSize.height) : new ScreenSize(screenSize.height, screenSize.width);
    }

    /**
     * The display size is read through reflection: getRealSize on API 17 and later, or the hidden
     * getRawWidth and getRawHeight methods before that.
     */
    private ScreenSize getRealScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int realWidth;
        int realHeight;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Method mGetRealSizeMethod;
                Point realSize;

                // display size in pixels
                mGetRealSizeMethod = Display.class.getDeclaredMethod("getRealSize", Point.class);
                realSize = new Point();

                mGetRealSizeMethod.invoke(display, realSize);
                return new ScreenSize(realSize.x, realSize.y);

            }
            else {
                // older platforms expose the raw size through hidden methods
                Method getRealWidthMethod = Display.class.getMethod("getRawWidth");
                Method getRealHeightMethod = Display.class.getMethod("getRawHeight");

                realWidth = (Integer)getRealWidthMethod.invoke(display);
                realHeight = (Integer)getRealHeightMethod.invoke(display);
                return new ScreenSize(realWidth, realHeight);
            }

        } catch (Exception ex) {
            // A reflection failure, such as a missing method, is logged, and the plain getWidth
            // and getHeight values are used instead, so the failure does not reach the caller.
            AppLogger.errorWithCause("getScreenSize()", ex);
            return new ScreenSize(display.getWidth(), display.getHeight());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("DefaultLocale")
    public final String getIpv4Address() {
        // Interfaces and their addresses are scanned in enumeration order, and the first
        // non-loopback IPv4 address found is returned. IPv6 addresses are passed over. null comes
        // back if none is found or the enumeration throws.
        String retString = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }

                    retString = addr.getHostAddress().toUpperCase(Locale.US);

                    boolean isIPv4 = !addr.isLoopbackAddress() && addr instanceof Inet4Address;
                    if (isIPv4) {
                        // Masking keeps the last two dot-separated parts, so an a.b.c.d address
                        // becomes xxx.xxx.c.d. A three-part string keeps only its third part.
                        if (masked) {
                            String[] thisIP = retString.split("\\.");
                            if ( thisIP.length == 4 ) {
                                retString = "xxx.xxx." + thisIP[2] + "." + thisIP[3];
                            } else if ( thisIP.length == 3 ) {
                                retString = "xxx.xxx" + "." + thisIP[2];
                            }
                        }
                        return retString;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.infoWithCause("getIPAddress", ex);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("DefaultLocale")
    public final String getIpv6Address() {
        // Mirrors getIpv4Address but returns the first non-loopback IPv6 address, upper-cased so
        // hex digits appear as A to F.
        String retString = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }

                    retString = addr.getHostAddress().toUpperCase(Locale.US);

                    boolean isIPv6 = !addr.isLoopbackAddress() && addr instanceof Inet6Address;
                    if (isIPv6) {
                        if (masked && retString != null && retString.contains(":")) {
                            // As for IPv4, only the last two parts are kept.
                            String[] thisIP = retString.split(":");
                            // With masking, an address that splits on colons into more than two
                            // parts keeps its last two groups after six fixed xxxx groups. A full
                            // eight-group address therefore keeps only groups seven and eight.
                            if ( thisIP.length > 2 ) {
                                retString = "xxxx:xxxx:xxxx:xxxx:xxxx:xxxx:" + thisIP[thisIP.length - 2] + ":" + thisIP[thisIP.length - 1];
                            }
                        }
                        return retString;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.infoWithCause("getIPv6Address", ex);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getMacAddress() throws ClientException {
        // Before API 23 the MAC comes from the Wi-Fi connection info, lower-cased. From API 23 on,
        // the wlan0 interface's hardware address is formatted instead. Failures on either path are
        // logged and rethrown as ClientException, while a missing wlan0 or missing hardware
        // address gives an empty string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                String macAddr = wifiInf.getMacAddress();
                if (macAddr != null) {
                    macAddr = macAddr.toLowerCase(java.util.Locale.US);
                }
                return macAddr;

            } catch (Exception ex) {
                AppLogger.warnWithCause("getMACAddress", ex);
                throw new ClientException(ex);
            }
        }

        // read the hardware address of the wlan0 interface
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();

                    for (byte anMac : mac) {
                        // Each byte is written as two hex digits, so 0x0A becomes "0a".
                        buf.append(String.format(Locale.US, "%02x:", anMac & 0xFF));
                    }

                    // Removes the trailing colon left after the last byte, so six bytes give a
                    // 17-character string such as 0a:1b:2c:3d:4e:5f.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    return buf.toString();
                }
            }

        } catch (Exception ex) {
            AppLogger.warnWithCause("getMACAddress", ex);
            throw new ClientException(ex);
        }

        return "";
    }

    @Override
    public final int getSignalPercent() {
        return this.signalPercent;
    }

    @Override
    public final int getBatteryLevel() {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last intent without subscribing. The raw EXTRA_LEVEL is returned without dividing by
        // EXTRA_SCALE, and 0 is used if the extra is absent.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = this.context.getApplicationContext().registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        return level;
    }

    @Override
    public final String getOperatorName() throws ClientException {
        // The SIM operator name is preferred, and an empty or null one falls back to the network
        // operator name. Only a null fallback is an error, so an empty string can still be
        // returned.
        String operator = telephonyManager.getSimOperatorName();
        if ( operator == null || operator.length() == 0 ) {
            operator = telephonyManager.getNetworkOperatorName();
        }

        if ( operator == null ) {
            throw new ClientException("Failed to get operator name");
        }

        if ( masked ) {
            try {
                // Masking replaces the name with the lowercase hex SHA-1 of its ISO-8859-1 bytes,
                // which is always 40 characters. Any digest or encoding failure gives "HIDDEN"
                // instead.
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] data = operator.getBytes("iso-8859-1");
                digest.update(data, 0, data.length);

                data = digest.digest();

                // hex encode the digest, high nibble first
                StringBuilder sb = new StringBuilder();
                for (byte d : data) {
                    // The inner loop runs exactly twice per byte. The high nibble is appended
                    // first; then the update sets a to d & 0x0F and k to 1, the low nibble is
                    // appended, and k > 0 breaks out. Values 0 to 9 map to '0' to '9' (48 + a) and
                    // 10 to 15 to 'a' to 'f' (97 + a - 10), so byte 0x3C gives "3c".
                    for (int k = 0, a = (d >>> 4) & 0x0F; a <= 0x0F; a = (d) & 0x0F, ++k) {
                        sb.append((char) ((a >= 0) && (a <= 9)
                                ? (a + 48)
                                : (a - 10 + 97)));
                        if (k > 0) {
                            break;
                        }
                    }
                }

                operator = sb.toString();
            } catch (Exception e) {
                operator = "HIDDEN";
            }
        }
        return operator;
    }

    @Override
    public final int getCpuUsage() throws ClientException {
        // Runs top for one process and one iteration, strips commas and percent signs, splits on
        // spaces, and adds tokens 1 and 3. A first line such as "User 5%, System 3%, ..." becomes
        // "User 5 System 3 ..." and yields 8. Fewer than four tokens, or any parse or process
        // failure, ends in the ClientException below.
        try {
            String result = "";

            String[] args = {"top", "-m", "1", "-n", "1"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process p = cmd.start();
            InputStream in = p.getInputStream();
            byte[] re = new byte[1024];
            while (in.read(re) != -1) {
                System.out.println(new String(re));
                result = result + new String(re);
            }

            in.close();
            p.destroy();

            result = result.replace(",", "");
            result = result.replace("%", "");

            String[] toks = result.split(" ");
            if ( toks.length >= 4 ) {
                int userCpu = Integer.parseInt(toks[1]);
                int sysCpu = Integer.parseInt(toks[3]);

                return userCpu + sysCpu;

            }
        } catch (Exception e) {
            /* ignore */
        }
        throw new ClientException("Unable to get CPU usage");
    }

    @Override
    public final long getTotalMemory() throws ClientException {
        // Reads /proc/meminfo line by line and converts the first MemTotal entry from kilobytes to
        // bytes. "MemTotal:    3809212 kB" collapses to "MemTotal: 3809212 kB", token 1 is
        // 3809212, and times 1024 that gives 3900633088.
        long total = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.contains("MemTotal")) {
                    line = line.trim().replaceAll("\\s+"," ");
                    String[] tmp = line.split(" ");
                    total = Long.parseLong(tmp[1]) * 1024l;
                    return total;
                }
            }

            throw new ClientException("Failed to get memory info");

        } catch (Exception ex) {
            throw new ClientException(ex);
        } finally {
            // The finally block closes the file on every path, including the early return.
            if (reader != null) {
                try { reader.close(); } catch (IOException e) { /* nop */ }
            }
        }
    }

    @Override
    public final long getFreeMemory() {

        // Returns ActivityManager's availMem in bytes, which describes the whole system rather
        // than this process.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;

    }


    @Override
    public final String getRingerMode() throws ClientException {
        // Maps the three ringer constants to display names, and any other value is treated as an
        // error.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return "Silent";
            case AudioManager.RINGER_MODE_VIBRATE:
                return "Vibrate";
            case AudioManager.RINGER_MODE_NORMAL:
                return "Normal";
            default:
                throw new ClientException("invalid ringer mode");
        }
    }

    @Override
    public final int getRingVolume() {
        // Returns the ring stream's current volume index on AudioManager's own scale, not a
        // percentage.
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Override
    public final String getNetworkTypeName() throws ClientException {
        try {
            // Asks for the active network up to three times. A Wi-Fi network is reported as "WIFI"
            // and any other network as its subtype name, while no active network is a
            // ClientException. The catch rewraps every exception, including that one.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( connectivityManager.getActiveNetworkInfo() != null ) {
                if ( connectivityManager.getActiveNetworkInfo().getTypeName().compareTo("WIFI") == 0 ) {
                    return "WIFI";
                } else {
                    return connectivityManager.getActiveNetworkInfo().getSubtypeName();
                }
            } else throw new ClientException("getActiveNetworkInfo returned null");
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    @Override
    public final int getSpeakerphoneState() {
        return audioManager.isSpeakerphoneOn() ? 1 : 0;
    }

    @Override
    public final int getVoiceCallVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // map the legacy Hebrew code to the current one
        if (language.compareToIgnoreCase("iw") == 0) {
            language = "he";
        }

        // With masking, Hebrew codes are replaced by "en". The result is upper-cased either way:
        // an unmasked Hebrew locale gives "HE", a masked one gives "EN", and French gives "FR".
        if (masked) {
            language = language.toLowerCase(Locale.ENGLISH);
            if (language.startsWith("iw") || language.startsWith("he")) {
                language = "en";
            }
        }

        return language.toUpperCase(Locale.US);
    }


    @Override
    public final StorageStats[] getStorageStats() {
        StorageStats[] mdata;
        // Builds three entries, or four when external storage is mounted. Index 3 is external
        // storage under the fixed path "/sdcard/", index 1 is the system root directory, index 2
        // is the data directory, and index 0 is the combined totals under "/". Each size is a
        // block count times the block size, with free space counting only blocks available to
        // apps.
        String state = Environment.getExternalStorageState();

        if ( state.equals(Environment.MEDIA_MOUNTED)) {
            mdata = new StorageStats[4];

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();

            long freeBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();

            mdata[3] = new StorageStats();
            mdata[3].path = "/sdcard/";
            mdata[3].kind = "NM";
            mdata[3].freeBytes = freeBlocks * blockSize;
            mdata[3].totalBytes = totalBlocks * blockSize;

        } else {
            mdata = new StorageStats[3];
        }

        File rootPath = Environment.getRootDirectory();
        StatFs rootStat = new StatFs(rootPath.getPath());
        long rootBlockSize = rootStat.getBlockSize();

        long rootFreeBlocks = rootStat.getAvailableBlocks();
        long rootTotalBlocks = rootStat.getBlockCount();

        mdata[1] = new StorageStats();
        mdata[1].path = rootPath.getPath();
        mdata[1].kind = "NI";
        mdata[1].freeBytes = rootFreeBlocks * rootBlockSize;
        mdata[1].totalBytes = rootTotalBlocks * rootBlockSize;

        File dataPath = Environment.getDataDirectory();
        StatFs dataStat = new StatFs(dataPath.getPath());
        long dataBlockSize = dataStat.getBlockSize();

        long dataFreeBlocks = dataStat.getAvailableBlocks();
        long dataTotalBlocks = dataStat.getBlockCount();

        mdata[2] = new StorageStats();
        mdata[2].path = dataPath.getPath();
        mdata[2].kind = "NI";
        mdata[2].freeBytes = dataFreeBlocks * dataBlockSize;
        mdata[2].totalBytes = dataTotalBlocks * dataBlockSize;

        mdata[0] = new StorageStats();
        mdata[0].path = "/";
        mdata[0].kind = "NI";
        // Entry 0 is the sum of the system and data partitions, so both must be filled first.
        mdata[0].freeBytes = mdata[1].freeBytes + mdata[2].freeBytes;
        mdata[0].totalBytes = mdata[1].totalBytes + mdata[2].totalBytes;

        return mdata;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getMnc() throws ClientException {
        // The MNC is everything after the first three digits of the SIM operator code: "123456"
        // gives 456, and "12305" gives 5 because parsing drops leading zeros. An empty code fails
        // with "no SIM", and masking returns 0 only after that check. A non-numeric remainder is
        // rewrapped as ClientException carrying the exception's text.
        try {
            final String numericOperator = telephonyManager.getSimOperator();
            if ( numericOperator == null || numericOperator.length() <= 0 ) {
                throw new ClientException("no SIM");
            } else if ( this.masked ) {
                return 0;
            }
            return Integer.parseInt(numericOperator.substring(3));

        } catch (Exception e) {
            throw new ClientException(e.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getMcc() throws ClientException {
        // The MCC is the first three characters of the same code, so "123456" gives 123. A code
        // shorter than three characters throws inside substring and is reported through
        // ClientException.
        try {
            final String numericOperator = telephonyManager.getSimOperator();
            if ( numericOperator == null || numericOperator.length() <= 0 ) {
                throw new ClientException("no SIM");
            } else if ( this.masked ) {
                return 0;
            }
            return Integer.parseInt(numericOperator.substring(0, 3));
        } catch (Exception e) {
            throw new ClientException(e.toString());

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCellId() throws ClientException {

        // GSM locations report their cell id and CDMA locations their base station id. A null or
        // other location type gives -1. Masking turns only a found id into 0, so -1 still shows
        // when no location is known.
        try {
            CellLocation cellLocation = telephonyManager.getCellLocation();

            if (cellLocation instanceof GsmCellLocation) {

                GsmCellLocation gl = (GsmCellLocation) cellLocation;

                if ( this.masked ) {
                    return 0;
                }

                return gl.getCid();

            } else if (cellLocation instanceof CdmaCellLocation) {

                CdmaCellLocation cl = (CdmaCellLocation) cellLocation;

                if (this.masked) {
                    return 0;
                }
                return cl.getBaseStationId();

            } else {
                return -1;
            }
        } catch (Exception e) {
            throw new ClientException("getCellID " + e.toString());
        }
    }

    /**
     * Returns the stored field rather than querying the radio, so the value stays -1 until the
     * field is assigned.
     */
    @Deprecated
    public final int getLegacyCellId() {
        return this.cellId;
    }

    @Deprecated
    public final int getLegacyLac() {
        return this.legacyLac;
    }

    public final int getLastMcc() {
        return this.lastMcc;
    }

    public final int getLastMnc() {
        return this.lastMnc;
    }

    public final String getLastNetworkTypeName() {
        return this.lastNetworkTypeName;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final int getLac() throws ClientException {
        // Only GSM locations supply an area code here; CDMA, other or null locations return -1.
        try {
            CellLocation cellLocation = telephonyManager.getCellLocation();

            if (cellLocation instanceof GsmCellLocation) {

                GsmCellLocation gl = (GsmCellLocation) cellLocation;

                if ( this.masked ) {
                    return 0;
                }
                return gl.getLac();

            } else {
                return -1;
            }
        } catch (Exception e) {
            throw new ClientException("getCellID " + e.toString());
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final int getSignalDbm() {
        return signalDbm;
    }

    /**
     * Converts each NeighboringCellInfo into a CellInfo holding id, area code, primary scrambling
     * code, a network type label and a signal value. A null list fails on size() and is reported
     * as ClientException.
     */
    public final CellInfo[] getNeighboringCells() throws ClientException {		try {
            List<NeighboringCellInfo> nearbyCellIds;

            nearbyCellIds = telephonyManager.getNeighboringCellInfo();
            CellInfo[] neighboringCells = new CellInfo[nearbyCellIds.size()];

            int i = 0;
            for (NeighboringCellInfo nearCell : nearbyCellIds) {
                neighboringCells[i] = new CellInfo();
                neighboringCells[i].cellId = nearCell.getCid();
                neighboringCells[i].lac = nearCell.getLac();
                neighboringCells[i].psc = nearCell.getPsc();

                // Unknown and unlisted network types share the default "Unknown" label. HSPAP is
                // labelled "HSPA+" and EHRPD "eHRPD", while the other types use the constant's
                // name.
                switch(nearCell.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        neighboringCells[i].networkType = "Unknown"; break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        neighboringCells[i].networkType = "GPRS"; break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        neighboringCells[i].networkType = "EDGE"; break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        neighboringCells[i].networkType = "UMTS"; break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        neighboringCells[i].networkType = "HSDPA"; break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        neighboringCells[i].networkType = "HSUPA"; break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        neighboringCells[i].networkType = "HSPA"; break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        neighboringCells[i].networkType = "CDMA"; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        neighboringCells[i].networkType = "EVDO_0"; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        neighboringCells[i].networkType = "EVDO_A"; break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        neighboringCells[i].networkType = "1xRTT"; break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        neighboringCells[i].networkType = "IDEN"; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        neighboringCells[i].networkType = "EVDO_B"; break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        neighboringCells[i].networkType = "LTE"; break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        neighboringCells[i].networkType = "eHRPD"; break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        neighboringCells[i].networkType = "HSPA+"; break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        neighboringCells[i].networkType = "GSM"; break;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        neighboringCells[i].networkType = "TD_SCDMA"; break;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        neighboringCells[i].networkType = "IWLAN"; break;
                }

                int dbm = nearCell.getRssi();

                // A non-negative reading is treated as ASU and converted with dBm = 2 × ASU − 113,
                // so 15 gives −83 and is tagged RSSI. A negative reading is kept unchanged and
                // tagged RSCP.
                if (dbm >= 0) {
                    // Convert ASU to dBm
                    dbm = dbm * 2 - 113;
                    neighboringCells[i].signalType = "RSSI";
                } else {
                    neighboringCells[i].signalType = "RSCP";
                }

                neighboringCells[i].signal = dbm;
                i=i+1;
            }

            return neighboringCells;

        } catch (Exception e) {
            throw new ClientException("getNearbyCellsIds " + e.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isRoaming() throws ClientException {
        // Roaming is reported only when the network flags it and the SIM and network country codes
        // differ. Matching codes return false, and a null on exactly one side returns true.
        try {
            if (telephonyManager.isNetworkRoaming()) {
                final String simCountry = telephonyManager.getSimCountryIso();
                final String networkCountry = telephonyManager.getNetworkCountryIso();

                // Reference equality first catches both codes being null, or the same instance,
                // and returns false before the null checks below. Equal strings held in different
                // objects fall through to equals().
                if ( simCountry == networkCountry ) {
                    return false;
                }
                if ( simCountry == null || networkCountry == null ) {
                    return true;
                }else if ( simCountry.equals(networkCountry) ) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new ClientException("GetIsRoaming " + e.toString());
        }
    }

    @Override
    public final boolean isRooted() {

        if (RootDetector.isRooted()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public final String getBuildVersion() {
        // A build id that already contains a dash, or a null id, is returned as it is. Otherwise
        // the model and two system properties are appended, so id "AB12", model "M1" and
        // properties "2" and "3" give "AB12-M1v2.3".
        String buildId = Build.ID;
        if ( buildId == null || buildId.indexOf("-") != -1 ) {
            return buildId;
        }

        return buildId + "-" + Build.MODEL + "v" + SystemUtils.getSystemProperty("version.major") + "." + SystemUtils.getSystemProperty("version.minor");
    }

    @Override
    public final boolean isCharging() {

        boolean isCharging;

        // Returns true when the sticky battery intent shows the wireless, AC or USB plug type.
        // Otherwise it falls back to whether the status is CHARGING, so a plugged-in but full
        // battery still counts as charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        // How are we charging?
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        if ( !usbCharge ) {
            usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        }

        if ( !usbCharge ) {
            usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        }

        return usbCharge ? true : isCharging;

    }


    @Override
    public final String getBatteryHealth() {

        Intent intent = context.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra reads as 0, which none of the listed health constants equals, so it maps
        // to "Unknown" along with any other value.
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                return "Unknown";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over Heat";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Unspecified Failure";
            default:
                return "Unknown";
        }
    }

    @Override
    public final String getBatteryTemperature() {
        float celsius, fahrenheit;
        int temp;

        Intent intent = context.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes "31.5C / 88.7F". A
        // missing extra reads as -1 and prints as "-0.1C / 31.8F". Each value is shown with at
        // most one decimal.
        temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        celsius = temp / 10f;
        fahrenheit = 1.8f * celsius + 32;

        return new DecimalFormat("#.#").format(celsius) + "C / " + new DecimalFormat("#.#").format(fahrenheit) + "F";
    }

    @Override
    public final String getBatteryVoltage() {
        float voltage;
        int temp;

        Intent intent = context.getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_VOLTAGE is in millivolts, so 4123 becomes "4.123 V", and a missing extra gives
        // "-0.001 V".
        temp = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        voltage = temp / 1000f;

        DecimalFormat df = new DecimalFormat("#.####");
        return df.format(voltage) + " V";
    }

    /**
     * Wi-Fi counts as 3G or better. With no active network, the null dereference is caught and
     * false is returned. The GPRS, EDGE, 1xRTT, iDEN, CDMA and GSM subtypes return false, and
     * every other subtype returns true, including unknown ones through the default branch.
     */
    public final boolean is3gOrBetter() {
        int ntype;
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if ( cManager.getActiveNetworkInfo().getTypeName().compareTo("WIFI") == 0 ) {
                return true;
            }

            ntype = cManager.getActiveNetworkInfo().getSubtype();
        } catch (Exception e) {
            return false;
        }

        switch (ntype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;

            case TelephonyManager.NETWORK_TYPE_GSM:
                return false; // GSM
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return true; // TD_SCDMA
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return true; // IWLAN

            case TelephonyManager.NETWORK_TYPE_HSUPA: return true;
            default:
                return true;
        }
    }

    @Override
    public final Date getBootTime() {
        // Boot time is the wall-clock time now minus elapsedRealtime, which keeps counting through
        // deep sleep. Changing the system clock shifts the result by the same amount.
        return new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    @Override
    public final boolean isMobileDataEnabled()
    {
        try {
            // First calls the hidden ConnectivityManager.getMobileDataEnabled through reflection.
            // If that lookup or call fails, the fallback reports whether a data connection is
            // currently up rather than whether data is enabled. Only when that also fails is the
            // error logged and false returned.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            return (Boolean) getMobileDataEnabledMethod.invoke(this.connectivityManager, new Object[0]);
        } catch (Exception e) {
            // fall back to the data connection state
            try {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                return mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;

            } catch (Exception e1) {
                AppLogger.warnWithCause("getDataEnabled " + e1.toString() + " " + e1.getMessage(), e);
                return false;
            }
        }
    }

    @Override
    public final boolean isDataRoamingEnabled() {
        try {
            // Returns true only when the secure setting is exactly 1; a missing setting defaults
            // to 0 and lookup errors give false.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean isAirplaneMode() {
        try {
            // Any non-zero value counts as on; a missing setting reads as 0 and lookup errors give
            // false.
            return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean isGpsEnabled() {
        // Unlike the neighbouring checks, this one does not catch exceptions from the location
        // manager.
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    @Override
    public final boolean isBluetoothEnabled() {
        // Locate the bluetooth service
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the exception that
            // follows is caught and reported as disabled.
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean isWifiEnabled() {
        try {
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the BSSID, SSID and hidden flag of the current Wi-Fi connection, or null when Wi-Fi
     * is not connected or no connection info is available.
     */
    public final WifiConnectionInfo getWifiInfo() {
        boolean connected = false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        connected = mWifi.isConnected();
        if ( connected == true ) {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();

            if ( info != null )
                return new WifiConnectionInfo(info.getBSSID(), info.getSSID(), info.getHiddenSSID());
        }
        return null;
    }

    @Override
    public final int getDeviceOwnerState() {
        // 0 when this app is the device owner, 1 otherwise
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The JELLY_BEAN_MR2 check short-circuits, so isDeviceOwnerApp is never called below API
        // 18, and the result there is always 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
            return 0;
        }

        return 1;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final String getSerial() {

        // Shares the API 29+ gate used for the IMEI, returning "unknown" without the privileged
        // permission or device-owner status. On API 26+ Build.getSerial is tried first. Any
        // exception it throws, such as a missing-permission error, falls through to the
        // Build.SERIAL field.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                    && !(mDevicePolicyManager != null && mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName()))) {
                return "unknown";
            }
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();

            } catch (Exception ex) { /* nop  */ }
        }

        return Build.SERIAL;
    }

    @Override
    public final boolean isCtgedModel() {
        // Exact, case-sensitive match against three model strings. Any other model returns false,
        // including strings that only contain one of these.
        return "CTGED01".equals(Build.MODEL) || "CTGED02".equals(Build.MODEL) || "CTGED03".equals(Build.MODEL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getVersion() {
        // A fixed string that does not vary with the device. getOsVersion and getSdkVersion report
        // the actual OS release and API level.
        return "Android_1_5";
    }
}
