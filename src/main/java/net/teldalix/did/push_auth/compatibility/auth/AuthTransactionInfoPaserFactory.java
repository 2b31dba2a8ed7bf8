/*
 * Maps the version number of an incoming push to the parser that turns authentication pushes into
 * TransactionInfo records. Versions 6 and 7 both get a new AuthV6TransactionInfoParser. Any other
 * number throws a PushVersionException. The Context and RegistrationController parameters belong
 * to the shared factory signature and are not read here.
 */
package net.teldalix.did.push_auth.compatibility.auth;

import android.content.Context;

import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

/**
 * AuthTransactionInfoPaserFactory
 *
 * responsibility: instantiate the correct Parser depending of the version
 *
 * 6 -> AuthV6TransactionInfoParser
 * 7 -> AuthV6TransactionInfoParser
 *
 */
public class AuthTransactionInfoPaserFactory implements TransactionInfoParserFactory {
    @Override
    public TransactionInfoParser createParser(int version, Context mContext, RegistrationController registrationController) throws PushVersionException {
        TransactionInfoParser parser;
        // Only 6 and 7 are accepted; for example, version 5 or 8 reaches the default branch and
        // throws VERSION_NOT_FOUND, so callers must be ready for the checked exception.
        switch (version){
            case 6:
                parser = new AuthV6TransactionInfoParser();
                break;
            case 7:
                // Version 7 gets the same V6 parser class, so pushes of both versions produce
                // identical records.
                parser = new AuthV6TransactionInfoParser();
                break;
            default:
                throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        return parser;
    }

}
