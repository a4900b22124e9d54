// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members the app calls, working locally.
package com.dropbox.client2.session;

public class AppKeyPair {
    public AppKeyPair(String key, String secret) {
    }
}
