/*
 * Plain data record for one device property. Construction sets kind to "I", empty key and value,
 * and stamps time as yyyy-MM-dd HH:mm:ss.
 */
package net.brironix.app.util.mail;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TestRecord {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	String kind;

	String key;

	String value;

	String time;

	TestRecord() {
		kind = "I"; //$NON-NLS-1$
		key = ""; //$NON-NLS-1$
		value = ""; //$NON-NLS-1$
        Date date = new Date();
        time = dateFormat.format(date); 
	}
}
