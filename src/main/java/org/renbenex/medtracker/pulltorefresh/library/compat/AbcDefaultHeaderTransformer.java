/*
 * Keeps DefaultHeaderTransformer working on older Android versions. When the SDK level is below
 * the parent's minimum API level, it reads the action bar background, height and title style from
 * the compat R.attr.actionBarStyle and ActionBar attributes. In that case it also shows and hides
 * the header itself using fade animations. onViewCreated has to run first, since it loads those
 * animations and attaches the callback to the fade-out. A hide that uses the fade-out finishes in
 * AnimationCallback, which sets the header to GONE and calls onReset once the animation ends.
 */
package org.renbenex.medtracker.pulltorefresh.library.compat;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.pulltorefresh.library.DefaultHeaderTransformer;

public class AbcDefaultHeaderTransformer extends DefaultHeaderTransformer {

	private Animation mHeaderInAnimation, mHeaderOutAnimation;

	@Override
	public void onViewCreated(Activity activity, View headerView) {
		super.onViewCreated(activity, headerView);

		mHeaderInAnimation = AnimationUtils.loadAnimation(activity, R.anim.pull_to_refresh_fade_in);
		mHeaderOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.pull_to_refresh_fade_out);

		// Only the fade-out animation gets the listener, because hideHeaderView waits for it to
		// end before it makes the view GONE and resets.
		if (mHeaderOutAnimation != null || mHeaderInAnimation != null) {
			AnimationCallback callback = new AnimationCallback();
			if (mHeaderOutAnimation != null) {
				mHeaderOutAnimation.setAnimationListener(callback);
			}
		}
	}

	@Override
	protected Drawable getActionBarBackground(Context context) {
		// This calls super.getMinimumApiLevel() explicitly, so the threshold is the parent's
		// value, not the ECLAIR_MR1 override further down. Every branching method in this class
		// uses the same test.
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			return super.getActionBarBackground(context);
		} else {
			final TypedArray abStyle = obtainStyledAttrsFromThemeAttr(context, R.attr.actionBarStyle,
					R.styleable.ActionBar);
			// The finally block recycles the TypedArray even when getDrawable throws, and the
			// drawable is read before the recycle happens.
			try {
				return abStyle.getDrawable(R.styleable.ActionBar_background);
			} finally {
				abStyle.recycle();
			}
		}
	}

	@Override
	protected int getActionBarSize(Context context) {
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			return super.getActionBarSize(context);
		} else {
			final int[] attrs = new int[] { R.attr.actionBarSize };
			final TypedArray values = context.obtainStyledAttributes(attrs);
			try {
				// Gives 0 pixels if the theme does not define actionBarSize.
				return values.getDimensionPixelSize(0, 0);
			} finally {
				values.recycle();
			}
		}
	}

	@Override
	protected int getActionBarTitleStyle(Context context) {
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			return super.getActionBarTitleStyle(context);
		} else {
			final TypedArray abStyle = obtainStyledAttrsFromThemeAttr(context, R.attr.actionBarStyle,
					R.styleable.ActionBar);
			try {
				// Gives 0 if the action bar style has no titleTextStyle.
				return abStyle.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
			} finally {
				abStyle.recycle();
			}
		}
	}

	@Override
	public boolean showHeaderView() {
		boolean changeVis = false;
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			changeVis = super.showHeaderView();
		} else {
			final View headerView = getHeaderView();
			// A visibility change is reported only when a header exists and is not already
			// VISIBLE, so calling this again on a shown header returns false and does nothing.
			if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
				changeVis = true;
			}
			if (changeVis) {
				if (mHeaderInAnimation != null) {
					// headerView cannot be null here, because changeVis only becomes true after
					// the null check above.
					headerView.startAnimation(mHeaderInAnimation);
				}
				headerView.setVisibility(View.VISIBLE);
			}
		}
		return changeVis;
	}

	@Override
	public boolean hideHeaderView() {
		boolean changeVis = false;
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			changeVis = super.hideHeaderView();
		} else {
			final View headerView = getHeaderView();
			if (headerView != null && headerView.getVisibility() != View.GONE) {
				changeVis = true;
			}
			if (changeVis) {
				// With a fade-out, the view stays visible until AnimationCallback hides and resets
				// it. Without one, both happen right away.
				if (mHeaderOutAnimation != null) {
					headerView.startAnimation(mHeaderOutAnimation);
				} else {
					headerView.setVisibility(View.GONE);
					onReset();
				}
			}
		}
		return changeVis;
	}

	@Override
	public void onRefreshMinimized() {
		if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
			super.onRefreshMinimized();
		} else {
			final View headerView = getHeaderView();
			// No null check is made on the header view here, so this path expects onViewCreated to
			// have run already.
			final View contentLayout = headerView.findViewById(R.id.ptr_content);
			if (contentLayout != null) {
				contentLayout.startAnimation(AnimationUtils.loadAnimation(contentLayout.getContext(),
						R.anim.fade_out));
				// INVISIBLE hides the content but still keeps its space in the layout, unlike
				// GONE.
				contentLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected int getMinimumApiLevel() {
		// This is what callers of getMinimumApiLevel() on this object get back. The branches in
		// this class compare against the parent's value instead.
		return Build.VERSION_CODES.ECLAIR_MR1;
	}

	class AnimationCallback implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The identity check ensures that only the end of this object's fade-out finishes a
			// hide.
			if (animation == mHeaderOutAnimation) {
				final View headerView = getHeaderView();
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				onReset();
			}
		}
	}
}
