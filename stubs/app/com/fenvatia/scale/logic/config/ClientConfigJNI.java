/*
 * Stand-in for the native ClientConfigJNI that held the OSS access keys in a .so that cannot be
 * had. No key: uploads authenticate with the STS token from the server (OssTokenProvider).
 */
package com.fenvatia.scale.logic.config;

public class ClientConfigJNI {

    public static String ossAccessId() {
        return "";
    }

    public static String ossAccessKey() {
        return "";
    }
}
