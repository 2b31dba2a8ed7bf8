/*
 * Loads the text, colour, size, animation and font settings for the face liveness screens from the
 * app-private SharedPreferences file named "preferences" into public fields, all at construction
 * time. The constructor calls one private getter per field, and each getter reads its key with a
 * fixed fallback and stores the result. Because every getter is private and only the constructor
 * calls it, values are read exactly once. A later change to the stored preferences is not seen
 * until a new instance is built. Callers read the public fields directly, so they can also
 * overwrite them.
 */
package net.teldalix.did.face_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.LivenessTypography;

/**
 * Holds one snapshot of the view settings. Most keys are the field name with
 * "FACE_AUTHENTICATION_" in front, after dropping a leading "FACE_" if there is one. For example,
 * FACE_TIPS_EXIT_MESSAGE_TEXT is read from FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT, and
 * GESTURE_BLINK_TEXT from FACE_AUTHENTICATION_GESTURE_BLINK_TEXT. Whatever code writes these keys
 * must use the same file name and the same key strings.
 */
public class FaceTransactionViewProperties {

	/**
	 * Kept from the constructor argument, but the shown code uses it only inside the constructor
	 * to open the preferences file.
	 */
	private Context myContext;
	/**
	 * Opened once in the constructor, before any getter runs. Every getter dereferences it, so the
	 * getters must not be called earlier.
	 */
	private SharedPreferences preferences;
    
