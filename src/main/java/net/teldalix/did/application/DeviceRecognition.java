/*
 * Derives hashed device identifiers from Build properties, the serial number and a root check,
 * using one shared instance obtained from getInstance. Each identifier is built the same way. A
 * read method copies valid Build values into the fields, generateKnwonAttributesValues appends the
 * set ones to the parallel values and attributes lists, and createDeviceFingerPrint joins the
 * values, which a hash then turns into lowercase hex. getDeviceFingerprint picks its method from
 * the "fingerprint_valid" preference and may hand off to DeviceRecognitionByCpuAbi, while the
 * shared fingerprint and sync ID are cached after their first call. Per-account flags in the same
 * preferences decide which fingerprint a service request carries.
 */
package net.teldalix.did.application;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.teldalix.did.common.account.Account;

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

@Deprecated
public class DeviceRecognition implements com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition {
	
	/**
	 * Algorithm and charset names passed to MessageDigest.getInstance and String.getBytes in the
	 * hash helpers below.
	 */
	public static final String SHA_1 = "SHA1";
	public static final String UTF_8 = "UTF-8";
	public static final String MD5 = "MD5";
	public static final String SHA_256 = "SHA-256";
	
	Context myContext;
	/**
	 * values and attributes are parallel lists: index i of attributes names the column whose
	 * reading sits at index i of values, and createDeviceFingerPrint relies on that pairing.
	 */
	ArrayList<String> values;
	ArrayList<String> attributes;
	/**
	 * NONE marks a field with no usable reading, so generateKnwonAttributesValues leaves it out;
	 * UNKNOWN is the Build placeholder that isDataValid rejects, compared ignoring case.
	 */
	enum FeatureState{
		NONE,
		UNKNOWN
	}
	enum columns{
		ISROOTED,
		BOARD,
		BRAND,
		CPU_ABI,
		MANUFACTURER,
		MODEL,
		PRODUCT,
		SERIAL,
		HARDWARE,
		DEVICE_ID
	}
	private SharedPreferences preferences;
	/**
	 * Each reading starts as "NONE" and is overwritten only by a value that passes the checks in
	 * the read methods, so a field keeps its last good reading across later calls.
	 */
	String board = FeatureState.NONE.name();
	String brand = FeatureState.NONE.name();
	String cpuAbi = FeatureState.NONE.name();	
	String manufacturer = FeatureState.NONE.name();
	String model = FeatureState.NONE.name();
	String product = FeatureState.NONE.name();
	String serial = FeatureState.NONE.name();
	String hardware = FeatureState.NONE.name();
	boolean isRooted = false;
	String deviceId = FeatureState.NONE.name();
	
	
	private String deviceFingerPrint;
	private String deviceFingerPrintFinal;
	private String deviceSharedFingerPrint;
	private String deviceSyncID;
	
	/**
	 * One instance per process, created under the class lock; the context given on the first call
	 * is the one kept.
	 */
	private static DeviceRecognition instance=null;
	
	public static DeviceRecognition getInstance(Context context){
		
		// Every call after the first replaces the lists on the existing instance, so whatever had
		// been appended to them is discarded.
		createInstance(context);
		return instance;
	}

	
	private static void createInstance(Context context) {
		synchronized(DeviceRecognition.class){
			if(instance==null)
				instance= new DeviceRecognition(context);
			else{
				instance.values= new ArrayList<String>();
				instance.attributes= new ArrayList<String>();
			}			
		}
	}
	
	private DeviceRecognition(Context context){
		myContext=context;
		// This is the same "preferences" file the CpuAbi variant opens, and it holds
		// "fingerprint_valid", "cpu_abi", "push_accounts" and the per-account update flags.
		preferences= context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		values= new ArrayList<String>();
		attributes= new ArrayList<String>();
	}
	
	public String getDeviceFingerprint(){
		
		// With no "fingerprint_valid" entry the fingerprint is recomputed on each call and not
		// cached; once the entry exists, the first result is kept in deviceFingerPrintFinal and
		// returned from then on.
		if(!preferences.contains("fingerprint_valid")){
			generateFingerprint(false);
			return deviceFingerPrint;
		}
		if(deviceFingerPrintFinal==null)
			generateFingerprint(true);
		
		return deviceFingerPrintFinal;
		
	}
	
