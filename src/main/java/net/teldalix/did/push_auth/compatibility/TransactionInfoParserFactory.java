/*
 * Chooses a TransactionInfoParser for a message version; an implementation may reject an
 * unsupported version by throwing PushVersionException.
 */
package net.teldalix.did.push_auth.compatibility;

import android.content.Context;

import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

public interface TransactionInfoParserFactory {
    TransactionInfoParser createParser(int version, Context context, RegistrationController registrationController)
        throws PushVersionException;
}
