/*
 * Tests the start screen's rumbler gallery: it has five items and opens on item 2. Each pick shows
 * exactly one of the four areas, shows the search bar only for picks 2 and 4, and sets the static
 * mCurrentMode. A second test checks that the search bar starts SearchActivity without finishing
 * the start screen.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductShoppingActivityTest extends AppTest {

	private static final int[] AREAS = { R.id.common_layout, R.id.shopping_layout, R.id.radar_layout,
			R.id.profile_layout };
	/** The area each rumbler item shows, in GalleryAdapter's order. */
	private static final int[] AREA_OF_PICK = { R.id.common_layout, R.id.common_layout, R.id.shopping_layout,
			R.id.radar_layout, R.id.profile_layout };

	@Test
	public void opensOnProductsAndEachRumblerPickShowsOnlyItsArea() {
		ProductShoppingActivity activity = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		Gallery rumbler = (Gallery) activity.findViewById(R.id.rumblerGallery);
		assertEquals(5, rumbler.getCount());
		assertEquals(2, rumbler.getSelectedItemPosition());
		assertTrue(shown(activity.findViewById(R.id.top_search_bar)));
		assertTrue(ProductShoppingActivity.getAppConnector() != null);

		// Picks 0 and 1 share the common area, and the order ends on 2, leaving the screen on its
		// starting pick.
		for (int pick : new int[] { 0, 1, 3, 4, 2 }) {
			rumbler.setSelection(pick);
			shadowOf(Looper.getMainLooper()).idle();
			for (int area : AREAS) {
				// For pick 3, for example, only the radar area may be shown and the other three
				// must be hidden.
				assertEquals("pick " + pick, area == AREA_OF_PICK[pick], shown(activity.findViewById(area)));
			}
			assertEquals(pick == 2 || pick == 4, shown(activity.findViewById(R.id.top_search_bar)));
			// The mode follows the pick up to 2: picks 3 and 4 both leave it at 2.
			assertEquals(pick < 2 ? pick : 2, ProductShoppingActivity.mCurrentMode);
		}
	}

	@Test
	public void searchBarOpensSearch() {
		ProductShoppingActivity activity = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		activity.findViewById(R.id.top_search_bar).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(activity.isFinishing());
	}
}
