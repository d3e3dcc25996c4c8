/*
 * Draws gray connector lines beside rows placed at known screen positions. Three constructors fill
 * different subsets of the coordinate fields and all set the same five-pixel gray paint. onDraw
 * draws only when the boolean flag is true. It then uses the row position, width, height and gap
 * with two fixed lengths to draw a bracket from this row's middle up to the middle of the row
 * above, plus a longer horizontal line from the bracket's midpoint.
 */
package com.garratia.bolla.view.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class DrawView extends View {
    private int xStartPoint, yStartPoint, xEndPoint, yEndPoint;
    private int heightRow, xPosition, yPosition;
    Paint paint = new Paint();
    /**
     * Both fixed lengths are in pixels: 20 for the short stub beside the row and 200 for where the
     * long line ends.
     */
    private int widthRow, gabBetweenRow, lenghtHorizontalLine = 20, lenghtHorizontalLineNextHerical = 200;
    private boolean mIsDrawFourLines;

    @SuppressLint("WrongCall")
    public DrawView(Context context, int xStart, int yStart, int xEnd, int yEnd, int xPosition, int yPosition,
                    int widthRow, int heightRow, int gabBetweenRow, boolean drawFourLines) {
        super(context);

        this.xStartPoint = xStart;
        this.yStartPoint = yStart;
        this.xEndPoint = xEnd;
        this.yEndPoint = yEnd;

        this.gabBetweenRow = gabBetweenRow;
        this.heightRow = heightRow;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.widthRow = widthRow;
        this.mIsDrawFourLines = drawFourLines;

        paint.setStrokeWidth(5);
        paint.setColor(Color.GRAY);
    }

    public DrawView(Context context, int xPosition, int yPosition, int widthRow, int heightRow, int gabBetweenRow, boolean drawFourLines) {
        super(context);

        this.gabBetweenRow = gabBetweenRow;
        this.heightRow = heightRow;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.widthRow = widthRow;
        this.mIsDrawFourLines = drawFourLines;
        paint.setStrokeWidth(5);
        paint.setColor(Color.GRAY);
    }

    /**
     * The last argument goes into the same flag as in the other constructors, so when true it
     * enables the full bracket. The row position and size stay 0, and the lines are then computed
     * from zero offsets.
     */
    public DrawView(Context context, int xStart, int yStart, int xEnd, int yEnd, boolean drawTwoLines) {
        super(context);

        this.xStartPoint = xStart;
        this.yStartPoint = yStart;
        this.xEndPoint = xEnd;
        this.yEndPoint = yEnd;
        this.mIsDrawFourLines = drawTwoLines;
        paint.setStrokeWidth(5);
        paint.setColor(Color.GRAY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsDrawFourLines) {
            // The stub runs 20 pixels right from the row's right edge at its vertical middle.
            canvas.drawLine(xPosition + widthRow, yPosition + heightRow / 2, xPosition + widthRow + lenghtHorizontalLine, yPosition + heightRow / 2, paint);
            Log.i("Bolla", "yPosition - gabBetweenRow - (heightRow / 2)  = " + (yPosition - gabBetweenRow - (heightRow / 2)));
            Log.i("Bolla", "yPosition = "+yPosition);
            Log.i("Bolla", "gabBetweenRow = "+gabBetweenRow);
            Log.i("Bolla", "heightRow = "+heightRow);
            // This vertical line goes up from this row's middle to y minus gap minus half a
            // height, which is the middle of a row of the same height that sits one gap above.
            canvas.drawLine(xPosition + widthRow + lenghtHorizontalLine, yPosition + heightRow / 2, xPosition + widthRow + lenghtHorizontalLine,
                                                                                                 yPosition - gabBetweenRow - (heightRow / 2), paint);

            canvas.drawLine(xPosition + widthRow + lenghtHorizontalLine, yPosition - gabBetweenRow - (heightRow / 2), xPosition + widthRow, yPosition - gabBetweenRow - (heightRow / 2), paint);

            // Half the distance between the two middles, which equals (heightRow + gap) / 2. For
            // example, with y = 300, h = 100 and gap = 20 the middles are 350 and 230, so the
            // value is 60 and the long line is drawn at y = 290.
            int centerVerticalPoint = ((((yPosition + heightRow / 2) - (yPosition - gabBetweenRow - (heightRow / 2))) / 2));
            canvas.drawLine(xPosition + widthRow + lenghtHorizontalLine, (yPosition + heightRow / 2) - centerVerticalPoint,
                    xPosition + widthRow + lenghtHorizontalLineNextHerical, (yPosition + heightRow / 2) - centerVerticalPoint, paint);

        }
    }
}
