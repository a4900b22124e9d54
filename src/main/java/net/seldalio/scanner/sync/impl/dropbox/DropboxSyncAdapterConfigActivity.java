package net.seldalio.scanner.sync.impl.dropbox;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

/**
 * Preference screen that links the account through the Dropbox auth flow and offers unlink and
 * resync actions.
 */
public class DropboxSyncAdapterConfigActivity extends SherlockPreferenceActivity {
  private static final String LOG_TAG = Logs.tagFor(DropboxSyncAdapterConfigActivity.class);

  /**
   * Task used to "save" login key-secret combinations across runtimes.
   *
   * @param key Access token key.
   * @param secret Access token secret.
   */
  final void saveCredentials(String key, String secret) {
    // Uses the same preferences file the static readers below use. A null value removes the key,
    // which is how unlinking clears the link.
    getSharedPreferences("sync_db.preferences", Context.MODE_PRIVATE).edit()
                                                                     .putString("user_key",
                                                                                key)
                                                                     .putString("user_secret",
                                                                                secret)
                                                                     .commit();
  }

  /**
   * Linked only when both the key and the secret are stored.
   */
  public static boolean isLinked(Context context) {
    return getStoredKey(context) != null && getStoredSecret(context) != null;
  }

  /**
   * Builds the access token pair from the stored credentials.
   *
   * @param context Context to use for retrieving user authentication tokens.
   */
  public static AccessTokenPair getAccessTokenPair(Context context) {
    // Does not check isLinked, so with nothing stored both values are null.
    return new AccessTokenPair(getStoredKey(context), getStoredSecret(context));
  }

  /**
   * Retrieves the stored Dropbox token key.
   */
  private static String getStoredKey(Context context) {
    return context.getSharedPreferences("sync_db.preferences", Context.MODE_PRIVATE)
                  .getString("user_key", null);
  }

  /**
   * Retrieves the stored Dropbox secret key.
   */
  private static String getStoredSecret(Context context) {
    return context.getSharedPreferences("sync_db.preferences", Context.MODE_PRIVATE)
                  .getString("user_secret", null);
  }

  DropboxAPI<AndroidAuthSession> dropboxApi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must use the same key and secret resources and the same access type as DropboxSyncAdapter,
    // so the saved tokens fit its session.
    AppKeyPair appKeys = new AppKeyPair(getString(R.string.dropbox_key),
                                        getString(R.string.dropbox_secret));
    AndroidAuthSession session = new AndroidAuthSession(appKeys, DropboxSyncAdapter.ACCESS_TYPE);
    dropboxApi = new DropboxAPI<AndroidAuthSession>(session);

    addPreferencesFromResource(R.xml.dropbox_preferences);

    findPreference("preferences_sync_dropbox_disconnect").setOnPreferenceClickListener(new UnlinkClickListener(
        this));

    findPreference("preferences_sync_dropbox_sync_existing").setOnPreferenceClickListener(new SyncExistingClickListener(
        this));
  }

  /**
   * Separates the resume right after onCreate from the resume when the auth flow returns.
   */
  private boolean firstResume = true;

  @Override
  protected void onResume() {
    super.onResume();

    if (dropboxApi.getSession().authenticationSuccessful()) {
      try {
        // Mandatory call to complete the auth.
        dropboxApi.getSession().finishAuthentication();

        // Store it locally in our app for later use.
        AccessTokenPair tokens = dropboxApi.getSession().getAccessTokenPair();
        saveCredentials(tokens.key, tokens.secret);
      } catch (IllegalStateException e) {
        // If completing the auth fails, the screen closes without storing anything.
        finish();
      }
    } else {
      // Authentication did not complete after the first resume and nothing is linked: close.
      if (!firstResume && !isLinked(this)) {
        finish();
        // Returns so that startAuthentication is not called on a finishing activity.
        return;
      }
    }

    firstResume = false;

    if (!isLinked(this)) {
      // Only the first resume without a link gets here. The next resume handles the result of the
      // flow.
      dropboxApi.getSession().startAuthentication(this);
    }
  }
}