	public String getDeviceSharedFingerprint(){
		
		// Computed once per instance: the Build readings go through getDeviceDataDSBFormat, which
		// takes the CPU ABI from SUPPORTED_ABIS on newer devices, and the joined values are hashed
		// with SHA-1 into 40 hex characters.
		if(deviceSharedFingerPrint==null){
		
		values= new ArrayList<String>();
		attributes= new ArrayList<String>();
		getDeviceDataDSBFormat();
		
		generateKnwonAttributesValues();
		
		String deviceID=createDeviceFingerPrint();
		deviceSharedFingerPrint = getHashSHA1(deviceID);
		
		return deviceSharedFingerPrint;
		
		}
		else
			return deviceSharedFingerPrint;
	}

	public String getDeviceFingerprintKey(){
		
		// MD5 gives 16 bytes, so the key is 32 lowercase hex characters.
		return getHashMD5(getDeviceFingerprint());
		
	}
	/**
	 * Key of the fingerprint that earlier versions shared: lowercase hex MD5 of it.
	 */
	public String getLegacyFingerprintKey(){
		return getHashMD5(getDeviceSharedFingerprint());
	}

	/**
	 * Every stored account must carry its "-updatedAccountTag"; with no account there is nothing
	 * to update.
	 */
	public boolean hasUpdatedFingerprint(){
		String rawActivations = preferences.getString("push_accounts", null);
		if(rawActivations != null){
			DeviceFingerprintValidate validate = new DeviceFingerprintValidate(myContext, null, this);
			// The stored string holds encrypted accounts separated by "|"; an entry that decrypts
			// or parses to no account is skipped rather than counted as outdated.
			for(String encryptActivation : rawActivations.split("\\|")){
				Account account = validate.jsonToAccount(validate.decryptAESData(encryptActivation));
				if(account != null && !isAccountUpdated(String.format("%s-%s", account.organizationName, account.registrationDate)))
					return false;
			}
		}
		return true;
	}

	/**
	 * The current fingerprint once the account was updated with it, else the shared one the
	 * server got before.
	 */
	public String getDeviceFingerprintForServiceRequest(String accountId){
		return isAccountUpdated(accountId) ? getDeviceFingerprint() : getDeviceSharedFingerprint();
	}

	private boolean isAccountUpdated(String accountId){
		// For accountId "org1-5" the key read is "org1-5-updatedAccountTag"; a missing key counts
		// as not updated.
		return preferences.getBoolean(String.format("%s-%s", accountId, "updatedAccountTag"), false);
	}

	public String getDevicesyncID(){
		
		if(deviceSyncID==null){
		
		values= new ArrayList<String>();
		attributes= new ArrayList<String>();
		getDeviceDataDSBFormat();
		
		generateKnwonAttributesValues();
		
		String deviceID=createDeviceFingerPrint();
		// Uses the same input as the shared fingerprint but hashes it with SHA-256, giving 64 hex
		// characters; the result is cached after the first call.
		deviceSyncID = getHashSHA256(deviceID);
		
		return deviceSyncID;
		
		}
		else
			return deviceSyncID;
	}
	
	private String createDeviceFingerPrint(){
		
		StringBuilder fingerprint= new StringBuilder();
		
		// Values are joined with no separator, in the order generateKnwonAttributesValues appended
		// them, so the hash changes if that order changes. The ISROOTED entry is skipped, so the
		// root check never alters the fingerprint.
		for(int i=0 ; i< values.size(); i++){
		
		if(!attributes.get(i).equals(columns.ISROOTED.name()))	
			fingerprint.append(values.get(i));
		
		}
		
		return fingerprint.toString();	
	}
	
	private void getDeviceDataDSBFormat(){	
		String boardTemp = Build.BOARD;
		String brandTemp = Build.BRAND;

		String cpuAbiTemp = null;
		// Build.CPU_ABI is deprecated from Lollipop on, so newer devices take the first, most
		// preferred entry of SUPPORTED_ABIS instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			cpuAbiTemp= Build.CPU_ABI;
		}
		else
			cpuAbiTemp = getSupportedCpuAbi();

		if(cpuAbiTemp==null)
			cpuAbiTemp= Build.CPU_ABI;//try to reread, maybe it's ok now

		String manufacturerTemp = Build.MANUFACTURER;
		String modelTemp = Build.MODEL;
		String productTemp = Build.PRODUCT;
		String hostTemp = Build.HOST;
		String hardwareTemp = Build.HARDWARE;
		String serialTemp = retrieveSerial();
		isRooted = isDeviceRooted();

		if(isDataValid(boardTemp))
			board=boardTemp;
		
		if(isDataValid(brandTemp))
			brand = brandTemp;
		
		if(isDataValid(cpuAbiTemp))
			cpuAbi = cpuAbiTemp;

		if(isDataValid(manufacturerTemp))
			manufacturer = manufacturerTemp;

		if(isDataValid(modelTemp))
			model = modelTemp;
		
		if(isDataValid(productTemp))
			product = productTemp;

