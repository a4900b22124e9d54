package net.seldalio.scanner.ui.fragments;

public final class PageTarget {
    final DocumentListFragmentBase base;

    public final int pageIndex;

    public PageTarget(DocumentListFragmentBase base, int pageIndex) {
        this.base = base;
        this.pageIndex = pageIndex;
    }

}
