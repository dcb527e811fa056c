/*
 * One operator's name, APN and address from HostConfig; absent children leave null.
 */
package com.renmeno.network;

final class OperatorEntry
{
    public String name;
    public String apn;
    public String address;
    
    public OperatorEntry() {
        this.name = null;
        this.apn = null;
        this.address = null;
    }
}
