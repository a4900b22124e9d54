/*
 * Draws white guide lines over the view, forming square cells whose side is a third of the view
 * height, with the grid shifted so it is centred.
 */
package net.seldalio.scanner.capture.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridWidget extends View
{
    private final int gridCount = 3;
    private Paint paint;

    public GridWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public GridWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3F);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int cellSize = height / gridCount;
        // This is the width left over after whole cells; half of it shifts every vertical line
        // left.
        int leftover = width % cellSize;
        // Offsets that centre the square grid cells in the view
        int offsetY = -cellSize / 2;
        int offsetX = -leftover / 2;
        // Example: width 1000 and height 600 give cellSize 200 and leftover 0, so vertical lines
        // fall at 200, 400, 600 and 800, and horizontal lines (offset -100) at 100, 300 and 500.
        for(int i = 1; cellSize * i < width - offsetX; i++)
        {
            canvas.drawLine(cellSize * i + offsetX, 0F, cellSize * i + offsetX, height, paint);
        }

        // Horizontal lines are moved up by half a cell, so one runs through the vertical middle
        // instead of at the thirds.
        for(int i = 1; cellSize * i < height - offsetY; i++)
        {
            canvas.drawLine(0F, cellSize * i + offsetY, width, cellSize * i + offsetY, paint);
        }

    }
}
