/*
 * Event announcing that a provider import finished.
 */
package net.seldalio.scanner.tasks.fragments;

public final class ImporterResult {
    final ContentProviderImporterFragment fragment;

    public ImporterResult(ContentProviderImporterFragment fragment) {
        this.fragment = fragment;
    }
}
