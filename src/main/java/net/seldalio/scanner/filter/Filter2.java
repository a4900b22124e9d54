/*
 * Two availability checks, one by integer orientation, one by quality string.
 */
package net.seldalio.scanner.filter;

public interface Filter2 {

    boolean isAvailable(int orientation);

    boolean isAvailable(String quality);

}
