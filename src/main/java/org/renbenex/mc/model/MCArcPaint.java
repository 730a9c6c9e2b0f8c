/*
 * Stroke-only paint for smooth, round-capped arcs 35 pixels wide in the given ARGB colour.
 */
package org.renbenex.mc.model;

import android.graphics.Color;
import android.graphics.Paint;

public class MCArcPaint extends Paint {
  
  public MCArcPaint(int opacity, int red, int green, int blue) {
    setColor(Color.argb(opacity, red, green, blue));
    setStrokeWidth(35);
    setAntiAlias(true);
    setStrokeCap(Paint.Cap.ROUND);
    setStyle(Paint.Style.STROKE);
  }
}
