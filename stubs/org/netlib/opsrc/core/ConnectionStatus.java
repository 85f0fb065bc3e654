package org.netlib.opsrc.core;

/**
 * Stand-in for the VPN engine library (not available here): the levels a connection reports.
 */
public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
