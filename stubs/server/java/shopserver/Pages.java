/*
 * Replacement for the shopping server that the app calls; computes every answer from
 * stubs/server/catalog.json. This class serves what the app shows or loads outside the JSON api:
 * the seller click-out and product pages, the privacy and terms pages, the news RSS 2.0 feed
 * (http://api.shopping.example/serv/news/rss.xml) with its article pages, and the placeholder
 * images (product pictures, seller logos, news pictures) drawn as small PNGs.
 */
package shopserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.Catalog.Offer;
import shopserver.Catalog.Product;
import shopserver.ShopServer.Call;

/**
 * Builds the HTML pages, RSS feed and PNG pictures for paths that ShopServer's route hands on
 * after its JSON API checks. serve tests the image pattern first, then exact paths; a path none of
 * them match leaves the Call unanswered, so ShopServer answers 404. All content comes from the
 * shared Catalog: offers and products through its lookups, the info pages and news items from its
 * raw data object. esc escapes text before it goes into markup, and page wraps a body in a titled
 * document; articleHtml feeds both the article page and the feed's content:encoded. png draws each
 * picture per request, seeded by the product id, the seller id or a news item's product id, so the
 * same seed always gives the same pattern and colours.
 */
final class Pages {

	private static final Pattern IMAGE = Pattern.compile("/imagefiles/(big|logos|news)/(\\d+)\\.png");
	private final Catalog mCatalog;

