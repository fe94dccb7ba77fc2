/*
 * Carries the id and password of the device a screen controls, passed between screens as a
 * Serializable extra. The id ends up in every frame's header, and the password in the login
 * payload.
 */
package com.zalravo.model;

import java.io.Serializable;

/**
 * The device a screen controls: its id and its login password. Handed to the screens as the
 * "model" extra.
 */
public class DeviceModel implements Serializable {
	/**
	 * Fixed so that serialized extras read back across builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String did;
	private String passwd;

	public DeviceModel(String did, String passwd) {
		this.did = did;
		this.passwd = passwd;
	}

	public String getDid() {
		return did;
	}

	public String getPasswd() {
		return passwd;
	}
}
