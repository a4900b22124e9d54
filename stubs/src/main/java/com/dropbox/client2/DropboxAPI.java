// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members the app calls, working locally.
// putFile stores the bytes in a local folder: the system property "dropbox.stub.root", by default
// <java.io.tmpdir>/dropbox-stub. Nothing goes over a network.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes each upload to a local file and returns a counter-based hex revision, requiring only a
 * complete token pair in the session.
 */
public class DropboxAPI<SESS_T extends Session> {
    private static long revision;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public static class Entry {
        public String rev;
    }

    private static File getRoot() {
        return new File(System.getProperty("dropbox.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    /**
     * parentRev and listener are ignored here; the Dropbox SDK reports upload progress to the
     * listener.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        AccessTokenPair tokens = ((AndroidAuthSession) session).getAccessTokenPair();
        if (tokens == null || tokens.key == null || tokens.secret == null) {
            throw new DropboxUnlinkedException();
        }
        File file = new File(getRoot(), path.startsWith("/") ? path.substring(1) : path);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long left = length;
                int read;
                while (left > 0 && (read = is.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        Entry entry = new Entry();
        synchronized (DropboxAPI.class) {
            entry.rev = Long.toHexString(++revision);
        }
        return entry;
    }
}