	/**
	 * These four deprecated dialog strings are still loaded by the constructor like every other
	 * field, so removing them also means removing their constructor lines and getters.
	 */
	@Deprecated
	public String SERVER_RESPONSE_DIALOG_TITLE;
	@Deprecated
	public String SERVER_RESPONSE_DIALOG_RETRY;
	@Deprecated
	public String SERVER_RESPONSE_DIALOG_OK;
	@Deprecated
	public String SERVER_RESPONSE_DIALOG_CANCEL;
	/**
	 * Text for server response codes. Each one is read from a key that ends in the same number, so
	 * adding a code means adding a field, a getter with a matching key, and a constructor line.
	 */
	public String SERVER_RESPONSE_CODE_98;
	public String SERVER_RESPONSE_CODE_99;
	public String SERVER_RESPONSE_CODE_1002;
	public String SERVER_RESPONSE_CODE_1010;
	public String SERVER_RESPONSE_CODE_1011;
	public String SERVER_RESPONSE_CODE_1012;
	public String SERVER_RESPONSE_CODE_1020;
	public String SERVER_RESPONSE_CODE_1021;
	public String SERVER_RESPONSE_CODE_1022;
	/**
	 * The text fields and the four deprecated dialog strings never end up null after construction,
	 * because every one of their getters supplies a non-null String default.
	 */
	public String FACE_CAMERA_PERMISSION_ERROR;
	public String FACE_LIVENESS_UNSUCCESS;
	public String FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT;
	public String FACE_TIPS_EXIT_MESSAGE_TEXT;
	/**
	 * Colour fields hold hex strings exactly as stored. Nothing here parses or checks them, so a
	 * malformed value is only noticed by the code that uses it.
	 */
	public String FACE_TIPS_MESSAGE_COLOR;
	/**
	 * The size fields default to 25 when their key is absent. The unit is decided by the code that
	 * applies them.
	 */
	public Integer FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE;
	public Integer FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE;
	public String FACE_SUCCESS_MESSAGE_TEXT;
	public Integer FACE_SUCCESS_MESSAGE_TEXT_SIZE;
	public String FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR;
	public String GESTURE_SMILE_TEXT;
	public String GESTURE_NEUTRAL_TEXT;
	public String GESTURE_SIDE_TO_SIDE_TEXT;
	public String GESTURE_BLINK_TEXT;
	/**
	 * Integer ids for the gesture animations. When no override is stored, each defaults to the
	 * resource id of the matching Gesture constant.
	 */
	public Integer GESTURE_SMILE_GIF;
	public Integer GESTURE_NEUTRAL_GIF;
	public Integer GESTURE_BLINK_GIF;
	public Integer GESTURE_SIDE_TO_SIDE_GIF;
	public String GESTURE_PROGRESS_BAR_COLOR;
	public String GESTURE_COLOR;
	public Integer GESTURE_TEXT_SIZE;
	/**
	 * Integer id of the font. The default comes from a fresh LivenessTypography instance.
	 */
	public Integer FACE_LIVENESS_FONT;
	public String FACE_LIVENESS_SHAPE_BACKGROUND_COLOR;
	
	
	/**
	 * Fills every public field in turn. The fields start out null, so each getter's null check
	 * passes and each value is read from preferences. The order of assignments does not match the
	 * declaration order, but no getter depends on another field, so the order has no effect.
	 */
	public FaceTransactionViewProperties(Context context) {
		
		this.myContext = context;
		// MODE_PRIVATE keeps the file private to the app. Any writer must also use the file name
		// "preferences", or every getter will fall back to its default.
		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// Each assignment stores the getter's result back into the same field the getter has
		// already set. Either step alone would be enough, but together they are harmless.
		SERVER_RESPONSE_CODE_98 						= getSERVER_RESPONSE_CODE_98();
		SERVER_RESPONSE_CODE_99 						= getSERVER_RESPONSE_CODE_99();
		SERVER_RESPONSE_CODE_1002 						= getSERVER_RESPONSE_CODE_1002();
		SERVER_RESPONSE_CODE_1010 						= getSERVER_RESPONSE_CODE_1010();
		SERVER_RESPONSE_CODE_1011 						= getSERVER_RESPONSE_CODE_1011();
		SERVER_RESPONSE_CODE_1012 						= getSERVER_RESPONSE_CODE_1012();
		SERVER_RESPONSE_CODE_1020 						= getSERVER_RESPONSE_CODE_1020();
		SERVER_RESPONSE_CODE_1021 						= getSERVER_RESPONSE_CODE_1021();
		SERVER_RESPONSE_CODE_1022 						= getSERVER_RESPONSE_CODE_1022();
		
		// The deprecated dialog strings are read the same way as the others, so they still depend
		// on their keys being present.
		SERVER_RESPONSE_DIALOG_TITLE 					= getSERVER_RESPONSE_DIALOG_TITLE();
		SERVER_RESPONSE_DIALOG_RETRY 					= getSERVER_RESPONSE_DIALOG_RETRY();
		SERVER_RESPONSE_DIALOG_OK 						= getSERVER_RESPONSE_DIALOG_OK();
		SERVER_RESPONSE_DIALOG_CANCEL 					= getSERVER_RESPONSE_DIALOG_CANCEL();
		
		FACE_CAMERA_PERMISSION_ERROR					= getFACE_CAMERA_PERMISSION_ERROR();
		FACE_LIVENESS_UNSUCCESS							= getFACE_LIVENESS_UNSUCCESS();
		FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT 				= getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT();
		FACE_TIPS_EXIT_MESSAGE_TEXT						= getFACE_TIPS_EXIT_MESSAGE_TEXT();
		FACE_TIPS_MESSAGE_COLOR 						= getFACE_TIPS_MESSAGE_COLOR();
		
		GESTURE_NEUTRAL_TEXT 							= getGESTURE_NEUTRAL_TEXT();
		GESTURE_SIDE_TO_SIDE_TEXT 						= getGESTURE_SIDE_TO_SIDE_TEXT();
		GESTURE_SMILE_TEXT 								= getGESTURE_SMILE_TEXT();
		GESTURE_BLINK_TEXT 								= getGESTURE_BLINK_TEXT();
		GESTURE_COLOR 									= getGESTURE_COLOR();
		
		// Gesture animation ids are read with getInt. A key that holds a value of another type
		// makes SharedPreferences throw ClassCastException here, which aborts the constructor.
		GESTURE_NEUTRAL_GIF                   			= getGESTURE_NEUTRAL_GIF();
		GESTURE_SIDE_TO_SIDE_GIF 			  			= getGESTURE_SIDE_TO_SIDE_GIF();
		GESTURE_SMILE_GIF         			  			= getGESTURE_SMILE_GIF();
		GESTURE_BLINK_GIF                    			= getGESTURE_BLINK_GIF();
		
		GESTURE_PROGRESS_BAR_COLOR 						= getGESTURE_PROGRESS_BAR_COLOR();
		// The font is loaded among the sizes and colours, with an int key and a typography
		// default.
		FACE_LIVENESS_FONT								= getFACE_LIVENESS_FONT();
		FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE 			= getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE();
		FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE				= getFACE_TIPS_EXIT_MESSAGE_TEXT_SIZE();
		FACE_SUCCESS_MESSAGE_TEXT	 					= getFACE_SUCCESS_MESSAGE_TEXT();
		FACE_SUCCESS_MESSAGE_TEXT_SIZE 					= getFACE_SUCCESS_MESSAGE_TEXT_SIZE();
		FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR 		= getFACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR();
		GESTURE_TEXT_SIZE								= getGESTURE_TEXT_SIZE();
		FACE_LIVENESS_SHAPE_BACKGROUND_COLOR				= getFACE_LIVENESS_SHAPE_BACKGROUND_COLOR();
	}
	
