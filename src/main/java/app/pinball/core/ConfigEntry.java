/*
 * Holds one parsed config line: its section, key and value.
 */
package app.pinball.core;

public final class ConfigEntry {
	String section;
	String key;
	String value;
}
