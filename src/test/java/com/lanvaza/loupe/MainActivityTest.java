/*
 * Starts MainActivity under Robolectric after resetting host state and holding back the update
 * check, then checks the start screen's progress and version text, the billing manager, and the
 * drawer with its help and hide-ads items.
 */
package com.lanvaza.loupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsOnTheStartScreenWithBillingAndTheDrawer() throws Exception {
		Host.reset();
		c.d.b.c.a.a.r.setAnswering(false); // the update check waits, so the start screen stays
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With zero milliseconds the main looper is still idled twice, so tasks posted during
		// setup run before the checks.
		Host.idle(0);

		String progress = ((TextView) activity.findViewById(R.id.textViewProgress)).getText().toString();
		assertEquals("1 / 5", progress);
		assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
		assertNotNull(activity.billingManager);
		assertNotNull(activity.drawerLayout);
		assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_menu_help));
		assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_menu_hide_ads));
	}
}
