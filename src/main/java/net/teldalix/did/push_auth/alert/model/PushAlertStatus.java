/*
 * Five push alert states; declaration order fixes each constant's ordinal value.
 */
package net.teldalix.did.push_auth.alert.model;

public enum PushAlertStatus {
    SEND, NOT_SEND, ARRIVED, SEEN, APPROVED
}
