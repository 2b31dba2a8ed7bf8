package net.teldalix.did.common.account;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * The Class DeviceProfile.
 */
public class DeviceProfile 
{
	/** The Constant PHONE_ID_TAG. */
	public static final String PHONE_ID_TAG = "phoneId";
	
	/** The Constant MODEL_TAG. */
	public static final String MODEL_TAG = "model";
	
	/** The Constant OS_TAG. */
	public static final String OS_TAG = "os";
	
	/** The Constant FINGERPRINT_TAG. */
	public static final String FINGERPRINT_TAG = "fingerprint";
	
	/** The Constant RSA_PUBLIC_KEY_TAG. */
	public static final String RSA_PUBLIC_KEY_TAG = "rsaPublicKeyEntity";
	
	/** The Constant MODULUS_TAG. */
	public static final String MODULUS_TAG = "modulus";
	
	/** The Constant EXPONENT_TAG. */
	public static final String EXPONENT_TAG = "exponent";
	
	/** The Constant SIGNATURE_TAG. */
	public static final String SIGNATURE_TAG = "signature";
	
	/** The phone id. */
	public String phoneId;
	
	/** The model. */
	public String model;	
	
	/** The OS. */
	public String os;	
	
	/** The fingerprint. */
	public String fingerprint;
	
	/** The signature. */
	public String signature;
	
	/** The pbl key. */
	public RSAPublicKeySpec pblKey;
	
	/** The prv key. */
	public RSAPrivateKeySpec prvKey;
}
