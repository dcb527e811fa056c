package com.renmeno.clientAPI;

import java.io.Serializable;

/**
 * Access point names (APNs) of the device.
 */
public interface IApnExplorer {

	/**
	 * One APN. Two APNs are equal when they connect the same way: id, name and the current flag
	 * are left out, and an empty text counts as no text.
	 */
	class CTApn implements Serializable {
		/**
		 * Kept fixed so stored APNs still read back after compatible changes to the class.
		 */
		private static final long serialVersionUID = 1L;

		public long ID;
		public boolean current;
		public String name;
		public String apn;
		public String username;
		public String password;
		public String proxy;
		public int proxyPort;
		public String server;
		public String mmsc;
		public String mmsProxy;
		public int mmsProxyPort;
		public int mcc;
		public int mnc;
		public String numeric;
		public String type;

		private static boolean same(String a, String b) {
			return (a == null ? "" : a).equals(b == null ? "" : b);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CTApn)) return false;
			CTApn other = (CTApn) o;
			// numeric is left out too; only mcc and mnc are compared.
			return mcc == other.mcc && mnc == other.mnc && proxyPort == other.proxyPort && mmsProxyPort == other.mmsProxyPort
					&& same(apn, other.apn) && same(username, other.username) && same(password, other.password)
					&& same(proxy, other.proxy) && same(server, other.server) && same(mmsc, other.mmsc)
					&& same(mmsProxy, other.mmsProxy) && same(type, other.type);
		}

		@Override
		public int hashCode() {
			// Built only from apn, mcc and mnc, which equals all compares, so equal APNs hash
			// alike.
			return (apn == null ? 0 : apn.hashCode()) * 31 + mcc * 1000 + mnc;
		}

		@Override
		public String toString() {
			// For logs; null fields print as "null".
			return name + " " + apn + " (" + numeric + ", type " + type + (current ? ", current" : "") + ")";
		}
	}
}
