package com.quavato.soundtrckr.facebook.api;

/**
 * Request to end the session of the access token (path /logout).
 */
public class Logout {
}
