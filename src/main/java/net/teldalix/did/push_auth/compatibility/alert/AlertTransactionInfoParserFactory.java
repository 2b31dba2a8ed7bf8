/*
 * Supplies the parser for PUSH_ALERT messages; versions 6 and 7 both get
 * AlertV6TransactionInfoParser, so alert parsing is the same for either.
 */
package net.teldalix.did.push_auth.compatibility.alert;

import android.content.Context;

import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParserFactory;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

public class AlertTransactionInfoParserFactory implements TransactionInfoParserFactory {
    @Override
    public TransactionInfoParser createParser(int version, Context mContext, RegistrationController registrationController)
        throws PushVersionException {
        // Any other version throws VERSION_NOT_FOUND; the context and registration controller are
        // not used by this factory.
        TransactionInfoParser parser;
        switch (version) {
            case 6:
                parser = new AlertV6TransactionInfoParser();
                break;
            // Version 7 alerts reuse the v6 parser, which never reads the gestures and channel
            // that mark version 7.
            case 7:
                parser = new AlertV6TransactionInfoParser();
                break;
            default:
                throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        return parser;
    }
}
