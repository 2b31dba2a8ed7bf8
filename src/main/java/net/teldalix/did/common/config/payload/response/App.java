package net.teldalix.did.common.config.payload.response;

/**
 * Application part of the config response; no field of it is read.
 */
public class App {
}
