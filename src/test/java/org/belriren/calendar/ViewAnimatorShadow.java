package org.belriren.calendar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.ViewAnimator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Gives ViewAnimator (the main screen's ViewSwitcher) the platform's own child switching, as the
 * device does: Robolectric's shadow keeps the displayed child apart from the real field, so
 * ViewSwitcher.getNextView() would answer the page on screen after the first switch.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewAnimator {
  @RealObject private ViewAnimator realAnimator;

  @Implementation
  @Override
  protected void setDisplayedChild(int whichChild) {
    reflector(Platform.class, realAnimator).setDisplayedChild(whichChild);
  }

  @Implementation
  @Override
  protected int getDisplayedChild() {
    return reflector(Platform.class, realAnimator).getDisplayedChild();
  }

  @Implementation
  @Override
  protected View getCurrentView() {
    return reflector(Platform.class, realAnimator).getCurrentView();
  }

  @ForType(ViewAnimator.class)
  interface Platform {
    @Direct
    void setDisplayedChild(int whichChild);

    @Direct
    int getDisplayedChild();

    @Direct
    View getCurrentView();
  }
}
