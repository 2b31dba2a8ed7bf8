package net.teldalix.did.secure_storage;

import android.content.Context;
import android.util.Log;

/**
 * This class model an encrypted store that can make put or get a value by a key
 */
@Deprecated
public class SecureStore {

    private Context myContext;
    private Object TAG = this;
    private String keySalt;
    private String storeID;
    private SecureStorageController storage;



    /**
     * This handle holds no data itself. Every call goes through the shared controller, and the key
     * is passed on each access to derive the secret.
     */
    public SecureStore(Context context, String id, String key){
        this.myContext = context;
        this.storeID = id;
        this.keySalt = key;
        this.storage = SecureStorageController.getInstance(this.myContext);
    }

    /**
     * This method are to be used by the SDK developers it saves a value on the secure store
     * @param tag normally the store the the value can be better manipulated
     * @param value
     */
    @Deprecated
    public void put(String tag, String value) {

        // Empty values are rejected as well as null ones, so an empty string is never stored. A
        // rejected put only writes a log.
        if (tag == null || tag.isEmpty() || value == null || value.isEmpty()){
            Log.v("SECURE_STORAGE", "There is not valid paramters for save on secure store");
        }else {
            storage.putOnStore(storeID,tag,value,keySalt);
        }

    }

    /**
     * This method are to be used by the SDK developers
     * @param tag
     * @return the corresponded value or null
     */
    @Deprecated
    public String get(String tag) {
        String value = null;

        // An invalid tag returns null, just like a missing or undecryptable value.
        if (tag == null || tag.isEmpty() ){
            Log.v("SECURE_STORAGE", "There is not valid paramters for get from  secure store");
        }else {
            value = storage.getFromStore(storeID,tag,keySalt);

        }
        return  value;
    }

    /**
     * This method are to be used by the SDK developers
     * @param tag
     */
    @Deprecated
    public void remove(String tag) {
        if (tag == null || tag.isEmpty() ){
            Log.v("SECURE_STORAGE", "There is not valid paramters for remove");
        }else {
            // Removal uses only the store name, not keySalt.
            storage.removeFromStore(storeID,tag);
        }
    }
}
