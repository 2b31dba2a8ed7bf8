/*
 * Empty interface in the config package, declaring no members.
 */
package net.teldalix.did.common.config;

public interface ControllerComponent {

}
