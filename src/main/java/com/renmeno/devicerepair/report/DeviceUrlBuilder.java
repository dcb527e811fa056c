/*
 * Builds a request URL by appending device, network and app details as query parameters to a base
 * URL. Values come from the DeviceInfoProvider, android.os.Build and the package manager, and a
 * lookup that throws leaves its value null and its parameter out. buildUrl calls separator to pick
 * '?' for the first parameter and '&' after it, and calls encodeParam to form each UTF-8
 * URL-encoded name=value pair. If encoding fails, it logs the error and returns null.
 */
package com.renmeno.devicerepair.report;

import android.content.Context;
import android.os.Build;

import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL device environment encoder
 *
 */
public final class DeviceUrlBuilder {

    /**
     * Return the URL composed by the device environment information
     * 
     * @param base
     * @param dei
     * @return URL string or null in case of any exception
     */
    public static String buildUrl(Context ctx, String base, String cust, String dei, DeviceInfoProvider infoProvider) {
        String imei = null;
        String imsi = null;
        String language = null;
        String model = null;
        // -1 marks an unknown OS version, and the osversion parameter is skipped while it stays
        // -1.
        int osVersion = -1;
        
        String mcc = null;
        String mnc = null;
        String carrier = null;
        String appVersion = null;

        try {
            imei = infoProvider.getImei();
        } catch (ClientException e1) {
            // ignore
        }

        try {
            imsi = infoProvider.getImsi();
        } catch (ClientException e1) {
            // ignore
        }

        // Unlike the other lookups this one is not wrapped, so an exception from getLanguage, or a
        // null it returns, escapes buildUrl instead of dropping the language parameter.
        language = infoProvider.getLanguage().toLowerCase();

        model = Build.MODEL;

        osVersion = Build.VERSION.SDK_INT;

        // Catches every Exception, not only ClientException, so any failure just drops mcc.
        try {
    	    mcc = Integer.toString(infoProvider.getMcc());
        } catch (Exception e) {
    	    // ignore
        }
        try {
        	mnc = Integer.toString(infoProvider.getMnc());
        } catch (Exception e) {
    	    // ignore
        }

        try {
        	carrier = infoProvider.getOperatorName();
        } catch (Exception e) {
    	    // ignore
        }
        
        try {
        	appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // ignore
        }

        // Stays true until the first parameter is written, so exactly that one gets '?'. Only
        // imei, imsi or version can be first.
        boolean firstParam = true;
        StringBuffer urlBuffer = null;

        try {
            urlBuffer = new StringBuffer(150);
            urlBuffer.append(base);

            if (imei != null) {
                urlBuffer.append(separator(true));
                urlBuffer.append(encodeParam("imei", imei));
                firstParam = false;
            }

            if (imsi != null) {
                urlBuffer.append(separator(firstParam));
                urlBuffer.append(encodeParam("imsi", imsi));
                firstParam = false;
            }
            if (appVersion != null) {
                urlBuffer.append(separator(firstParam));
                urlBuffer.append(encodeParam("version", appVersion));
                firstParam = false;
            }

            // ClientVersion is always written, so after it firstParam is certainly false and the
            // remaining parameters use '&' directly. For example, with imei and imsi both null and
            // appVersion "2.1", the URL starts
            // base?version=2.1&ClientVersion=1.0.0&os=Android_1_5.
            urlBuffer.append(separator(firstParam));
            urlBuffer.append(encodeParam("ClientVersion", "1.0.0"));
            urlBuffer.append(separator(false));
            urlBuffer.append(encodeParam("os", "Android_1_5"));

            if (language != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("language", language));
            }

            // use model for device id
            if (model != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("model", model));
            }
            // The model string is sent twice, as model and as deviceid.
            if (model != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("deviceid", model));
            }
            if (osVersion != -1) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("osversion", String.valueOf(osVersion)));
            }

            if (mcc != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("mcc", mcc));
            }
            if (mnc != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("mnc", mnc));
            }
            if (carrier != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("operator", carrier));
            }
            urlBuffer.append(separator(false));
            urlBuffer.append(encodeParam("Platform", "Android_1_5"));
            if (dei != null) {
                urlBuffer.append(separator(false));
                urlBuffer.append(encodeParam("dei", dei));
            }
            urlBuffer.append(separator(false));
			// cust is always the last parameter.
			urlBuffer.append(encodeParam("cust", cust));

            return urlBuffer.toString();

        } catch (ClientException e) {
            // Only a ClientException from encodeParam reaches here; it is logged and the method
            // returns null.
            AppLogger.errorWithCause("getUrl", e);
        }

        // fall through, if any exception occurs
        return null;
    }

    /**
     * Returns name=value with only the value URL-encoded, so ("model", "Pixel 7") gives
     * model=Pixel+7. An UnsupportedEncodingException is rethrown as a ClientException carrying its
     * toString.
     */
    public static String encodeParam(String name, String value) throws ClientException {
        try {
            return new StringBuilder(name).append("=").append(URLEncoder.encode(value, "UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e.toString());
        }
    }

    public static String separator(boolean first) {
        return (first) ? ("?") : ("&");
    }

}
