/*
 * Talks to the DR and CS servers over HTTP on behalf of the device. Most server calls first run
 * validateDeviceLogin, which, under a class-wide lock, fetches and stores the "dei" identifier in
 * AppConfiguration when none is stored. They then build a URL with DeviceUrlBuilder and send an
 * XmlWriter body through ApiHttpClient. sendData and sendRequest gate traffic on three
 * configuration flags plus roaming and Wi-Fi state. registerPushService and sendSignedRequest add
 * an Authorization header holding an HMAC-SHA256 signature over a newline-joined string of method,
 * MD5, content type, time and sorted parameters. buildUrl assembles a device query string by
 * itself.
 */
package com.renmeno.android.contacts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;

import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.PushNotification;
import com.renmeno.android.SharedApplication;
import com.renmeno.android.lib.common.ApiHttpClient;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.lib.common.XmlTextParser;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;
import com.renmeno.devicerepair.TextProvider;
import com.renmeno.devicerepair.report.DeviceUrlBuilder;
import com.renmeno.error.ClientException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * As a TextProvider, getText returns the text the DR server keeps under the fwversion/ path.
 */
public final class DrServerClient implements TextProvider {
    @Override
    public final String getText() throws ClientException {
        return fetchText("fwversion/");
    }

    /** A text the DR server keeps under this path, e.g. the latest firmware or app version. */
    public static String fetchText(String path) throws ClientException {
        Context context = SharedApplication.getAppContext();
        DeviceInfoProvider deviceInfoProvider = RepairManager.getInstance().getDeviceInfo();
        // validateDeviceLogin swallows its own failures, so dei may still be null when it is read
        // on the next line.
        validateDeviceLogin(deviceInfoProvider, false);
        String phoneDeviceId = AppConfiguration.getStringByName("dei");
        // The request body is an empty XmlWriter, and the reply text is returned unchanged.
        return new ApiHttpClient().getMessage(
                DeviceUrlBuilder.buildUrl(context, context.getString(R.string.dr_server) + path, context
                        .getString(R.string.customer), phoneDeviceId, deviceInfoProvider),
                new XmlWriter());
    }

    /**
     * Sends the given XML to the drsclient/ endpoint and passes the reply to
     * registerApplicationIds. When the gating flags forbid sending, it throws a plain Exception
     * before any network call.
     */
    public static void sendData(XmlWriter aWriter, boolean forceUpdate) throws Exception {

        Context context = SharedApplication.getAppContext();
        DeviceInfoProvider deviceInfoProvider = RepairManager.getInstance().getDeviceInfo();
        String aURL = context.getString(R.string.dr_server) + "drsclient/";
        boolean aRoaming;
        // A failing roaming lookup counts as not roaming, so the roaming rule below cannot block
        // the send.
        try {
            aRoaming = deviceInfoProvider.isRoaming();
        } catch (Exception ee) {
            aRoaming = false;
        }

        boolean send_to_server_menu_enabled = AppConfiguration
                .getBooleanById(R.string.send_to_server_menu_enabled);
        boolean send_data_to_server_enabled = AppConfiguration
                .getBooleanById(R.string.send_data_to_server_enabled);
        boolean send_data_to_server_roaming_enabled = AppConfiguration
                .getBooleanById(R.string.send_data_to_server_roaming_enabled);

        ConnectivityManager cm = (ConnectivityManager) SharedApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        // The menu flag blocks sending even with forceUpdate. Without forceUpdate, sending is also
        // blocked when the data flag is off, or when the roaming flag is off, the device is
        // roaming and Wi-Fi is not connected. For example: menu on, data on, roaming flag off,
        // roaming, Wi-Fi connected gives allowed; the same without Wi-Fi gives blocked.
        if (!send_to_server_menu_enabled
                || (!forceUpdate && (!send_data_to_server_enabled || (!send_data_to_server_roaming_enabled
                && aRoaming && !isWifi)))) {
            throw new Exception("Sending data not allowed");
        }

        // Login runs only after the gate passes, so a blocked send never reaches the server.
        validateDeviceLogin(deviceInfoProvider, false);
        String phoneDeviceId = AppConfiguration.getStringByName("dei");
        ApiHttpClient aClient = new ApiHttpClient();

        String response = aClient.getMessage(
                DeviceUrlBuilder.buildUrl(context, aURL, context.getString(R.string.customer),
                        phoneDeviceId, deviceInfoProvider), aWriter);

        // register the applications listed in the response
        registerApplicationIds(response);
    }