	/**
	 * Every getter follows the same pattern: if the field is still null, read the key, storing the
	 * default when the key is absent, then return the field. A value a caller has already set is
	 * never overwritten by a later call.
	 */
	private String getSERVER_RESPONSE_CODE_98(){
		if(SERVER_RESPONSE_CODE_98 == null){
			// When the key is missing, the default is the class and field name in angle brackets,
			// so the field holds that marker text rather than null.
			SERVER_RESPONSE_CODE_98 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_98", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
		}
		return SERVER_RESPONSE_CODE_98;
	}

	private String getSERVER_RESPONSE_CODE_99(){
		if(SERVER_RESPONSE_CODE_99 == null){
			SERVER_RESPONSE_CODE_99 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
		}
		return SERVER_RESPONSE_CODE_99;
	}
	private String getSERVER_RESPONSE_CODE_1002(){
		if(SERVER_RESPONSE_CODE_1002 == null){
			SERVER_RESPONSE_CODE_1002 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
		}
		return SERVER_RESPONSE_CODE_1002;
	}

	private String getSERVER_RESPONSE_CODE_1010(){
		if(SERVER_RESPONSE_CODE_1010 == null){
			SERVER_RESPONSE_CODE_1010 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1010>");
		}
		return SERVER_RESPONSE_CODE_1010;
	}

	private String getSERVER_RESPONSE_CODE_1011(){
		if(SERVER_RESPONSE_CODE_1011 == null){
			SERVER_RESPONSE_CODE_1011 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1011>");
		}
		return SERVER_RESPONSE_CODE_1011;
	}

	/**
	 * The key for this field drops the "FACE_" prefix, giving
	 * FACE_AUTHENTICATION_CAMERA_PERMISSION_ERROR.
	 */
	private String getFACE_CAMERA_PERMISSION_ERROR(){
		if(FACE_CAMERA_PERMISSION_ERROR == null){
			FACE_CAMERA_PERMISSION_ERROR = preferences.getString("FACE_AUTHENTICATION_CAMERA_PERMISSION_ERROR", "<FaceTransactionViewProperties.FACE_CAMERA_PERMISSION_ERROR>");
		}
		return FACE_CAMERA_PERMISSION_ERROR;
	}

	private String getFACE_LIVENESS_UNSUCCESS(){
		if(FACE_LIVENESS_UNSUCCESS == null){
			FACE_LIVENESS_UNSUCCESS = preferences.getString("FACE_AUTHENTICATION_LIVENESS_UNSUCCESS", "<FaceTransactionViewProperties.FACE_LIVENESS_UNSUCCESS>");
		}
		return FACE_LIVENESS_UNSUCCESS;
	}

	private String getSERVER_RESPONSE_CODE_1012(){
		if(SERVER_RESPONSE_CODE_1012 == null){
			SERVER_RESPONSE_CODE_1012 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
		}
		return SERVER_RESPONSE_CODE_1012;
	}

	private String getSERVER_RESPONSE_CODE_1020(){
		if(SERVER_RESPONSE_CODE_1020 == null){
			SERVER_RESPONSE_CODE_1020 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
		}
		return SERVER_RESPONSE_CODE_1020;
	}

	private String getSERVER_RESPONSE_CODE_1021(){
		if(SERVER_RESPONSE_CODE_1021 == null){
			SERVER_RESPONSE_CODE_1021 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
		}
		return SERVER_RESPONSE_CODE_1021;
	}

