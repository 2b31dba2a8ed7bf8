/*
 * Maps numeric server result codes to the result kinds the factory tells apart, with
 * GENERAL_RESPONSE_CODE as the fallback for any other code.
 */
package net.teldalix.did.face_auth.model;

enum FaceResponseCode {

	FACE_MATCHED_CODE(1020),
	FACE_NOT_MATCHED_CODE(1010),
	USER_BLOCKED_CODE(1022),
	USER_BLOCKED_BY_THE_SYSTEM_CODE(1021),
	GENERAL_RESPONSE_CODE(0);

	private int code;

	FaceResponseCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Scans all constants in declaration order. Any unlisted code, for example 99, returns
	 * GENERAL_RESPONSE_CODE, as does 0 itself.
	 */
	public static FaceResponseCode retrieveByCode(int code) {
		for (FaceResponseCode responseCode : FaceResponseCode.values()) {
			if (responseCode.getCode() == code) {
				return responseCode;
			}
		}

		return GENERAL_RESPONSE_CODE;
	}

}