	Pages(Catalog catalog) {
		mCatalog = catalog;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px}td,th{padding:2px 8px;text-align:left}"
				+ ".error{color:#c00}.price{font-weight:bold}</style></head><body><h1>" + esc(title) + "</h1>"
				+ body + "</body></html>";
	}

	void serve(Call c) throws IOException, JSONException {
		String p = c.path;
		Matcher image = IMAGE.matcher(p);
		if (image.matches()) {
			image(c, image.group(1), Long.parseLong(image.group(2)));
		} else if (p.equals("/serv/ipam/buyer/seller/click.jsp")) {
			sellerPage(c);
		} else if (p.equals("/serv/ipam/buyer/product.jsp")) {
			Product product = mCatalog.productByTitle(c.param("ptitle"));
			if (product == null) {
				c.html(404, page("Product not found", "<p>No product " + esc(c.param("ptitle")) + ".</p>"));
			} else {
				c.html(200, productPage(product));
			}
		} else if (p.equals("/serv/m/buyer/mobile/iphone/about/help/prPrivacyPolicy.jsp")) {
			c.html(200, infoPage("privacy", !"false".equals(c.param("showBackLink"))));
		} else if (p.equals("/serv/m/buyer/mobile/iphone/about/serviceAgreement.jsp")) {
			c.html(200, infoPage("terms", !"false".equals(c.param("showBackLink"))));
		} else if (p.equals("/serv/news/rss.xml")) {
			c.send(200, "application/rss+xml; charset=UTF-8", feed().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} else if (p.equals("/serv/news/")) {
			c.html(200, newsIndex());
		} else if (p.equals("/serv/news/item.jsp")) {
			JSONObject item = newsItem(c.param("id"));
			if (item == null) {
				c.html(404, page("Article not found", ""));
			} else {
				c.html(200, page(item.getString("title"), articleHtml(item)));
			}
		}
	}

	// ------------------------------------------------------------------ pages

	/** The click-out page of one seller offer (tag), as the app opens it in its web view. */
	private void sellerPage(Call c) throws IOException {
		Offer o = null;
		try {
			o = mCatalog.offer(Integer.parseInt(c.param("tag")));
		} catch (RuntimeException e) {
			// unknown below
		}
		if (o == null) {
			c.html(404, page("Offer not found", "<p>This offer is no longer available.</p>"));
			return;
		}
		String body = "<p><img src=\"" + esc(mCatalog.logoHost + "/imagefiles/logos/" + o.seller.id + ".png")
				+ "\" alt=\"\"> <b>" + esc(o.seller.company) + "</b> - rated " + o.seller.rating + "/5 by "
				+ o.seller.ratings + " shoppers</p><h2>" + esc(o.product.name) + "</h2>"
				+ "<p><img src=\"" + esc(mCatalog.imageUrl(o.product)) + "\" alt=\"\"></p><table>"
				+ row("Condition", o.condition) + row("Price", Catalog.money(o.price))
				+ (o.was > o.price ? row("Was", Catalog.money(o.was) + " (" + o.discountPercent() + "% off)") : "")
				+ row("Shipping", o.shipping == 0 ? "Free" : Catalog.money(o.shipping))
				+ row("Tax", o.tax == 0 ? "No tax" : Catalog.money(o.tax))
				+ row("Total", "<span class=\"price\">" + esc(Catalog.money(o.total())) + "</span>") + "</table>"
				+ "<p><a href=\"/serv/ipam/buyer/product.jsp?ptitle=" + o.product.ptitleId + "\">Compare all "
				+ o.product.offers.size() + " sellers</a></p>"
				+ (c.param("p") == null ? "" : "<p><small>Referred by " + esc(c.param("p")) + "</small></p>");
		c.html(200, page(o.seller.name, body));
	}

	private static String row(String name, String valueHtml) {
		return "<tr><th>" + esc(name) + "</th><td>" + (valueHtml.startsWith("<") ? valueHtml : esc(valueHtml))
				+ "</td></tr>";
	}

	private String productPage(Product p) throws JSONException {
		StringBuilder sb = new StringBuilder("<p><img src=\"" + esc(mCatalog.imageUrl(p)) + "\" alt=\"\"></p>")
				.append(p.description).append("<p class=\"price\">From ").append(esc(Catalog.money(p.lowest())))
				.append("</p><h2>Sellers</h2><table>");
		for (Offer o : p.offers) {
			sb.append("<tr><td><a href=\"").append(esc(mCatalog.clickPath(o))).append("\">").append(esc(o.seller.name))
					.append("</a></td><td>").append(esc(Catalog.money(o.price))).append("</td><td>")
					.append(esc(o.condition)).append("</td></tr>");
		}
		sb.append("</table><h2>Specifications</h2><table>");
		for (java.util.Map.Entry<String, String> e : p.specs.entrySet()) {
			sb.append(row(e.getKey(), e.getValue()));
		}
		sb.append("</table><h2 id=\"reviews\">Reviews</h2><p>").append(p.averageRating()).append(" of 5 from ")
				.append(p.totalRatings()).append(" ratings. ").append(esc(p.raw.getString("bottomLine"))).append("</p>");
		JSONArray reviews = p.raw.getJSONArray("reviews");
		for (int i = 0; i < reviews.length(); i++) {
			JSONObject r = reviews.getJSONObject(i);
			sb.append("<h3>").append(esc(r.getString("title"))).append(" (").append(r.getInt("rating")).append("/5)</h3><p>")
					.append(esc(r.getString("text"))).append("<br><small>").append(esc(r.getString("author")))
					.append(", ").append(esc(r.getString("source"))).append("</small></p>");
		}
		return page(p.name, sb.toString());
	}

	private String infoPage(String key, boolean backLink) throws JSONException {
		JSONObject info = mCatalog.data.getJSONObject("pages").getJSONObject(key);
		StringBuilder sb = new StringBuilder();
		JSONArray sections = info.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			sb.append("<h2>").append(esc(sections.getJSONArray(i).getString(0))).append("</h2><p>")
					.append(esc(sections.getJSONArray(i).getString(1))).append("</p>");
		}
		if (backLink) {
			sb.append("<p><a href=\"javascript:history.back()\">Back</a></p>");
		}
		return page(info.getString("title"), sb.toString());
	}

	// ------------------------------------------------------------------ news feed

	private JSONObject newsItem(String id) throws JSONException {
		JSONArray items = mCatalog.data.getJSONObject("news").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private String newsIndex() throws JSONException {
		JSONObject news = mCatalog.data.getJSONObject("news");
		JSONArray items = news.getJSONArray("items");
		StringBuilder sb = new StringBuilder("<p>").append(esc(news.getString("description"))).append("</p><ul>");
		for (int i = 0; i < items.length(); i++) {
			sb.append("<li><a href=\"/serv/news/item.jsp?id=").append(items.getJSONObject(i).getInt("id")).append("\">")
					.append(esc(items.getJSONObject(i).getString("title"))).append("</a></li>");
		}
		return page(news.getString("title"), sb.append("</ul><p><a href=\"/serv/news/rss.xml\">RSS</a></p>").toString());
	}

	/** An article: its picture first, then its text and the current price of its product. */
	private String articleHtml(JSONObject item) throws JSONException {
		Product p = mCatalog.productByTitle(String.valueOf(item.getLong("product")));
		return "<img src=\"" + esc(mCatalog.logoHost + "/imagefiles/news/" + item.getInt("id") + ".png") + "\" alt=\"\">"
				+ item.getString("content") + (p == null ? "" : "<p><a href=\"" + esc(mCatalog.shopHost
						+ "/serv/ipam/buyer/product.jsp?ptitle=" + p.ptitleId) + "\">" + esc(p.name) + "</a>: from "
						+ esc(Catalog.money(p.lowest())) + " at " + p.offers.size() + " sellers</p>");
	}

	private String feed() throws JSONException {
		JSONObject news = mCatalog.data.getJSONObject("news");
		JSONArray items = news.getJSONArray("items");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
				+ "xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n");
		sb.append("<title>").append(esc(news.getString("title"))).append("</title>\n<link>")
				.append(esc(news.getString("link"))).append("</link>\n<description>")
				.append(esc(news.getString("description"))).append("</description>\n<language>en-us</language>\n");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String link = mCatalog.shopHost + "/serv/news/item.jsp?id=" + item.getInt("id");
			String date = OffsetDateTime.parse(item.getString("pubDate")).format(DateTimeFormatter.RFC_1123_DATE_TIME);
			sb.append("<item>\n<title>").append(esc(item.getString("title"))).append("</title>\n<link>")
					.append(esc(link)).append("</link>\n<guid>").append(esc(link)).append("</guid>\n<description>")
					.append(esc(item.getString("description"))).append("</description>\n<content:encoded><![CDATA[")
					.append(articleHtml(item)).append("]]></content:encoded>\n<dc:creator>")
					.append(esc(item.getString("author"))).append("</dc:creator>\n<pubDate>").append(date)
					.append("</pubDate>\n</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	// ------------------------------------------------------------------ images

	private void image(Call c, String kind, long id) throws IOException, JSONException {
		boolean known = kind.equals("big") ? mCatalog.productByTitle(String.valueOf(id)) != null
				: kind.equals("logos") ? mCatalog.seller((int) id) != null : newsItem(String.valueOf(id)) != null;
		if (!known) {
			c.text(404, "No image " + c.path);
			return;
		}
		long seed = kind.equals("news") ? newsItem(String.valueOf(id)).getLong("product") : id;
		c.send(200, "image/png", kind.equals("logos") ? png(seed, 120, 40) : kind.equals("news") ? png(seed, 240, 120)
				: png(seed, 160, 160));
	}

	/**
	 * A placeholder picture: a 4 x 4 pattern of the id's colour on a pale tint of it, both worked
	 * out from the id, so every product gets its own recognisable picture.
	 */
	static byte[] png(long id, int width, int height) throws IOException {
		System.setProperty("java.awt.headless", "true");
		long bits = id * 0x9E3779B97F4A7C15L;
		bits = (bits ^ (bits >>> 30)) * 0xBF58476D1CE4E5B9L;
		bits ^= bits >>> 31;
		float hue = (float) ((bits >>> 40) % 360) / 360f;
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.15f, 0.97f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor(hue, 0.7f, 0.75f));
		for (int i = 0; i < 16; i++) {
			if (((bits >>> i) & 1) != 0 || i == 5 || i == 10) {
				g.fillRect((i % 4) * width / 4, (i / 4) * height / 4, width / 4 + 1, height / 4 + 1);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
