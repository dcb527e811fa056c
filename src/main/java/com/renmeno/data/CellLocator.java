/*
 * Estimates the device position from its serving cell and Wi-Fi data by asking three web lookup
 * services in turn and keeping the first fix. Each lookup reads the identifiers from
 * DeviceInfoProvider, sends them through HttpRequester and builds a GpsFix stamped with the
 * current time. The first two put the identifiers in the query string and parse an XML reply with
 * XmlParser; the third sends a JSON body through ByteRequestBody and parses a JSON reply. Any
 * exception inside a lookup is logged through AppLogger and ends that lookup, and no state is kept
 * between calls.
 */
package com.renmeno.data;

import android.util.Base64;

import com.renmeno.clientAPI.HttpRequester;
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
    public static GpsFix locate(HttpRequester http, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        // The order sets priority; a later service is contacted only when every earlier one
        // returned null.
        GpsFix fix = locateViaOpenCellId(http, deviceInfo, xmlParser);
        if (fix != null) return fix;
        fix = locateViaOpenSignal(http, deviceInfo, xmlParser);
        if (fix != null) return fix;
        fix = locateViaMozilla(http, deviceInfo);
        if (fix != null) return fix;
        return null;
    }

    /**
     * Locate via OpenCellID.
     */
    private static GpsFix locateViaOpenCellId(HttpRequester http, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        try {
            // The base URL is stored Base64-encoded and decoded on every call; it already carries
            // a query string, which is why each parameter below begins with '&'.
            String keyUrl = new String(Base64.decode("aHR0cDovL3d3dy5vcGVuY2VsbGlkLm9yZy9jZWxsL2dldD9rZXk9NDg3MzhkMWEtNTkwMC00MTY3LWEyNTctMGVlNDdiMmE0OTcy", Base64.DEFAULT));
            StringBuilder locUrl = new StringBuilder(keyUrl);
            locUrl.append("&mnc=").append(deviceInfo.getMnc());
            locUrl.append("&mcc=").append(deviceInfo.getMcc());
            locUrl.append("&lac=").append(deviceInfo.getLac());
            locUrl.append("&cellid=").append(deviceInfo.getCellId());

            Document doc = xmlParser.parse(http.getMessage(locUrl.toString(), null));

            // Any <err> element marks the lookup as failed, whatever else the reply holds.
            NodeList errors = doc.getElementsByTagName("err");

            if (errors.getLength() == 0) {
                NodeList cells = doc.getElementsByTagName("cell");
                // Only the first <cell> is used; with none, item(0) is null and the attribute read
                // below throws, giving null.
                Element cell = (Element) cells.item(0);
                int nbSamples = 0;
                // DOM getAttribute returns an empty string for a missing attribute, so nbSamples
                // wins when present and samples is the fallback: nbSamples absent and samples="3"
                // gives 3.
                if (cell.getAttribute("nbSamples") != null && cell.getAttribute("nbSamples").length() > 0)
                    nbSamples = Integer.parseInt(cell.getAttribute("nbSamples"));
                else if (cell.getAttribute("samples") != null && cell.getAttribute("samples").length() > 0)
                    nbSamples = Integer.parseInt(cell.getAttribute("samples"));
                // A cell with no recorded samples is rejected even if it has coordinates.
                if (nbSamples <= 0) {
                    throw new ClientException("curr location == null and no samples for current cell tower");
                } else {
                    GpsFix fix = new GpsFix();
                    fix.latitude = Double.valueOf(cell.getAttribute("lat"));
                    fix.longitude = Double.valueOf(cell.getAttribute("lon"));
                    fix.accuracy = Double.valueOf(cell.getAttribute("range"));
                    fix.time = new Date();
                    // Every lookup in this class tags its fix with method 6.
                    fix.method = 6;
                    return fix;
                }
            } else {
                throw new ClientException("curr location == null and failed to fetch location via cell tower");
            }
        } catch (Exception e) {
            // The ClientExceptions thrown above end here too, so each failure is only logged at
            // info level and locate moves on to the next service.
            AppLogger.infoWithCause("get location via OpenCellID", e);
        }
        return null;
    }

    /**
     * Locate via OpenSignal.
     */
    private static GpsFix locateViaOpenSignal(HttpRequester http, DeviceInfoProvider deviceInfo, XmlParser xmlParser) {
        try {
            String keyUrl = new String(Base64.decode("aHR0cDovL2FwaS5vcGVuc2lnbmFsLmNvbS92Mi90b3dlcmluZm8ueG1sP2FwaWtleT1kNTU5NjRhMmZkNTlmNmJhNzgxNzNhNzY4YTJhM2VmYw==", Base64.DEFAULT));
            StringBuilder locUrl = new StringBuilder(keyUrl);
            locUrl.append("&lac=").append(deviceInfo.getLac());
            locUrl.append("&cid=").append(deviceInfo.getCellId());
            // network_id is the MCC followed by the MNC padded to two digits: MCC 310 with MNC 4
            // gives 31004, and with MNC 26 gives 31026.
            String networkId = String.valueOf(deviceInfo.getMcc());
            int mnc = deviceInfo.getMnc();
            networkId = mnc < 10 ? networkId + "0" + mnc : networkId + mnc;
            locUrl.append("&network_id=").append(networkId);

            Document doc = xmlParser.parse(http.getMessage(locUrl.toString(), null));

            // A <tower1> element marks success; the estimate is then read from the first est_lat,
            // est_lng and est_acc elements anywhere in the reply.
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
    private static GpsFix locateViaMozilla(HttpRequester http, DeviceInfoProvider deviceInfo) {
        // Set once a cell or Wi-Fi section goes into the body; the request is sent only if it is
        // true.
        boolean hasRadioData = false;
        try {
            String keyUrl = new String(Base64.decode("aHR0cHM6Ly9sb2NhdGlvbi5zZXJ2aWNlcy5tb3ppbGxhLmNvbS92MS9nZW9sb2NhdGU/a2V5PWI4YmM4NGQyLWVmODYtNGRjOC1iZTkxLTVjMjcyMTVlOGZmZQ==", Base64.DEFAULT));

            JSONObject jsonObj = new JSONObject();
            String macAddress = null;

            // A value of -1 from getLac is taken to mean no cell is available, so the
            // cellTowers entry is left out.
            if (deviceInfo.getLac() != -1) {
                hasRadioData = true;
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

            try {
                // A failure reading the MAC address is ignored so the cell data alone can still be
                // sent.
                macAddress = deviceInfo.getMacAddress();
            } catch (Exception ex) {}
            if (macAddress != null) {
                hasRadioData = true;
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONObject obj = new JSONObject();

                // wifiAccessPoints holds a single entry, the address returned by getMacAddress.
                obj.put("macAddress", macAddress);

                list.add(obj);
                JSONArray array = new JSONArray(list);

                jsonObj.put("wifiAccessPoints", array);
            }

            if (!hasRadioData) {
                throw new ClientException("no network info available");
            }

            // The byte length of this UTF-8 text, not its character count, is what ByteRequestBody
            // reports as the content length.
            byte[] data = jsonObj.toString().getBytes("UTF8");

            RequestBody body = new ByteRequestBody(data);
            // Unlike the other two lookups, this sends a body with a JSON content type.
            String reply = http.getMessage(keyUrl, body, "application/json; charset=UTF-8");

            if (reply == null)  {
                throw new ClientException("mozilla service returned empty result");
            } else if (reply.contains("location")) {
                JSONObject json = new JSONObject(reply);
                JSONObject location = json.getJSONObject("location");
                // accuracy sits at the top level beside the location object:
                // {"location":{"lat":1.5,"lng":2.5},"accuracy":100} gives latitude 1.5, longitude
                // 2.5 and accuracy 100.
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
                throw new ClientException("service returned error ".concat(String.valueOf(reply)));
            }
        } catch (Exception e) {
            // As this is the last service, a failure here makes locate return null.
            AppLogger.infoWithCause("get location via Mozilla", e);
        }
        return null;
    }
}
