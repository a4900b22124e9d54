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

    public GridWidget(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initPaint();
    }

    public GridWidget(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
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
        int i = getWidth();
        int j = getHeight();
        int k = j / gridCount;
        int l = i % k;
        // Offsets that centre the square grid cells in the view
        int i1 = -k / 2;
        int j1 = -l / 2;
        for(int l1 = 1; k * l1 < i - j1; l1++)
        {
            canvas.drawLine(k * l1 + j1, 0F, k * l1 + j1, j, paint);
        }

        for(int j2 = 1; k * j2 < j - i1; j2++)
        {
            canvas.drawLine(0F, k * j2 + i1, i, k * j2 + i1, paint);
        }

    }
}
