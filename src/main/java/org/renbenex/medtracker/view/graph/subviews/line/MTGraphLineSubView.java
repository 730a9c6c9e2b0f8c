/*
 * Draws an optional bitmap in place of this sub-view's own drawing. In onDraw it opens an
 * offscreen layer, lets the parent draw, clears the whole layer to transparent, paints mBitmap
 * through mMatrix, then restores the layer so it is composited back.
 */
package org.renbenex.medtracker.view.graph.subviews.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * MTGraphLineSubView. Line Graph sub-view
 * 
 */
public class MTGraphLineSubView extends MTRelativeLayout {
	
	private Matrix mMatrix;
		
	/** The bitmap to draw on this sub view **/
	public Bitmap mBitmap = null;
	
	/**
	 * Constructor
	 * @param context
	 */
	public MTGraphLineSubView( Context context ) {
		super(context);
		init();
	}

	/** Constructor **/
	public MTGraphLineSubView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init();
	}
	
	private void init () {
		// Starts as the identity matrix, so the bitmap is drawn at its own size from the view's
		// top-left corner. Nothing in this class changes it.
		mMatrix = new Matrix();
	}

	
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_graph_line_subview;
	}

	/** Lays out the sub view and logs its horizontal bounds **/
	@Override
	public void onLayout( boolean isChanged, int left, int top, int right, int bottom ) {
		super.onLayout(isChanged, left, top, right, bottom);
		MTDebug.log("Layed out foo: " + left + " to: " + right);
	}
	
	@Override
	public void onDraw( Canvas canvas ) {
		// The layer is fully opaque (alpha 255), so the CLEAR below wipes only this layer, not
		// what lies under the view. The restore at the end merges it.
		canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// When mBitmap is null, the cleared layer leaves this view's own drawing empty.
		if(mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
		canvas.restore();
		
	}
}
