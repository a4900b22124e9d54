package net.seldalio.scannerfree;

import net.seldalio.scanner.ScannerApplication;

/**
 * The free edition's application (the manifest's application; DocumentAuthority loads this name to choose the
 * free edition's provider authority).
 */
public class ScannerFreeApplication extends ScannerApplication {
}
