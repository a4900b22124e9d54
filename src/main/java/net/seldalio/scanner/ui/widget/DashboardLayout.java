package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that arranges its visible children in an evenly spaced grid, choosing the number of
 * columns that best balances the horizontal and vertical spacing.
 */
public class DashboardLayout extends ViewGroup {

  /**
   * Largest measured visible child from the last onMeasure. Every grid cell is sized from it.
   */
  private int maxChildWidth = 0;
  private int maxChildHeight = 0;

  public DashboardLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int width = right - left;
    final int height = bottom - top;
    // position children
    final int count = getChildCount();
    int numChildren = 0;
    int numRows;
    int numColumns;
    // count visible children
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        numChildren++;
      }
    }
    if (numChildren == 0) {
      // no children, do nothing
      return;
    }
    int dividerHeight;
    int dividerWidth;
    int cellHeight;
    int cellWidth;
    int minRatioDiff = Integer.MAX_VALUE;
    // try to optimize layout by resolution
    for (int i = 1;; i++) {
      numColumns = i;
      // Ceiling division: 5 children in 2 columns give 3 rows.
      numRows = (numChildren - 1) / numColumns + 1;
      dividerWidth = (width - maxChildWidth * numColumns) / (numColumns + 1);
      dividerHeight = (height - maxChildHeight * numRows) / (numRows + 1);
      int ratioDiff = Math.abs(dividerHeight - dividerWidth);
      if (numRows * numColumns != numChildren) {
        ratioDiff *= 10;
      }
      if (ratioDiff < minRatioDiff) {
        minRatioDiff = ratioDiff;
      } else {
        // the previous column count was better, so step back to it and stop iterating
        numColumns--;
        numRows = (numChildren - 1) / numColumns + 1;
        dividerWidth = (width - maxChildWidth * numColumns) / (numColumns + 1);
        dividerHeight = (height - maxChildHeight * numRows) / (numRows + 1);
        break;
      }
      if (numRows == 1) {
        break;
      }
    }
    // Children wider or taller than the space give negative gaps. Clamping to 0 shrinks the cells
    // to share the space instead.
    dividerWidth = Math.max(0, dividerWidth);
    dividerHeight = Math.max(0, dividerHeight);
    cellWidth = (width - dividerWidth * (numColumns + 1)) / numColumns;
    cellHeight = (height - dividerHeight * (numRows + 1)) / numRows;
    int x, y, cellRow, cellColumn, childLeft, childRight, childTop, childBottom;
    int j = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        cellRow = j / numColumns;
        cellColumn = j % numColumns;
        // calculate bounds for child in the cell
        x = dividerWidth * (cellColumn + 1) + cellWidth * cellColumn;
        y = dividerHeight * (cellRow + 1) + cellHeight * cellRow;
        childLeft = x;
        childTop = y;
        childRight = childLeft + cellWidth;
        childBottom = childTop + cellHeight;
        // ensures exact match
        if (dividerWidth == 0 && cellColumn == numColumns - 1) {
          childRight = width;
        }
        if (dividerHeight == 0 && cellRow == numRows - 1) {
          childBottom = height;
        }
        j++;
        child.layout(childLeft, childTop, childRight, childBottom);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // tally max width and max height for alignment
    maxChildWidth = 0;
    maxChildHeight = 0;
    // Find required bounds for grid
    int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.AT_MOST);
    int heightSpec =
            MeasureSpec
                    .makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
    int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        child.measure(widthSpec, heightSpec);
        maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
        maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
      }
    }
    // now that we know the best size for the grid, actually measure and use it
    widthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
    heightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
    for (int i = 0; i < numChildren; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        child.measure(widthSpec, heightSpec);
      }
    }
    // The layout's own size is one child's size, resolved against the parent's constraints.
    setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec),
            resolveSize(maxChildHeight, heightMeasureSpec));
  }
}
