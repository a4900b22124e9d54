package net.seldalio.scanner.ui.fragments.dialogs;

public interface ItemPredicate<T> {
    public boolean accept(int index, T item);
}
