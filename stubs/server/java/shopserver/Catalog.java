/*
 * Replacement for the shopping server that the app calls; computes every answer from
 * stubs/server/catalog.json. This class holds the catalog (category tree, sellers, products with
 * their offers, specs and reviews) and works out the catalog answers from each request: the
 * tumbler (category wheels, filter wheels and a sorted, paged product pane), keyword search,
 * suggestions, the deals/reviews stream, product details and barcode lookup.
 */
package shopserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

	static final String SEARCH = "search";
	static final String CATEGORY = "c";
	static final String BRAND = "brand";
	static final String PRICE = "price";
	static final String FACET_PREFIX = "f_";
	private static final double[] PRICE_STEPS = { 0, 50, 100, 250, 500, 1000 };

	static final class Category {
		int id;
		String name;
		Category parent;
		final List<Category> children = new ArrayList<Category>();
		final List<String> facets = new ArrayList<String>();

		boolean isLeaf() {
			return children.isEmpty();
		}

		boolean contains(Category other) {
			for (Category c = other; c != null; c = c.parent) {
				if (c == this) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Seller {
		int id;
		String name, username, company;
		double rating, taxRate, shipping;
		int ratings, reviews;
		boolean trusted;
	}

	static final class Offer {
		Product product;
		Seller seller;
		int tagId;
		double price, was, shipping, tax;
		String condition, since;

		double total() {
			return round2(price + shipping + tax);
		}

		int discountPercent() {
			return was > price ? (int) Math.round((was - price) * 100 / was) : 0;
		}
	}

	static final class Product {
		JSONObject raw;
		long ptitleId;
		final List<Long> productIds = new ArrayList<Long>();
		String name, brand, ean, added, description;
		Category category;
		final Map<String, String> specs = new LinkedHashMap<String, String>();
		final List<Offer> offers = new ArrayList<Offer>();
		int[] ratingCounts = new int[5];
		int sold;
		double wizeRank;
		String searchName, searchOther;

		double lowest() {
			double low = Double.MAX_VALUE;
			for (Offer o : offers) {
				low = Math.min(low, o.price);
			}
			return low;
		}

		double highest() {
			double high = 0;
			for (Offer o : offers) {
				high = Math.max(high, o.price);
			}
			return high;
		}

		int totalRatings() {
			int total = 0;
			for (int n : ratingCounts) {
				total += n;
			}
			return total;
		}

		double averageRating() {
			int total = totalRatings();
			double sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += (i + 1) * ratingCounts[i];
			}
			return total == 0 ? 0 : Math.round(sum * 10 / total) / 10.0;
		}

		Offer bestDeal() {
			Offer best = null;
			for (Offer o : offers) {
				if (o.discountPercent() > 0 && (best == null || o.discountPercent() > best.discountPercent())) {
					best = o;
				}
			}
			return best;
		}
	}

	final JSONObject data;
	final int pageSize;
	final String imageHost, logoHost, shopHost;
	private final Map<Integer, Category> mCategories = new LinkedHashMap<Integer, Category>();
	private final List<Category> mTop = new ArrayList<Category>();
	private final Map<Integer, Seller> mSellers = new HashMap<Integer, Seller>();
	private final List<Product> mProducts = new ArrayList<Product>();
	private final Map<Integer, Offer> mOffers = new HashMap<Integer, Offer>();

	static Catalog load(String path) throws IOException, JSONException {
		return new Catalog(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	private Catalog(JSONObject data) throws JSONException {
		this.data = data;
		JSONObject settings = data.getJSONObject("settings");
		pageSize = settings.getInt("pageSize");
		imageHost = settings.getString("imageHost");
		logoHost = settings.getString("logoHost");
		shopHost = settings.getString("shopHost");
		JSONArray top = data.getJSONArray("categories");
		for (int i = 0; i < top.length(); i++) {
			mTop.add(readCategory(top.getJSONObject(i), null));
		}
		JSONArray sellers = data.getJSONArray("sellers");
		for (int i = 0; i < sellers.length(); i++) {
			JSONObject s = sellers.getJSONObject(i);
			Seller seller = new Seller();
			seller.id = s.getInt("id");
			seller.name = s.getString("name");
			seller.username = s.getString("username");
			seller.company = s.getString("company");
			seller.rating = s.getDouble("rating");
			seller.ratings = s.getInt("ratings");
			seller.reviews = s.getInt("reviews");
			seller.trusted = s.getBoolean("trusted");
			seller.taxRate = s.getDouble("taxRate");
			seller.shipping = s.getDouble("shipping");
			mSellers.put(seller.id, seller);
		}
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			mProducts.add(readProduct(products.getJSONObject(i)));
		}
	}

	private Category readCategory(JSONObject json, Category parent) throws JSONException {
		Category cat = new Category();
		cat.id = json.getInt("id");
		cat.name = json.getString("name");
		cat.parent = parent;
		JSONArray facets = json.optJSONArray("facets");
		for (int i = 0; facets != null && i < facets.length(); i++) {
			cat.facets.add(facets.getString(i));
		}
		JSONArray children = json.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			cat.children.add(readCategory(children.getJSONObject(i), cat));
		}
		mCategories.put(cat.id, cat);
		return cat;
	}

	private Product readProduct(JSONObject json) throws JSONException {
		Product p = new Product();
		p.raw = json;
		p.ptitleId = json.getLong("ptitleId");
		JSONArray ids = json.getJSONArray("productIds");
		for (int i = 0; i < ids.length(); i++) {
			p.productIds.add(ids.getLong(i));
		}
		p.name = json.getString("name");
		p.brand = json.getString("brand");
		p.ean = json.getString("ean");
		p.added = json.getString("added");
		p.description = json.getString("description");
		p.category = mCategories.get(json.getInt("category"));
		p.sold = json.getInt("sold");
		p.wizeRank = json.getDouble("wizeRank");
		JSONObject specs = json.getJSONObject("specs");
		for (java.util.Iterator<String> it = specs.keys(); it.hasNext();) {
			String key = it.next();
			p.specs.put(key, specs.getString(key));
		}
		JSONArray counts = json.getJSONArray("ratingCounts");
		for (int i = 0; i < 5; i++) {
			p.ratingCounts[i] = counts.getInt(i);
		}
		JSONArray offers = json.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			Offer offer = new Offer();
			offer.product = p;
			offer.seller = mSellers.get(o.getInt("seller"));
			offer.tagId = (int) (p.ptitleId * 100 + i + 1);
			offer.price = o.getDouble("price");
			offer.was = o.optDouble("was", 0);
			offer.since = o.optString("since", p.added);
			offer.condition = o.getString("condition");
			offer.shipping = o.has("shipping") ? o.getDouble("shipping") : offer.seller.shipping;
			offer.tax = round2(offer.price * offer.seller.taxRate);
			p.offers.add(offer);
			mOffers.put(offer.tagId, offer);
		}
		StringBuilder other = new StringBuilder(p.brand);
		for (Category c = p.category; c != null; c = c.parent) {
			other.append(' ').append(c.name);
		}
		for (String value : p.specs.values()) {
			other.append(' ').append(value);
		}
		other.append(' ').append(p.description.replaceAll("<[^>]*>", " "));
		p.searchName = p.name;
		p.searchOther = other.toString();
		return p;
	}

	int productCount() {
		return mProducts.size();
	}

	Product productByTitle(String ptitleId) {
		for (Product p : mProducts) {
			if (String.valueOf(p.ptitleId).equals(ptitleId)) {
				return p;
			}
		}
		return null;
	}

	Product productById(long productId) {
		for (Product p : mProducts) {
			if (p.productIds.contains(productId)) {
				return p;
			}
		}
		return null;
	}

	Offer offer(int tagId) {
		return mOffers.get(tagId);
	}

	Seller seller(int id) {
		return mSellers.get(id);
	}

	// ------------------------------------------------------------------ narrowing and ranking

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String w : text.toLowerCase(Locale.US).split("[^a-z0-9]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}

	/** A query word matches a word of the text by prefix, or as its plural ("tvs" for "tv"). */
	private static boolean hasWord(List<String> textWords, String word) {
		for (String t : textWords) {
			if (t.startsWith(word) || (t.length() >= 2 && word.startsWith(t) && word.length() - t.length() <= 2)) {
				return true;
			}
		}
		return false;
	}

	/** Relevance of a product for a search term; 0 when some word of the term is missing. */
	static double relevance(Product p, String term) {
		List<String> name = words(p.searchName);
		List<String> other = words(p.searchOther);
		double score = 0;
		for (String w : words(term)) {
			if (hasWord(name, w)) {
				score += 3;
			} else if (hasWord(other, w)) {
				score += 1;
			} else {
				return 0;
			}
		}
		return score;
	}

	private static String term(Map<String, String> q) {
		String term = q.get(SEARCH);
		return term == null || term.trim().isEmpty() || words(term).isEmpty() ? null : term.trim();
	}

	private Category category(Map<String, String> q) {
		String c = q.get(CATEGORY);
		try {
			return c == null || c.isEmpty() ? null : mCategories.get(Integer.parseInt(c.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String facetKey(String facet) {
		return FACET_PREFIX + facet.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	/** Price range "lo-hi" (hi may be empty); null when malformed. */
	private static double[] priceRange(String value) {
		String[] parts = value.split("-", -1);
		try {
			return new double[] { Double.parseDouble(parts[0]),
					parts.length < 2 || parts[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(parts[1]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The products the request narrows to: search term, category (with its sub-categories), brand,
	 * price range and facet values. The filter named by skip is left out, so a filter wheel can count
	 * the choices next to the current one.
	 */
	List<Product> select(Map<String, String> q, String skip) {
		String term = term(q);
		Category cat = category(q);
		List<Product> list = new ArrayList<Product>();
		for (Product p : mProducts) {
			if (term != null && relevance(p, term) == 0) {
				continue;
			}
			if (!CATEGORY.equals(skip) && cat != null && !cat.contains(p.category)) {
				continue;
			}
			if (!BRAND.equals(skip) && q.get(BRAND) != null && !q.get(BRAND).trim().equalsIgnoreCase(p.brand)) {
				continue;
			}
			if (!PRICE.equals(skip) && q.get(PRICE) != null) {
				double[] range = priceRange(q.get(PRICE));
				if (range != null && (p.lowest() < range[0] || p.lowest() >= range[1])) {
					continue;
				}
			}
			boolean facetsMatch = true;
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (e.getKey().startsWith(FACET_PREFIX) && !e.getKey().equals(skip)) {
					String value = null;
					for (Map.Entry<String, String> spec : p.specs.entrySet()) {
						if (facetKey(spec.getKey()).equals(e.getKey())) {
							value = spec.getValue();
						}
					}
					facetsMatch &= e.getValue().trim().equalsIgnoreCase(value);
				}
			}
			if (facetsMatch) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * psort codes of the app: 1 price low to high, 12 high to low, 3 number of sellers, 10 rating,
	 * 13 newest, 14 best selling; anything else is best match (relevance, then wize rank).
	 */
	private static void sort(List<Product> list, String psort, final String term) {
		Comparator<Product> order;
		switch (psort == null ? "" : psort.trim()) {
		case "1":
			order = Comparator.comparingDouble(Product::lowest);
			break;
		case "12":
			order = Comparator.comparingDouble(Product::lowest).reversed();
			break;
		case "3":
			order = Comparator.comparingInt((Product p) -> p.offers.size()).reversed();
			break;
		case "10":
			order = Comparator.comparingDouble(Product::averageRating).thenComparingInt(Product::totalRatings).reversed();
			break;
		case "13":
			order = Comparator.comparing((Product p) -> p.added).reversed();
			break;
		case "14":
			order = Comparator.comparingInt((Product p) -> p.sold).reversed();
			break;
		default:
			order = Comparator.comparingDouble((Product p) -> term == null ? 0 : relevance(p, term))
					.thenComparingDouble(p -> p.wizeRank).reversed();
		}
		Collections.sort(list, order.thenComparingLong(p -> p.ptitleId));
	}

	private static int intParam(Map<String, String> q, String name, int def, int min, int max) {
		try {
			return Math.max(min, Math.min(max, Integer.parseInt(q.get(name).trim())));
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ------------------------------------------------------------------ tumbler

	/**
	 * The tumbler answer: category wheels for the requested category (or the top level), and for a
	 * leaf category or a search term the filter wheels and the requested page of products. Null for
	 * an unknown category id.
	 */
	JSONObject tumbler(Map<String, String> q) throws JSONException {
		Category cat = category(q);
		if (q.get(CATEGORY) != null && !q.get(CATEGORY).isEmpty() && cat == null) {
			return null;
		}
		String term = term(q);
		JSONObject tumbler = new JSONObject();
		tumbler.put("catId", cat == null ? 0 : cat.id);
		tumbler.put("categories", categoryWheels(cat, select(q, CATEGORY), term != null));
		JSONObject answer = new JSONObject();
		if (term != null || (cat != null && cat.isLeaf())) {
			tumbler.put("nlas", filterWheels(q, cat, term != null));
			List<Product> results = select(q, null);
			sort(results, q.get("psort"), term);
			int size = intParam(q, "perpage", pageSize, 1, 50);
			int page = intParam(q, "page", 0, 0, Integer.MAX_VALUE / size);
			List<Product> slice = results.subList(Math.min(page * size, results.size()),
					Math.min((page + 1) * size, results.size()));
			JSONArray items = new JSONArray();
			for (Product p : slice) {
				items.put(product(p, false));
			}
			JSONObject pane = new JSONObject();
			pane.put("type", "product");
			pane.put("numResults", slice.size());
			pane.put("totalResults", results.size());
			pane.put("page", page);
			pane.put("perPage", size);
			if (term != null) {
				pane.put("search", term);
			}
			pane.put("results", items);
			answer.put("pane", pane);
		}
		answer.put("tumbler", tumbler);
		return answer;
	}

	/**
	 * One wheel per level down to the category, its entry selected, then the wheel of its children
	 * ("rec", the one to choose from). A leaf's own level is the last wheel and is marked "rec".
	 * While searching, categories without matches are left out and the last wheel marks nothing
	 * selected: the search screen adds a selected leaf to every later filtered request, which would
	 * override the Category filter wheel.
	 */
	private JSONArray categoryWheels(Category cat, List<Product> pool, boolean onlyMatching) throws JSONException {
		List<Category> path = new ArrayList<Category>();
		for (Category c = cat; c != null; c = c.parent) {
			path.add(0, c);
		}
		List<List<Category>> levels = new ArrayList<List<Category>>();
		List<Category> selected = new ArrayList<Category>();
		List<Category> level = mTop;
		for (Category c : path) {
			levels.add(level);
			selected.add(c);
			level = c.children;
		}
		if (cat == null || !cat.isLeaf()) {
			levels.add(level);
			selected.add(null);
		}
		JSONArray wheels = new JSONArray();
		for (int i = 0; i < levels.size(); i++) {
			boolean last = i == levels.size() - 1;
			Category chosen = last && onlyMatching ? null : selected.get(i);
			JSONArray wheel = new JSONArray();
			for (Category c : levels.get(i)) {
				int count = 0;
				for (Product p : pool) {
					count += c.contains(p.category) ? 1 : 0;
				}
				if (count > 0 || !onlyMatching || c == selected.get(i)) {
					wheel.put(entry(last ? "rec" : "c", c.isLeaf(), c == chosen, c.name, CATEGORY, String.valueOf(c.id),
							count));
				}
			}
			if (wheel.length() > 0) {
				wheels.put(new JSONObject().put("numObjs", wheel.length()).put("wheel", wheel));
			}
		}
		return wheels;
	}

	private static JSONObject entry(String type, boolean leaf, boolean selected, String name, String param,
			String value, int count) throws JSONException {
		String query = param + "=" + value;
		return new JSONObject().put("type", type).put("leaf", leaf).put("selected", selected).put("name", name)
				.put("value", value).put("numResults", count).put("param", param).put("query", query)
				.put("paneUrl", "/serv/ipam/rest_api/catalog/tumbler/search?" + param + "="
						+ ShopServer.enc(value));
	}

	/**
	 * Filter wheels: Category (while searching), Brand, Price and the leaf category's facets. Each
	 * value counts the products it would leave, given the other filters; values leaving none are
	 * left out, and groups without values too.
	 */
	private JSONArray filterWheels(Map<String, String> q, Category cat, boolean searching) throws JSONException {
		JSONArray groups = new JSONArray();
		if (searching) {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			Map<String, String> names = new HashMap<String, String>();
			for (Product p : select(q, CATEGORY)) {
				String id = String.valueOf(p.category.id);
				counts.merge(id, 1, Integer::sum);
				names.put(id, p.category.name);
			}
			groups.put(group("Category", CATEGORY, counts, names, q));
		}
		Map<String, Integer> brands = new TreeMap<String, Integer>();
		for (Product p : select(q, BRAND)) {
			brands.merge(p.brand, 1, Integer::sum);
		}
		groups.put(group("Brand", BRAND, brands, null, q));
		Map<String, Integer> prices = new LinkedHashMap<String, Integer>();
		Map<String, String> priceNames = new HashMap<String, String>();
		for (int i = 0; i < PRICE_STEPS.length; i++) {
			double lo = PRICE_STEPS[i];
			double hi = i + 1 < PRICE_STEPS.length ? PRICE_STEPS[i + 1] : Double.MAX_VALUE;
			String value = (int) lo + "-" + (hi == Double.MAX_VALUE ? "" : String.valueOf((int) hi));
			priceNames.put(value, lo == 0 ? "Under $" + (int) hi
					: hi == Double.MAX_VALUE ? "$" + (int) lo + " and up" : "$" + (int) lo + " - $" + (int) hi);
			for (Product p : select(q, PRICE)) {
				if (p.lowest() >= lo && p.lowest() < hi) {
					prices.merge(value, 1, Integer::sum);
				}
			}
		}
		groups.put(group("Price", PRICE, prices, priceNames, q));
		if (cat != null && cat.isLeaf()) {
			for (String facet : cat.facets) {
				String key = facetKey(facet);
				Map<String, Integer> values = new TreeMap<String, Integer>(Catalog::compareValues);
				for (Product p : select(q, key)) {
					if (p.specs.containsKey(facet)) {
						values.merge(p.specs.get(facet), 1, Integer::sum);
					}
				}
				groups.put(group(facet, key, values, null, q));
			}
		}
		JSONArray nonEmpty = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getJSONArray("wheel").length() > 0) {
				nonEmpty.put(groups.getJSONObject(i));
			}
		}
		return nonEmpty;
	}

	/** Orders facet values by their leading number when both have one ("13.3 in" before "15.6 in"). */
	private static int compareValues(String a, String b) {
		String na = a.replaceFirst("^([0-9.]+).*", "$1");
		String nb = b.replaceFirst("^([0-9.]+).*", "$1");
		try {
			int byNumber = Double.compare(Double.parseDouble(na), Double.parseDouble(nb));
			return byNumber != 0 ? byNumber : a.compareTo(b);
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private static JSONObject group(String name, String param, Map<String, Integer> counts, Map<String, String> names,
			Map<String, String> q) throws JSONException {
		JSONArray wheel = new JSONArray();
		String current = q.get(param);
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (e.getValue() > 0) {
				wheel.put(entry("nla", true, e.getKey().equalsIgnoreCase(current == null ? "" : current.trim()),
						names == null ? e.getKey() : names.get(e.getKey()), param, e.getKey(), e.getValue()));
			}
		}
		return new JSONObject().put("name", name).put("param", param).put("numObjs", wheel.length()).put("wheel", wheel);
	}

	// ------------------------------------------------------------------ products

	String imageUrl(Product p) {
		return imageHost + "/imagefiles/big/" + p.ptitleId + ".png";
	}

	String clickPath(Offer o) {
		return "/serv/ipam/buyer/seller/click.jsp?tag=" + o.tagId + "&seller=" + o.seller.id;
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String money(double d) {
		return String.format(Locale.US, "$%,.2f", d);
	}

	/** A product as the result lists show it; full adds the seller offers and the user reviews. */
	JSONObject product(Product p, boolean full) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("productTitleId", String.valueOf(p.ptitleId));
		JSONArray ids = new JSONArray();
		for (Long id : p.productIds) {
			ids.put(String.valueOf(id));
		}
		o.put("productIds", ids);
		o.put("name", p.name);
		o.put("encodeName", p.name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"));
		o.put("description", p.description);
		o.put("nodeId", p.category.id);
		o.put("partNo", p.raw.getString("partNo"));
		o.put("ean", p.ean);
		o.put("availableSince", p.added);
		o.put("lowestPrice", money(p.lowest()));
		o.put("lowestPriceRaw", p.lowest());
		o.put("highestPrice", money(p.highest()));
		o.put("highestPriceRaw", p.highest());
		o.put("numSellers", p.offers.size());
		o.put("imageUrl", imageUrl(p));
		o.put("averageRating", p.averageRating());
		o.put("wizeRank", p.wizeRank);
		StringBuilder summary = new StringBuilder();
		for (String facet : p.category.facets) {
			if (p.specs.containsKey(facet)) {
				summary.append(summary.length() > 0 ? ", " : "").append(p.specs.get(facet));
			}
		}
		o.put("nlaSummary", summary.toString());
		Offer deal = p.bestDeal();
		o.put("blurb", deal == null ? "" : "Save " + deal.discountPercent() + "% at " + deal.seller.name);
		o.put("blurbType", deal == null ? "" : "DEAL");
		JSONArray specs = new JSONArray();
		for (Map.Entry<String, String> e : p.specs.entrySet()) {
			specs.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
		}
		o.put("specs", specs);
		o.put("reviews", reviews(p, full));
		JSONArray tagIds = new JSONArray();
		JSONArray tags = new JSONArray();
		double bestTotal = Double.MAX_VALUE;
		for (Offer offer : p.offers) {
			bestTotal = Math.min(bestTotal, offer.total());
		}
		for (Offer offer : p.offers) {
			tagIds.put(String.valueOf(offer.tagId));
			tags.put(tag(offer, offer.total() == bestTotal));
		}
		o.put("tagIds", tagIds);
		if (full) {
			o.put("tags", tags);
		}
		return o;
	}

	private JSONObject reviews(Product p, boolean full) throws JSONException {
		JSONObject r = new JSONObject();
		int total = p.totalRatings();
		JSONArray counts = new JSONArray();
		for (int n : p.ratingCounts) {
			counts.put(String.valueOf(n));
		}
		JSONArray userReviews = p.raw.getJSONArray("reviews");
		Set<String> sources = new LinkedHashSet<String>();
		JSONArray list = new JSONArray();
		for (int i = 0; i < userReviews.length(); i++) {
			JSONObject u = userReviews.getJSONObject(i);
			sources.add(u.getString("source"));
			list.put(new JSONObject().put("author", u.getString("author")).put("rating", u.getDouble("rating"))
					.put("reviewDate", u.getString("date")).put("title", u.getString("title"))
					.put("text", u.getString("text")).put("sourceName", u.getString("source"))
					.put("sourceImageUrl", "").put("snippetUrl", shopHost + "/serv/ipam/buyer/product.jsp?ptitle="
							+ p.ptitleId + "#reviews"));
		}
		r.put("type", "USER");
		r.put("numReviews", total);
		r.put("numSources", sources.size());
		r.put("rank", p.wizeRank);
		r.put("ratingCounts", counts);
		r.put("recommendedRatio", total == 0 ? 0 : round2((p.ratingCounts[3] + p.ratingCounts[4]) / (double) total));
		r.put("releaseDate", p.added);
		r.put("score", Math.round(p.averageRating() * 20));
		r.put("totalRatings", total);
		r.put("wizeProductId", p.ptitleId);
		r.put("bottomLine", p.raw.getString("bottomLine"));
		if (full) {
			r.put("userReviews", list);
		}
		return r;
	}

	JSONObject sellerJson(Seller s) throws JSONException {
		return new JSONObject().put("sellerId", s.id).put("name", s.name).put("username", s.username)
				.put("companyName", s.company).put("averageRating", s.rating).put("totalRatings", s.ratings)
				.put("totalReviews", s.reviews).put("isTrusted", s.trusted).put("isGood", s.rating >= 4)
				.put("logo", logoHost + "/imagefiles/logos/" + s.id + ".png").put("chargeForLogo", false);
	}

	private JSONObject tag(Offer o, boolean bestValue) throws JSONException {
		String message = o.discountPercent() > 0 ? "Save " + money(o.was - o.price) + " (" + o.discountPercent() + "% off)"
				: o.shipping == 0 ? "Free shipping" : "";
		JSONObject rep = new JSONObject().put("mktMsgStr", message)
				.put("mktMsgType", o.discountPercent() > 0 ? 1 : o.shipping == 0 ? 2 : 0)
				.put("discountExist", o.discountPercent() > 0).put("discountAmount", round2(Math.max(0, o.was - o.price)))
				.put("discountedPrice", o.price).put("discountDollarFormat", true).put("discountMinPrice", 0)
				.put("freeShipping", o.shipping == 0).put("shippingExists", o.shipping > 0)
				.put("shippingAmount", o.shipping).put("shippingDollarFormat", 1).put("shippingMinPrice", 0)
				.put("taxExists", o.tax > 0).put("taxAmount", o.tax).put("taxDollarFormat", true).put("taxMinPrice", 0)
				.put("hasStructFreeShippingMM", o.shipping == 0).put("hasStructNoTaxMM", o.tax == 0)
				.put("hasCoupon", false).put("exclusive", false).put("rebateExists", false).put("rebateAmount", 0)
				.put("rebateDollarFormat", true).put("rebateMinPrice", 0);
		return new JSONObject().put("tagId", o.tagId).put("clickUrl", clickPath(o))
				.put("price", money(o.price)).put("priceRaw", o.price).put("currPrice", o.price)
				.put("shipping", o.shipping == 0 ? "Free" : money(o.shipping)).put("shippingRaw", o.shipping)
				.put("tax", o.tax == 0 ? "No tax" : money(o.tax)).put("taxRaw", o.tax)
				.put("totalPrice", money(o.total())).put("totalPriceRaw", o.total())
				.put("condition", o.condition).put("isNew", o.condition.equals("New"))
				.put("isAvailable", true).put("availableMessage", "In stock")
				.put("isFreeShipping", o.shipping == 0).put("isFreeTax", o.tax == 0).put("isBestValue", bestValue)
				.put("marketingMessage", message)
				.put("mmPriceText", o.discountPercent() > 0 ? "Was " + money(o.was) : "")
				.put("seller", sellerJson(o.seller)).put("marketingMessageRep", rep);
	}

	/** Full product for /ptitle/full/<productTitleId>; null when unknown. */
	JSONObject details(String ptitleId) throws JSONException {
		Product p = productByTitle(ptitleId);
		return p == null ? null : product(p, true);
	}

	/** Barcode lookup: products whose EAN-13 is the code (or a UPC-A code with a leading 0 added). */
	JSONArray scan(String code) throws JSONException {
		JSONArray found = new JSONArray();
		String c = code == null ? "" : code.trim();
		for (Product p : mProducts) {
			if (!c.isEmpty() && (p.ean.equals(c) || p.ean.equals("0" + c))) {
				found.put(product(p, true));
			}
		}
		return found;
	}

	// ------------------------------------------------------------------ suggestions and stream

	/**
	 * Suggestions in the opensearch form ["ip",["ipad","iphone"]]: product names, brands and
	 * category names starting with the typed text (or with a word starting with it), best sellers
	 * first, at most perpage (default 10).
	 */
	String suggest(Map<String, String> q) {
		String typed = q.get(SEARCH) == null ? "" : q.get(SEARCH).trim().toLowerCase(Locale.US);
		int max = intParam(q, "perpage", 10, 1, 50);
		Map<String, Integer> weight = new LinkedHashMap<String, Integer>();
		for (Product p : mProducts) {
			weight.merge(p.name.toLowerCase(Locale.US), p.sold, Integer::sum);
			weight.merge(p.brand.toLowerCase(Locale.US), p.sold, Integer::sum);
			for (Category c = p.category; c != null; c = c.parent) {
				weight.merge(c.name.toLowerCase(Locale.US), p.sold, Integer::sum);
			}
		}
		List<String> matches = new ArrayList<String>();
		for (String candidate : weight.keySet()) {
			if (!typed.isEmpty() && (candidate.startsWith(typed) || candidate.contains(" " + typed))) {
				matches.add(candidate);
			}
		}
		matches.sort(Comparator.comparing((String s) -> s.startsWith(typed) ? 0 : 1)
				.thenComparing(s -> -weight.get(s)).thenComparing(s -> s));
		JSONArray list = new JSONArray();
		for (String s : matches.subList(0, Math.min(max, matches.size()))) {
			list.put(s.replace(",", " ").replace("]", " "));
		}
		return new JSONArray(Arrays.asList(typed, list)).toString().replace("\\/", "/");
	}

	/**
	 * The event stream of eventType (PROMOTION, GROUPED_PROMOTION, PRODUCT_REVIEW, joined by "|"):
	 * price cuts (offers below their former price) and user reviews of the products the search term
	 * and category narrow to; sort_by=1 puts the biggest discounts first, otherwise newest first;
	 * paged from the item offset "start".
	 */
	JSONObject stream(Map<String, String> q) throws JSONException {
		Set<String> types = new LinkedHashSet<String>(Arrays.asList(
				(q.get("eventType") == null ? "" : q.get("eventType")).toUpperCase(Locale.US).split("\\|")));
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (Product p : select(q, null)) {
			Offer deal = p.bestDeal();
			JSONObject radar = new JSONObject().put("priceRadar", new JSONObject().put("ptitleId", p.ptitleId)
					.put("productId", p.productIds.get(0)).put("prodName", p.name));
			if (deal != null && types.contains("PROMOTION")) {
				events.add(new JSONObject().put("type", "PROMOTION").put("hasProduct", true).put("eventId", deal.tagId)
						.put("eventDate", deal.since).put("discountPercent", deal.discountPercent())
						.put("eventTitle", deal.seller.name + ": " + deal.discountPercent() + "% off " + p.name)
						.put("eventDesc", "Now " + money(deal.price) + ", was " + money(deal.was) + " at " + deal.seller.name)
						.put("destUrl", shopHost + clickPath(deal)).put("eventImageUrl", imageUrl(p))
						.put("objImageUrl", imageUrl(p)).put("productName", p.name)
						.put("newPrice", money(deal.price)).put("oldPrice", money(deal.was)).put("radar", radar));
			}
			JSONArray reviews = p.raw.getJSONArray("reviews");
			for (int i = 0; types.contains("PRODUCT_REVIEW") && i < reviews.length(); i++) {
				JSONObject u = reviews.getJSONObject(i);
				events.add(new JSONObject().put("type", "PRODUCT_REVIEW").put("hasProduct", true)
						.put("eventId", p.ptitleId * 1000 + 900 + i).put("eventDate", u.getString("date").substring(0, 10))
						.put("discountPercent", 0).put("eventTitle", u.getString("author") + " wrote a review")
						.put("eventDesc", "<b>" + Pages.esc(u.getString("title")) + "</b> " + Pages.esc(u.getString("text")))
						.put("destUrl", shopHost + "/serv/ipam/buyer/product.jsp?ptitle=" + p.ptitleId + "#reviews")
						.put("objImageUrl", imageUrl(p)).put("objTitle", p.name).put("radar", radar));
			}
		}
		Comparator<JSONObject> newest = Comparator.comparing((JSONObject e) -> e.optString("eventDate")).reversed();
		events.sort("1".equals(q.get("sort_by"))
				? Comparator.comparingInt((JSONObject e) -> -e.optInt("discountPercent")).thenComparing(newest)
				: newest.thenComparingLong(e -> e.optLong("eventId")));
		int size = intParam(q, "perpage", pageSize, 1, 50);
		int start = intParam(q, "start", 0, 0, Integer.MAX_VALUE);
		List<JSONObject> slice = events.subList(Math.min(start, events.size()), Math.min(start + size, events.size()));
		JSONObject pane = new JSONObject().put("type", "stream").put("numResults", slice.size())
				.put("totalResults", events.size()).put("start", start).put("results", new JSONArray(slice));
		return new JSONObject().put("pane", pane);
	}

	/** The products a saved search (term plus a "k=v&k=v" filter) finds, best match first. */
	List<Product> savedSearch(String term, String filter) {
		Map<String, String> q = new HashMap<String, String>();
		q.put(SEARCH, term);
		for (String pair : (filter == null ? "" : filter).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		List<Product> list = select(q, null);
		sort(list, null, term(q));
		return list;
	}
}
