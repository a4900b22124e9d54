package net.seldalio.scanner.ui.fragments;

public final class SheetItem {

    public final String sheetId;
    final SheetListFragmentBase fragment;

    public SheetItem(SheetListFragmentBase fragment, String sheetId) {
        this.fragment = fragment;
        this.sheetId = sheetId;
    }
}