		// Unlike the other fields, serial and hardware are checked here only for null and
		// "unknown" in any case, so a serial of "unknown" leaves the field at NONE.
		if(serialTemp != null && !serialTemp.equalsIgnoreCase(FeatureState.UNKNOWN.name())
				&& hostTemp.length() != 0)
			serial = serialTemp;

		if(hardwareTemp != null && !hardwareTemp.equalsIgnoreCase(FeatureState.UNKNOWN.name())
				&& hostTemp.length() != 0)
			hardware = hardwareTemp;

		generateKnwonAttributesValues();	
	}

	/**
	 * Rejects null, the empty string and "unknown" in any letter case; for example "Unknown" fails
	 * and "generic" passes.
	 */
	private boolean isDataValid(String data){
		return data != null && !data.equalsIgnoreCase(FeatureState.UNKNOWN.name())
				&& data.length() != 0;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String getSupportedCpuAbi(){
		String cpuabi = null;
		// SUPPORTED_ABIS lists ABIs in order of preference; an empty array yields null, which the
		// caller replaces with Build.CPU_ABI.
		if (Build.SUPPORTED_ABIS.length > 0){
			cpuabi = Build.SUPPORTED_ABIS[0];
		}
		return cpuabi;

	}
	/**
	 * Used by the default fingerprint in generateFingerprint. It differs from
	 * getDeviceDataDSBFormat only in validating serial and hardware with isDataValid, so an empty
	 * serial is rejected as well.
	 */
	private void getDeviceData(){	
		String boardTemp = Build.BOARD;
		String brandTemp = Build.BRAND;

		String cpuAbiTemp= null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			cpuAbiTemp= Build.CPU_ABI;
		}
		else{
			cpuAbiTemp= getSupportedCpuAbi();
		}

		if(cpuAbiTemp==null)
			cpuAbiTemp= Build.CPU_ABI;//try to reread, maybe it's ok now

		String manufacturerTemp = Build.MANUFACTURER;
		String modelTemp = Build.MODEL;
		String productTemp = Build.PRODUCT;
		String hostTemp = Build.HOST;
		String hardwareTemp = Build.HARDWARE;
		String serialTemp = retrieveSerial();
		isRooted = isDeviceRooted();

		if(isDataValid(boardTemp))
			board=boardTemp;
		
		if(isDataValid(brandTemp))
			brand = brandTemp;
		
		if(isDataValid(cpuAbiTemp))
			cpuAbi = cpuAbiTemp;

		if(isDataValid(manufacturerTemp))
			manufacturer = manufacturerTemp;

		if(isDataValid(modelTemp))
			model = modelTemp;
		
		if(isDataValid(productTemp))
			product = productTemp;

		if(isDataValid(serialTemp) && hostTemp.length() != 0)
			serial = serialTemp;

		if(isDataValid(hardwareTemp) && hostTemp.length() != 0)
			hardware = hardwareTemp;

		generateKnwonAttributesValues();
	}
	
	
	/**
	 * Build.getSerial() is used only from API 26 with READ_PHONE_STATE granted, unless it refuses.
	 * Every other case uses Build.SERIAL.
	 */
	@SuppressLint("HardwareIds")
	private String retrieveSerial(){		
		
		String serialTemp;
		
		  if (ActivityCompat.checkSelfPermission(myContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			  try {
				  serialTemp= Build.getSerial();
			  } catch (SecurityException e) {
				  // From Android 10 on the serial is kept for privileged apps.
				  serialTemp=Build.SERIAL;
			  }
			}
		  
			  else
				serialTemp=Build.SERIAL;
			  }
		  else{
			  serialTemp=Build.SERIAL;
		  }
		  
		return serialTemp;
	}

	private void generateKnwonAttributesValues(){
		
		// The order of these checks fixes the order of values: board, brand, CPU ABI, device ID,
		// manufacturer, model, product, serial, then the root flag. A reading equal to "none" in
		// any case is treated as missing and left out.
		if(!board.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(board);
			attributes.add(columns.BOARD.name());
		}
		if(!brand.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(brand);
			attributes.add(columns.BRAND.name());
		}
		if(!cpuAbi.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(cpuAbi);
			attributes.add(columns.CPU_ABI.name());
		}
		if(!deviceId.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(deviceId);
			attributes.add(columns.DEVICE_ID.name());
		}
		if(!manufacturer.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(manufacturer);
			attributes.add(columns.MANUFACTURER.name());
		}
		if(!model.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(model);
			attributes.add(columns.MODEL.name());
		}
		if(!product.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(product);
			attributes.add(columns.PRODUCT.name());
		}
		if(!serial.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(serial);
			attributes.add(columns.SERIAL.name());
		}
		// The root flag adds the literal "TRUE" under ISROOTED; createDeviceFingerPrint drops it
		// again when joining.
		if(isRooted){
			values.add("TRUE");
			attributes.add(columns.ISROOTED.name());
		}
	}

	private String getHashSHA1(String plainText) {
	    MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(SHA_1);
			// Encoding as UTF-8 fixes the bytes hashed for non-ASCII Build values, whatever the
			// default charset is.
			md.update(plainText.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			
			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "getHashSHA1", e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
		}
	    
	    // digest() finishes the hash; the 20-byte SHA-1 result becomes 40 hex characters.
	    return convertToHex(md.digest());

	}
	
	private String getHashMD5(String plainText) {
	    MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			
			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "getHashMD5", e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
		}
	    
	    return convertToHex(md.digest());

	}

	private String getHashSHA256(String plainText) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(SHA_256);
			md.update(plainText.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "getHashSHA256", e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
		}

		return convertToHex(md.digest());

	}
	/**
	 * Writes each byte as two lowercase hex digits, high half first. The & 0x0F drops the sign
	 * extension a negative byte gets when widened. For byte 0xAF (-81) the high half is 10, giving
	 * 'a', and the low half is 15, giving 'f', so the result is "af". The do-while runs exactly
	 * twice per byte, once for each half.
	 */
	private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder(64); 
        for (int i=0; i<data.length; i++) { 
            int halfbyte = (data[i] >>> 4) & 0x0F; 
            int two_halfs = 0; 
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte)); 
                else 
                    buf.append((char) ('a' + (halfbyte - 10))); 
                halfbyte = data[i] & 0x0F; 
            } while(two_halfs++ < 1); 
        } 
        return buf.toString(); 
    }
	
	  /**
	   * True when the build tags contain "test-keys", Superuser.apk exists, or any of the three
	   * "which su" commands finds su.
	   */
	  public static boolean isDeviceRooted() { 
	        // The checks stop at the first hit, and the file test and shell commands run only when
	        // the tags lack "test-keys".
	        String buildTags = Build.TAGS; 
	        if (buildTags != null && buildTags.contains("test-keys")) { 
	            return true; 
	        } 
	        try { 
	            File file = new File("/system/app/Superuser.apk"); 
	            if (file.exists()) { 
	                return true; 
	            } 
	        } catch (Exception ignored1) { 

	        } 
	        // Each candidate path is tried in turn; the bare "which su" is resolved through the
	        // process PATH.
	        return(canExecuteCommand("/system/xbin/which su") 
	                || canExecuteCommand("/system/bin/which su") 
	                || canExecuteCommand("which su")); 
	    } 

	    /**
	     * True when the command runs and exits with status 0. Its output is never read.
	     */
	    private static boolean canExecuteCommand(String command) { 
	        boolean executedSuccesfully;
			try {
	            // waitFor blocks the caller until the command exits; a missing binary makes exec
	            // throw, which counts as false.
	            Process process = Runtime.getRuntime().exec(command);
	            executedSuccesfully = process.waitFor() == 0;
	            process.destroy();
	        } catch (Exception ignored) { 
	            executedSuccesfully = false; 
	        } 
	  
	        return executedSuccesfully; 
	    }

	private void generateFingerprint(boolean isFinal) {
		// A missing "fingerprint_valid" reads as 1. Value 1 hashes this class's own readings, and
		// value 2 delegates to DeviceRecognitionByCpuAbi with the stored "cpu_abi" name, falling
		// back to Build.CPU_ABI. Any other number leaves both fingerprint fields unchanged.
		switch (preferences.getInt("fingerprint_valid", 1)){
			case 1:
				// We generate a new value for fingerprint using basic methods
				values= new ArrayList<String>();
				attributes= new ArrayList<String>();

				getDeviceData();

				generateKnwonAttributesValues();

				String deviceID=createDeviceFingerPrint();
				// isFinal is true only when the preference exists, so only then is the result kept
				// for later getDeviceFingerprint calls.
				deviceFingerPrint = getHashSHA1(deviceID);
				if(isFinal)
					deviceFingerPrintFinal=deviceFingerPrint;
				break;
			case 2:
				DeviceRecognitionByCpuAbi deviceRecognitionByCpuAbi = new DeviceRecognitionByCpuAbi(myContext, preferences.getString("cpu_abi", Build.CPU_ABI));
				deviceFingerPrint = deviceRecognitionByCpuAbi.getDeviceFingerprint();
				if(isFinal)
					deviceFingerPrintFinal=deviceFingerPrint;
				break;
		}
	}
}
