/*
 * Checks how push payloads map to versions and to parsers. VersionUtils reports 7 for a message
 * only when its metadata has both gestures and a channel, and for a TransactionInfo only when
 * gestures are non-empty and a channel is set. TransactionInfoParseFactoryProducer picks a factory
 * by classifier, and that factory picks a parser by version. Unknown classifiers and versions
 * outside the handled ones throw PushVersionException.
 */
package net.teldalix.did.push_auth.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.firebase_service.payload.MetaData;
import net.teldalix.did.push_auth.compatibility.alert.AlertV6TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.auth.AuthV6TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;
import net.teldalix.did.push_auth.compatibility.face.FaceV7TransactionInfoParser;
import net.teldalix.did.push_auth.compatibility.voice.VoiceV6TransactionInfoParser;

import org.junit.Test;

public class PushVersionTest {

    /**
     * Sets only the metadata fields that VersionUtils reads.
     */
    private static BusinessMessage message(int[] gestures, String channel) {
        BusinessMessage businessMessage = new BusinessMessage();
        businessMessage.metadata = new MetaData();
        businessMessage.metadata.gestures = gestures;
        businessMessage.metadata.channel = channel;
        return businessMessage;
    }

    /**
     * The last two arguments are null because the tests only check the parser's type.
     */
    private static TransactionInfoParser parser(String classifier, int version) throws PushVersionException {
        return TransactionInfoParseFactoryProducer.createFactory(classifier).createParser(version, null, null);
    }

    @Test
    public void messageIsV7OnlyWithGesturesAndChannel() {
        // For a message an empty gestures array still counts, as long as it is present.
        assertEquals(7, VersionUtils.getVersion(message(new int[0], "PUSH")));
        assertEquals(6, VersionUtils.getVersion(message(new int[0], null)));
        assertEquals(6, VersionUtils.getVersion(message(null, "PUSH")));
    }

    @Test
    public void transactionIsV7OnlyWithNonEmptyGesturesAndChannel() {
        TransactionInfo transactionInfo = new TransactionInfo();
        assertEquals(6, VersionUtils.getVersion(transactionInfo));
        transactionInfo.gestures = new int[]{1};
        // For a transaction, gestures alone are not enough; the channel is also needed.
        assertEquals(6, VersionUtils.getVersion(transactionInfo));
        transactionInfo.channel = "PUSH";
        assertEquals(7, VersionUtils.getVersion(transactionInfo));
    }

    @Test
    public void classifierAndVersionChooseTheParser() throws PushVersionException {
        // At version 7, push authentication, alert and voice still get their V6 parsers; only face
        // gets a V7 parser.
        assertTrue(parser("PUSH_AUTHENTICATION", 7) instanceof AuthV6TransactionInfoParser);
        assertTrue(parser("PUSH_ALERT", 7) instanceof AlertV6TransactionInfoParser);
        assertTrue(parser("VOICE_ENROLLMENT_REQUEST", 7) instanceof VoiceV6TransactionInfoParser);
        assertTrue(parser("FACE_AUTHENTICATION_REQUEST", 7) instanceof FaceV7TransactionInfoParser);
    }

    @Test
    public void unknownClassifierOrVersionHasNoParser() {
        // An unknown classifier, a version below the handled range and one above it must each
        // throw; fail reports any pair that returned a parser.
        for (Object[] push : new Object[][]{{"QR_AUTHENTICATION", 6}, {"PUSH_AUTHENTICATION", 5}, {"PUSH_ALERT", 8}}) {
            try {
                parser((String) push[0], (Integer) push[1]);
                fail(push[0] + " v" + push[1]);
            } catch (PushVersionException expected) {
            }
        }
    }
}
