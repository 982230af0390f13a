package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.*;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's servers (auth, provider, shop/marketplace, push and ASC), which can't be
 * had here. One small HTTP server on 127.0.0.1 answers every base URL of the app: it strips the
 * longest known base path (/_marketplace/api/v1, /api/provider/v1, /api/shop/v1, /api/v1, /api)
 * and routes on the rest, ignoring query parameters it does not use (such as _format=json).
 *
 * Sign-in (login_check, login_ping) and the payment page (sips) are plain stand-ins: a known
 * login and password get a fresh token, and the payment page only shows the amount. Everything
 * else does the real work from stubs/server/data.json and from state kept in memory: filtering and
 * paging with Content-Range, per-user carts with shipping choices and order sums, gift-card
 * balances, ASC subventions from the rate in data.json, address validation, notifications with
 * their read state and counts, devices, the committee's site pages and files, and the images of
 * stubs/server/images that data.json names.
 *
 * start() runs it on a free port and sets the system property api.host to its base URL; reset()
 * reloads data.json and drops all in-memory state. main() starts it and prints the URL.
 */
public final class StandInServer {

    private static final String[] PREFIXES = {"/_marketplace/api/v1", "/api/provider/v1", "/api/shop/v1", "/api/v1", "/api"};
    /** Every field key AdresseDetailsFragment reads from an error answer. */
    private static final List<String> ADDRESS_FIELDS = Arrays.asList("first_name", "last_name", "address", "address2",
            "digicode", "zipcode", "country", "state", "floor", "city", "phone", "company", "name");
    private static final List<String> REQUIRED_FIELDS = Arrays.asList("name", "first_name", "last_name", "address",
            "zipcode", "city", "phone");
    private static final Pattern ASC_KEY = Pattern.compile("products\\[(\\d+)]\\[(\\w+)]");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static int nextId;
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<Integer, Cart> carts = new HashMap<>();
    private static final Map<String, JsonObject> orders = new HashMap<>();
    private static final Map<Integer, Set<String>> devices = new HashMap<>();
    private static int ascStatus;
    private static JsonObject lastOrderBody;
    private static String lastFileCookie;

    /** Starts the server once (later calls return the same URL) and sets api.host to its base URL. */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + created.getAddress().getPort();
            load();
            created.createContext("/", StandInServer::handle);
            created.setExecutor(Executors.newFixedThreadPool(8, runnable -> {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("api.host", base);
        return base;
    }

    /** Reloads data.json and clears carts, orders, devices, addresses, read states and the ASC switch. Tokens stay. */
    public static synchronized void reset() {
        if (server == null) start();
        else load();
    }

    /** The push tokens the given user's devices have registered, for the tests to read. */
    public static synchronized Set<String> devices(int userId) {
        return new HashSet<>(devices.getOrDefault(userId, Collections.emptySet()));
    }

    /** Makes the ASC subventions route answer this error status (500 in JSON, 503 as a gateway's HTML page); 0 for normal answers. */
    public static synchronized void ascStatus(int status) {
        ascStatus = status;
    }

    /** The body of the last POST /orders/, for the tests to read. */
    public static synchronized JsonObject lastOrderBody() {
        return lastOrderBody;
    }

    /** The Cookie header of the last file fetched from the site (null when none was sent), for the tests to read. */
    public static synchronized String lastFileCookie() {
        return lastFileCookie;
    }

    public static void main(String[] args) {
        System.out.println(start());
    }

    private static void load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs", "server", "data.json")), UTF_8);
            data = new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        carts.clear();
        orders.clear();
        devices.clear();
        ascStatus = 0;
        lastOrderBody = null;
        lastFileCookie = null;
        nextId = 1000;
    }

    // ---------------------------------------------------------------- plumbing

    /** One request: method, path segments after the base path, query, body and the signed-in user. */
    private static final class Call {
        final HttpExchange exchange;
        final String method, body;
        final String[] seg;
        final Map<String, String> query;
        final List<String> args = new ArrayList<>();
        Integer user;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            for (String prefix : PREFIXES) {
                if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                    path = path.substring(prefix.length());
                    break;
                }
            }
            seg = path.isEmpty() || path.equals("/") ? new String[0] : path.substring(1).split("/");
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        }

