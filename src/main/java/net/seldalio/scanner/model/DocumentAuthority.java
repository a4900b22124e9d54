/*
 * Chooses the provider authority once, at class load, by checking whether an edition-specific
 * class is present. It then builds the base content URI that all four column classes extend.
 */
package net.seldalio.scanner.model;

import android.net.Uri;

public class DocumentAuthority {
	public static String authority = null;
	final static Uri contentUri;

	// The free and pro editions register different provider authorities
	static {
		if (findClass("net.seldalio.scannerfree.ScannerFreeApplication")) {
			authority = "net.seldalio.scannerfree.documents";
		} else {
			authority = "net.seldalio.scannerpro.documents";
		}
		contentUri = Uri.parse("content://" + authority);
	}

	private static boolean findClass(String name) {
		try {
			DocumentAuthority.class.getClassLoader().loadClass(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
