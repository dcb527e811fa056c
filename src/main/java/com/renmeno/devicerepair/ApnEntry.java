/*
 * An APN record from the client API extended with a slot number and a mode, which defaults to 1.
 */
package com.renmeno.devicerepair;

import com.renmeno.clientAPI.IApnExplorer.CTApn;

public final class ApnEntry extends CTApn
{
    int slot;
    int mode;
    
    public ApnEntry() {
        super();
        this.mode = 1;
    }
}
