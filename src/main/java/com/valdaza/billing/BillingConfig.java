package com.valdaza.billing;

/**
 * Build switches of the Market billing relay.
 */
final class BillingConfig {

    /** Logs every step of the relay; off in a release. */
    static final boolean DEBUG = false;
}
