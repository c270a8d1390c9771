/*
 * The helpers drive the start screen the way a user does: pick selects a rumbler item, 3 for the
 * radar and 2 for products, and picking products and then radar again makes the radar list load
 * anew. waitForRows waits until the list's adapter and its laid-out rows both hold the expected
 * count, so every row has to fit on the screen the qualifier sets. addToRadar sends a price alert
 * through RensariaQueryManager, and delete removes a row through its long-press menu. The login
 * state and buyer id live in UserPreferences, and the tests read the buyer's radar back from the
 * server stream to see changes land.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.adapters.ProductPagerAdapter;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.RensariaRadarQueryInterface;
import com.rensaria.android.apps.lion.query.TokenGenerator;
import com.rensaria.android.apps.lion.query.domain.AbstractRequestObject;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Radar from the app's start, against the shopping server of stubs/: the login prompt, the
 * buyer's price and search alerts, opening and deleting them, and the empty-radar view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class RadarTest extends AppTest {

	/**
	 * Appending a buyer id gives that buyer's active radar stream, which the tests poll to see
	 * server-side deletions.
	 */
	private static final String STREAM = "http://next.shopsite.example/serv/ipam/rest_api/stream/tumbler"
			+ "?eventType=MYRADAR&active=true&token=t&buyer=";

	private static String read(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the Radar area the way the rumbler does, or switches to Products and back to it. */
	private static void pick(Activity main, int rumblerItem) {
		((Gallery) main.findViewById(R.id.rumblerGallery)).setSelection(rumblerItem);
		idle();
	}

	private static ListView radarList(Activity main) {
		return (ListView) main.findViewById(R.id.radar_layout).findViewById(R.id.radar_list);
	}

	/** Waits for the radar list to show the given number of rows, and returns it. */
	private static ListView waitForRows(final Activity main, final int rows) throws Exception {
		// A ListView has children only for rows on screen, so requiring getChildCount to match
		// makes every row readable through getChildAt.
		waitFor(() -> shown(radarList(main)) && radarList(main).getCount() == rows
				&& radarList(main).getChildCount() == rows);
		return radarList(main);
	}

	private static boolean emptyRadarShown(Activity main) {
		return shown(main.findViewById(R.id.radar_layout).findViewById(R.id.logged_in_no_prod));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The names the radar rows show, top down. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list, i, R.id.product_desc));
		}
		return names;
	}

	/** Adds a price alert as ProductDetailsActivity's radar button does, and waits for the answer. */
	private static void addToRadar(Context context, String productId, String targetPrice) throws Exception {
		// The one-element array lets the callbacks store the answer from the anonymous class; a
		// failure stores "error", which fails the check that the answer starts with "{".
		final Object[] answer = new Object[1];
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("original_price", targetPrice);
		params.put("target_price", targetPrice);
		params.put("prodid", productId);
		params.put("context", context);
		params.put("type", 1);
		params.put("token", TokenGenerator.generateToken());
		RensariaQueryManager.getInstance().radarRequest(context, new RensariaRadarQueryInterface() {
			public void onRadarQueryBegin() {
			}

			public void onRadarQueryComplete(Object response) {
				answer[0] = response;
			}

			public void onRadarQueryError() {
				answer[0] = "error";
			}
		}, params, AbstractRequestObject.HTTP_PUT);
		waitFor(() -> answer[0] != null);
		assertTrue(answer[0].toString().startsWith("{"));
	}

	/** Long-presses the row and picks Delete in its context menu. */
	private static void delete(ListView list, int row) {
		// The reset comes first so that the latest dialog is this row's menu and not one from
		// earlier.
		ShadowAlertDialog.reset();
		list.getChildAt(row).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void logInSeeOpenAndDeleteRadarItems() throws Exception {
		ProductShoppingActivity main = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		// Logged out, the radar area shows the prompt with its login button.
		pick(main, 3);
		View radar = main.findViewById(R.id.radar_layout);
		assertTrue(shown(radar.findViewById(R.id.not_logged_in)));
		radar.findViewById(R.id.loginbttn).performClick();
		IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		// Only the low 16 bits are compared with the request code 13, so any bits set above them
		// do not matter.
		assertEquals(13, forLogin.requestCode & 0xffff);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		View form = login.findViewById(R.id.login_flipper);
		((EditText) form.findViewById(R.id.username)).setText("bargainhunter");
		((EditText) form.findViewById(R.id.password)).setText("deals2011");
		form.findViewById(R.id.loginbttn).performClick();
		// The login screen finishes after a successful login, and its result code is passed back
		// to the start screen.
		waitFor(login::isFinishing);
		// Fetched once before the adds too, so the local radar list ends with the added products.
		shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
		waitForRows(main, 2);
		// The login screen serves only as the context for the two requests.
		addToRadar(login, "22011", "989.10");
		addToRadar(login, "25011", "51.29");
		// Switching to products and back makes the radar list show the two new alerts.
		pick(main, 2);
		pick(main, 3);

		// Newest first: the two added price alerts, then the catalog's search and price alerts.
		ListView list = waitForRows(main, 4);
		assertEquals(Arrays.asList("Vortex 700 Blender", "Nimbus Air 13 Laptop", "laptop",
				"BrewMaster 12-Cup Coffee Maker"), names(list));
		// Row 1 is a price alert and shows its target price; row 2 is a search alert, which shows
		// no price.
		assertEquals("$989.10", text(list, 1, R.id.product_price_low));
		assertTrue(shown(list.getChildAt(1).findViewById(R.id.product_target_price)));
		assertFalse(shown(list.getChildAt(2).findViewById(R.id.product_price_low)));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// A radar product opens details with search type 300 and a pager of only that product.
		assertEquals(300, details.getIntExtra("search_type", 0));
		ProductDetailsActivity opened = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
		ViewPager pages = (ViewPager) opened.findViewById(R.id.detail_gallery);
		waitFor(() -> ((ProductPagerAdapter) pages.getAdapter()).getCurrentItem() != null);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("Nimbus Air 13 Laptop", ((TextView) ((ProductPagerAdapter) pages.getAdapter()).getCurrentItem()
				.findViewById(R.id.productNameHeader)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("laptop", search.getStringExtra("search_text"));
		// A search alert opens a search for its keyword with start type 100.
		assertEquals(100, search.getIntExtra("start_search_type", 0));

		// Deleting row 1 drops it from the list at once, so the search alert moves up to row 1,
		// and the server stream is polled until the product id is gone.
		delete(list, 1);
		assertEquals(3, list.getCount());
		assertEquals("laptop", ((ProductPaneItem) list.getItemAtPosition(1)).getRadarItem().mSearchKeyword);
		waitFor(() -> !read(STREAM + "70002").contains("\"productId\":22011"));
		pick(main, 2);
		pick(main, 3);
		assertEquals(Arrays.asList("Vortex 700 Blender", "laptop", "BrewMaster 12-Cup Coffee Maker"),
				names(waitForRows(main, 3)));

		// The deleted product can be added again from its details.
		SearchActivity searching = searchFromStart(main, "Nimbus Air 13");
		ListView results = (ListView) searching.findViewById(R.id.productPaneList);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 1);
		results.performItemClick(null, 1, 0);
		ProductDetailsActivity again = Robolectric.buildActivity(ProductDetailsActivity.class,
				shadowOf(searching).getNextStartedActivity()).setup().get();
		ProductPagerAdapter pager = (ProductPagerAdapter) ((ViewPager) again.findViewById(R.id.detail_gallery)).getAdapter();
		waitFor(() -> pager.getCurrentItem() != null);
		ShadowAlertDialog.reset();
		pager.getCurrentItem().findViewById(R.id.radar_image).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Great", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pick(main, 2);
		pick(main, 3);
		// After the reload, the product added again is the newest row.
		assertEquals("Nimbus Air 13 Laptop", names(waitForRows(main, 4)).get(0));
	}

	@Test
	public void removingOneRadarIdKeepsTheOthers() {
		// The activity is built but never set up, since it only serves as a context for
		// UserPreferences.
		Context context = Robolectric.buildActivity(Activity.class).get();
		UserPreferences.saveBuyerId(context, "70003");
		UserPreferences.addAllProductIdToRadar(context, "70003", new Vector<String>(Arrays.asList("p1", "p2", "p3")));
		// Removing p2 from the stored list must leave p1 and p3 on the radar.
		UserPreferences.removeProductFromBuyerRadarList(context, "p2");
		assertTrue(UserPreferences.isItemOnRadar(context, "p1"));
		assertFalse(UserPreferences.isItemOnRadar(context, "p2"));
		assertTrue(UserPreferences.isItemOnRadar(context, "p3"));
	}

	@Test
	public void unreachableServerShowsEmptyRadarAndEachAlertTypeIsDeleted() throws Exception {
		ProductShoppingActivity main = Robolectric.buildActivity(ProductShoppingActivity.class).setup().get();
		// Logged in as LoginActivity saves a login.
		UserPreferences.saveUserLoggedInState(main, true, "shopper1@mail.example");
		UserPreferences.saveBuyerId(main, "70001");
		ProxySelector direct = ProxySelector.getDefault();
		// A port taken from a socket that is then closed has nothing listening, so every request
		// sent through the HTTP proxy on it is refused.
		final int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			pick(main, 3);
			waitFor(() -> emptyRadarShown(main));
		} finally {
			// The default selector is put back even if the wait fails, so later requests reach the
			// server again.
			ProxySelector.setDefault(direct);
		}

		// With the server reachable again, switching away and back loads the buyer's catalog
		// alerts.
		pick(main, 2);
		pick(main, 3);
		waitFor(() -> shown(radarList(main)) && radarList(main).getCount() >= 2
				&& radarList(main).getChildCount() == radarList(main).getCount());
		final ListView list = radarList(main);
		assertTrue(names(list).containsAll(Arrays.asList("camera", "Vistara 55-inch 4K LED TV")));
		// Price alerts go by product id (POST), search alerts by radar id (PUT); the last one
		// leaves the empty view.
		while (list.getCount() > 0) {
			// The top row is deleted each round, and the wait lets the list settle, or hide once
			// the last row goes.
			delete(list, 0);
			waitFor(() -> list.getChildCount() == list.getCount() || !shown(list));
		}
		assertTrue(emptyRadarShown(main));
		// The server's stream for this buyer must end with no results, and a fresh load must still
		// show the empty view.
		waitFor(() -> read(STREAM + "70001").contains("\"numResults\":0"));
		pick(main, 2);
		pick(main, 3);
		waitFor(() -> emptyRadarShown(main));
	}
}
