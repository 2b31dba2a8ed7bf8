/*
 * Deprecated holder for one OTP activation: its type, time step, code size, serial, seed and
 * client name, plus tag constants naming the matching JSON keys that TokenController uses when
 * converting tokens to and from JSON.
 */
package net.teldalix.did.otp_auth;

@Deprecated
public class Token {

	public static final String authenticationTypeTag = "authenticationType";
	public static final String timeStepSizeTag = "timeStepSize";
	public static final String sizeTag = "size";
	public static final String serialTag = "serial";
	public static final String seedTag = "seed";
	public static final String clientNameTag = "clientName";
	public String authenticationType;
	public int timeStepSize;
	public int size;
	public String serial;
	public String seed;
	public String clientName;

	public String getClientName() {
		return clientName;
	}

	public String getSeed() {
		return seed;
	}

	public int getSize() {
		return size;
	}

	public int getTimeStepSize() {
		return timeStepSize;
	}

	public void setTimeStepSize(int timeStepSize) {
		this.timeStepSize = timeStepSize;
	}
}
