/*
 * Maps a configuration version number to its ConfigFaceAuthCreator.
 */
package net.teldalix.did.face_auth.model;

public class ConfigFaceAuthCreatorFactory {

    private ConfigFaceAuthCreatorFactory() {}

    public static ConfigFaceAuthCreator getCreator(int version) {
        ConfigFaceAuthCreator creator;
        switch (version) {
            case 6:
                creator = new ConfigFaceAuthCreatorV6();
                break;
            case 7:
                creator = new ConfigFaceAuthCreatorV7();
                break;
            // Any other version, such as 5 or 8, gets the shared EMPTY creator instead of null, so
            // callers can test isEmpty.
            default:
                creator = ConfigFaceAuthCreator.EMPTY;
        }
        return creator;
    }

}
