package net.seldalio.scanner.capture;

public interface FlashModeListener
{

    public abstract void onFlashModeChanged(int mode);
}
