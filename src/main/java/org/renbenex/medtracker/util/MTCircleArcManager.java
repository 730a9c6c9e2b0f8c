package org.renbenex.medtracker.util;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.model.MTCircleArc;
import org.renbenex.medtracker.model.MTCircleText;

/**
 * Draws a set of arcs and the labels along them. A label with an angle (MTCircleText.getAngle()
 * != -1) follows a circle path around the origin: it is turned to that angle, counted clockwise
 * from the top, and moved to the centre point.
 */
public class MTCircleArcManager {

	private final List<MTCircleArc> arcs = new ArrayList<MTCircleArc>();
	private final List<MTCircleText> texts = new ArrayList<MTCircleText>();
	private float centerX;
	private float centerY;

	public void addArc(MTCircleArc arc) {
		arcs.add(arc);
	}

	public void addArcText(MTCircleText text) {
		texts.add(text);
	}

	public void setCenterPoint(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public void drawArcAndText(Canvas canvas) {
		for (MTCircleArc arc : arcs) {
			canvas.drawArc(arc.getArcShape(), arc.getStartAngle(), arc.getSweepAngle(), false, arc.getPaint());
		}
		for (MTCircleText text : texts) {
			if (text.getAngle() == -1) {
				canvas.drawTextOnPath(text.getText(), text.getPath(), text.getHOffset(), text.getVOffset(), text.getTextPaint());
			} else {
				canvas.save();
				canvas.translate(centerX, centerY);
				canvas.rotate(text.getAngle() - 90);
				canvas.drawTextOnPath(text.getText(), text.getPath(), text.getHOffset(), text.getVOffset(), text.getTextPaint());
				canvas.restore();
			}
		}
	}
}
