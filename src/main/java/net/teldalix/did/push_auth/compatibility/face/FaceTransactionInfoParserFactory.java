/*
 * Picks the face biometrics parser for a push version: 6 gets FaceV6TransactionInfoParser, 7 gets
 * FaceV7TransactionInfoParser, and any other number throws PushVersionException with
 * VERSION_NOT_FOUND. The version 6 path also starts an UpdatePhoneIDAccounts job through
 * GenericTask with the given RegistrationController. Every createParser call for that version
 * therefore has this side effect. The Context parameter is not read.
 */
package net.teldalix.did.push_auth.compatibility.face;

import android.content.Context;

import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.UpdatePhoneIDAccounts;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

/**
 * FaceTransactionInfoParserFactory
 *
 * responsibility: instantiate the correct Parser depending of the version
 *
 * 6 -> FaceV6TransactionInfoParser
 *   -> UpdatePhoneIDAccounts
 * 7 -> FaceV7TransactionInfoParser
 *
 */
public class FaceTransactionInfoParserFactory implements TransactionInfoParserFactory {
    @Override
    public TransactionInfoParser createParser(int version, Context mContext, RegistrationController registrationController) throws PushVersionException {
        TransactionInfoParser parser;
        switch (version){
            case 6:
                parser = new FaceV6TransactionInfoParser();
                // Runs only on the version 6 path, once per call; the returned parser holds no
                // reference to this job or its result.
                new GenericTask<>(new UpdatePhoneIDAccounts(registrationController)).execute();
                break;
            case 7:
                parser = new FaceV7TransactionInfoParser();
                break;
            default:
                throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        return parser;
    }

}
