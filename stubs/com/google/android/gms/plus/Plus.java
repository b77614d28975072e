/*
 * Stand-in for Google+ sign-in's API and scope names, which can't be had here.
 */
package com.google.android.gms.plus;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
