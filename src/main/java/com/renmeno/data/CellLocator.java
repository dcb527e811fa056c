package com.renmeno.data;

import android.util.Base64;

import com.renmeno.clientAPI.Translator;
import com.renmeno.clientAPI.DeviceInfoProvider;
import com.renmeno.clientAPI.XmlParser;
import com.renmeno.error.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cell-tower / Wi-Fi geolocation fallbacks (OpenCellID, OpenSignal, Mozilla).
 * Each lookup returns null when it fails.
 */
public final class CellLocator {

    /** Try each cellular service in order; return the first successful fix, or null. */
    public static GpsFix locate(Translator t, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        // Services are tried in a fixed order and the first non-null fix wins; each lookup catches
        // its own exceptions, so a failing service never stops the next one from being tried.
        GpsFix fix = locateViaOpenCellId(t, deviceInfo, xmlParser);
        if (fix != null) return fix;
        fix = locateViaOpenSignal(t, deviceInfo, xmlParser);
        if (fix != null) return fix;
        fix = locateViaMozilla(t, deviceInfo);
        if (fix != null) return fix;
        return null;
    }

    /**
     * Locate via OpenCellID.
     */
    private static GpsFix locateViaOpenCellId(Translator t, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        try {
            // The request URL, including its key, is stored Base64-encoded and decoded at run
            // time; the cell parameters are appended after it with "&".
            String keyUrl = new String(Base64.decode("aHR0cDovL3d3dy5vcGVuY2VsbGlkLm9yZy9jZWxsL2dldD9rZXk9NDg3MzhkMWEtNTkwMC00MTY3LWEyNTctMGVlNDdiMmE0OTcy", 0));
            StringBuilder locUrl = new StringBuilder(keyUrl);
            locUrl.append("&mnc=").append(deviceInfo.getMnc());
            locUrl.append("&mcc=").append(deviceInfo.getMcc());
            locUrl.append("&lac=").append(deviceInfo.getLac());
            locUrl.append("&cellid=").append(deviceInfo.getCellId());

            Document doc = xmlParser.parse(t.getMessage(locUrl.toString(), (RequestBody) null));

            // Any "err" element means the lookup failed, whatever else the response contains.
            NodeList nanList = doc.getElementsByTagName("err");

            if (nanList.getLength() == 0) {
                NodeList ncList = doc.getElementsByTagName("cell");
                // Assumes at least one "cell" element; if there is none, item(0) is null and the
                // resulting exception is logged like any other failure.
                Element sampleStat2 = (Element) ncList.item(0);
                int nbSamples = 0;
                // The sample count is read from "nbSamples" first and from "samples" only when
                // that is absent or empty; a non-numeric value throws and ends this lookup.
                if (sampleStat2.getAttribute("nbSamples") != null && sampleStat2.getAttribute("nbSamples").length() > 0)
                    nbSamples = Integer.parseInt(sampleStat2.getAttribute("nbSamples"));
                else if (sampleStat2.getAttribute("samples") != null && sampleStat2.getAttribute("samples").length() > 0)
                    nbSamples = Integer.parseInt(sampleStat2.getAttribute("samples"));
                // A cell with zero samples is treated as unknown, so no fix is built from its
                // coordinates.
                if (nbSamples <= 0) {
                    throw new ClientException("curr location == null and no samples for current cell tower");
                } else {
                    GpsFix fix = new GpsFix();
                    fix.latitude = Double.valueOf(sampleStat2.getAttribute("lat"));
                    fix.longitude = Double.valueOf(sampleStat2.getAttribute("lon"));
                    fix.accuracy = Double.valueOf(sampleStat2.getAttribute("range"));
                    fix.time = new Date();
                    // Every lookup in this class tags its fix with method 6.
                    fix.method = 6;
                    return fix;
                }
            } else {
                throw new ClientException("curr location == null and failed to fetch location via cell tower");
            }
        } catch (Exception e) {
            // All failures, including the ones thrown on purpose above, are only logged; the
            // caller sees null.
            AppLogger.infoWithCause("get location via OpenCellID", e);
        }
        return null;
    }

