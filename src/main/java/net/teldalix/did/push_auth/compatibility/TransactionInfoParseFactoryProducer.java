/*
 * Maps a business message classifier string to the parser factory for that message family;
 * enrollment and authentication requests of the same biometric kind share one factory.
 */
package net.teldalix.did.push_auth.compatibility;

import net.teldalix.did.push_auth.compatibility.alert.AlertTransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.auth.AuthTransactionInfoPaserFactory;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;
import net.teldalix.did.push_auth.compatibility.face.FaceTransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.voice.VoiceTransactionInfoPaserFactory;

public class TransactionInfoParseFactoryProducer {

    private TransactionInfoParseFactoryProducer() {
    }

    /**
     * Creates a new factory instance on each call; nothing is cached.
     */
    public static TransactionInfoParserFactory createFactory(String classifier) throws PushVersionException {
        TransactionInfoParserFactory factory;
        // Switching on a null classifier throws NullPointerException before any case is checked.
        switch (classifier) {
            case "PUSH_AUTHENTICATION":
                factory = new AuthTransactionInfoPaserFactory();
                break;
            case "PUSH_ALERT":
                factory = new AlertTransactionInfoParserFactory();
                break;
            case "VOICE_AUTHENTICATION_REQUEST":
            case "VOICE_ENROLLMENT_REQUEST":
                factory = new VoiceTransactionInfoPaserFactory();
                break;
            case "FACE_AUTHENTICATION_REQUEST":
            case "FACE_ENROLLMENT_REQUEST":
                factory = new FaceTransactionInfoParserFactory();
                break;
            // Unrecognized classifiers surface as NONE_VERSION_CONFIGURED, which processPayLoad
            // lets propagate to its caller.
            default:
                throw new PushVersionException(CompatibilityErrorType.NONE_VERSION_CONFIGURED);
        }
        return factory;
    }
}
