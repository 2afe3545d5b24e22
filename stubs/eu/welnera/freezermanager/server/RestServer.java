/*
 * Stand-in for the app's REST server, which can't be had here: in-memory data on the JDK's HTTP
 * server, speaking JSON through the app's own shared.service classes. It serves every call of
 * NetworkServiceBean. Each call must carry, in the "jwt" header, a token that the Google auth
 * stand-in signed for the user of the URL; else it is answered 401. A user reaches only their
 * own freezers and those whose owner shares with them.
 *
 * Start it alone with: java ... eu.welnera.freezermanager.server.RestServer [port]
 */
package eu.welnera.freezermanager.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eu.welnera.freezermanager.shared.service.request.CreateShareRequest;
import eu.welnera.freezermanager.shared.service.request.CreateStockRequest;
import eu.welnera.freezermanager.shared.service.request.GetHistory;
import eu.welnera.freezermanager.shared.service.request.InsertCategoryV2;
import eu.welnera.freezermanager.shared.service.request.InsertItemV3;
import eu.welnera.freezermanager.shared.service.request.UpdateCategory;
import eu.welnera.freezermanager.shared.service.request.UpdateItemV3;
import eu.welnera.freezermanager.shared.service.request.UpdateShareRequest;
import eu.welnera.freezermanager.shared.service.request.UpdateStockRequest;
import eu.welnera.freezermanager.shared.service.response.CategoryV2;
import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;
import eu.welnera.freezermanager.shared.service.response.GetHistoryResponse;
import eu.welnera.freezermanager.shared.service.response.GetStockResponseV6;
import eu.welnera.freezermanager.shared.service.response.HistoryItem;
import eu.welnera.freezermanager.shared.service.response.Share;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;
import eu.welnera.freezermanager.shared.service.response.StockV3;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {

    private static final String EMAIL = "([^/]+)";
    private static final String ID = "(\\d+)";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    /**
     * One counter numbers freezers, categories, items and shares alike, so an id never repeats
     * across kinds: a first freezer gets 1 and a category made next gets 2. It changes only inside
     * the lock in handle.
     */
    private long nextId = 1;

    /** Freezers by id, with their owners; shares by id, with the sharing owner. */
    private final Map<Long, StockV3> freezers = new LinkedHashMap<>();
    /**
     * Keyed by stock id. Deleting a freezer removes it only from freezers, so its owner entry
     * stays and getStock's containsValue check still counts that user as an owner.
     */
    private final Map<Long, String> freezerOwner = new HashMap<>();
    /**
     * Insertion-ordered, so getStock lists shares in creation order; a share grants its recipient
     * every freezer of the sharing owner, not a single freezer.
     */
    private final Map<Long, Share> shares = new LinkedHashMap<>();
    /**
     * Keyed by share id; a share removed by the DELETE route keeps its entry here, but every
     * lookup reaches this map only through a share still in shares.
     */
    private final Map<Long, String> shareOwner = new HashMap<>();
    /**
     * Change log per stock id, oldest first; entries outlive a deleted freezer.
     */
    private final Map<Long, List<HistoryItem>> history = new HashMap<>();

    public RestServer(int port) throws IOException {
        // Binds the loopback interface only; a port of 0 lets the system pick one, which
        // getAddress then reports, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RestServer s = new RestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("REST stand-in at " + s.getAddress());
    }

    /** The address to give the app as the system property freezermanager.host. */
    public String getAddress() {
        // The port is read from the bound socket, so it is the real one even when 0 was asked for.
        return "127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out = new byte[0];
        try {
            Matcher m = Pattern.compile("^/services/v\\d/google/\\w+/(?:withMe/)?" + EMAIL)
                    .matcher(exchange.getRequestURI().getPath());
            String email = m.find() ? m.group(1) : null;
            String token = exchange.getRequestHeaders().getFirst("jwt");
            // A missing header, an unsigned token or a token for another account all give 401
            // before any data is touched; accountOf returns null for the first two.
            if (email == null || !email.equals(GoogleAuthUtil.accountOf(token))) {
                throw new Status(401);
            }
            Object result;
            // The maps and nextId are not thread-safe, so one call runs at a time. Serializing
            // inside the lock matters too: results are the live stored objects, and getStock
            // rewrites their ownFreezer flag for each caller.
            synchronized (this) {
                result = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        email, exchange.getRequestBody().readAllBytes());
                // A null result leaves the body empty with status 200; numbers and booleans go out
                // as bare JSON values.
                out = result == null ? out : mapper.writeValueAsBytes(result);
            }
        } catch (Status s) {
            // This catch has to come before the RuntimeException one, since Status is a
            // RuntimeException.
            status = s.code;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Other runtime failures become 400, such as a NumberFormatException from an id too
            // long for a long.
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // For HttpExchange a length of -1 means no body while 0 means a chunked one, so an empty
        // answer must map to -1.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Routes are tried in order and the first full match wins; a call matching none, including a
     * known path with another version number, gets 404. Group 1 of every pattern is the email
     * already checked, so ids start at group 2.
     */
    private Object route(String call, String email, byte[] body) throws IOException {
        Matcher m;
        if ((m = match(call, "GET /services/v7/google/stock/" + EMAIL + "/")) != null) {
            return getStock(email);
        } else if ((m = match(call, "POST /services/v5/google/stock/" + EMAIL + "/" + ID)) != null) {
            // Items may be added to any reachable freezer, shared ones included; reachable answers
            // 404 for an unknown or unreachable freezer id.
            return insertItem(email, reachable(email, m.group(2)), mapper.readValue(body, InsertItemV3.class));
        } else if ((m = match(call, "PUT /services/v5/google/stock/" + EMAIL + "/" + ID + "/" + ID)) != null) {
            return updateItem(email, reachable(email, m.group(2)), Long.valueOf(m.group(3)),
                    mapper.readValue(body, UpdateItemV3.class));
        } else if ((m = match(call, "DELETE /services/v2/google/stock/" + EMAIL + "/" + ID + "/" + ID)) != null) {
            // Two ids under v2 make an item delete; the single-id v6 route below deletes a whole
            // freezer.
            return deleteItem(email, reachable(email, m.group(2)), Long.valueOf(m.group(3)));
        } else if (match(call, "POST /services/v7/google/stock/" + EMAIL + "/create/") != null) {
            CreateStockRequest request = mapper.readValue(body, CreateStockRequest.class);
            return createFreezer(email, request.getName(), request.getUuid()).getStockId();
        } else if (match(call, "PUT /services/v6/google/stock/" + EMAIL + "/update/") != null) {
            UpdateStockRequest request = mapper.readValue(body, UpdateStockRequest.class);
            // Renaming is for the owner only, so a user the freezer is shared with gets 404; the
            // answer is the raised version.
            StockV3 freezer = own(email, request.getStockId());
            freezer.setName(request.getName());
            freezer.setVersionId(freezer.getVersionId() + 1);
            return freezer.getVersionId();
        } else if ((m = match(call, "DELETE /services/v6/google/stock/" + EMAIL + "/" + ID + "/")) != null) {
            // Only the freezers entry goes; the owner entry and the history stay.
            freezers.remove(own(email, Long.valueOf(m.group(2))).getStockId());
            return null;
        } else if (match(call, "POST /services/v6/google/category/" + EMAIL + "/") != null) {
            InsertCategoryV2 request = mapper.readValue(body, InsertCategoryV2.class);
            CategoryV2 category = new CategoryV2();
            category.setCategoryId(nextId++);
            category.setName(request.getName());
            category.setUuid(request.getUuid());
            category.setVersionId(0L);
            // The freezer comes from the body's stockId; a null one becomes the string "null",
            // which Long.valueOf rejects, giving 400.
            reachable(email, String.valueOf(request.getStockId())).getCategory().add(category);
            return category.getCategoryId();
        } else if ((m = match(call, "PUT /services/v6/google/category/" + EMAIL + "/" + ID + "/")) != null) {
            Long categoryId = Long.valueOf(m.group(2));
            // Searches all reachable freezers by id; ids are unique since they come from nextId.
            CategoryV2 category = category(email, c -> c.getCategoryId().equals(categoryId));
            category.setName(mapper.readValue(body, UpdateCategory.class).getName());
            category.setVersionId(category.getVersionId() + 1);
            return null;
        } else if ((m = match(call, "DELETE /services/v7/google/category/" + EMAIL + "/([^/]+)/")) != null) {
            return deleteCategory(email, m.group(2));
        } else if (match(call, "GET /services/v7/google/share/withMe/" + EMAIL + "/") != null) {
            return sharedWithMe(email);
        } else if ((m = match(call, "POST /services/v7/google/share/" + EMAIL + "/([^/]+)/")) != null) {
            // The second path segment is the recipient's email. Posting again for the same
            // recipient adds another share rather than reusing one.
            Share share = new Share();
            share.setShareId(nextId++);
            share.setEmail(m.group(2));
            share.setUuid(mapper.readValue(body, CreateShareRequest.class).getUuid());
            share.setVersionId(0L);
            shares.put(share.getShareId(), share);
            shareOwner.put(share.getShareId(), email);
            return share.getShareId();
        } else if ((m = match(call, "PUT /services/v7/google/share/" + EMAIL + "/" + ID + "/")) != null) {
            // Only the sharing owner may change the recipient; other users and unknown ids both
            // get 404.
            Share share = shares.get(Long.valueOf(m.group(2)));
            if (share == null || !email.equals(shareOwner.get(share.getShareId()))) {
                throw new Status(404);
            }
            share.setEmail(mapper.readValue(body, UpdateShareRequest.class).getEmail());
            share.setVersionId(share.getVersionId() + 1);
            return null;
        } else if ((m = match(call, "DELETE /services/v7/google/share/" + EMAIL + "/([^/]+)")) != null) {
            String uuid = m.group(2);
            // Removes every share of this owner with that uuid and answers true if any went, false
            // otherwise, both with status 200. Unlike the other routes this pattern has no
            // trailing slash.
            return shares.values().removeIf(s -> uuid.equals(s.getUuid()) && email.equals(shareOwner.get(s.getShareId())));
        } else if (match(call, "POST /services/v4/google/history/" + EMAIL + "/") != null) {
            GetHistory request = mapper.readValue(body, GetHistory.class);
            // Copies before reversing so the stored log keeps oldest-first order; a freezer with
            // no log yields an empty list.
            List<HistoryItem> items = new ArrayList<>(history.getOrDefault(
                    reachable(email, String.valueOf(request.getStockId())).getStockId(), new ArrayList<>()));
            Collections.reverse(items);
            GetHistoryResponse response = new GetHistoryResponse();
            // Newest first, cut to count: with 5 entries and count 3 the last three come back,
            // latest first. A negative count makes subList throw, giving 400.
            response.setItem(items.subList(0, (int) Math.min(items.size(), request.getCount())));
            return response;
        }
        throw new Status(404);
    }

    /**
     * Anchors both ends so a pattern never matches just a prefix of a longer call; the pattern is
     * compiled anew on each call.
     */
    private static Matcher match(String call, String pattern) {
        Matcher m = Pattern.compile("^" + pattern + "$").matcher(call);
        return m.matches() ? m : null;
    }

    /**
     * True for the owner, or when some share names this user as recipient and was made by the
     * freezer's owner: if a@x shares with b@x, b@x reaches every freezer a@x owns. Callers pass
     * only ids present in freezers, each of which has an owner entry, so owner is not null here.
     */
    private boolean canReach(String email, Long freezerId) {
        String owner = freezerOwner.get(freezerId);
        return email.equals(owner) || shares.values().stream().anyMatch(
                s -> email.equals(s.getEmail()) && owner.equals(shareOwner.get(s.getShareId())));
    }

    /**
     * Parses the id from the path; a missing freezer and one the user cannot reach both give 404.
     */
    private StockV3 reachable(String email, String freezerId) {
        StockV3 freezer = freezers.get(Long.valueOf(freezerId));
        if (freezer == null || !canReach(email, freezer.getStockId())) {
            throw new Status(404);
        }
        return freezer;
    }

    /**
     * Stricter than reachable: only the owner passes, and a share recipient gets 404.
     */
    private StockV3 own(String email, Long freezerId) {
        StockV3 freezer = freezers.get(freezerId);
        if (freezer == null || !email.equals(freezerOwner.get(freezerId))) {
            throw new Status(404);
        }
        return freezer;
    }

    /**
     * Walks reachable freezers in creation order and returns the first category passing the test,
     * so when several share a uuid the earliest wins.
     */
    private CategoryV2 category(String email, java.util.function.Predicate<CategoryV2> which) {
        for (StockV3 freezer : freezers.values()) {
            if (canReach(email, freezer.getStockId())) {
                for (CategoryV2 category : freezer.getCategory()) {
                    if (which.test(category)) {
                        return category;
                    }
                }
            }
        }
        throw new Status(404);
    }

    /**
     * Starts at version 0 with empty item and category lists; ownFreezer is left for getStock to
     * set per caller.
     */
    private StockV3 createFreezer(String email, String name, String uuid) {
        StockV3 freezer = new StockV3();
        freezer.setStockId(nextId++);
        freezer.setName(name);
        freezer.setUuid(uuid);
        freezer.setVersionId(0L);
        freezer.setStockItem(new ArrayList<>());
        freezer.setCategory(new ArrayList<>());
        freezers.put(freezer.getStockId(), freezer);
        freezerOwner.put(freezer.getStockId(), email);
        return freezer;
    }

    private GetStockResponseV6 getStock(String email) {
        // A user who has never owned a freezer gets one named Freezer on their first stock call.
        if (!freezerOwner.containsValue(email)) {
            createFreezer(email, "Freezer", UUID.randomUUID().toString());
        }
        GetStockResponseV6 response = new GetStockResponseV6();
        response.setStock(new ArrayList<>());
        for (StockV3 freezer : freezers.values()) {
            if (canReach(email, freezer.getStockId())) {
                // The same object goes to every user who reaches it, so this flag holds the last
                // caller's view; it is right for this answer because serialization happens inside
                // the same lock.
                freezer.setOwnFreezer(email.equals(freezerOwner.get(freezer.getStockId())));
                response.getStock().add(freezer);
            }
        }
        // Only shares this user made are listed, not ones that name them as recipient.
        response.setShare(new ArrayList<>());
        for (Share share : shares.values()) {
            if (email.equals(shareOwner.get(share.getShareId()))) {
                response.getShare().add(share);
            }
        }
        return response;
    }

    private GetFreezersSharedWithMeResponseV3[] sharedWithMe(String email) {
        List<GetFreezersSharedWithMeResponseV3> result = new ArrayList<>();
        for (StockV3 freezer : freezers.values()) {
            // canReach also holds for the user's own freezers, so those are listed too, each with
            // its owner's email.
            if (canReach(email, freezer.getStockId())) {
                GetFreezersSharedWithMeResponseV3 r = new GetFreezersSharedWithMeResponseV3();
                r.setStockId(freezer.getStockId());
                r.setName(freezer.getName());
                r.setUuid(freezer.getUuid());
                r.setEmail(freezerOwner.get(freezer.getStockId()));
                result.add(r);
            }
        }
        return result.toArray(new GetFreezersSharedWithMeResponseV3[0]);
    }

    private Long insertItem(String email, StockV3 freezer, InsertItemV3 request) {
        StockItemV4 item = new StockItemV4();
        item.setStockItemId(nextId++);
        item.setVersionId(0L);
        item.setName(request.getName());
        item.setAmount(request.getAmount());
        item.setFrozenDate(request.getFrozenDate());
        item.setBestBefore(request.getBestBefore());
        // A category id not among this freezer's categories leaves the item with no category.
        setCategory(freezer, item, request.getCategoryId());
        freezer.getStockItem().add(item);
        log(email, freezer, item.getName(), "INSERT", null, null, null);
        return item.getStockItemId();
    }

    private Long updateItem(String email, StockV3 freezer, Long itemId, UpdateItemV3 request) {
        StockItemV4 item = item(freezer, itemId);
        // Changes are logged before the fields are overwritten, so each entry carries the old item
        // name and old value; amount 2 to 3 logs UPDATE amount "2" "3".
        change(email, freezer, item, "name", item.getName(), request.getName());
        change(email, freezer, item, "amount", item.getAmount(), request.getAmount());
        change(email, freezer, item, "frozenDate", item.getFrozenDate(), request.getFrozenDate());
        change(email, freezer, item, "bestBefore", item.getBestBefore(), request.getBestBefore());
        // Compared by id and logged with the requested id, even when setCategory below drops it
        // for not being in this freezer.
        change(email, freezer, item, "category", item.getCategoryId(), request.getCategoryId());
        // Every field is replaced, so a null in the request clears it.
        item.setName(request.getName());
        item.setAmount(request.getAmount());
        item.setFrozenDate(request.getFrozenDate());
        item.setBestBefore(request.getBestBefore());
        setCategory(freezer, item, request.getCategoryId());
        // The new version is one above the larger of the stored and the sent one: stored 4 and
        // sent 2 give 5, sent 7 gives 8.
        item.setVersionId(Math.max(item.getVersionId(),
                request.getVersionId() == null ? 0 : request.getVersionId()) + 1);
        return item.getVersionId();
    }

    private Boolean deleteItem(String email, StockV3 freezer, Long itemId) {
        StockItemV4 item = item(freezer, itemId);
        // The item must be in the given freezer; item throws 404 otherwise.
        freezer.getStockItem().remove(item);
        log(email, freezer, item.getName(), "DELETE", null, null, null);
        return true;
    }

    private Object deleteCategory(String email, String uuid) {
        CategoryV2 category = category(email, c -> uuid.equals(c.getUuid()));
        for (StockV3 freezer : freezers.values()) {
            // Items left in the removed category are set to none, without history entries.
            if (freezer.getCategory().remove(category)) {
                for (StockItemV4 item : freezer.getStockItem()) {
                    if (category.getCategoryId().equals(item.getCategoryId())) {
                        setCategory(freezer, item, null);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only within the given freezer, so a valid item id under a wrong freezer id gives 404.
     */
    private static StockItemV4 item(StockV3 freezer, Long itemId) {
        for (StockItemV4 item : freezer.getStockItem()) {
            if (item.getStockItemId().equals(itemId)) {
                return item;
            }
        }
        throw new Status(404);
    }

    private static void setCategory(StockV3 freezer, StockItemV4 item, Long categoryId) {
        // Clearing first means a null or unknown id leaves the item with no category; on a match
        // both the id and the category object are set.
        item.setCategoryId(null);
        item.setCategory(null);
        for (CategoryV2 category : freezer.getCategory()) {
            if (category.getCategoryId().equals(categoryId)) {
                item.setCategoryId(categoryId);
                item.setCategory(category);
            }
        }
    }

    private void change(String email, StockV3 freezer, StockItemV4 item, String field, Object from, Object to) {
        // Values are compared as objects and logged as their toString forms; a null side stays
        // null.
        if (!Objects.equals(from, to)) {
            log(email, freezer, item.getName(), "UPDATE", field,
                    from == null ? null : from.toString(), to == null ? null : to.toString());
        }
    }

    private void log(String email, StockV3 freezer, String itemName, String action, String field,
            String from, String to) {
        HistoryItem h = new HistoryItem();
        h.setItemName(itemName);
        h.setAction(action);
        h.setChangedField(field);
        h.setOldValue(from);
        h.setNewValue(to);
        h.setUser(email);
        h.setDate(new Date());
        // Appended in call order, so each freezer's log is oldest first; the date is server time.
        history.computeIfAbsent(freezer.getStockId(), k -> new ArrayList<>()).add(h);
    }

    /** An HTTP error status for the current call. */
    private static class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final int code;

        Status(int code) {
            // No message, cause or stack trace: it only carries a status from route to handle, so
            // building it costs little.
            super(null, null, false, false);
            this.code = code;
        }
    }
}