	private String getSERVER_RESPONSE_CODE_1022(){
		if(SERVER_RESPONSE_CODE_1022 == null){
			SERVER_RESPONSE_CODE_1022 = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
		}
		return SERVER_RESPONSE_CODE_1022;
	}
	/**
	 * Deprecated, yet still called once from the constructor, so its key keeps being read.
	 */
	@Deprecated
	private String getSERVER_RESPONSE_DIALOG_TITLE(){
		if(SERVER_RESPONSE_DIALOG_TITLE == null){
			SERVER_RESPONSE_DIALOG_TITLE = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");
		}
		return SERVER_RESPONSE_DIALOG_TITLE;
	}
	@Deprecated
	private String getSERVER_RESPONSE_DIALOG_RETRY(){
		if(SERVER_RESPONSE_DIALOG_RETRY == null){
			SERVER_RESPONSE_DIALOG_RETRY = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_RETRY>");
		}
		return SERVER_RESPONSE_DIALOG_RETRY;
	}
	@Deprecated
	private String getSERVER_RESPONSE_DIALOG_OK(){
		if(SERVER_RESPONSE_DIALOG_OK == null){
			SERVER_RESPONSE_DIALOG_OK = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>");
		}
		return SERVER_RESPONSE_DIALOG_OK;
	}
	@Deprecated
	private String getSERVER_RESPONSE_DIALOG_CANCEL(){
		if(SERVER_RESPONSE_DIALOG_CANCEL == null){
			SERVER_RESPONSE_DIALOG_CANCEL = preferences.getString("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>");
		}
		return SERVER_RESPONSE_DIALOG_CANCEL;
	}
	private String getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT(){
		if(FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT == null){
			FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT = preferences.getString("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>");
		}
		return FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT;
	}

	private String getFACE_TIPS_EXIT_MESSAGE_TEXT(){
		if(FACE_TIPS_EXIT_MESSAGE_TEXT == null){
			FACE_TIPS_EXIT_MESSAGE_TEXT = preferences.getString("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>");
		}
		return FACE_TIPS_EXIT_MESSAGE_TEXT;
	}

	private String getFACE_TIPS_MESSAGE_COLOR(){
		if(FACE_TIPS_MESSAGE_COLOR == null){
			// The key does not follow the field-name rule. It inserts "TEXT" and reads
			// FACE_AUTHENTICATION_TIPS_MESSAGE_TEXT_COLOR, not
			// FACE_AUTHENTICATION_TIPS_MESSAGE_COLOR.
			FACE_TIPS_MESSAGE_COLOR = preferences.getString("FACE_AUTHENTICATION_TIPS_MESSAGE_TEXT_COLOR", "#00263A");
		}
		return FACE_TIPS_MESSAGE_COLOR;
	}
	
	private String getGESTURE_NEUTRAL_TEXT(){
		if(GESTURE_NEUTRAL_TEXT == null){
			GESTURE_NEUTRAL_TEXT = preferences.getString("FACE_AUTHENTICATION_GESTURE_NEUTRAL_TEXT", "<FaceTransactionViewProperties.GESTURE_NEUTRAL_TEXT>");
		}
		return GESTURE_NEUTRAL_TEXT;
	}
	
