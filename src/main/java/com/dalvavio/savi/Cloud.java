/*
 * Wraps a native cloud handle: every constructor zeroes mCloud and calls the native initialize,
 * and close, which finalize also calls, releases it. The static block registers native IDs once
 * the superclass has loaded the libraries. Separately, getDnsList collects the device's DNS server
 * addresses. Below API 21 it reads three system properties by reflection; otherwise it asks
 * ConnectivityManager, through the stored Context, for the servers of each connected network.
 */
package com.dalvavio.savi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class Cloud extends JNIBase {
    private static final String mCustomerID = "YOUR_CUSTOMER_ID";
    private static final String mMachineID = "YOUR_MACHINE_ID";
    /**
     * Null with the constructors that take no Context; only getDnsList reads it.
     */
    private Context savedCtx = null;
    private long mCloud;

    static {
        initIDs();
    }

    @Deprecated
    public Cloud() {
        mCloud = 0;
        this.initialize("YOUR_CUSTOMER_ID", "YOUR_MACHINE_ID");
    }

    public Cloud(Context context) {
        mCloud = 0;
        if (context == null) {
            throw new NullPointerException();
        } else {
            savedCtx = context;
            this.initialize("YOUR_CUSTOMER_ID", "YOUR_MACHINE_ID");
        }
    }

    public Cloud(Context context, String customerID, String machineID) {
        mCloud = 0;
        // The ID check comes first, so null IDs throw even when the context is valid.
        if (customerID != null && machineID != null) {
            if (context == null) {
                throw new NullPointerException();
            } else {
                savedCtx = context;
                initialize(customerID, machineID);
            }
        } else {
            throw new NullPointerException();
        }
    }


    @Deprecated
    public Cloud(String customerID, String machineID) {
        mCloud = 0;
        if (customerID != null && machineID != null) {
            initialize(customerID, machineID);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Lets collection release the native handle if close was not called; close is synchronized
     * with the other native calls.
     */
    @Override
    protected final void finalize() {
        this.close();
    }

    public final ArrayList<String> getDnsList() {
        String dns;
        ArrayList<String> dnsList = new ArrayList();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // SystemProperties is not public API, so its static get(String) is found by
                // reflection and invoked with a null receiver.
                Class<?> classSys = Class.forName("android.os.SystemProperties");
                Method getMethod = classSys.getMethod("get", String.class);
                String[] dnsProperties = new String[]{"net.dns1", "net.dns2", "net.dns3"};
                for (String dnsProperty : dnsProperties) {
                    dns = (String) getMethod.invoke(null, dnsProperty);
                    // Null, empty and already-seen values are dropped, so this branch yields at
                    // most three distinct entries.
                    if (dns != null && !"".equals(dns) && !dnsList.contains(dns)) {
                        Log.d("SAVdns", "dns with old method= " + dns);
                        dnsList.add(dns);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // savedCtx must be non-null here; otherwise the exception is caught below and the
                // method returns null.
                ConnectivityManager cm = (ConnectivityManager) savedCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (Network net : cm.getAllNetworks()) {
                    // Only connected networks are used. Addresses are not de-duplicated here, so
                    // one server can appear once per network.
                    // A network that went away meanwhile has no info and is skipped.
                    NetworkInfo info = cm.getNetworkInfo(net);
                    if (info != null && info.isConnected()) {
                        LinkProperties prop = cm.getLinkProperties(net);
                        if (prop != null) {
                            List<InetAddress> dnses = prop.getDnsServers();
                            if (dnses != null && !dnses.isEmpty()) {
                                for (int i = 0; i < dnses.size(); ++i) {
                                    dns = dnses.get(i).getHostAddress();
                                    Log.d("SAVdns", "dns with new method= " + dns);
                                    dnsList.add(dns);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty list is turned into null, so callers test for null, e.g. when no network is
        // connected.
        return dnsList.size() > 0 ? dnsList : null;
    }

    // JNI Methods
    private static native void initIDs();

    private synchronized native void initialize(String customerID, String machineID);

    public final synchronized native void close();
}
