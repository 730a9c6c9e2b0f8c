package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

/*
 * This class handles displaying an Image URL taken from the current brand of MTBrandManager.
 * Includes a default Image that appears as placeholder until the correct image is loaded, using the cache of MTDataLoader
 * An MTBrandImageView uses one URL key to know what URL to get from the current Brand
 */

public class MTBrandImageView extends MTFadeUrlImageView implements MTBrandManager.MTBrandListener {

	// Default src file name
	protected String defaultFileName = null;
	// The URL key to find in a MTBrand
	protected String urlKey;

	public MTBrandImageView( Context context ) {
		super(context);
		init(context, null);
	}

	public MTBrandImageView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context, attrs);
	}

	public MTBrandImageView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * In edit mode no attributes were read, so defaultFileName is null and setDefaultImage clears
	 * the image instead of showing a brand.
	 */
	@Override
	protected void onAttachedToWindow() {
		// start listening automatically
		if ( !isInEditMode() )
			MTBrandManager.getInstance().registerBrandListener(this);
		else
			setDefaultImage();

		super.onAttachedToWindow();
	}

	/**
	 * Mirrors onAttachedToWindow: both skip the manager in edit mode, so every registration has a
	 * matching unregistration.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// stop listening
		if ( !isInEditMode() )
			MTBrandManager.getInstance().unregisterBrandListener(this);

		super.onDetachedFromWindow();
	}

	@Override
	protected void init( Context context, AttributeSet attrs ) {
		super.init(context, attrs);
		initBrandAttributes(attrs);
	}

	/**
	 * Inits with the custom XML attributes %urlKey, %defaultBrandSrc
	 **/
	protected void initBrandAttributes( AttributeSet attrs ) {
		if ( attrs != null && !isInEditMode() ) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandImageView);
			String resourceString = a.getString(R.styleable.MTBrandImageView_defaultBrandSrc);
			// check if default resource is defined
			if ( !TextUtils.isEmpty(resourceString) ) {
				String[] parts = resourceString.split("/");
				if ( parts != null && parts.length > 0 ) {
					// Keeps the file name without path or extension, e.g.
					// "res/drawable/logo_default.png" gives "logo_default". The dot is escaped
					// because split takes a regex.
					defaultFileName = parts[parts.length - 1].split("\\.")[0];
				}
			}

			urlKey = a.getString(R.styleable.MTBrandImageView_urlKey);
			// Applies the current brand right away, while the view is still being constructed.
			setUrlKey(urlKey);

			a.recycle();
		}
	}

	/**
	 * Sets the Image URL key used to load the URL from current MTBrand instance
	 **/
	public void setUrlKey( String urlKey ) {
		this.urlKey = urlKey;
		applyBrand(MTBrandManager.getInstance().getCurrentBrand());
	}

	@Override
	public void onBrandChanged( MTBrand brand ) {
		applyBrand(brand);
	}

	protected void applyBrand( MTBrand brand ) {
		MTDebug.log(". " + urlKey);
		if ( !TextUtils.isEmpty(urlKey) && brand != null ) {
			// The placeholder is shown only when the URL is empty or not yet cached, so a cached
			// image never flashes the placeholder first.
			String imageUrl = brand.getImageUrl(urlKey);

			// 1.
			// First, check if the url image is not cached.
			// If its not cached show the default image until the new one loads
			if ( TextUtils.isEmpty(imageUrl) || !MTDataLoader.getInstance().hasCachedData(imageUrl) ) {
				setDefaultImage();
			}

			// 2.
			// Now load URL no matter the cached status
			// the new image would not be set until the image is loaded and cached
			if ( !TextUtils.isEmpty(imageUrl) ) {
				MTDebug.log("Setting URL: " + imageUrl);
				setURL(imageUrl);
			}
		} else {
			// Also reached when urlKey is empty or no brand is current.
			setDefaultImage();
		}
	}

	protected void setDefaultImage() {
		MTDebug.log(". " + urlKey);

		// check to see if we can get the default resource
		if ( !TextUtils.isEmpty(defaultFileName) ) {
			MTDebug.log("applyBrand defaultImage name : " + defaultFileName);
			// Looks the drawable up by name in the app's package at run time.
			int imageResource = this.getResources().getIdentifier(defaultFileName, "drawable", MTApp.getContext().getPackageName());

			this.setImageResource(imageResource);
		} else {
			MTDebug.log("setEmpty Image");
			super.setImageBitmap(null);
		}
	}

}
