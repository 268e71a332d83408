/*
 * Builds the text lines that the server reads, through one shared instance.
 */
package com.peldatra.utils;

/**
 * Text commands for the server, which passes them on to the devices that it reaches.
 */
public class CC3XCmd {
	private static CC3XCmd instance = null;

	public static synchronized CC3XCmd getInstance() {
		if (instance == null) {
			instance = new CC3XCmd();
		}
		return instance;
	}

	/**
	 * One line that tells the server to pass bytes to one device:
	 * <pre>REMOTE_CONTROL,&lt;mac&gt;,&lt;hex&gt;\n</pre>
	 * For example "REMOTE_CONTROL,AC:CF:23:00:00:01,2200\n" sends 0x22 0x00 to that device.
	 */
	public String remoteControl(String mac, String hex) {
		// mac and hex go in as given, so the caller passes ready hex text, such as
		// StringUtils.toHexString gives with separator "".
		return "REMOTE_CONTROL," + mac + "," + hex + "\n";
	}
}
