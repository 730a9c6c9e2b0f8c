/*
 * Holds one piece of text to lay along a Path, with its paint and a vertical offset. One
 * constructor sets a horizontal offset and the other an integer angle, so each instance carries
 * only one of the two.
 */
package org.renbenex.medtracker.model;

import android.graphics.Paint;
import android.graphics.Path;

public class MTCircleText 
{
    private String text;
    private Path path;
    private float hOffset;
    private float vOffset;
    private Paint textPaint;
    /**
     * Stays -1 when the offset constructor is used, which tells the two forms apart.
     */
    private int angle = -1;
    
    public MTCircleText (String text, Path path, float hOffset, float vOffset, Paint textPaint)
    {
        this.text = text;
        this.textPaint = textPaint;
        this.path = path;
        this.hOffset = hOffset;
        this.vOffset = vOffset;
    }
    
    /**
     * This form leaves hOffset at its default of 0.
     */
    public MTCircleText (String text, Path path, int angle, float vOffset, Paint textPaint)
    {
        this.text = text;
        this.angle = angle;
        this.path = path;
        this.vOffset = vOffset;
        
        this.textPaint = textPaint;
    }
    
    public int getAngle()
    {
        return angle;
    }

    public String getText() 
    {
        return text;
    }

    public Paint getTextPaint() 
    {
        return textPaint;
    }

    public Path getPath() 
    {
        return path;
    }

    public float getHOffset() 
    {
        return hOffset;
    }

    public float getVOffset() 
    {
        return vOffset;
    }
}
