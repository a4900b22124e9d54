package net.seldalio.scanner.ui.fragments.dialogs;

public interface ItemPredicate<T> {
    public boolean onDialogResult(int index, T item);
}
