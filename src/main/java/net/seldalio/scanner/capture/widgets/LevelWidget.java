/*
 * Bubble level drawn inside a lens-style view. Accelerometer readings are averaged in batches of
 * six and turned into a bubble offset from the centre, and then the view is redrawn. The sensor is
 * registered when the view is attached and unregistered when it is detached. Without an
 * accelerometer, onDraw skips the inherited drawing, so nothing appears.
 */
package net.seldalio.scanner.capture.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

import net.seldalio.scanner.ui.widget.LenseView;

public class LevelWidget extends LenseView
    implements SensorEventListener
{

    /**
     * Created on first draw at a fifth of the view's smaller side and reused afterwards, even if
     * the view size changes.
     */
    private Bitmap bubble;
    private int bubbleX;
    private int bubbleY;
    /**
     * Running x, y and z totals for the current batch; sums counts the samples added so far.
     */
    private float gravitySums[] = new float[3];
    private Sensor sensor;
    private boolean sensorAvailable;
    private SensorManager sensorManager;
    private int sums;

    public LevelWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        sums = 0;
        sensorAvailable = false;
    }

    public LevelWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        sums = 0;
        sensorAvailable = false;
    }

    @Override
    protected final void drawLensContent(Canvas canvas)
    {
        float bubbleSize = Math.min(getWidth(), getHeight()) * 0.2F;
        if(bubble == null)
            bubble = createLensBitmap((int)bubbleSize, (int)bubbleSize);
        // The bubble is centred on the view centre plus the offset from the last completed batch.
        canvas.drawBitmap(bubble, (width / 2 + bubbleX) - bubbleSize / 2F, (height / 2 + bubbleY) - bubbleSize / 2F, null);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(sensor != null)
        {
            sensorAvailable = true;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        sensorManager.unregisterListener(this);
    }

    protected void onDraw(Canvas canvas)
    {
        if(sensorAvailable)
            super.onDraw(canvas);
    }

    public void onSensorChanged(SensorEvent sensorevent)
    {
        gravitySums[0] += sensorevent.values[0];
        gravitySums[1] += sensorevent.values[1];
        gravitySums[2] += sensorevent.values[2];
        sums = 1 + sums;
        // Average six samples, normalised to standard gravity
        if(sums == 6)
        {
            float gx = gravitySums[0] / 6F / SensorManager.STANDARD_GRAVITY;
            float gy = gravitySums[1] / 6F / SensorManager.STANDARD_GRAVITY;
            float gz = gravitySums[2] / 6F / SensorManager.STANDARD_GRAVITY;
            // The axis with the largest normalised reading is treated as facing gravity, and the
            // other two, scaled by the view size, set the offset. Flat on a table with gz≈1,
            // gx=0.05 and gy=-0.1 on a 400x400 view, this gives bubbleX=-40 and bubbleY=20. If no
            // axis strictly exceeds both others, as on a tie, the offset keeps its previous value.
            if(gz > gx && gz > gy)
            {
                bubbleX = (int)(getWidth() * gy);
                bubbleY = (int)(getHeight() * gx);
            } else
            if(gx > gy && gx > gz)
            {
                bubbleX = (int)(getWidth() * gy);
                bubbleY = (int)(getHeight() * gz);
            } else
            if(gy > gx && gy > gz)
            {
                bubbleX = (int)(getWidth() * gz);
                bubbleY = (int)(getHeight() * gx);
            }
            // Resets the batch so the next six samples start from zero.
            gravitySums[0] = 0.0F;
            gravitySums[1] = 0.0F;
            gravitySums[2] = 0.0F;
            sums = 0;
            invalidate();
        }
    }
}
