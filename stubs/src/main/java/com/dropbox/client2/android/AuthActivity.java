// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members the app calls, working locally.
// The sign-in screen: it accepts at once and hands back a locally made token pair, then returns to the caller.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

public class AuthActivity extends Activity {
    static AccessTokenPair result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        finish();
    }
}
