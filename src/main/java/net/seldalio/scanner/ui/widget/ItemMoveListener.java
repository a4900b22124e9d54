/*
 * Callback reporting that an item moved from initialPos to destPos.
 */
package net.seldalio.scanner.ui.widget;

public interface ItemMoveListener {
    void onMove(int initialPos, int destPos);
}
