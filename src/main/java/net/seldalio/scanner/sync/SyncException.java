/*
 * Checked failure that an adapter's upload throws; the sync service logs its message.
 */
package net.seldalio.scanner.sync;

public class SyncException extends Exception {
  public SyncException(String message) {
    super(message);
  }
}
