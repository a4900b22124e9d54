/*
 * Holds the provider authority that DocumentSyncTask copies rows from.
 */
package net.seldalio.scanner.tasks;

public final class SyncParams {
  public String authority;
}
