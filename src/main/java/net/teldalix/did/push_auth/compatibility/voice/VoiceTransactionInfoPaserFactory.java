/*
 * Maps a push version to the voice biometrics parser: versions 6 and 7 both get a new
 * VoiceV6TransactionInfoParser. Any other number throws PushVersionException with
 * VERSION_NOT_FOUND. Unlike the face factory, neither path starts any background work, and the
 * Context and RegistrationController parameters are not read.
 */
package net.teldalix.did.push_auth.compatibility.voice;

import android.content.Context;

import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

/**
 * VoiceTransactionInfoPaserFactory
 *
 * responsibility: instantiate the correct Parser depending of the version
 *
 * 6 -> VoiceV6TransactionInfoParser
 * 7 -> VoiceV6TransactionInfoParser
 *
 */
public class VoiceTransactionInfoPaserFactory implements TransactionInfoParserFactory {


    @Override
    public TransactionInfoParser createParser(int version, Context mContext, RegistrationController registrationController) throws PushVersionException {
        TransactionInfoParser parser;
        // For example, version 7 returns the same parser class as version 6, and version 8 throws.
        switch (version){
            case 6:
                parser = new VoiceV6TransactionInfoParser();
                break;
            case 7:
                parser = new VoiceV6TransactionInfoParser();
                break;
            default:
                throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        return parser;
    }
}
