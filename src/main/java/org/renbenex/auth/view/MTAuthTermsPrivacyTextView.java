/*
 * Text view that replaces its text with a fixed sign-up consent sentence parsed from HTML each
 * time it is attached to a window, so any text set in XML or code before attachment is
 * overwritten.
 */
package org.renbenex.auth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Views to show terms and conditions & privacy policy
 *
 */
public class MTAuthTermsPrivacyTextView extends TextView {

    public MTAuthTermsPrivacyTextView(Context context) {
        super(context);
    }

    public MTAuthTermsPrivacyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTAuthTermsPrivacyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so this constructor may only
     * be called on those devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MTAuthTermsPrivacyTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String authTnCPrivacyText = "By clicking sign up, I accept the <a style='text-decoration: none' href='renbenexTerms://test'>Terms and Conditions</a> and <a style='text-decoration: none' href='renbenex_privacy://test'>Privacy Policy</a>";
        // Html.fromHtml turns each anchor into a link span that keeps its custom-scheme href.
        Spanned spanText = Html.fromHtml(authTnCPrivacyText);
        setText(spanText);
    }

}
