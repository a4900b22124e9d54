/*
 * Callback that receives a dialog's outcome as an index plus a typed item.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

public interface DialogResultListener<T> {
    public boolean onDialogResult(int index, T item);
}
