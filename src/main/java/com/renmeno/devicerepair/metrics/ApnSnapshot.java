/*
 * Serializable pair of application entries and an APN list captured together. The constructor
 * stores both lists as given and the getters return those same objects, so later changes to them
 * show in the snapshot.
 */
package com.renmeno.devicerepair.metrics;

import com.renmeno.clientAPI.IApnExplorer.CTApn;
import com.renmeno.devicerepair.ApnEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public final class ApnSnapshot implements Serializable {

	private ArrayList<ApnEntry> applications;
	private Vector<CTApn> apnList;

	public ApnSnapshot(ArrayList<ApnEntry> applications, Vector<CTApn> apnLst) {
		this.applications = applications;
		this.apnList = apnLst;
	}

	public final ArrayList<ApnEntry> getApplications() {
		return applications;
	}

	public final Vector<CTApn> getApnList() {
		return apnList;
	}

}
