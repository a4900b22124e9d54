package net.seldalio.scanner.filter;

public interface Filter2 {

    boolean accepts(int orientation);

    boolean isNotHigh(String quality);

}
