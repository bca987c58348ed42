/*
 * Reasons passed to the general listener when a login attempt fails or a logged-in session ends.
 */
package com.weldazo.sdk.qplus.api.login;

public enum LoginError
{
    TIMEOUT,    VERIFY_FAILED,    FORCE_LOGOUT,
    NETWORK_DISCONNECT,   // network disconnected ;
}