    /**
     * Locate via OpenSignal.
     */
    private static GpsFix locateViaOpenSignal(Translator t, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        try {
            String keyUrl = new String(Base64.decode("aHR0cDovL2FwaS5vcGVuc2lnbmFsLmNvbS92Mi90b3dlcmluZm8ueG1sP2FwaWtleT1kNTU5NjRhMmZkNTlmNmJhNzgxNzNhNzY4YTJhM2VmYw==", 0));
            StringBuilder locUrl = new StringBuilder(keyUrl);
            locUrl.append("&lac=").append(deviceInfo.getLac());
            locUrl.append("&cid=").append(deviceInfo.getCellId());
            String tmncStr = String.valueOf(deviceInfo.getMcc());
            int mnci = deviceInfo.getMnc();
            // The network id is the country code followed by the network code padded to two
            // digits, e.g. 425 and 3 give "42503", while 425 and 12 give "42512".
            tmncStr = mnci < 10 ? tmncStr + "0" + mnci : tmncStr + mnci;
            locUrl.append("&network_id=").append(tmncStr);

            Document doc = xmlParser.parse(t.getMessage(locUrl.toString(), (RequestBody) null));

            // Only the presence of "tower1" is checked; the estimates are then read from the whole
            // document, and a missing element or non-numeric text throws.
            NodeList tower1 = doc.getElementsByTagName("tower1");
            if (tower1.getLength() > 0) {
                GpsFix fix = new GpsFix();
                fix.latitude = Double.valueOf(xmlParser.getNodeText(doc.getElementsByTagName("est_lat").item(0)));
                fix.longitude = Double.valueOf(xmlParser.getNodeText(doc.getElementsByTagName("est_lng").item(0)));
                fix.accuracy = Double.valueOf(xmlParser.getNodeText(doc.getElementsByTagName("est_acc").item(0)));
                fix.time = new Date();
                fix.method = 6;
                return fix;
            } else {
                throw new ClientException("failed to get location from network");
            }
        } catch (Exception e) {
            AppLogger.infoWithCause("get location via OpenSignal", e);
        }
        return null;
    }

    /**
     * Locate via Mozilla Location Service (JSON request and response).
     */
    private static GpsFix locateViaMozilla(Translator t, DeviceInfoProvider deviceInfo) {
        // Set when at least one kind of radio data (cell or Wi-Fi) has been added to the request.
        boolean connected = false;
        try {
            String keyUrl = new String(Base64.decode("aHR0cHM6Ly9sb2NhdGlvbi5zZXJ2aWNlcy5tb3ppbGxhLmNvbS92MS9nZW9sb2NhdGU/a2V5PWI4YmM4NGQyLWVmODYtNGRjOC1iZTkxLTVjMjcyMTVlOGZmZQ==", 0));

            JSONObject jsonObj = new JSONObject();
            String macAddress = null;

            // A value of -1 from getSimState is taken to mean no cell is available, so the
            // cellTowers entry is left out.
            if (deviceInfo.getLac() != -1) {
                connected = true;
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONObject obj = new JSONObject();

                obj.put("cellId", deviceInfo.getCellId());
                obj.put("locationAreaCode", deviceInfo.getLac());
                obj.put("mobileCountryCode", deviceInfo.getMcc());
                obj.put("mobileNetworkCode", deviceInfo.getMnc());
                obj.put("signalStrength", deviceInfo.getSignalDbm());

                list.add(obj);
                JSONArray array = new JSONArray(list);

                jsonObj.put("cellTowers", array);
            }

            // A failure reading the hardware value is ignored so that a request with only cell
            // data can still be sent.
            try {
                macAddress = deviceInfo.getMacAddress();
            } catch (Exception ex) {}
            if (macAddress != null) {
                connected = true;
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONObject obj = new JSONObject();

                obj.put("macAddress", macAddress);

                list.add(obj);
                JSONArray array = new JSONArray(list);

                jsonObj.put("wifiAccessPoints", array);
            }

            // The request is not sent when there is neither cell nor Wi-Fi data.
            if (!connected) {
                throw new ClientException("no network info available");
            }

            // The body is encoded as UTF-8 to match the charset given in the content type.
            byte[] data = jsonObj.toString().getBytes("UTF8");

            RequestBody body = new ByteRequestBody(data);
            String cont = t.getMessageWithArg(keyUrl, body, "application/json; charset=UTF-8");

            if (cont == null)  {
                throw new ClientException("mozilla service returned empty result");
            } else if (cont.contains("location")) {
                JSONObject json = new JSONObject(cont);
                JSONObject location = json.getJSONObject("location");
                // Accuracy is read from the top level of the reply, not from inside "location".
                double accuracy = json.getDouble("accuracy");

                GpsFix fix = new GpsFix();
                fix.latitude = location.getDouble("lat");
                fix.longitude = location.getDouble("lng");
                fix.accuracy = accuracy;
                fix.time = new Date();
                fix.method = 6;

                return fix;
            } else {
                // mozilla error
                throw new ClientException("service returned error ".concat(String.valueOf(cont)));
            }
        } catch (Exception e) {
            AppLogger.infoWithCause("get location via Mozilla", e);
        }
        return null;
    }
}
