/*
 * Holds one listed device: its name, MAC, local address, how it is reached (status 501 or 502),
 * its mode, and text labels for the mode's slots. Because it is Serializable, the whole object,
 * labels included, is carried to a controller screen as an Intent extra.
 */
package com.peldatra.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A device of the list. Status 501: on the local network, reached by UDP at ipStr2. Status 502:
 * reached through the server by macStr.
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceName;
	private String macStr;
	private String ipStr2;
	private int status;
	private int mode;
	// The labels of each mode's slots, keyed "mode_index".
	private HashMap<String, String> modeParams = new HashMap<String, String>();

	public DeviceInfo(String deviceName, String macStr, String ipStr2, int status, int mode) {
		this.deviceName = deviceName;
		this.macStr = macStr;
		this.ipStr2 = ipStr2;
		this.status = status;
		this.mode = mode;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getMacStr() {
		return macStr;
	}

	public String getIpStr2() {
		return ipStr2;
	}

	public int getStatus() {
		return status;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Builds the same "mode_index" key as setModeParam, so mode 4 slot 2 reads "4_2"; a slot never
	 * set gives null.
	 */
	public String getModeParam(int mode, int index) {
		return modeParams.get(mode + "_" + index);
	}

	public void setModeParam(int mode, int index, String value) {
		modeParams.put(mode + "_" + index, value);
	}
}
