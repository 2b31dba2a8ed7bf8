/*
 * Holds the server's result code and its description. The code is kept as a string and the factory
 * converts it with Integer.parseInt, so it must contain only digits. The setters return this for
 * chaining.
 */
package net.teldalix.did.face_auth.model;

public class FaceResponse {
	private String responseCodeType;
	private String responseCodeTypeDescription;

	public String getResponseCodeType() {
		return responseCodeType;
	}

	public FaceResponse setResponseCodeType(String responseCodeType) {
		this.responseCodeType = responseCodeType;
		return this;
	}

	public String getResponseCodeTypeDescription() {
		return responseCodeTypeDescription;
	}

	public FaceResponse setResponseCodeTypeDescription(String responseCodeTypeDescription) {
		this.responseCodeTypeDescription = responseCodeTypeDescription;
		return this;
	}
}
