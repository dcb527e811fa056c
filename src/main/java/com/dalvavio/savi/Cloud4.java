/*
 * Wraps a native handle created by initialize in either constructor and released by close, which
 * finalize also calls; its native methods are synchronized on the instance.
 */
package com.dalvavio.savi;

public final class Cloud4 extends JNIBase {
    private static final String mCustomerID = "YOUR_CUSTOMER_ID";
    private static final String mMachineID = "YOUR_MACHINE_ID";
    private static final String mProductID = "SAV_MOBILE";
    private long mCloud4 = 0L;

    public Cloud4() {
        // The default constructor passes a null address.
        this.initialize("YOUR_CUSTOMER_ID", "YOUR_MACHINE_ID", "SAV_MOBILE", null);
    }

    public Cloud4(String customerID, String machineID, String productID, String sxl4Address) {
        this.initialize(customerID, machineID, productID, sxl4Address);
    }

    protected final void finalize() {
        this.close();
    }

    private static native void initIDs();

    private synchronized native void initialize(String customerID, String machineID, String productID, String sxl4Address);

    public final synchronized native void close();

    public final synchronized native void setSXL4Url(String url);

    static {
        initIDs();
    }
}
