// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members the app calls, working locally.
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