	private String getGESTURE_SIDE_TO_SIDE_TEXT(){
		if(GESTURE_SIDE_TO_SIDE_TEXT == null){
			GESTURE_SIDE_TO_SIDE_TEXT = preferences.getString("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_TEXT", "<FaceTransactionViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>");
		}
		return GESTURE_SIDE_TO_SIDE_TEXT;
	}
	private String getGESTURE_SMILE_TEXT(){
		if(GESTURE_SMILE_TEXT == null){
			GESTURE_SMILE_TEXT = preferences.getString("FACE_AUTHENTICATION_GESTURE_SMILE_TEXT", "<FaceTransactionViewProperties.GESTURE_SMILE_TEXT>");
		}
		return GESTURE_SMILE_TEXT;
	}
	private String getGESTURE_BLINK_TEXT(){
		if(GESTURE_BLINK_TEXT == null){
			GESTURE_BLINK_TEXT = preferences.getString("FACE_AUTHENTICATION_GESTURE_BLINK_TEXT", "<FaceTransactionViewProperties.GESTURE_BLINK_TEXT>");
		}
		return GESTURE_BLINK_TEXT;
	}
	private String getGESTURE_COLOR(){
		if(GESTURE_COLOR == null){
			// Same default hex string as the tips colour. Both are overridden independently by
			// their own keys.
			GESTURE_COLOR = preferences.getString("FACE_AUTHENTICATION_GESTURE_COLOR", "#00263A");
		}
		return GESTURE_COLOR;
	}
	private Integer getGESTURE_SMILE_GIF(){
		if(GESTURE_SMILE_GIF == null){
			// The int returned by getInt is autoboxed into the Integer field, so the field is
			// never null after this call.
			GESTURE_SMILE_GIF = preferences.getInt("FACE_AUTHENTICATION_GESTURE_SMILE_GIF", Gesture.SMILE.getResourceId());
		}
		return GESTURE_SMILE_GIF;
	}
	private Integer getGESTURE_NEUTRAL_GIF(){
		if(GESTURE_NEUTRAL_GIF == null){
			GESTURE_NEUTRAL_GIF = preferences.getInt("FACE_AUTHENTICATION_GESTURE_NEUTRAL_GIF", Gesture.NEUTRAL.getResourceId());
		}
		return GESTURE_NEUTRAL_GIF;
	}
	private Integer getGESTURE_BLINK_GIF(){
		if(GESTURE_BLINK_GIF == null){
			GESTURE_BLINK_GIF = preferences.getInt("FACE_AUTHENTICATION_GESTURE_BLINK_GIF", Gesture.BLINK.getResourceId());
		}
		return GESTURE_BLINK_GIF;
	}
	private Integer getGESTURE_SIDE_TO_SIDE_GIF(){
		if(GESTURE_SIDE_TO_SIDE_GIF == null){
			GESTURE_SIDE_TO_SIDE_GIF = preferences.getInt("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_GIF", Gesture.SIDE_TO_SIDE.getResourceId());
		}
		return GESTURE_SIDE_TO_SIDE_GIF;
	}
	private String getGESTURE_PROGRESS_BAR_COLOR(){
		if(GESTURE_PROGRESS_BAR_COLOR == null){
			// The key leaves out "GESTURE". It is FACE_AUTHENTICATION_PROGRESS_BAR_COLOR, not
			// FACE_AUTHENTICATION_GESTURE_PROGRESS_BAR_COLOR.
			GESTURE_PROGRESS_BAR_COLOR = preferences.getString("FACE_AUTHENTICATION_PROGRESS_BAR_COLOR", "#2AA5DE");
		}
		return GESTURE_PROGRESS_BAR_COLOR;
	}
	private Integer getFACE_LIVENESS_FONT(){
		if(FACE_LIVENESS_FONT == null){
			// A new LivenessTypography is created on each call just to read its default resource
			// id. This happens even when a stored font exists, because Java evaluates the argument
			// before getInt runs.
			FACE_LIVENESS_FONT = preferences.getInt("FACE_AUTHENTICATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
		}
		return FACE_LIVENESS_FONT;
	}
	private Integer getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE(){
		if(FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE == null){
			// The default 25 is shared by all four size fields. Each can be changed on its own
			// through its key.
			FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", 25);
		}
		return FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE;
	}
	private Integer getFACE_TIPS_EXIT_MESSAGE_TEXT_SIZE(){
		if(FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE == null){
			FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", 25);
		}
		return FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE;
	}
	private String getFACE_SUCCESS_MESSAGE_TEXT(){
		if(FACE_SUCCESS_MESSAGE_TEXT == null){
			FACE_SUCCESS_MESSAGE_TEXT = preferences.getString("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_SUCCESS_MESSAGE_TEXT>");
		}
		return FACE_SUCCESS_MESSAGE_TEXT;
	}
	private String getFACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR(){
		if(FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR == null){
			// Same default hex string as the gesture progress bar, but read from a separate
			// success-message key.
			FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR = preferences.getString("FACE_AUTHENTICATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", "#2AA5DE");
		}
		return FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR;
	}
	private Integer getGESTURE_TEXT_SIZE(){
		if(GESTURE_TEXT_SIZE == null){
			GESTURE_TEXT_SIZE = preferences.getInt("FACE_AUTHENTICATION_GESTURE_TEXT_SIZE", 25);
		}
		return GESTURE_TEXT_SIZE;
	}
	private Integer getFACE_SUCCESS_MESSAGE_TEXT_SIZE(){
		if(FACE_SUCCESS_MESSAGE_TEXT_SIZE == null){
			FACE_SUCCESS_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT_SIZE", 25);
		}
		return FACE_SUCCESS_MESSAGE_TEXT_SIZE;
	}
	
	private String getFACE_LIVENESS_SHAPE_BACKGROUND_COLOR(){
		if(FACE_LIVENESS_SHAPE_BACKGROUND_COLOR == null){
			// Unlike the six-digit colour defaults, this default has eight hex digits after the
			// '#'.
			FACE_LIVENESS_SHAPE_BACKGROUND_COLOR = preferences.getString("FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR", "#66FFFFFF");
		}
		return FACE_LIVENESS_SHAPE_BACKGROUND_COLOR;
	}
}
