package net.seldalio.scanner.capture;

public interface RotationCallback
{

    public abstract void onRotation(int i);
}
