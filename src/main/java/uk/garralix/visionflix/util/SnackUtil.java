/*
 * Builds and shows Snackbars that share one style: the primary color as background, white message
 * and action text, and the Roboto regular typeface. Every public method goes through one of the
 * two BaseSnackBar.make overloads, which differ only in taking text or a string resource. Load
 * failures and plain messages show for LENGTH_LONG, while the splash failure stays until
 * dismissed.
 */
package uk.garralix.visionflix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.SplashActivity;
import uk.garralix.visionflix.fragment.BaseFragment;

public class SnackUtil {

    public static void makeSplashFailureSnackBar(final SplashActivity splashActivity, View v) {
        // The bar stays visible until dismissed; its try again action calls
        // checkAndPrepareApplication on the splash activity to retry.
        final Snackbar snackbar = BaseSnackBar.make(v, R.string.error, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashActivity.checkAndPrepareApplication();
            }
        });
        snackbar.show();
    }

    public static void makeLoadFailureSnackBar(BaseFragment fragment, View v) {
        // The error text is resolved through the fragment here and through the given context in
        // the overload below, then passed as plain text.
        BaseSnackBar.make(v, fragment.getString(R.string.error), Snackbar.LENGTH_LONG).show();
    }

    public static void makeLoadFailureSnackBar(Context context, View v) {
        BaseSnackBar.make(v, context.getString(R.string.error), Snackbar.LENGTH_LONG).show();
    }

    public static void makeMessageSnackBar(View v, int resId) {
        BaseSnackBar.make(v, resId, Snackbar.LENGTH_LONG).show();
    }

    public static void makeMessageSnackBar(View v, CharSequence text) {
        BaseSnackBar.make(v, text, Snackbar.LENGTH_LONG).show();
    }

    static class BaseSnackBar {
        static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
            Snackbar s = Snackbar.make(view, text, duration);
            View sbView = s.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));

            // snackbar_text is the support library's id for the message TextView inside the
            // Snackbar view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            // Colors and typeface come from Main.appContext rather than the view's context, so the
            // app context must be set first.
            textView.setTypeface(Main.getRobotoRegular());
            s.setActionTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            return s;
        }

        static Snackbar make(@NonNull View view, @StringRes int resId, int duration) {
            Snackbar s = Snackbar.make(view, resId, duration);
            View sbView = s.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            textView.setTypeface(Main.getRobotoRegular());
            s.setActionTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            return s;
        }
    }
}
