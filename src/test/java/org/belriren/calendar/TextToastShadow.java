/*
 * Replaces Robolectric's toast factory so that a text toast for an app targeting below Android 11
 * carries the platform's text toast view; both makeText overloads end in the CharSequence one.
 */
package org.belriren.calendar;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Gives text toasts the platform's view below targetSdk 30, as the device does. */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
  @Implementation
  protected static Toast makeText(Context context, CharSequence text, int duration) {
    Toast toast = ShadowToast.makeText(context, text, duration);
    // Build.VERSION_CODES.R is 30; at 30 or above the toast stays as ShadowToast built it.
    if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
      toast.setView(ToastPresenter.getTextToastView(context, text));
    }
    return toast;
  }

  @Implementation
  protected static Toast makeText(Context context, int resId, int duration) {
    // Resolves the resource text and delegates, so resource-id toasts get the same view rule.
    return makeText(context, context.getResources().getText(resId), duration);
  }
}
