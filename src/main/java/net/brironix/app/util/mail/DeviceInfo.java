/*
 * Keeps a process-wide list of device build properties as timestamped records and formats them as
 * text. collectDeviceInfo reads fields from android.os.Build into TestRecord entries and appends
 * them to the shared list. dump turns the list into tab-separated lines, and clear empties it.
 * getCount and all three methods use the same static Vector, so calling collectDeviceInfo twice
 * without clear leaves every property in the list twice.
 */
package net.brironix.app.util.mail;

import android.os.Build;

import java.util.Date;
import java.util.Vector;

public final class DeviceInfo {

	/**
	 * Holds TestRecord objects in a raw Vector, so each element is cast back when read.
	 */
	private static Vector records = new Vector();

	public static int getCount() {
		return records.size();
	}

	/**
	 * Writes one line per record: time, kind, key and value separated by tabs and ended by a
	 * newline. An empty list yields an empty string.
	 */
	public static String dump() {
		StringBuffer sb = new StringBuffer();
		TestRecord record;
		for (int i = 0; i < records.size(); i++) {
			record = (TestRecord) records.get(i);
			sb.append(record.time).append("\t").append(record.kind)
					.append('\t').append(record.key).append('\t')
					.append(record.value).append('\n');
		}
		return sb.toString();
	}

	public static void clear() {
		records.removeAllElements();
	}

	public static void collectDeviceInfo() {
		TestRecord record;
		
		// Each row pairs a label with its Build value. The build time is turned from milliseconds
		// into a GMT date string.
		String[][] infos = {
				{ "android.os.Build.VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL }, //$NON-NLS-1$
				{ "android.os.Build.VERSION.SDK", Build.VERSION.SDK }, //$NON-NLS-1$               
				{ "android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE }, //$NON-NLS-1$
				{ "BOARD", Build.BOARD }, //$NON-NLS-1$
				{ "BRAND", Build.BRAND }, //$NON-NLS-1$
				{ "DEVICE", Build.DEVICE }, //$NON-NLS-1$                
				{ "DISPLAY", Build.DISPLAY }, //$NON-NLS-1$
				{ "FINGERPRINT", Build.FINGERPRINT }, //$NON-NLS-1$
				{ "ID", Build.ID }, //$NON-NLS-1$
				{ "Product Model", Build.MODEL }, //$NON-NLS-1$
				{ "PRODUCT", Build.PRODUCT }, //$NON-NLS-1$
				{ "TAGS", Build.TAGS }, //$NON-NLS-1$
				{ "TIME", new Date(Build.TIME).toGMTString() }, //$NON-NLS-1$               
				{ "TYPE", Build.TYPE }, //$NON-NLS-1$
				{ "USER", Build.USER } //$NON-NLS-1$
		};

		// Each of the 15 rows becomes one record stamped with the current time and the default
		// kind.
		for (int i = 0; i < infos.length; i++) {
			record = new TestRecord();
			record.key = infos[i][0];
			record.value = infos[i][1];
			records.add(record);
		}
	}

}
