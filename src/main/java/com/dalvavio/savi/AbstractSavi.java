/*
 * Maps typed configuration calls onto a text store. The public setters turn a short, int, string
 * or group flag into text tagged with one of the type codes and forward it to the abstract
 * setConfigValue. The getters fetch text by key and type and parse it back, and subclasses supply
 * the storage.
 */
package com.dalvavio.savi;

public abstract class AbstractSavi extends JNIBase {
    public static final int DALVAVIO_TYPE_U16 = 2;
    public static final int DALVAVIO_TYPE_U32 = 3;
    public static final int DALVAVIO_TYPE_OPTION_GROUP = 9;
    public static final int DALVAVIO_TYPE_STRING = 10;

    public AbstractSavi() {
    }

    public abstract void setConfigDefaults();

    protected abstract void setConfigValue(String keyname, int type, String value);

    protected abstract String getConfigValue(String keyname, int type);

    public void setConfigValue(String keyname, short value) {
        this.setConfigValue(keyname, DALVAVIO_TYPE_U16, Short.toString(value));
    }

    public void setConfigValue(String keyname, int value) {
        this.setConfigValue(keyname, DALVAVIO_TYPE_U32, Integer.toString(value));
    }

    public void setConfigValue(String keyname, String value) {
        this.setConfigValue(keyname, DALVAVIO_TYPE_STRING, value);
    }

    public void setConfigGroup(String groupname, boolean bSelected) {
        // A group is stored as "1" when selected and "0" otherwise.
        this.setConfigValue(groupname, DALVAVIO_TYPE_OPTION_GROUP, bSelected ? "1" : "0");
    }

    public short getConfigValueShort(String keyname) {
        // Short.parseShort throws NumberFormatException for null or out-of-range text, e.g.
        // "40000".
        return Short.parseShort(this.getConfigValue(keyname, DALVAVIO_TYPE_U16));
    }

    public int getConfigValueInt(String keyname) {
        return Integer.parseInt(this.getConfigValue(keyname, DALVAVIO_TYPE_U32));
    }

    public String getConfigValueString(String keyname) {
        return this.getConfigValue(keyname, DALVAVIO_TYPE_STRING);
    }
}