    /**
     * Applies the same gate as sendData but returns the string "-1" instead of throwing. It does
     * not call validateDeviceLogin. Without forceUpdate the body goes through ApiHttpClient as
     * text/html and the reply text is returned. With forceUpdate it is sent as an HTTP PUT and
     * only the status code is returned.
     */
    public static String sendRequest(String url, XmlWriter aWriter, boolean forceUpdate,
                                     HashMap<String, String> headers) throws ClientException, IOException {
        DeviceInfoProvider deviceInfoProvider = RepairManager.getInstance().getDeviceInfo();
        boolean aRoaming;
        try {
            aRoaming = deviceInfoProvider.isRoaming();
        } catch (Exception ee) {
            aRoaming = false;
        }
        boolean send_to_server_menu_enabled = AppConfiguration
                .getBooleanById(R.string.send_to_server_menu_enabled);
        boolean send_data_to_server_enabled = AppConfiguration
                .getBooleanById(R.string.send_data_to_server_enabled);
        boolean send_data_to_server_roaming_enabled = AppConfiguration
                .getBooleanById(R.string.send_data_to_server_roaming_enabled);

        ConnectivityManager cm = (ConnectivityManager) SharedApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if (!send_to_server_menu_enabled
                || (!forceUpdate && (!send_data_to_server_enabled || (!send_data_to_server_roaming_enabled
                && aRoaming && !isWifi)))) {
            return "-1";
        }
        if (!forceUpdate) {
            return new ApiHttpClient().getMessage(url, aWriter, "text/html");
        }
        // The forced path opens its own connection, so ApiHttpClient settings play no part and
        // only the caller's headers are set.
        URL fileUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("PUT");
        // A null headers map means no extra request properties.
        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }
        OutputStream fileOut = null;
        try {
            fileOut = conn.getOutputStream();
            // The XML is sent as UTF-8 bytes of the writer's text.
            byte[] bytes = aWriter.toString().getBytes("UTF8");
            fileOut.write(bytes);
        } finally {
            if (fileOut != null) {
                fileOut.close();
            }
        }
        // getResponseCode reads the server's status after the body is written; for example, a 200
        // reply yields "200".
        return String.valueOf(conn.getResponseCode());

    }

    /**
     * Registers with push services, then sends a signed login to the CS server carrying the push
     * token and device data. It throws when push registration fails, or when the reply's code
     * element is not "0"; in that case the msg element becomes the exception message.
     */
    public static void registerPushService(String csrs, DeviceInfoProvider deviceInfoProvider)
            throws Exception {

        validateDeviceLogin(deviceInfoProvider, false);
        PushNotification.getInstance().register(SharedApplication.getAppContext());
        // register may leave registered false, in which case nothing is sent.
        if (!PushNotification.getInstance().registered) {
            throw new Exception("Not registered to push services");
        }

        String customer = SharedApplication.getAppContext().getString(R.string.customer);

        // sort the parameters for signing
        TreeMap<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // Case-insensitive key order fixes the order of the signed lines: csrs, dlang, lang,
        // notifycsr, os, pn, pntype, rdm, remoteid, remoteidtype, tz, tzoffset.
        params.put("csrs", csrs);
        params.put("dlang", deviceInfoProvider.getLanguage());
        params.put("lang", deviceInfoProvider.getLanguage());
        params.put("os", "Android_1_5");
        params.put("notifycsr", "1");
        params.put("pn", PushNotification.getInstance().token);
        if (PushNotification.getInstance().ownPushToken)
            params.put("pntype", "ct");
        else
            params.put("pntype", "");
        params.put("rdm", "1");
        params.put("remoteid", deviceInfoProvider.getImei());
        params.put("remoteidtype", "imei");
        params.put("tz", TimeZone.getDefault().getID());
        params.put("tzoffset", "");
        HashMap<String, String> headers = new HashMap<String, String>();
        Date currentDate = new Date();
        // Drops the milliseconds but keeps the millisecond unit; for example, 12345 becomes 12000.
        // This value is signed, while the Date header carries the formatted time.
        long utcTime = (currentDate.getTime() / 1000) * 1000;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH);
        dateFormatter.format(currentDate);
        // build the string of the message that needs to be signed
        StringBuilder stringToSign = new StringBuilder();
        String method = "POST";
        String md5 = "";
        // The signed text is the method, an empty MD5, the content type and the time, each on its
        // own line. Then come key=value lines with only the values lowercased, and last the CS
        // login path with no trailing newline.
        stringToSign.append(method).append('\n').append(md5).append('\n')
                .append("application/x-www-form-urlencoded; charset=UTF-8").append('\n').append(utcTime)
                .append('\n');
        for (String key : params.keySet()) {
            stringToSign.append(key).append('=').append(params.get(key).toLowerCase(Locale.ENGLISH))
                    .append('\n');
        }
        stringToSign.append("/chiefserver/cs/login/");
        // The key comes from app configuration; signHmac returns the Base64 digest that goes after
        // the customer name in the header.
        String hmac = signHmac(AppConfiguration.getStringById(R.string.hmac_key), stringToSign.toString());
        headers.put("Authorization", "CS " + customer + ":" + hmac);
        headers.put("Date", dateFormatter.format(currentDate));
        headers.put("Accept-Language", "en-Us");
        headers.put("charset", "UTF-8");
        ApiHttpClient client = new ApiHttpClient();
        client.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        Context context = SharedApplication.getAppContext();
        String aURL = context.getString(R.string.cs_server)
                + DeviceUrlBuilder.encodeParam("?remoteid", deviceInfoProvider.getImei());

        // The URL sends IMEI in capitals while the signed remoteidtype is imei; the signing loop
        // lowercases values, so both carry the same text.
        aURL = aURL + DeviceUrlBuilder.encodeParam("&remoteidtype", "IMEI");

        aURL = aURL + DeviceUrlBuilder.encodeParam("&csrs", csrs);
        if (!PushNotification.getInstance().registered) {
            throw (new Exception(context.getString(R.string.ask_friend_push_error)));
        }

        aURL = aURL + DeviceUrlBuilder.encodeParam("&pn", PushNotification.getInstance().token);

        if (PushNotification.getInstance().ownPushToken) {
            aURL = aURL + DeviceUrlBuilder.encodeParam("&pntype", "ct");
        } else {
            aURL = aURL + DeviceUrlBuilder.encodeParam("&pntype", "");
        }

        aURL = aURL + DeviceUrlBuilder.encodeParam("&os", "Android_1_5");

        aURL = aURL + DeviceUrlBuilder.encodeParam("&rdm", "1");
        aURL = aURL + DeviceUrlBuilder.encodeParam("&tz", TimeZone.getDefault().getID());
        aURL = aURL + DeviceUrlBuilder.encodeParam("&tzoffset", "");
        // The language is lowercased here and also in the signing loop, so the URL and the
        // signature use the same value.
        aURL = aURL + DeviceUrlBuilder.encodeParam("&dlang", deviceInfoProvider
                .getLanguage().toLowerCase());
        aURL = aURL + DeviceUrlBuilder.encodeParam("&lang", deviceInfoProvider
                .getLanguage().toLowerCase());
        aURL = aURL + DeviceUrlBuilder.encodeParam("&notifycsr", "1");

        // fetchBytes gets an empty XmlWriter as the body together with the signing headers.
        byte[] data = client.fetchBytes(aURL, new XmlWriter(), headers);
        String resp = new String(data, "UTF8");
        // The reply is scanned as text rather than parsed: code is the text between <code> and
        // </code>, so "<code>0</code>" yields "0". If either tag is missing, indexOf returns -1
        // and substring throws.
        String code = resp.substring(resp.indexOf("<code>") + 6, resp.indexOf("</code>"));
        String msg = resp.substring(resp.indexOf("<msg>") + 5, resp.indexOf("</msg>"));
        if (!code.equals("0")) {
            throw (new Exception(msg));
        }
    }

    /**
     * Sends dei, email and password to a DR server path. The request is signed like
     * registerPushService but under the DRBKP scheme and with an optional binary payload, and the
     * raw reply bytes are returned.
     */
    public static byte[] sendSignedRequest(String path, String email, String password, byte[] payload)
            throws ClientException, InvalidKeyException, NoSuchAlgorithmException {

        byte[] response;
        try {
            Context context = SharedApplication.getAppContext();
            validateDeviceLogin(RepairManager.getInstance().getDeviceInfo(), false);
            ApiHttpClient client = new ApiHttpClient();
            HashMap<String, String> headers = new HashMap<String, String>();
            String phoneDeviceId = AppConfiguration.getStringByName("dei");

            // The same three parameters go both into the query string and, sorted, into the signed
            // text.
            String args = DeviceUrlBuilder.encodeParam("dei", phoneDeviceId) + "&"
                    + DeviceUrlBuilder.encodeParam("email", email) + "&"
                    + DeviceUrlBuilder.encodeParam("password", password);
            String aURL = context.getString(R.string.dr_server) + path + "?" + args;

            // sort the parameters for signing
            TreeMap<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            params.put("dei", phoneDeviceId);
            params.put("email", email);
            params.put("password", password);

            String md5 = "";
            String contentType = "";
            // With a payload, its MD5 is Base64-encoded and trimmed of the newline that
            // Base64.DEFAULT appends. It is then signed and sent as Content-Md5, and the content
            // type becomes octet-stream. Without a payload, the MD5 stays empty and the form
            // content type is used.
            if (payload != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(payload);
                byte[] messageDigest = md.digest();
                md5 = Base64.encodeToString(messageDigest, Base64.DEFAULT).trim();
                contentType = "application/octet-stream; charset=utf-8";

            } else {
                contentType = "application/x-www-form-urlencoded";
            }
            client.setContentType(contentType);
            // rest of the request
            Date currentDate = new Date();
            // Whole seconds in milliseconds, as in registerPushService.
            long utcTime = (currentDate.getTime() / 1000) * 1000;
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            // build the string of the message that needs to be signed
            StringBuilder stringToSign = new StringBuilder();
            String method = "POST";
            stringToSign.append(method).append('\n').append(md5).append('\n')
                    .append(contentType).append('\n').append(utcTime).append('\n');
            for (String key : params.keySet()) {
                stringToSign.append(key).append('=').append(params.get(key).toLowerCase(Locale.ENGLISH))
                        .append('\n');
            }
            // The signed resource is /drserver/ followed by the path, so path backup/ gives
            // /drserver/backup/, independent of the configured dr_server base.
            stringToSign.append("/drserver/").append(path);
            String hmac = signHmac(AppConfiguration.getStringById(R.string.hmac_key),
                    stringToSign.toString());

            headers.put("Authorization", "DRBKP " + SharedApplication.getAppContext().getString(R.string.customer) + ":" + hmac);
            headers.put("Date", dateFormatter.format(currentDate));
            headers.put("Accept-Language", "en-Us");
            headers.put("charset", "UTF-8");
            if (payload != null)
                headers.put("Content-Md5", md5);

            // ByteBody wraps the payload as given, including a null one.
            response = client.fetchBytes(aURL, new ByteBody(payload), headers);
        } catch (Exception e) {
            e.printStackTrace();
            // Java's precise rethrow lets this catch of Exception pass the narrower throws clause,
            // because the try block's checked exceptions all fall within it.
            throw e;
        }

        return response;
    }

    /**
     * Signs the given string with HMAC-SHA256 and returns the Base64 encoded digest.
     */
    private static String signHmac(String key, String aStringToSign) throws InvalidKeyException,
            NoSuchAlgorithmException {
        // Both getBytes calls use the platform default charset. NO_WRAP keeps the Base64 result on
        // one line so it fits in a header.
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
        mac.init(secret);
        byte[] digest = mac.doFinal(aStringToSign.getBytes());

        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    public static boolean sendPushRegistrationId(Context context, String gcmRegistrationId,
                                                 boolean ctEnabled) {
        boolean isOk = false;
        try {
            String csrUserId = AppConfiguration.getStringByName("dei");
            // Returns false without contacting the server when no dei is stored; unlike the other
            // senders it does not try to log in first.
            if (csrUserId == null) {
                return false;
            }

            ApiHttpClient aClient = new ApiHttpClient();

            String aURL = DeviceUrlBuilder.buildUrl(context, context.getString(R.string.dr_server) + "drsclient/", context
                    .getString(R.string.customer), csrUserId, RepairManager.getInstance()
                    .getDeviceInfo());
            // The body is one element under ReportKeys.pushNotificationMsgKey holding the
            // registration id and the ctEnabled flag.
            XmlWriter aWriter = new XmlWriter();
            aWriter.startTag(ReportKeys.pushNotificationMsgKey);
            aWriter.writeTextElement(ReportKeys.eventIdKey, gcmRegistrationId);
            aWriter.writeBooleanElement(ReportKeys.ctKey, ctEnabled);
            aWriter.endTag(ReportKeys.pushNotificationMsgKey);
            // The reply is ignored, so reaching the next line means the request did not throw.
            aClient.getMessage(aURL, aWriter);
            isOk = true;
        } catch (Exception ex) {
            // Any failure, including URL building, is logged and reported as false.
            AppLogger.errorWithCause("sendPushNotificaionRegisterId failed", ex);
            isOk = false;
        }
        return isOk;
    }

    /**
     * For each application element with an id child, calls DeviceRepairUtils.notifyBadApp with the
     * trimmed id and comment; comment may be null. Any parse or callback exception is ignored, and
     * it also stops the remaining entries.
     */
    private static void registerApplicationIds(String xmlResponse) {
        try {
            XmlTextParser aParser = new XmlTextParser();
            Document aParsedDoc = aParser.parse(xmlResponse);
            org.w3c.dom.NodeList entries = aParsedDoc.getElementsByTagName("application");
            for (int i = 0; i < entries.getLength(); i++) {
                org.w3c.dom.Node link = entries.item(i);
                NodeList childs = link.getChildNodes();
                String id = null;
                String comment = null;
                // first we iterate child to get all data
                for (int childIdx = 0; childIdx < childs.getLength(); childIdx++) {
                    // If an element has several id or comment children, the last one wins.
                    if (childs.item(childIdx).getNodeName().equals("id")) {
                        id = childs.item(childIdx).getTextContent().trim();
                    } else if (childs.item(childIdx).getNodeName().equals("comment")) {
                        comment = childs.item(childIdx).getTextContent().trim();
                    }
                }
                // register the application if an id was found
                if (id != null) {
                    DeviceRepairUtils.notifyBadApp(id, comment);
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Validate access to servers with Phone Identifier. If not already stored,
     * or if an update is forced, retrieves and saves the Phone Identifier and
     * registers again to push services.
     *
     * @param deviceInfoProvider The Device Information Provider
     * @param forceUpdate        force calling the server
     */
    public static synchronized void validateDeviceLogin(
            DeviceInfoProvider deviceInfoProvider, boolean forceUpdate) {

        // Because the method is synchronized on the class, concurrent callers that find no dei
        // wait instead of each logging in; the later caller then sees the stored value and skips
        // the request.
        try {
            AppLogger.info("validateDeviceLogin- forceUpdate:" + forceUpdate);
            if (forceUpdate || AppConfiguration.getStringByName("dei") == null) {
                Context context = SharedApplication.getAppContext();
                String aURL = context.getString(R.string.dr_server) + "drsclient/";
                String customer = context.getString(R.string.customer);
                XmlWriter aWriter = new XmlWriter();
                aWriter.startTag("dr_login_msg");
                aWriter.emptyTag("login");
                aWriter.endTag("dr_login_msg");
                // The login URL is built with a null device id, since none is known yet.
                String response = new ApiHttpClient().getMessage(
                        DeviceUrlBuilder.buildUrl(context, aURL, customer, null,
                                deviceInfoProvider), aWriter);

                // Any non-empty reply is stored as dei unchanged. The push token and registered
                // flag are then cleared before register is called again. A null or empty reply
                // leaves everything as it was, and exceptions are swallowed.
                if (response != null && response.length() > 0) {
                    AppConfiguration.setStringByName("dei", response);
                    PushNotification.getInstance().token = null;
                    PushNotification.getInstance().registered = false;
                    PushNotification.getInstance().register(SharedApplication.getAppContext());
                }
            }

        } catch (Exception ex) {
            // do nothing
        }

    }

    /**
     * Appends the device identification parameters to the given base URL.
     *
     * @param baseUrl            the URL to start from
     * @param password           the PIN to add, if not empty
     * @param deviceInfoProvider the device info provider
     * @return the URL as a String
     */
    public static String buildUrl(String baseUrl, String password,
                                  DeviceInfoProvider deviceInfoProvider) {
        // Each lookup gets its own try, so one failing lookup drops only its own parameter.
        String remoteid = null;
        try {
            remoteid = deviceInfoProvider.getImei();
        } catch (ClientException e) {
            remoteid = null;
        }
        String imsi = null;
        try {
            imsi = deviceInfoProvider.getImsi();
        } catch (ClientException e) {
            imsi = null;
        }
        String lang = null;
        try {
            lang = deviceInfoProvider.getLanguage();
            // A null language makes toLowerCase throw NullPointerException, which is caught and
            // leaves lang null.
            lang = lang.toLowerCase();
        } catch (NullPointerException e) {
            lang = null;
        }

        String model = Build.MODEL;

        int osversion = Build.VERSION.SDK_INT;

        String mnc = null, mcc = null, operator = null, version = null;

        try {
            mcc = Integer.toString(deviceInfoProvider.getMcc());
        } catch (Exception ex) {
            // do nothing
            mcc = null;
        }

        try {
            mnc = Integer.toString(deviceInfoProvider.getMnc());
        } catch (Exception ex) {
            // do nothing
            mnc = null;
        }

        try {
            operator = deviceInfoProvider.getOperatorName();
        } catch (Exception ex) {
            // do nothing
            operator = null;
        }

        try {
            PackageInfo pInfo = SharedApplication
                    .getAppContext()
                    .getPackageManager()
                    .getPackageInfo(SharedApplication.getAppContext().getPackageName(),
                            0);
            version = pInfo.versionName;
        } catch (Exception ex) {
            // do nothing
            version = null;
        }
        String phoneDeviceId = null;

        try {
            phoneDeviceId = AppConfiguration.getStringByName("dei");
        } catch (Exception ex) {

        }

        try {
            // isFirst becomes false once ClientVersion is appended, so every later parameter uses
            // the non-first separator. With no IMEI, IMSI or version, ClientVersion is the first
            // parameter.
            StringBuffer aURL = new StringBuffer(100);

            aURL.append(baseUrl);
            boolean isFirst = true;
            if (remoteid != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("IMEI", remoteid));
                isFirst = false;
            }
            if (imsi != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("IMSI", imsi));
                isFirst = false;
            }
            if (version != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("version", version));
                isFirst = false;
            }
            aURL.append(DeviceUrlBuilder.separator(isFirst));
            aURL.append(DeviceUrlBuilder.encodeParam("ClientVersion", "1.0.0"));
            isFirst = false;
            aURL.append(DeviceUrlBuilder.separator(isFirst));
            aURL.append(DeviceUrlBuilder.encodeParam("os", "Android_1_5"));
            isFirst = false;
            // Language, MCC, MNC and Operator are appended only when their lookups succeeded.
            if (lang != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("Language", lang));
            }

            if (model != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("model", model));
            }

            if (model != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("DeviceID", model));
            }

            if (osversion != -1) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("osversion",
                        String.valueOf(osversion)));
            }
            if (mcc != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("MCC", mcc));
            }

            if (mnc != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("MNC", mnc));
            }

            if (operator != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("Operator", operator));
            }
            aURL.append(DeviceUrlBuilder.separator(isFirst));
            aURL.append(DeviceUrlBuilder.encodeParam("Platform", "Android_1_5"));

            // PIN is added only for a non-empty password; dei is added whenever one is stored.
            if (password != null && password.length() > 0) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("PIN", password));
            }

            if (phoneDeviceId != null) {
                aURL.append(DeviceUrlBuilder.separator(isFirst));
                aURL.append(DeviceUrlBuilder.encodeParam("dei", phoneDeviceId));
            }

            return aURL.toString();
        } catch (ClientException e) {
            AppLogger.errorWithCause("getUrl", e);
            return null;
        }
    }


}
