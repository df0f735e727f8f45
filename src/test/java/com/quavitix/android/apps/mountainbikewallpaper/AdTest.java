/*
 * Runs the grid and viewer screens only through onCreate. It checks that a first ad load starts
 * the service and that the delayed reload leaves the layout empty and hidden.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adservice.AdService;

public class AdTest extends Screens {
  /** The first load waits for the ad service; once it is ready the screen loads again, and gets no ad. */
  static void assertLoadsOnceTheAdServiceIsReady(ActivityController<? extends AndromoActivity> controller) {
    // Only the create step runs, so the start of the service is still pending when this returns.
    AndromoActivity screen = controller.create().get();
    LinearLayout adLayout = screen.findViewById(R.id.contentAdLayout);
    assertFalse(AdService.isStarted(screen));
    // A visible child added at this point shows that the delayed reload clears and hides the
    // layout, rather than leaving it as it was found.
    adLayout.addView(new View(screen));
    adLayout.setVisibility(View.VISIBLE);
    // Idling the main looper delivers the service's start callback, and that callback calls
    // onDelayedAdLoad.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AdService.isStarted(screen));
    assertEquals(0, adLayout.getChildCount());
    assertEquals(View.GONE, adLayout.getVisibility());
  }

  @Test
  public void gridLoadsAnAdOnceTheServiceIsReady() {
    ActivityController<Gallery82214> controller = Robolectric.buildActivity(Gallery82214.class);
    assertLoadsOnceTheAdServiceIsReady(controller);
    // The grid's adSpaceId field reads 1 after create.
    assertEquals(1, controller.get().adSpaceId);
  }

  @Test
  public void viewerLoadsAnAdOnceTheServiceIsReady() {
    assertLoadsOnceTheAdServiceIsReady(Robolectric.buildActivity(Gallery82214_Content.class,
        new Intent(RuntimeEnvironment.getApplication(), Gallery82214_Content.class)));
  }
}