        /** Matches the method and the path, "*" standing for one segment, and keeps those in args. */
        boolean is(String wanted, String pattern) {
            String[] parts = pattern.split("/");
            if (!method.equals(wanted) || parts.length != seg.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) found.add(seg[i]);
                else if (!parts[i].equals(seg[i])) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        int intArg(int index) {
            return Integer.parseInt(args.get(index));
        }

        Map<String, String> form() {
            return parseForm(body);
        }

        JsonObject json() {
            return body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown to answer at once with an error reply. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            synchronized (StandInServer.class) {
                reply = route(call);
            }
        } catch (Fail fail) {
            reply = fail.reply;
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException
                 | UnsupportedOperationException e) {
            reply = error(400, "Requête invalide : " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Erreur interne : " + e);
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static Reply error(int status, String message) {
        return json(status, obj("code", status, "error", message));
    }

    private static Fail fail(int status, String message) {
        return new Fail(error(status, message));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            values.put(URLDecoder.decode(key, UTF_8), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), UTF_8));
        }
        return values;
    }

    // ---------------------------------------------------------------- data helpers

    /** A JSON object from name, value pairs; a value is a JsonElement, a string, a number, a boolean or null. */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) objects.add(element.getAsJsonObject());
        return objects;
    }

    private static List<JsonObject> list(String key) {
        return list(data.getAsJsonArray(key));
    }

    private static JsonObject find(JsonArray array, Predicate<JsonObject> test) {
        return list(array).stream().filter(test).findFirst().orElse(null);
    }

    private static JsonObject find(String key, Predicate<JsonObject> test) {
        return find(data.getAsJsonArray(key), test);
    }

    private static JsonObject user(int id) {
        return find("users", u -> u.get("id").getAsInt() == id);
    }

    private static double setting(String key) {
        return data.getAsJsonObject("settings").get(key).getAsDouble();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /** A copy without the owner's user id, which is kept in memory only. */
    private static JsonObject withoutUser(JsonObject object) {
        JsonObject copy = object.deepCopy();
        copy.remove("userId");
        return copy;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String euros(double value) {
        return String.format(Locale.FRANCE, "%.2f €", value);
    }

    /** Lower case without accents, for searching. */
    private static String fold(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone(data.getAsJsonObject("settings").get("timeZone").getAsString()));
        return format.format(new Date());
    }

    /** One page of the list (size from data.json) with its Content-Range header "items a-b/total". */
    private static Reply page(List<JsonObject> all, Call call) {
        int size = (int) setting("pageSize");
        long page = Math.max(1, Long.parseLong(call.query.getOrDefault("page", "1")));
        int from = (int) Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        JsonArray items = new JsonArray();
        all.subList(from, to).forEach(items::add);
        Reply reply = json(200, items);
        reply.headers.put("Content-Range", from < to ? "items " + from + "-" + (to - 1) + "/" + all.size() : "items */" + all.size());
        return reply;
    }

    // ---------------------------------------------------------------- routes

    private static Reply route(Call c) {
        if (c.seg.length > 0 && c.seg[0].equals("site") && c.method.equals("GET")) return site(c);
        if (c.seg.length > 0 && c.seg[0].equals("images") && c.method.equals("GET")) return image(c);
        if (c.is("POST", "login_check")) return login(c);

        String authorization = c.exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) c.user = tokens.get(authorization.substring(7).trim());
        if (c.user == null) throw fail(401, "Authentification requise.");

        if (c.is("GET", "login_ping")) return json(200, new JsonObject());
        // provider
        if (c.is("GET", "users/addresses")) return addresses(c);
        if (c.is("POST", "users/addresses/*")) return saveAddress(c, null);
        if (c.is("PUT", "users/addresses/*/*")) return saveAddress(c, address(c, c.intArg(0)));
        if (c.is("DELETE", "users/addresses/*")) return deleteAddress(c);
        if (c.is("GET", "users/*")) return userCommittee(c);
        if (c.is("GET", "committees/*")) return committee(c);
        if (c.is("GET", "committees/*/articles")) return articles(c);
        // catalogue
        if (c.is("GET", "univers")) return json(200, data.getAsJsonArray("universes"));
        if (c.is("GET", "products")) return products(c);
        if (c.is("GET", "ticketnet/*/seances")) return seances(c);
        if (c.is("GET", "ticketnet/*/seances/*/tarifs")) return tarifs(c);
        // cart and orders
        if (c.is("GET", "cart")) return json(200, cartSummary(cart(c)));
        if (c.is("POST", "cart") || c.is("DELETE", "cart/items")) return emptyCart(c);
        if (c.is("PATCH", "cart")) return cartAddresses(c);
        if (c.is("GET", "cart/items")) return json(200, linesJson(cart(c).lines));
        if (c.is("POST", "cart/items")) return addItem(c);
        if (c.is("POST", "cart/items/ticketnet")) return addTickets(c);
        if (c.is("PATCH", "cart/items/*")) return updateItem(c);
        if (c.is("DELETE", "cart/items/*")) return deleteItem(c);
        if (c.is("GET", "cart/shippingOptions")) return shippingOptions(c);
        if (c.is("PATCH", "cart/shippingInfo/*")) return selectShipping(c);
        if (c.is("GET", "cart/subventions")) return cartSubventions(c);
        if (c.is("POST", "giftcards")) return giftCards(c);
        if (c.is("GET", "subventions/marketplace/subventions")) return ascSubventions(c);
        if (c.is("POST", "orders")) return order(c);
        if (c.is("GET", "orders/*/sips")) return sips(c);
        // push
        if (c.is("PUT", "devices")) return putDevice(c);
        if (c.is("DELETE", "devices")) return deleteDevice(c);
        if (c.is("GET", "notifications")) return notifications(c);
        if (c.is("POST", "notifications")) return postNotification(c);
        if (c.is("PATCH", "notifications/*")) return readNotification(c);
        throw fail(404, "Ressource introuvable : " + c.method + " /" + String.join("/", c.seg));
    }

    // ---------------------------------------------------------------- auth, provider and site

    private static Reply login(Call c) {
        Map<String, String> form = c.form();
        JsonObject found = find("users", u -> u.get("login").getAsString().equals(form.get("login"))
                && u.get("password").getAsString().equals(form.get("password")));
        if (found == null) throw fail(401, "Identifiant ou mot de passe incorrect.");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, found.get("id").getAsInt());
        JsonObject user = obj("id", found.get("id"), "firstName", found.get("firstName"), "lastName", found.get("lastName"));
        JsonObject payload = obj("user", user, "client", data.getAsJsonObject("client"),
                "roles", obj("legacyAdmin", found.get("legacyAdmin")));
        return json(200, obj("token", token, "payload", payload));
    }

    private static Reply userCommittee(Call c) {
        JsonObject found = user(c.intArg(0));
        if (found == null) throw fail(404, "Utilisateur introuvable.");
        if (!found.has("committeeId")) return json(200, obj());
        String link = base + "/api/provider/v1/committees/" + found.get("committeeId").getAsString();
        return json(200, obj("ce", obj("link", link)));
    }

    private static Reply committee(Call c) {
        JsonObject committee = data.getAsJsonObject("committees").getAsJsonObject(c.args.get(0));
        if (committee == null) throw fail(404, "Comité introuvable.");
        return json(200, committee);
    }

    private static Reply articles(Call c) {
        JsonArray articles = data.getAsJsonObject("articles").getAsJsonArray(c.args.get(0));
        if (articles == null) throw fail(404, "Comité introuvable.");
        return json(200, obj("articles", articles));
    }

    /** GET /site/...: the committee's pages, and files to download (without sign-in, as a browser fetches them). */
    private static Reply site(Call c) {
        String path = "/" + String.join("/", Arrays.copyOfRange(c.seg, 1, c.seg.length));
        JsonObject site = data.getAsJsonObject("site");
        JsonObject file = site.getAsJsonObject("files").getAsJsonObject(path);
        if (file != null) {
            lastFileCookie = c.exchange.getRequestHeaders().getFirst("Cookie");
            Reply reply = new Reply(200, file.get("type").getAsString(), file.get("content").getAsString().getBytes(UTF_8));
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + c.seg[c.seg.length - 1] + "\"");
            return reply;
        }
        JsonObject page = site.getAsJsonObject("pages").getAsJsonObject(path);
        if (page == null) throw fail(404, "Page introuvable.");
        String html = htmlPage(page.get("title").getAsString(), page.get("body").getAsString());
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** GET /images/{name}: a file of stubs/server/images, with its content type (without sign-in, as Picasso fetches it). */
    private static Reply image(Call c) {
        Path file = Paths.get("stubs", "server", "images", c.seg.length == 2 ? c.seg[1] : "");
        if (!Files.isRegularFile(file)) throw fail(404, "Image introuvable.");
        try {
            return new Reply(200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- catalogue

    /** ?univers=ID filters on the universe, ?query=TEXT on the name or brand (case and accents ignored); ?page=N. */
    private static Reply products(Call c) {
        String universe = c.query.get("univers");
        String text = c.query.get("query");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject product : list("products")) {
            if (universe != null && !universe.isEmpty() && product.get("universe").getAsInt() != Integer.parseInt(universe)) continue;
            String names = product.get("name").getAsString() + " " + product.get("brand").getAsString();
            if (text != null && !fold(names).contains(fold(text.trim()))) continue;
            hits.add(productJson(product));
        }
        return page(hits, c);
    }

    private static String sku(JsonObject product) {
        return product.has("manifestation") ? "ticketnet-" + product.get("manifestation").getAsInt()
                : "OFFRE-" + product.get("offerId").getAsInt();
    }

    /** A product in the shape of ProductsV2, its best offer holding name, prices, SKU and image. */
    private static JsonObject productJson(JsonObject product) {
        String html = product.get("description").getAsString();
        String plain = html.replaceAll("<[^>]*>", "").trim();
        JsonArray categories = new JsonArray();
        for (JsonElement name : product.getAsJsonArray("categories")) categories.add(obj("name", name));
        JsonObject offer = obj("id", product.get("offerId"), "name", product.get("name"), "sku", sku(product),
                "price", product.get("price"), "price_with_vat", product.get("price"),
                "previous_price_with_vat", product.get("previousPrice"), "currency", "EUR", "status", "active",
                "default_image", product.get("image"), "description", html, "description_text_only", plain);
        return obj("id", product.get("id"), "name", product.get("name"), "description", html,
                "description_text_only", plain, "product_type", "product", "application_categories_dict", categories,
                "brand", obj("name", product.get("brand")), "best_offer", offer);
    }

    private static JsonObject ticketProduct(String manifestation) {
        JsonObject product = find("products", p -> p.has("manifestation") && p.get("manifestation").getAsString().equals(manifestation));
        if (product == null) throw fail(404, "Manifestation introuvable.");
        return product;
    }

    private static Reply seances(Call c) {
        JsonObject product = ticketProduct(c.args.get(0));
        JsonArray answer = new JsonArray();
        for (JsonObject seance : list(product.getAsJsonArray("seances"))) {
            JsonObject out = obj("idManifestation", product.get("manifestation"), "seanceOpen", true, "statut", "ouverte",
                    "mTicket", false, "zoning", false);
            for (String key : new String[]{"idSeance", "date", "heure", "nom", "eticket", "nombreMaxiBillets"}) out.add(key, seance.get(key));
            answer.add(out);
        }
        return json(200, answer);
    }

    private static Reply tarifs(Call c) {
        JsonObject product = ticketProduct(c.args.get(0));
        JsonObject seance = find(product.getAsJsonArray("seances"), s -> s.get("idSeance").getAsString().equals(c.args.get(1)));
        if (seance == null) throw fail(404, "Séance introuvable.");
        JsonArray answer = new JsonArray();
        for (JsonObject tarif : list(seance.getAsJsonArray("tarifs"))) {
            JsonObject out = tarif.deepCopy();
            out.add("idSeance", seance.get("idSeance"));
            answer.add(out);
        }
        return json(200, answer);
    }

    // ---------------------------------------------------------------- cart

    /** One cart line; ticket lines hold their reservation string. */
    private static final class Line {
        final int id = nextId++;
        final int offerId, productId, merchant;
        final String sku;
        String name, variation, reservation;
        double price;
        int quantity;

        Line(JsonObject product, int quantity) {
            offerId = product.get("offerId").getAsInt();
            productId = product.get("id").getAsInt();
            merchant = product.get("merchant").getAsInt();
            sku = sku(product);
            name = product.get("name").getAsString();
            price = product.get("price").getAsDouble();
            this.quantity = quantity;
        }

        JsonObject json() {
            JsonArray reservations = new JsonArray();
            if (reservation != null) reservations.add(reservation);
            return obj("id", id, "name", name, "quantity", quantity, "offer_id", offerId, "product_id", productId,
                    "sku", sku, "unit_price", money(price), "unit_price_vat_included", money(price),
                    "unit_vat", money(price - price / 1.2), "gift", false, "reservations", reservations,
                    "variation_name", variation);
        }
    }

    private static final class Cart {
        final int id = nextId++;
        final List<Line> lines = new ArrayList<>();
        /** Merchant id to the chosen shipping choice id; a merchant without an entry gets its first choice. */
        final Map<Integer, Integer> choices = new HashMap<>();
        final List<JsonObject> giftCards = new ArrayList<>();
        Integer billing, shipping;
    }

    private static Cart cart(Call c) {
        return carts.computeIfAbsent(c.user, user -> new Cart());
    }

    private static Line line(Cart cart, int id) {
        for (Line line : cart.lines) {
            if (line.id == id) return line;
        }
        throw fail(404, "Article introuvable dans le panier.");
    }

    private static JsonArray linesJson(List<Line> lines) {
        JsonArray array = new JsonArray();
        lines.forEach(line -> array.add(line.json()));
        return array;
    }

    private static int itemsCount(Cart cart) {
        return cart.lines.stream().mapToInt(line -> line.quantity).sum();
    }

    private static JsonObject cartSummary(Cart cart) {
        return obj("id", cart.id, "items_count", itemsCount(cart), "billing_address", cart.billing,
                "shipping_address", cart.shipping);
    }

    private static Reply emptyCart(Call c) {
        Cart cart = cart(c);
        cart.lines.clear();
        return json(200, cartSummary(cart));
    }

    /** Form billing_address and/or shipping_address: ids of the user's addresses. */
    private static Reply cartAddresses(Call c) {
        Cart cart = cart(c);
        Map<String, String> form = c.form();
        if (!form.containsKey("billing_address") && !form.containsKey("shipping_address")) throw fail(400, "Aucune adresse fournie.");
        Integer billing = form.containsKey("billing_address") ? (Integer) address(c, Integer.parseInt(form.get("billing_address"))).get("id").getAsInt() : cart.billing;
        Integer shipping = form.containsKey("shipping_address") ? (Integer) address(c, Integer.parseInt(form.get("shipping_address"))).get("id").getAsInt() : cart.shipping;
        cart.billing = billing;
        cart.shipping = shipping;
        return json(200, cartSummary(cart));
    }

    /** Form offerId, quantity: adds a line for that offer or adds to its quantity. */
    private static Reply addItem(Call c) {
        Map<String, String> form = c.form();
        int offerId = Integer.parseInt(form.getOrDefault("offerId", ""));
        int quantity = Integer.parseInt(form.getOrDefault("quantity", "1"));
        if (quantity < 1) throw fail(400, "La quantité doit être d'au moins 1.");
        JsonObject product = find("products", p -> p.get("offerId").getAsInt() == offerId);
        if (product == null) throw fail(404, "Offre introuvable.");
        Cart cart = cart(c);
        for (Line line : cart.lines) {
            if (line.offerId == offerId && line.reservation == null) {
                line.quantity += quantity;
                return json(200, line.json());
            }
        }
        Line line = new Line(product, quantity);
        cart.lines.add(line);
        return json(200, line.json());
    }

    /**
     * Body {offerId, reservations {category: ["idSeance|idTarif|catCode|catShort|idNature|nomNature|places|montant"]},
     * date, eTicket}: one line per reservation, quantity = places, unit price = the tarif's amount.
     */
    private static Reply addTickets(Call c) {
        JsonObject body = c.json();
        JsonObject reservations = body.getAsJsonObject("reservations");
        if (reservations == null) throw fail(400, "Aucune place choisie.");
        boolean eTicket = body.has("eTicket") && body.get("eTicket").getAsString().equals("eticket_on");
        List<Line> added = new ArrayList<>();
        for (String category : reservations.keySet()) {
            for (JsonElement element : reservations.getAsJsonArray(category)) {
                String[] fields = element.getAsString().split("\\|");
                if (fields.length != 8) throw fail(400, "Réservation invalide : " + element.getAsString());
                int places = Integer.parseInt(fields[6].trim());
                JsonObject product = null;
                JsonObject seance = null;
                for (JsonObject candidate : list("products")) {
                    JsonObject match = !candidate.has("seances") ? null
                            : find(candidate.getAsJsonArray("seances"), s -> s.get("idSeance").getAsString().equals(fields[0].trim()));
                    if (match != null) {
                        product = candidate;
                        seance = match;
                    }
                }
                JsonObject tarif = seance == null ? null
                        : find(seance.getAsJsonArray("tarifs"), t -> t.get("idTarif").getAsString().equals(fields[1].trim()));
                if (tarif == null) throw fail(400, "Séance ou tarif introuvable.");
                if (!product.get("offerId").equals(body.get("offerId"))) throw fail(400, "Offre introuvable.");
                if (places < 1) continue;
                if (places > seance.get("nombreMaxiBillets").getAsInt()) throw fail(400, "Trop de places pour cette séance.");
                Line line = new Line(product, places);
                line.name = product.get("name").getAsString() + " - " + tarif.get("nomNatureClient").getAsString();
                line.price = tarif.get("montantPlace").getAsDouble();
                line.reservation = element.getAsString();
                line.variation = seance.get("date").getAsString() + " " + seance.get("heure").getAsString().substring(0, 5).replace(':', 'H')
                        + (eTicket ? ", e-billet" : ", billet papier");
                added.add(line);
            }
        }
        if (added.isEmpty()) throw fail(400, "Aucune place choisie.");
        cart(c).lines.addAll(added);
        return json(200, linesJson(added));
    }

    /** Form quantity: sets it; 0 or less removes the line. */
    private static Reply updateItem(Call c) {
        Cart cart = cart(c);
        Line line = line(cart, c.intArg(0));
        int quantity = Integer.parseInt(c.form().getOrDefault("quantity", ""));
        if (quantity < 1) {
            cart.lines.remove(line);
            return json(200, new JsonObject());
        }
        line.quantity = quantity;
        return json(200, line.json());
    }

    private static Reply deleteItem(Call c) {
        Cart cart = cart(c);
        cart.lines.remove(line(cart, c.intArg(0)));
        return json(200, new JsonObject());
    }

    private static JsonObject chosen(Cart cart, JsonObject merchant) {
        JsonArray choices = merchant.getAsJsonArray("choices");
        Integer id = cart.choices.get(merchant.get("id").getAsInt());
        JsonObject choice = id == null ? null : find(choices, ch -> ch.get("id").getAsInt() == id);
        return choice != null ? choice : choices.get(0).getAsJsonObject();
    }

    /** The merchants that have lines in the cart. */
    private static List<JsonObject> cartMerchants(Cart cart) {
        List<JsonObject> merchants = new ArrayList<>();
        for (JsonObject merchant : list("merchants")) {
            int id = merchant.get("id").getAsInt();
            if (cart.lines.stream().anyMatch(line -> line.merchant == id)) merchants.add(merchant);
        }
        return merchants;
    }

    /** One group per merchant in the cart: its lines, its shipping choices and the selected one. */
    private static Reply shippingOptions(Call c) {
        Cart cart = cart(c);
        JsonArray answer = new JsonArray();
        for (JsonObject merchant : cartMerchants(cart)) {
            List<Line> lines = new ArrayList<>();
            for (Line line : cart.lines) {
                if (line.merchant == merchant.get("id").getAsInt()) lines.add(line);
            }
            JsonArray choices = new JsonArray();
            for (JsonObject choice : list(merchant.getAsJsonArray("choices"))) {
                double amount = choice.get("amount").getAsDouble();
                choices.add(obj("id", choice.get("id"), "name", choice.get("name"), "amount_with_vat", money(amount),
                        "amount_without_vat", money(amount / 1.2), "vat_amount", money(amount - amount / 1.2),
                        "amount_old", choice.has("amountOld") ? money(choice.get("amountOld").getAsDouble()) : null,
                        "currency", "EUR", "status", "active"));
            }
            answer.add(obj("merchant_id", merchant.get("id"), "merchant_name", merchant.get("name"),
                    "items", linesJson(lines), "shipping_choices", choices, "selected_choice", chosen(cart, merchant).get("id")));
        }
        return json(200, answer);
    }

    private static Reply selectShipping(Call c) {
        int id = c.intArg(0);
        for (JsonObject merchant : list("merchants")) {
            if (find(merchant.getAsJsonArray("choices"), ch -> ch.get("id").getAsInt() == id) != null) {
                cart(c).choices.put(merchant.get("id").getAsInt(), id);
                return json(200, obj("merchant_id", merchant.get("id"), "selected_choice", id));
            }
        }
        throw fail(404, "Mode de livraison introuvable.");
    }

    /** Items, shipping, shipping voucher, gift cards and amount to pay (never below 0). */
    private static double[] totals(Cart cart) {
        double items = 0;
        for (Line line : cart.lines) items += line.price * line.quantity;
        double shipping = 0;
        for (JsonObject merchant : cartMerchants(cart)) shipping += chosen(cart, merchant).get("amount").getAsDouble();
        double voucher = Math.min(shipping, setting("shippingVoucher"));
        double gift = 0;
        for (JsonObject card : cart.giftCards) gift += card.get("balance").getAsDouble();
        double toPay = Math.max(0, items + shipping - voucher - gift);
        return new double[]{round(items), round(shipping), round(voucher), round(gift), round(toPay)};
    }

    private static Reply cartSubventions(Call c) {
        Cart cart = cart(c);
        double[] totals = totals(cart);
        String total = money(totals[0] + totals[1]);
        return json(200, obj("id", cart.id, "items_count", itemsCount(cart), "total_amount", total,
                "total_amount_before_discount", total, "total_amount_before_voucher", total, "voucher_amount", money(0),
                "shipping_amount", money(totals[1]), "shippingVoucher", totals[2], "giftCardsAmount", totals[3],
                "total_subvention", 0, "totalToPay", totals[4]));
    }

    /** Form codes: one code, or several separated by commas; a known unused card is loaded on the cart. */
    private static Reply giftCards(Call c) {
        JsonArray answer = new JsonArray();
        for (String code : c.form().getOrDefault("codes", "").split(",")) {
            JsonObject card = find("giftCards", g -> g.get("code").getAsString().equalsIgnoreCase(code.trim()));
            String message;
            if (code.trim().isEmpty()) message = "Veuillez saisir un code de carte cadeau.";
            else if (card == null) message = "Ce code de carte cadeau est inconnu.";
            else if (card.get("used").getAsBoolean() || card.get("balance").getAsDouble() <= 0) message = "Cette carte cadeau a déjà été utilisée.";
            else {
                card.addProperty("used", true);
                cart(c).giftCards.add(card);
                answer.add(obj("status", "success", "message", "Carte cadeau ajoutée : " + euros(card.get("balance").getAsDouble()) + " disponibles."));
                continue;
            }
            answer.add(obj("status", "error", "message", message));
        }
        return json(200, answer);
    }

    /** products[i][id], products[i][unitPrice], products[i][quantity]: subvention at the rate of data.json. */
    private static Reply ascSubventions(Call c) {
        if (ascStatus == 503) throw new Fail(new Reply(503, "text/html; charset=utf-8", htmlPage("Service indisponible", "").getBytes(UTF_8)));
        if (ascStatus != 0) throw fail(ascStatus, "Service des subventions indisponible.");
        Map<Integer, Map<String, String>> products = new TreeMap<>();
        for (Map.Entry<String, String> entry : c.query.entrySet()) {
            Matcher matcher = ASC_KEY.matcher(entry.getKey());
            if (matcher.matches()) {
                products.computeIfAbsent(Integer.parseInt(matcher.group(1)), i -> new HashMap<>()).put(matcher.group(2), entry.getValue());
            }
        }
        double amount = 0;
        for (Map<String, String> product : products.values()) {
            if (!product.keySet().containsAll(Arrays.asList("id", "unitPrice", "quantity"))) throw fail(400, "Produit incomplet.");
            amount += Double.parseDouble(product.get("unitPrice")) * Integer.parseInt(product.get("quantity"));
        }
        double subvention = round(amount * setting("subventionRate"));
        return json(200, obj("totalAmount", round(amount), "totalSubvention", subvention, "totalToPay", round(amount - subvention)));
    }

    // ---------------------------------------------------------------- orders

    /**
     * Orders the whole cart (the cartItem ids sent must be in it): amount = items + shipping - voucher
     * - gift cards, never below 0; the cards' balances go down by what they paid; the cart is emptied.
     */
    private static Reply order(Call c) {
        Cart cart = cart(c);
        JsonObject body = c.json();
        lastOrderBody = body;
        if (cart.lines.isEmpty()) throw fail(400, "Le panier est vide.");
        if (cart.billing == null || cart.shipping == null) throw fail(400, "Adresse de facturation ou de livraison manquante.");
        if (body.has("cartItem")) {
            for (Map.Entry<String, JsonElement> item : body.getAsJsonObject("cartItem").entrySet()) line(cart, item.getValue().getAsInt());
        }
        double[] totals = totals(cart);
        // The works council's subvention (the ASC rate, while that service answers) is taken off too.
        double subvention = ascStatus != 0 ? 0 : totals[0] * setting("subventionRate");
        double due = round(totals[0] + totals[1] - totals[2] - subvention);
        for (JsonObject card : cart.giftCards) {
            double used = Math.min(card.get("balance").getAsDouble(), due);
            card.addProperty("balance", round(card.get("balance").getAsDouble() - used));
            due = round(due - used);
        }
        JsonObject order = obj("izbergOrderId", String.valueOf(nextId++), "amount", due, "userId", c.user);
        orders.put(order.get("izbergOrderId").getAsString(), order);
        carts.remove(c.user);
        return json(200, withoutUser(order));
    }

    private static Reply sips(Call c) {
        JsonObject order = orders.get(c.args.get(0));
        if (order == null || order.get("userId").getAsInt() != c.user) throw fail(404, "Commande introuvable.");
        String page = htmlPage("Paiement de la commande n° " + c.args.get(0), "<p>Montant à payer : "
                + euros(order.get("amount").getAsDouble()) + "</p><p>Page de paiement de démonstration : aucun paiement n'est effectué.</p>");
        return json(200, obj("mktOrder", withoutUser(order), "sips", page));
    }

    // ---------------------------------------------------------------- addresses

    private static JsonObject address(Call c, int id) {
        JsonObject found = find("addresses", a -> a.get("id").getAsInt() == id && a.get("userId").getAsInt() == c.user);
        if (found == null) throw fail(404, "Adresse introuvable.");
        return found;
    }

    private static Reply addresses(Call c) {
        JsonArray answer = new JsonArray();
        for (JsonObject address : list("addresses")) {
            if (address.get("userId").getAsInt() == c.user) answer.add(withoutUser(address));
        }
        return json(200, answer);
    }

    /**
     * Body {"address": {...}}; the last path segment must be the signed-in user's id. An invalid
     * address answers 400 with every field key under errors.children: [] when fine, {"errors": [...]} when not.
     */
    private static Reply saveAddress(Call c, JsonObject existing) {
        if (!c.args.get(c.args.size() - 1).equals(String.valueOf(c.user))) throw fail(403, "Utilisateur non autorisé.");
        JsonObject body = c.json();
        JsonObject fields = body.has("address") ? body.getAsJsonObject("address") : new JsonObject();
        JsonObject children = new JsonObject();
        boolean invalid = false;
        for (String field : ADDRESS_FIELDS) {
            String value = text(fields, field);
            String message = null;
            if (REQUIRED_FIELDS.contains(field) && value.isEmpty()) message = "Ce champ est obligatoire.";
            else if (field.equals("zipcode") && !value.matches("\\d{5}")) message = "Le code postal doit comporter 5 chiffres.";
            JsonArray messages = new JsonArray();
            if (message != null) messages.add(message);
            children.add(field, message == null ? messages : obj("errors", messages));
            invalid |= message != null;
        }
        if (invalid) {
            throw new Fail(json(400, obj("code", 400, "message", "Validation Failed", "errors", obj("children", children))));
        }
        JsonObject address = existing != null ? existing : obj("userId", c.user, "id", nextId++);
        for (String field : ADDRESS_FIELDS) address.addProperty(field, text(fields, field));
        if (existing == null) data.getAsJsonArray("addresses").add(address);
        return json(existing == null ? 201 : 200, withoutUser(address));
    }

    private static Reply deleteAddress(Call c) {
        JsonObject address = address(c, c.intArg(0));
        data.getAsJsonArray("addresses").remove(address);
        Cart cart = cart(c);
        int id = address.get("id").getAsInt();
        if (cart.billing != null && cart.billing == id) cart.billing = null;
        if (cart.shipping != null && cart.shipping == id) cart.shipping = null;
        return json(200, new JsonObject());
    }

    // ---------------------------------------------------------------- push

    private static String device(Map<String, String> values) {
        String os = values.getOrDefault("os", "").trim();
        String token = values.getOrDefault("token", "").trim();
        if (os.isEmpty() || token.isEmpty()) throw fail(400, "Champs os et token obligatoires.");
        return os + ":" + token;
    }

    /** Form os, token. */
    private static Reply putDevice(Call c) {
        devices.computeIfAbsent(c.user, user -> new HashSet<>()).add(device(c.form()));
        return json(200, new JsonObject());
    }

    /** JSON body {os, token}. */
    private static Reply deleteDevice(Call c) {
        Map<String, String> values = new HashMap<>();
        c.json().entrySet().forEach(e -> values.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
        if (!devices.getOrDefault(c.user, new HashSet<>()).remove(device(values))) throw fail(404, "Appareil inconnu.");
        return json(200, new JsonObject());
    }

    private static JsonObject notificationJson(JsonObject notification) {
        boolean read = !notification.get("readAt").isJsonNull();
        return obj("id", notification.get("id"), "content", notification.get("content"),
                "senderName", notification.get("senderName"), "read", read, "readAt", notification.get("readAt"));
    }

    /** The user's notifications, newest first; read=false (or true) keeps the unread (or read) ones; ?page=N. */
    private static Reply notifications(Call c) {
        String read = c.query.get("read");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject notification : list("notifications")) {
            if (notification.get("userId").getAsInt() != c.user) continue;
            if (read != null && notification.get("readAt").isJsonNull() == Boolean.parseBoolean(read)) continue;
            mine.add(notificationJson(notification));
        }
        mine.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return page(mine, c);
    }

    /** Form recipientsAll, content, deliveryMethod; admins only: one new notification for every user. */
    private static Reply postNotification(Call c) {
        JsonObject sender = user(c.user);
        if (!sender.get("legacyAdmin").getAsBoolean()) throw fail(403, "Envoi réservé aux administrateurs.");
        Map<String, String> form = c.form();
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw fail(400, "Le contenu de la notification est obligatoire.");
        if (!Boolean.parseBoolean(form.get("recipientsAll"))) throw fail(400, "Aucun destinataire.");
        String senderName = sender.get("firstName").getAsString() + " " + sender.get("lastName").getAsString();
        JsonArray sent = new JsonArray();
        for (JsonObject recipient : list("users")) {
            JsonObject notification = obj("id", nextId++, "userId", recipient.get("id"), "senderName", senderName,
                    "content", content, "deliveryMethod", form.getOrDefault("deliveryMethod", ""), "readAt", null);
            data.getAsJsonArray("notifications").add(notification);
            sent.add(notification.get("id"));
        }
        return json(201, obj("ids", sent));
    }

    /** Marks the user's notification read (readAt "yyyy-MM-dd'T'HH:mm:ssZ") and returns it. */
    private static Reply readNotification(Call c) {
        int id = c.intArg(0);
        JsonObject notification = find("notifications", n -> n.get("id").getAsInt() == id && n.get("userId").getAsInt() == c.user);
        if (notification == null) throw fail(404, "Notification introuvable.");
        if (notification.get("readAt").isJsonNull()) notification.addProperty("readAt", now());
        return json(200, notificationJson(notification));
    }
}
