/*
 * Empty class in the config package, with no fields or methods.
 */
package net.teldalix.did.common.config;

public class ControllerModule {

}
