/*
 * Holds what is needed to draw one arc: a paint, a bounding rectangle and integer start and sweep
 * angles. All are set once in the constructor and read back through getters.
 */
package org.renbenex.medtracker.model;

import android.graphics.Paint;
import android.graphics.RectF;

public class MTCircleArc 
{
    private Paint paint;
    private RectF arcShape;
    private int startAngle;
    private int sweepAngle;
    
    public MTCircleArc(Paint paint, float left, float top, float right, float bottom, int startAngle, int sweepAngle)
    {
        this.paint = paint;
        // The four edges are not checked, so a right edge left of the left edge, or a bottom above
        // the top, is stored as given.
        this.arcShape = new RectF(left, top, right, bottom);
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public Paint getPaint() 
    {
        return paint;
    }

    public RectF getArcShape() 
    {
        return arcShape;
    }

    public int getStartAngle() 
    {
        return startAngle;
    }

    public int getSweepAngle() 
    {
        return sweepAngle;
    }
}
