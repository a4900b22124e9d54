/*
 * Availability filter that allows only orientation 1, and any quality other than "high".
 */
package net.seldalio.scanner.filter;

public final class QualityFilter implements Filter2 {

    @Override
    public final boolean isAvailable(final int rotation) {
        boolean result = false;
        switch (rotation) {
            // Sets true, then falls through to the shared return, so only 1 yields true.
            case 1:
                result = true;
            case 0:
            case 2:
            case 3:
            default:
                return result;
        }
    }

    @Override
    public final boolean isAvailable(final String quality) {
        return !quality.equals("high");
    }
}
