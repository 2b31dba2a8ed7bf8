/*
 * Computes a SHA-1 device fingerprint from the same Build readings, serial and root check as
 * DeviceRecognition, except that the CPU ABI is the name passed to the constructor instead of one
 * read from Build. getDeviceFingerprint clears the parallel values and attributes lists,
 * getDeviceData fills the reading fields and appends them, and createDeviceFingerPrint joins
 * everything except the root flag before hashing. Attribute names come from
 * DeviceRecognition.columns, so the ISROOTED filter works on the names this class stores.
 */
package net.teldalix.did.application;

import android.Manifest;
import android.annotation.SuppressLint;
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

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

@Deprecated
public class DeviceRecognitionByCpuAbi {

	private static final String SHA_1 = "SHA1";
	private static final String UTF_8 = "UTF-8";
	private static final String MD5 = "MD5";

	private Context myContext;
	ArrayList<String> values;
	ArrayList<String> attributes;
	SharedPreferences preferences;
	enum FeatureState {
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
	private String board = FeatureState.NONE.name();
	private String brand = FeatureState.NONE.name();
	private String cpuAbi = FeatureState.NONE.name();
	private String manufacturer = FeatureState.NONE.name();
	private String model = FeatureState.NONE.name();
	private String product = FeatureState.NONE.name();
	private String serial = FeatureState.NONE.name();
	/**
	 * The ABI name is fixed at construction; DeviceRecognition passes the stored "cpu_abi"
	 * preference, or Build.CPU_ABI when none is stored.
	 */
	private String cpuAbiName;
	String hardware = FeatureState.NONE.name();
	private boolean isRooted = false;
	private String deviceId = FeatureState.NONE.name();

	/**
	 * A null, empty or "unknown" name leaves cpuAbi at NONE, and the CPU ABI is then left out of
	 * the fingerprint.
	 */
	public DeviceRecognitionByCpuAbi(Context context, String cpuAbiName){

		this.cpuAbiName=cpuAbiName;

		myContext=context;
		values= new ArrayList<String>();
		attributes= new ArrayList<String>();

		preferences=context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public String getDeviceFingerprint () {

		// Fresh lists on every call and nothing cached, so each call reruns the root check and its
		// shell commands.
		values=new ArrayList<>();
		attributes=new ArrayList<>();
		getDeviceData();

		generateKnwonAttributesValues();

		String deviceID=createDeviceFingerPrint();
		return getHashSHA1(deviceID);

	}
	public String getDeviceFingerprintKey(){

		// MD5 of the 40-character fingerprint, written as 32 lowercase hex characters.
		return getHashMD5(getDeviceFingerprint());

	}

	private String createDeviceFingerPrint(){

		StringBuilder fingerprint= new StringBuilder();

		for(int i=0 ; i< values.size(); i++){

			// Compared against DeviceRecognition.columns names, the same ones
			// generateKnwonAttributesValues stores, so the root flag is skipped and never changes
			// the hash.
			if(!attributes.get(i).equals(DeviceRecognition.columns.ISROOTED.name()))
				fingerprint.append(values.get(i));

		}

		return fingerprint.toString();
	}


	private void getDeviceData(){
		String boardTemp = Build.BOARD;
		String brandTemp = Build.BRAND;

		// Takes the constructor's name rather than a Build value, so the fingerprint does not
		// depend on which ABI the device currently reports.
		String cpuAbiTemp= cpuAbiName;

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
	 * Null, empty and "unknown" in any case are all rejected.
	 */
	private boolean isDataValid(String data){
		return data != null && !data.equalsIgnoreCase(FeatureState.UNKNOWN.name())
				&& data.length() != 0;
	}

	/**
	 * Build.getSerial() is used only from API 26 with READ_PHONE_STATE granted, unless it refuses.
	 * Otherwise Build.SERIAL is used.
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

		// This order decides the joined string: board, brand, CPU ABI, device ID, manufacturer,
		// model, product, serial, then the root flag, the same order DeviceRecognition uses.
		// Readings equal to "none" in any case are left out.
		if(!board.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(board);
			attributes.add(DeviceRecognition.columns.BOARD.name());
		}
		if(!brand.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(brand);
			attributes.add(DeviceRecognition.columns.BRAND.name());
		}
		if(!cpuAbi.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(cpuAbi);
			attributes.add(DeviceRecognition.columns.CPU_ABI.name());
		}
		if(!deviceId.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(deviceId);
			attributes.add(DeviceRecognition.columns.DEVICE_ID.name());
		}
		if(!manufacturer.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(manufacturer);
			attributes.add(DeviceRecognition.columns.MANUFACTURER.name());
		}
		if(!model.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(model);
			attributes.add(DeviceRecognition.columns.MODEL.name());
		}
		if(!product.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(product);
			attributes.add(DeviceRecognition.columns.PRODUCT.name());
		}
		if(!serial.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(serial);
			attributes.add(DeviceRecognition.columns.SERIAL.name());
		}
		if(isRooted){
			values.add("TRUE");
			attributes.add(DeviceRecognition.columns.ISROOTED.name());
		}
	}

	private String getHashSHA1(String plainText) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(SHA_1);
			md.update(plainText.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "getHashSHA1", e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
		}

		// The 20-byte SHA-1 digest becomes 40 hex characters.
		return convertToHex(md.digest());

	}

	private String getHashMD5(String plainText) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(MD5);
			md.update(plainText.getBytes(UTF_8));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "getHashMD5", e.getMessage(), LogMessagePriority.IMPORTANT_AND_URGENT);
		}

		return convertToHex(md.digest());

	}
	/**
	 * Two lowercase hex digits per byte, high half first; masking with 0x0F removes sign
	 * extension, so byte -1 (0xFF) yields "ff".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder(64);
		for (int i=0; i<data.length; i++) {
			int halfByte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfByte) && (halfByte <= 9))
					buf.append((char) ('0' + halfByte));
				else
					buf.append((char) ('a' + (halfByte - 10)));
				halfByte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * True when the build tags contain "test-keys", Superuser.apk exists, or "which su" finds su,
	 * exiting with status 0.
	 */
	public static boolean isDeviceRooted() {
		// Stops at the first positive check; the file test and the commands run only when the tags
		// lack "test-keys".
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
		return(canExecuteCommand("/system/xbin/which su")
				|| canExecuteCommand("/system/bin/which su")
				|| canExecuteCommand("which su"));
	}

	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		try {
			// waitFor blocks until the command ends; only exit status 0 counts, and any exception,
			// such as one from a missing binary, gives false.
			Process process = Runtime.getRuntime().exec(command);
			executedSuccesfully = process.waitFor() == 0;
			process.destroy();
		} catch (Exception ignored) {
			executedSuccesfully = false;
		}

		return executedSuccesfully;
	}

}
