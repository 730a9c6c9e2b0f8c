package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;

public class MTBrandTextView extends TextView implements MTBrandManager.MTBrandListener {

	/**
	 * The fallback passed to getColor when the defaultBrandColor attribute is absent.
	 */
	private static final int nullColor = -1;

	/** The brand text-color key **/
	protected String colorKey;

	protected int defaultBrandColor = nullColor;

	public MTBrandTextView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context, attrs);
	}

	public MTBrandTextView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public MTBrandTextView(Context context) {
		this(context, null);
	}

	/**
	 * Skipped in edit mode, matching init, which reads no attributes there either.
	 */
	@Override
	protected void onAttachedToWindow() {
		// begin listening for brand changes
		if ( !isInEditMode() ) {
			MTBrandManager.getInstance().registerBrandListener(this);
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// stop listening for brand changes
		if ( !isInEditMode() ) {
			MTBrandManager.getInstance().unregisterBrandListener(this);
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Private function to init with custom XML attributes %textColorKey,
	 * %defaultBrandColor
	 **/
	private void init( Context context, AttributeSet attrs ) {
		if (attrs != null && !isInEditMode()) {
			// Only the key and the default are stored here. No color is applied until
			// onBrandChanged calls applyBranding.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTBrandTextView);
			String colorKey = a.getString(R.styleable.MTBrandTextView_textColorKey);
			setBrandTextColorKey(colorKey);

			// Setup default Brand Color if need be
			defaultBrandColor = a.getColor(R.styleable.MTBrandTextView_defaultBrandColor, nullColor);

			a.recycle();
		}
	}

	/**
	 * Sets the brand-color-key used to search the current brand.
	 **/
	public void setBrandTextColorKey( String colorKey ) {
		this.colorKey = colorKey;
	}

	@Override
	public void onBrandChanged( MTBrand brand ) {
		applyBranding(brand);
	}

	private void applyBranding( MTBrand brand ) {
		int colorValue = defaultBrandColor;
		// The brand color is used only when the brand has a non-empty value for the key and
		// getColor returns non-null. Otherwise defaultBrandColor is set; with no default attribute
		// either, the layout's text color stays.
		if ( brand != null && !TextUtils.isEmpty(colorKey) && !TextUtils.isEmpty(brand.getValue(colorKey)) ) {
			Integer brandColorValue = brand.getColor(colorKey);

			if ( brandColorValue != null ) {
				colorValue = brandColorValue;
			}
		}
		if ( colorValue != nullColor ) {
			setBrandTextColor(colorValue);
		}
	}

	/*
	 * Sets the given text color and requests a new layout
	 */
	protected void setBrandTextColor( int color ) {
		setTextColor(color);
		requestLayout();
	}

}
