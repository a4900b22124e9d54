/*
 * Uploads a document's produced file to a linked Dropbox account's app folder as one SyncAdapter
 * implementation. The constructor builds a Dropbox client from the app key and secret string
 * resources. isEnabled and upload both read the token key and secret that
 * DropboxSyncAdapterConfigActivity stores in shared preferences, so the account must be linked
 * through that activity before an upload can succeed. upload retries with growing sleeps and
 * either returns true or throws SyncException.
 */
package net.seldalio.scanner.sync.impl.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.sync.SyncAdapter;
import net.seldalio.scanner.sync.SyncException;
import net.seldalio.scannerfree.R;

public class DropboxSyncAdapter extends SyncAdapter {
  private static final String LOG_TAG = Logs.tagFor(DropboxSyncAdapter.class);

  /**
   * DropboxSyncAdapterConfigActivity builds its own session with this same constant, so linking
   * and uploading use one access type.
   */
  public static final AccessType ACCESS_TYPE = AccessType.APP_FOLDER;

  public final String  appKey;
  public final String  appSecret;
  /**
   * Its session holds no user token after construction; upload sets the stored token pair before
   * every attempt.
   */
  private DropboxAPI<AndroidAuthSession> api;

  public DropboxSyncAdapter(Context context) {
    super(context);

    appKey = context.getString(R.string.dropbox_key);
    appSecret = context.getString(R.string.dropbox_secret);

    AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
    AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
    api = new DropboxAPI<AndroidAuthSession>(session);
  }

  @Override
  public final int getNameResId() {
    return R.string.sync_adapter_dropbox;
  }

  @Override
  public final int getId() {
    // SyncExistingClickListener passes this same value 1 when enqueuing all documents.
    return 1;
  }

  @Override
  public final boolean isEnabled() {
    // Linked means both the stored token key and secret are non-null.
    return DropboxSyncAdapterConfigActivity.isLinked(context);
  }

  @Override
  public final Class getConfigActivity() {
    return DropboxSyncAdapterConfigActivity.class;
  }

  @Override
  public final boolean upload(String documentId) throws SyncException {
    // A null file fails at once, without using any retries.
    File file = produceFile(documentId);
    if (file == null)
      throw new SyncException("Unable to produce file");

    // The backoff is multiplied before each sleep, so the four sleeps after attempts one to four
    // last 64, 512, 4096 and 32768 ms; the fifth failure does not sleep.
    int backoff = 8;
    int retries = 5;
    boolean success = false;
    while (retries != 0) {
      Logs.debug(LOG_TAG, "Uploading to dropbox, retries left: " + retries);
      // The tokens are re-read on each attempt, so a link or unlink made between attempts is
      // picked up.
      api.getSession().setAccessTokenPair(DropboxSyncAdapterConfigActivity.getAccessTokenPair(context));

      FileInputStream fis = null;

      try {
        fis = new FileInputStream(file);

        // The file goes to the app folder under its own name, with no parent revision and no
        // progress listener.
        DropboxAPI.Entry response = api.putFile(file.getName(),
                                                fis,
                                                file.length(),
                                                null,
                                                null);
        success = true;
        Logs.debug(LOG_TAG, "The uploaded file's rev is: " + response.rev);
      } catch (DropboxUnlinkedException e) {
        // Each caught failure only logs and leaves success false, so even an unlinked account or a
        // missing file uses up every remaining attempt.
        Logs.error(LOG_TAG, "User has unlinked.");
      } catch (DropboxException e) {
        Logs.error(LOG_TAG, "Something went wrong while uploading.");
      } catch (FileNotFoundException e) {
        Logs.error(LOG_TAG, "File not found.");
      } finally {
        // The stream is closed after every attempt, whether the upload worked or not.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            // Ignore close failures
          }
        }
      }

      // Sleeping only while more attempts remain keeps the last failure from waiting before the
      // exception.
      if (!success && retries > 1) {
        backoff *= 8;
        Logs.debug(LOG_TAG, "Uploading to dropbox failed, backing off for: " + backoff);
        try {
          Thread.sleep(backoff);
        } catch (InterruptedException ie) {
          // cancelled: stop retrying and keep the interrupt for the caller
          Thread.currentThread().interrupt();
          // Leaving the loop here ends in the SyncException below.
          break;
        }
      } else if (success) {
        return true;
      }

      retries--;
    }

    // Reached after five failed attempts or an interrupted backoff.
    throw new SyncException("Sync with dropbox failed");
  }

}
