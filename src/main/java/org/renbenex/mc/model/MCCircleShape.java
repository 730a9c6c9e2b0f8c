/*
 * Builds a circle Path once, from a centre, radius and winding direction, and pairs it with the
 * Paint used to draw it.
 */
package org.renbenex.mc.model;

import android.graphics.Paint;
import android.graphics.Path;

public class MCCircleShape {
  Path.Direction circleDirection;

  private float centerX;
  private float centerY;
  private float radius;
  private Path circlePath;
  private Paint circlePaint;

  public MCCircleShape(float centerX, float centerY, float radius, Paint paint, Path.Direction direction) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
    this.circlePaint = paint;
    this.circleDirection = direction;

    // Must come after the fields are assigned, because the path is built from them. Later changes
    // to circleDirection do not rebuild it.
    initCircle();
  }

  private void initCircle() {
    circlePath = new Path();
    circlePath.addCircle(centerX, centerY, radius, circleDirection);
  }

  public Path getPath() {
    return circlePath;
  }

  public Paint getPaint() {
    return circlePaint;
  }
}
