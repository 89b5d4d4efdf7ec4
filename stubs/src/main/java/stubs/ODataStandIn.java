/*
 * STAND-IN (not part of the product): a small in-memory OData V4 service for local runs and tests
 * of the runtime's OData client (OnlineODataProvider, CloudSyncProvider, ODataGet).
 *
 * It serves, on localhost only: $metadata from a CSDL file as given; the service document; real
 * create/read/update/delete on the entity sets of that CSDL, held in memory (empty at start);
 * $filter, $orderby, $top, $skip, $count, $select, $expand (one level), /$count; navigation
 * (Set(key)/Nav, @odata.bind, deep insert, $ref); PATCH/MERGE/PUT/DELETE tunnelled over POST by
 * X-HTTP-Method; $batch (multipart/mixed with change sets, Content-ID references, change sets
 * applied all or nothing); server paging for "Prefer: odata.maxpagesize"; delta links for
 * "Prefer: odata.track-changes" ($deltatoken); ETags with If-Match; X-CSRF-Token fetch. JSON
 * format (odata.metadata=minimal) only. No singletons, no bound functions or actions. A $filter,
 * $orderby or $expand naming a property the set's type lacks gets 400.
 *
 * Function and action imports work on the rows of one entity set: the import's EntitySet, else
 * the set of its return type, else the first set whose type has a property for each parameter.
 * The parameters that name properties are conditions of equality: a function (GET, parameters in
 * the URL or as @aliases) answers with the rows that meet them; an action (POST, parameters in a
 * JSON body) first creates a row from them, as a POST to the set does, and answers with it and
 * then the other rows that meet them. The answer is the rows for a collection, the first row for
 * an entity return type, their number for any other return type, nothing without one.
 *
 * Media entities (HasStream) and Edm.Stream properties: a POST of a body that is not JSON to a
 * media set creates the entity, numbering its key, with that body as its stream. Set(key)/$value
 * and Set(key)/StreamProperty read (GET), replace (PUT) and delete (DELETE) a stream, which keeps
 * its media type and has its own ETag.
 *
 * Run: java -cp target/xscript.jar stubs.ODataStandIn <csdl.xml> [port]
 * The port may also come from -Dodata.port=N or the ODATA_PORT environment setting (default
 * 8090; 0 picks a free port). The service root is http://localhost:PORT/odata/.
 *
 * It keeps a repeatability record (request ID, client ID) of each request with a
 * Repeatability-Request-ID header; DELETE $RepeatableRequestsWithClientID/<client ID> deletes a
 * client's records, DELETE $RepeatableRequestWithRequestID/<request ID> one record (404 if none).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses a CSDL document into entity types (with the key, properties and navigation of their base
 * types merged in), entity sets and unbound function and action imports, then answers OData V4
 * requests against rows it keeps in memory. start builds the instance and is what sets the service
 * root, so an instance made by the constructor alone answers with links that begin with null.
 * Every HTTP exchange goes through exchange, which runs handle while holding the instance's lock,
 * so requests apply one at a time. handle undoes method tunnelling, resolves Content-ID references
 * and checks the CSRF token; route then maps the path segments to a set, an entity and a
 * navigation, and acts by method. Rows are keyed by their key literal and links hold ids of the
 * form Set(key); one sequence counter stamps changes and deletions for delta links, and a $batch
 * change set copies all rows first and restores that copy when one of its parts fails.
 */
public final class ODataStandIn {
    public static final String PATH = "/odata/";

    private final byte[] metadataBytes;
    private final Map<String, EType> types = new HashMap<>();
    private final Map<String, ESet> sets = new LinkedHashMap<>();
    private final Map<String, Op> ops = new HashMap<>();
    private final List<Tombstone> tombstones = new ArrayList<>();
    private final java.util.Set<String> csrfTokens = new java.util.HashSet<>();
    private final Map<String, String> repeatabilityClients = new HashMap<>();
    private long sequence = 0;
    private HttpServer server;
    private String root;

    // ---------------------------------------------------------------- model

    static final class Prop { String name, type; }
    static final class Nav { String name, type, partner; boolean many; }
    static final class EType {
        String name, baseType;
        boolean media;
        final List<String> key = new ArrayList<>();
        final Map<String, Prop> props = new LinkedHashMap<>();
        final Map<String, Nav> navs = new LinkedHashMap<>();
    }
    static final class ESet {
        String name;
        EType type;
        final Map<String, String> bindings = new HashMap<>();
        Map<String, Entity> rows = new LinkedHashMap<>();
    }
    /** A function or action import: its entity set (may be null) and return type ("" for none). */
    static final class Op { String name, set, returnType; boolean action, many; }
    /** The media stream ("$value") or a stream property of one entity. */
    static final class Stream { byte[] data; String type; long version; }
    static final class Entity {
        Map<String, Object> values = new LinkedHashMap<>();
        Map<String, LinkedHashSet<String>> links = new LinkedHashMap<>();
        Map<String, Stream> streams = new HashMap<>();
        long version = 1, changed;
        Entity copy() {
            Entity e = new Entity();
            e.values = new LinkedHashMap<>(values);
            e.streams = new HashMap<>(streams);
            for (Map.Entry<String, LinkedHashSet<String>> l : links.entrySet()) e.links.put(l.getKey(), new LinkedHashSet<>(l.getValue()));
            e.version = version; e.changed = changed;
            return e;
        }
    }
    static final class Tombstone { String set, id; long seq; }

    static final class Response {
        int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        Response(int status) { this.status = status; }
        Response json(Object value) {
            headers.put("Content-Type", "application/json;odata.metadata=minimal");
            body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    static final class ODataError extends RuntimeException {
        final int status;
        ODataError(int status, String message) { super(message); this.status = status; }
    }

    // ---------------------------------------------------------------- start

    public ODataStandIn(Path csdl) throws Exception {
        metadataBytes = Files.readAllBytes(csdl);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(csdl.toFile());
        List<Element> containers = new ArrayList<>();
        Map<String, Element> operations = new HashMap<>();
        for (Element schema : elements(doc.getDocumentElement(), "Schema")) {
            for (String kind : List.of("Function", "Action")) {
                for (Element o : children(schema, kind)) if (!o.getAttribute("IsBound").equals("true")) operations.put(o.getAttribute("Name"), o);
            }
            for (Element et : children(schema, "EntityType")) {
                EType t = new EType();
                t.name = et.getAttribute("Name");
                t.media = et.getAttribute("HasStream").equals("true");
                t.baseType = et.hasAttribute("BaseType") ? simpleName(et.getAttribute("BaseType")) : null;
                for (Element k : children(et, "Key")) for (Element r : children(k, "PropertyRef")) t.key.add(r.getAttribute("Name"));
                for (Element p : children(et, "Property")) {
                    Prop prop = new Prop();
                    prop.name = p.getAttribute("Name");
                    prop.type = p.getAttribute("Type");
                    t.props.put(prop.name, prop);
                }
                for (Element n : children(et, "NavigationProperty")) {
                    Nav nav = new Nav();
                    nav.name = n.getAttribute("Name");
                    String type = n.getAttribute("Type");
                    nav.many = type.startsWith("Collection(");
                    nav.type = simpleName(nav.many ? type.substring(11, type.length() - 1) : type);
                    nav.partner = n.hasAttribute("Partner") ? n.getAttribute("Partner") : null;
                    t.navs.put(nav.name, nav);
                }
                types.put(t.name, t);
            }
            containers.addAll(children(schema, "EntityContainer"));
        }
        for (EType t : types.values()) {
            // Inherit key, properties and navigation from the base types.
            EType b = t.baseType == null ? null : types.get(t.baseType);
            while (b != null) {
                if (t.key.isEmpty()) t.key.addAll(b.key);
                t.media |= b.media;
                for (Map.Entry<String, Prop> p : b.props.entrySet()) t.props.putIfAbsent(p.getKey(), p.getValue());
                for (Map.Entry<String, Nav> n : b.navs.entrySet()) t.navs.putIfAbsent(n.getKey(), n.getValue());
                b = b.baseType == null ? null : types.get(b.baseType);
            }
        }
        for (Element c : containers) {
            for (Element es : children(c, "EntitySet")) {
                ESet s = new ESet();
                s.name = es.getAttribute("Name");
                s.type = types.get(simpleName(es.getAttribute("EntityType")));
                for (Element b : children(es, "NavigationPropertyBinding")) s.bindings.put(b.getAttribute("Path"), simpleName(b.getAttribute("Target")));
                sets.put(s.name, s);
            }
            for (String kind : List.of("Function", "Action")) {
                for (Element i : children(c, kind + "Import")) {
                    Op op = new Op();
                    op.name = i.getAttribute("Name");
                    op.action = kind.equals("Action");
                    op.set = i.hasAttribute("EntitySet") ? simpleName(i.getAttribute("EntitySet")) : null;
                    Element o = operations.get(simpleName(i.getAttribute(kind)));
                    List<Element> r = o == null ? List.of() : children(o, "ReturnType");
                    String type = r.isEmpty() ? "" : r.get(0).getAttribute("Type");
                    op.many = type.startsWith("Collection(");
                    op.returnType = op.many ? type.substring(11, type.length() - 1) : type;
                    ops.put(op.name, op);
                }
            }
        }
    }

    public static ODataStandIn start(Path csdl, int port) throws Exception {
        ODataStandIn service = new ODataStandIn(csdl);
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        service.server.createContext(PATH, service::exchange);
        service.server.setExecutor(Executors.newFixedThreadPool(4));
        service.server.start();
        service.root = "http://localhost:" + service.server.getAddress().getPort() + PATH;
        return service;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getServiceRoot() { return root; }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs.ODataStandIn <csdl.xml> [port]   (port also from -Dodata.port or ODATA_PORT; default 8090)");
            System.exit(1);
        }
        String port = args.length > 1 ? args[1] : System.getProperty("odata.port", System.getenv().getOrDefault("ODATA_PORT", "8090"));
        ODataStandIn service = start(Path.of(args[0]), Integer.parseInt(port));
        System.out.println("OData stand-in serving " + args[0] + " at " + service.getServiceRoot());
    }

    // ---------------------------------------------------------------- http

    private void exchange(HttpExchange x) throws IOException {
        Response r;
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet()) headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
            byte[] body = x.getRequestBody().readAllBytes();
            String raw = x.getRequestURI().getRawPath().substring(PATH.length());
            String query = x.getRequestURI().getRawQuery();
            synchronized (this) {
                r = handle(x.getRequestMethod(), query == null ? raw : raw + "?" + query, headers, body, new HashMap<>(), true);
            }
        } catch (RuntimeException e) {
            r = error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
        x.getResponseHeaders().set("OData-Version", "4.0");
        boolean empty = r.body.length == 0 || x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(r.status, empty ? -1 : r.body.length);
        if (!empty) try (OutputStream out = x.getResponseBody()) { out.write(r.body); }
        x.close();
    }

    static Response error(int status, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", String.valueOf(status));
        e.put("message", message);
        return new Response(status).json(Map.of("error", e));
    }

    /** One request, from the wire or from a batch part. {@code url} is relative to the service root. */
    Response handle(String method, String url, Map<String, String> headers, byte[] body, Map<String, String> contentIds, boolean outer) {
        try {
            String tunnel = headers.getOrDefault("x-http-method", headers.get("x-http-method-override"));
            if (method.equals("POST") && tunnel != null) method = tunnel.toUpperCase(Locale.ROOT);
            // MERGE is an OData verb only before version 4.0, and a V4 service defines none; here
            // it is taken as PATCH, also when it arrives tunnelled by X-HTTP-Method.
            if (method.equals("MERGE")) method = "PATCH";
            int q = url.indexOf('?');
            String path = q < 0 ? url : url.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : url.substring(q + 1));
            path = percentDecode(path);
            if (path.startsWith("$") && !path.startsWith("$metadata") && !path.startsWith("$batch") && !path.startsWith("$Repeatable")) {
                // Content-ID reference inside a change set, e.g. "$1/Orders".
                int slash = path.indexOf('/');
                String id = path.substring(1, slash < 0 ? path.length() : slash);
                String target = contentIds.get(id);
                if (target == null) throw new ODataError(404, "Unknown Content-ID reference $" + id);
                path = target + (slash < 0 ? "" : path.substring(slash));
            }
            // The X-CSRF-Token exchange is no part of OData V4. A token issued by any fetch stays
            // valid for the life of the process, and a changing request that sends no token header
            // at all is never refused.
            String token = headers.get("x-csrf-token");
            if (token != null && token.equalsIgnoreCase("fetch")) {
                String issued = UUID.randomUUID().toString();
                csrfTokens.add(issued);
                Response r = route(method, path, query, headers, body, contentIds, outer);
                r.headers.put("X-CSRF-Token", issued);
                return r;
            }
            if (token != null && !method.equals("GET") && !csrfTokens.contains(token)) {
                Response r = error(403, "CSRF token validation failed");
                r.headers.put("X-CSRF-Token", "Required");
                return r;
            }
            return route(method, path, query, headers, body, contentIds, outer);
        } catch (ODataError e) {
            return error(e.status, e.getMessage());
        }
    }

    private Response route(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body,
                           Map<String, String> contentIds, boolean outer) {
        if (path.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (ESet s : sets.values()) list.add(map("name", s.name, "kind", "EntitySet", "url", s.name));
            return new Response(200).json(map("@odata.context", root + "$metadata", "value", list));
        }
        if (path.equals("$metadata")) {
            Response r = new Response(200);
            r.headers.put("Content-Type", "application/xml");
            r.body = metadataBytes;
            return r;
        }
        if (path.equals("$batch")) {
            if (!outer || !method.equals("POST")) throw new ODataError(400, "$batch needs POST");
            return batch(headers, body);
        }
        // Repeatability records: the client ID of each request ID sent, deleted by client or by request.
        if (headers.containsKey("repeatability-request-id")) repeatabilityClients.put(headers.get("repeatability-request-id"), String.valueOf(headers.get("repeatability-client-id")));
        if (path.startsWith("$RepeatableRequest")) {
            if (!method.equals("DELETE")) throw new ODataError(405, "Method not allowed: " + method);
            String id = path.substring(path.indexOf('/') + 1);
            if (path.contains("WithClientID/")) repeatabilityClients.values().removeIf(id::equals);
            else if (!path.contains("WithRequestID/") || repeatabilityClients.remove(id) == null) throw new ODataError(404, "No repeatability record " + path);
            return new Response(204);
        }
        List<String> segments = splitOutsideQuotes(path, '/');
        boolean ieee = String.valueOf(headers.get("accept")).contains("IEEE754Compatible=true")
            || String.valueOf(headers.get("content-type")).contains("IEEE754Compatible=true");
        Op op = ops.get(before(segments.get(0), '('));
        if (op != null && segments.size() == 1) return operation(op, method, segments.get(0), query, body, contentIds, ieee);
        // Resolve the segments to: a set (collection), an entity, and what is asked of it.
        String first = segments.get(0);
        ESet set = sets.get(before(first, '('));
        if (set == null) throw new ODataError(404, "No entity set " + before(first, '('));
        Entity entity = first.contains("(") ? find(set, first) : null;
        Entity parent = null; Nav nav = null; ESet parentSet = null;
        int i = 1;
        while (i < segments.size()) {
            String seg = segments.get(i);
            if (entity != null && set.type.navs.containsKey(before(seg, '('))) {
                parent = entity; parentSet = set;
                nav = set.type.navs.get(before(seg, '('));
                set = targetSet(set, nav);
                entity = null;
                if (seg.contains("(")) {
                    entity = find(set, set.name + seg.substring(seg.indexOf('(')));
                    if (!links(parent, nav).contains(id(set, entity))) throw new ODataError(404, "Not related: " + seg);
                } else if (!nav.many) {
                    entity = single(set, links(parent, nav));
                    if (entity == null && (i + 1 == segments.size()) && method.equals("GET")) return new Response(204);
                }
                i++;
                continue;
            }
            break;
        }
        String rest = i < segments.size() ? String.join("/", segments.subList(i, segments.size())) : "";
        if (rest.equals("$ref") && parent != null) return ref(method, parent, parentSet, nav, set, entity, query, body, contentIds);
        if (rest.equals("$count")) {
            if (!method.equals("GET")) throw new ODataError(405, "Method not allowed");
            Response r = new Response(200);
            r.headers.put("Content-Type", "text/plain");
            r.body = String.valueOf(filtered(set, parent == null ? null : links(parent, nav), query).size()).getBytes(StandardCharsets.UTF_8);
            return r;
        }
        if (!rest.isEmpty()) {
            // A structural property of one entity: Set(key)/Prop or Set(key)/Prop/$value.
            if (entity == null) throw new ODataError(404, "No resource " + path);
            String name = before(rest, '/');
            if (name.equals("$value") ? set.type.media : set.type.props.containsKey(name) && set.type.props.get(name).type.equals("Edm.Stream")) {
                return stream(method, entity, name, headers, body);
            }
            if (!set.type.props.containsKey(name)) throw new ODataError(404, "No property " + name);
            if (!method.equals("GET")) throw new ODataError(405, "Method not allowed");
            Object value = entity.values.get(name);
            if (rest.endsWith("/$value")) {
                Response r = new Response(value == null ? 204 : 200);
                r.headers.put("Content-Type", "text/plain");
                r.body = value == null ? new byte[0] : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
                return r;
            }
            return new Response(200).json(map("@odata.context", root + "$metadata#" + id(set, entity) + "/" + name, "value", value));
        }
        switch (method) {
            case "GET":
                if (entity != null) {
                    Response r = new Response(200).json(withContext(set, entity, query, ieee));
                    r.headers.put("ETag", etag(entity));
                    return r;
                }
                if (nav != null && !nav.many) return new Response(204);
                return collection(set, parent == null ? null : links(parent, nav), query, headers, ieee);
            case "POST":
                if (entity != null) throw new ODataError(405, "POST to an entity");
                boolean media = set.type.media && !headers.getOrDefault("content-type", "application/json").startsWith("application/json");
                Entity created = create(set, media ? Map.of() : Json.parseObject(body), contentIds);
                if (media) stream("PUT", created, "$value", headers, body);
                if (parent != null) link(parentSet, parent, nav, id(set, created));
                String id = id(set, created);
                if (headers.containsKey("content-id")) contentIds.put(headers.get("content-id"), id);
                return written(201, set, created, headers, ieee, true);
            case "PATCH":
            case "PUT":
                if (entity == null) throw new ODataError(405, method + " needs an entity");
                checkETag(entity, headers);
                update(set, entity, Json.parseObject(body), method.equals("PUT"), contentIds);
                if (headers.containsKey("content-id")) contentIds.put(headers.get("content-id"), id(set, entity));
                return written(204, set, entity, headers, ieee, false);
            case "DELETE":
                if (entity == null) throw new ODataError(405, "DELETE needs an entity");
                checkETag(entity, headers);
                delete(set, entity);
                return new Response(204);
            default:
                throw new ODataError(405, "Method not allowed: " + method);
        }
    }

    /** Reads (GET), replaces (PUT) or deletes (DELETE) a stream; its ETag counts its versions. */
    private Response stream(String method, Entity entity, String name, Map<String, String> headers, byte[] body) {
        Stream old = entity.streams.get(name);
        String match = headers.get("if-match");
        if (match != null && !match.equals("*") && !match.equals(old == null ? null : "W/\"" + old.version + "\"")) throw new ODataError(412, "ETag does not match: " + match);
        switch (method) {
            case "GET":
                if (old == null) return new Response(204);
                Response r = new Response(200);
                r.headers.put("Content-Type", old.type);
                r.headers.put("ETag", "W/\"" + old.version + "\"");
                r.body = old.data;
                return r;
            case "PUT":
                Stream s = new Stream();
                s.data = body;
                s.type = headers.getOrDefault("content-type", "application/octet-stream");
                s.version = old == null ? 1 : old.version + 1;
                entity.streams.put(name, s);
                r = new Response(204);
                r.headers.put("ETag", "W/\"" + s.version + "\"");
                return r;
            case "DELETE":
                entity.streams.remove(name);
                return new Response(204);
            default:
                throw new ODataError(405, "Method not allowed: " + method);
        }
    }

    /**
     * A function import (GET, parameters in the URL, aliases from the query) or an action import
     * (POST, parameters in a JSON body), served as the top comment says.
     */
    private Response operation(Op op, String method, String segment, Map<String, String> query, byte[] body,
                               Map<String, String> contentIds, boolean ieee) {
        if (!method.equals(op.action ? "POST" : "GET")) throw new ODataError(405, "Method not allowed: " + method);
        Map<String, Object> args = op.action ? Json.parseObject(body) : new LinkedHashMap<>();
        if (!op.action && segment.contains("(")) {
            for (String part : splitOutsideQuotes(segment.substring(segment.indexOf('(') + 1, segment.lastIndexOf(')')), ',')) {
                int eq = indexOutsideQuotes(part, '=');
                if (eq < 0) continue;
                String literal = part.substring(eq + 1).trim();
                if (literal.startsWith("@")) literal = query.getOrDefault(literal, "null");
                args.put(part.substring(0, eq).trim(), new FilterParser(literal, null).parse().eval(Map.of()));
            }
        }
        EType type = op.returnType.startsWith("Edm.") ? null : types.get(simpleName(op.returnType));
        ESet set = op.set == null ? null : sets.get(op.set);
        for (ESet s : sets.values()) if (set == null && (type != null ? s.type == type : s.type.props.keySet().containsAll(args.keySet()))) set = s;
        if (set == null) throw new ODataError(501, "No entity set for " + op.name);
        List<Entity> rows = new ArrayList<>();
        if (op.action) rows.add(create(set, args, contentIds));
        for (Entity e : set.rows.values()) {
            boolean match = !rows.contains(e);
            for (Map.Entry<String, Object> a : args.entrySet()) {
                Prop p = set.type.props.get(a.getKey());
                if (p != null && compare(e.values.get(p.name), coerce(p, a.getValue())) != 0) match = false;
            }
            if (match) rows.add(e);
        }
        if (op.returnType.isEmpty()) return new Response(204);
        if (type == null) return new Response(200).json(map("@odata.context", root + "$metadata#" + op.returnType, "value", rows.size()));
        if (!op.many) return rows.isEmpty() ? new Response(204) : new Response(200).json(withContext(set, rows.get(0), Map.of(), ieee));
        List<Object> value = new ArrayList<>();
        for (Entity e : rows) value.add(select(set, e, Map.of(), ieee));
        return new Response(200).json(map("@odata.context", root + "$metadata#" + set.name, "value", value));
    }

    private Response written(int status, ESet set, Entity entity, Map<String, String> headers, boolean ieee, boolean created) {
        String prefer = headers.getOrDefault("prefer", "");
        boolean content = created ? !prefer.contains("return=minimal") : prefer.contains("return=representation");
        Response r = content ? new Response(created ? 201 : 200).json(withContext(set, entity, Map.of(), ieee)) : new Response(204);
        if (prefer.contains("return=")) r.headers.put("Preference-Applied", content ? "return=representation" : "return=minimal");
        if (created) {
            r.headers.put("Location", root + id(set, entity));
            r.headers.put("OData-EntityId", root + id(set, entity));
        }
        r.headers.put("ETag", etag(entity));
        return r;
    }

    /**
     * Only If-Match is read. If-None-Match, which HTTP defines and OData V4 uses, is ignored, so a
     * GET never gets 304 Not Modified and a write with If-None-Match: * is not refused.
     */
    private void checkETag(Entity entity, Map<String, String> headers) {
        String match = headers.get("if-match");
        if (match != null && !match.equals("*") && !match.equals(etag(entity))) throw new ODataError(412, "ETag does not match: " + match);
    }

    // ---------------------------------------------------------------- reading

    private Response collection(ESet set, LinkedHashSet<String> within, Map<String, String> query, Map<String, String> headers, boolean ieee) {
        String prefer = headers.getOrDefault("prefer", "");
        boolean track = prefer.contains("odata.track-changes") || query.containsKey("$deltatoken");
        for (String item : query.containsKey("$expand") ? splitOutsideQuotes(query.get("$expand"), ',') : List.<String>of()) {
            if (!set.type.navs.containsKey(before(item.trim(), '('))) throw new ODataError(400, "No navigation property " + item.trim());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("@odata.context", root + "$metadata#" + set.name + (query.containsKey("$deltatoken") ? "/$delta" : ""));
        List<Object> value = new ArrayList<>();
        String next = null;
        if (query.containsKey("$deltatoken")) {
            long since = parseLong(query.get("$deltatoken"), "$deltatoken");
            Expr filter = query.containsKey("$filter") ? new FilterParser(query.get("$filter"), set.type).parse() : null;
            for (Entity e : set.rows.values()) {
                if (e.changed <= since) continue;
                if (filter == null || Boolean.TRUE.equals(filter.eval(e.values))) value.add(select(set, e, query, ieee));
                else value.add(map("@odata.context", root + "$metadata#" + set.name + "/$deletedEntity", "id", root + id(set, e), "reason", "changed"));
            }
            for (Tombstone t : tombstones) {
                if (t.seq > since && t.set.equals(set.name) && !set.rows.containsKey(t.id.substring(set.name.length()))) {
                    value.add(map("@odata.context", root + "$metadata#" + set.name + "/$deletedEntity", "id", root + t.id, "reason", "deleted"));
                }
            }
        } else {
            List<Entity> rows = filtered(set, within, query);
            if (query.containsKey("$orderby")) rows.sort(orderBy(query.get("$orderby"), set.type));
            int skip = query.containsKey("$skip") ? (int) parseLong(query.get("$skip"), "$skip") : 0;
            int top = query.containsKey("$top") ? (int) parseLong(query.get("$top"), "$top") : Integer.MAX_VALUE;
            if ("true".equals(query.get("$count"))) result.put("@odata.count", rows.size());
            rows = rows.subList(Math.min(skip, rows.size()), (int) Math.min(rows.size(), (long) skip + top));
            int from = query.containsKey("$skiptoken") ? (int) parseLong(query.get("$skiptoken"), "$skiptoken") : 0;
            int page = rows.size();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("odata\\.maxpagesize=(\\d+)").matcher(prefer);
            // A V4 service that applies odata.maxpagesize names it in a Preference-Applied header;
            // here the page size is applied but never echoed. Pages are cut from the list after
            // $skip and $top: with $top=5 and maxpagesize=2 they hold rows 0–1, 2–3 and 4, with
            // nextLinks carrying $skiptoken=2 and then 4.
            if (m.find()) page = Integer.parseInt(m.group(1));
            int to = Math.min(rows.size(), from + page);
            for (Entity e : rows.subList(Math.min(from, to), to)) value.add(select(set, e, query, ieee));
            if (to < rows.size()) next = pageLink(set.name, query, "$skiptoken", String.valueOf(to));
        }
        result.put("value", value);
        if (next != null) result.put("@odata.nextLink", next);
        Response r = new Response(200);
        if (track && next == null) result.put("@odata.deltaLink", pageLink(set.name, query, "$deltatoken", String.valueOf(sequence)));
        r.json(result);
        if (prefer.contains("odata.track-changes")) r.headers.put("Preference-Applied", "odata.track-changes");
        return r;
    }

    private String pageLink(String setName, Map<String, String> query, String name, String value) {
        StringBuilder b = new StringBuilder(root).append(setName).append('?');
        for (Map.Entry<String, String> o : query.entrySet()) {
            if (o.getKey().equals("$skiptoken") || o.getKey().equals("$deltatoken")) continue;
            if (name.equals("$deltatoken") && (o.getKey().equals("$top") || o.getKey().equals("$skip") || o.getKey().equals("$orderby") || o.getKey().equals("$count"))) continue;
            b.append(o.getKey()).append('=').append(percentEncode(o.getValue())).append('&');
        }
        return b.append(name).append('=').append(value).toString();
    }

    private List<Entity> filtered(ESet set, LinkedHashSet<String> within, Map<String, String> query) {
        Expr filter = query.containsKey("$filter") ? new FilterParser(query.get("$filter"), set.type).parse() : null;
        List<Entity> rows = new ArrayList<>();
        for (Map.Entry<String, Entity> e : set.rows.entrySet()) {
            if (within != null && !within.contains(set.name + e.getKey())) continue;
            if (filter == null || Boolean.TRUE.equals(filter.eval(e.getValue().values))) rows.add(e.getValue());
        }
        return rows;
    }

    private Comparator<Entity> orderBy(String orderby, EType type) {
        Comparator<Entity> result = null;
        for (String item : splitOutsideQuotes(orderby, ',')) {
            String[] words = item.trim().split("\\s+");
            Expr path = new FilterParser(words[0], type).parse();
            Comparator<Entity> c = (a, b) -> compare(path.eval(a.values), path.eval(b.values));
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) c = c.reversed();
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private Map<String, Object> withContext(ESet set, Entity e, Map<String, String> query, boolean ieee) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("@odata.context", root + "$metadata#" + set.name + "/$entity");
        m.putAll(select(set, e, query, ieee));
        return m;
    }

    private Map<String, Object> select(ESet set, Entity e, Map<String, String> query, boolean ieee) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("@odata.etag", etag(e));
        java.util.Set<String> selected = null;
        if (query.containsKey("$select") && !query.get("$select").trim().equals("*")) {
            selected = new java.util.HashSet<>(set.type.key);
            for (String s : query.get("$select").split(",")) selected.add(s.trim());
        }
        for (Prop p : set.type.props.values()) {
            if (selected != null && !selected.contains(p.name) || p.type.equals("Edm.Stream")) continue;
            Object v = e.values.get(p.name);
            if (ieee && v != null && (p.type.equals("Edm.Int64") || p.type.equals("Edm.Decimal"))) v = String.valueOf(v);
            m.put(p.name, v);
        }
        if (query.containsKey("$expand")) {
            for (String item : splitOutsideQuotes(query.get("$expand"), ',')) {
                // Options nested in an $expand item, such as Orders($select=Id), are cut off by
                // before() and never applied, though V4 defines them; each expanded entity comes
                // with all its properties and no deeper expansion.
                String name = before(item.trim(), '(');
                Nav nav = set.type.navs.get(name);
                if (nav == null) throw new ODataError(400, "No navigation property " + name);
                ESet target = targetSet(set, nav);
                LinkedHashSet<String> ids = links(e, nav);
                if (nav.many) {
                    List<Object> list = new ArrayList<>();
                    for (String id : ids) { Entity t = target.rows.get(id.substring(target.name.length())); if (t != null) list.add(select(target, t, Map.of(), ieee)); }
                    m.put(name, list);
                } else {
                    Entity t = single(target, ids);
                    m.put(name, t == null ? null : select(target, t, Map.of(), ieee));
                }
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- changing

    private Entity create(ESet set, Map<String, Object> payload, Map<String, String> contentIds) {
        Entity e = new Entity();
        for (Prop p : set.type.props.values()) e.values.put(p.name, coerce(p, payload.get(p.name)));
        for (String k : set.type.key) {
            if (e.values.get(k) != null) continue;
            Prop p = set.type.props.get(k);
            if (p.type.equals("Edm.Guid")) { e.values.put(k, UUID.randomUUID().toString()); continue; }
            if (!p.type.matches("Edm\\.(Int16|Int32|Int64|Byte|SByte)")) throw new ODataError(400, "Missing key property " + k);
            long max = 0;
            for (Entity o : set.rows.values()) max = Math.max(max, ((Number) o.values.get(k)).longValue());
            e.values.put(k, max + 1);
        }
        String key = key(set.type, e.values);
        if (set.rows.containsKey(key)) throw new ODataError(409, "Entity already exists: " + set.name + key);
        e.changed = ++sequence;
        set.rows.put(key, e);
        relate(set, e, payload, contentIds);
        return e;
    }

    private void update(ESet set, Entity e, Map<String, Object> payload, boolean replace, Map<String, String> contentIds) {
        for (Prop p : set.type.props.values()) {
            if (set.type.key.contains(p.name)) continue;
            if (payload.containsKey(p.name)) e.values.put(p.name, coerce(p, payload.get(p.name)));
            else if (replace) e.values.put(p.name, null);
        }
        relate(set, e, payload, contentIds);
        e.version++;
        e.changed = ++sequence;
    }

    /** Links from "Nav@odata.bind" and nested entities (deep insert). */
    private void relate(ESet set, Entity e, Map<String, Object> payload, Map<String, String> contentIds) {
        for (Nav nav : set.type.navs.values()) {
            ESet target = targetSet(set, nav);
            Object bind = payload.get(nav.name + "@odata.bind");
            if (bind != null) {
                for (Object ref : bind instanceof List ? (List<?>) bind : List.of(bind)) link(set, e, nav, resolveId(String.valueOf(ref), contentIds));
            }
            Object nested = payload.get(nav.name);
            if (nested instanceof Map || nested instanceof List) {
                for (Object item : nested instanceof List ? (List<?>) nested : List.of(nested)) {
                    @SuppressWarnings("unchecked") Map<String, Object> child = (Map<String, Object>) item;
                    link(set, e, nav, id(target, create(target, child, contentIds)));
                }
            }
        }
    }

    private void delete(ESet set, Entity e) {
        String id = id(set, e);
        set.rows.remove(id.substring(set.name.length()));
        Tombstone t = new Tombstone();
        t.set = set.name; t.id = id; t.seq = ++sequence;
        tombstones.add(t);
        for (ESet s : sets.values()) for (Entity o : s.rows.values()) for (LinkedHashSet<String> l : o.links.values()) l.remove(id);
    }

    private Response ref(String method, Entity parent, ESet parentSet, Nav nav, ESet set, Entity entity, Map<String, String> query,
                         byte[] body, Map<String, String> contentIds) {
        switch (method) {
            case "GET": {
                List<Object> refs = new ArrayList<>();
                for (String id : links(parent, nav)) refs.add(map("@odata.id", root + id));
                if (!nav.many) return refs.isEmpty() ? new Response(204) : new Response(200).json(refs.get(0));
                return new Response(200).json(map("@odata.context", root + "$metadata#Collection($ref)", "value", refs));
            }
            case "POST":
            case "PUT": {
                link(parentSet, parent, nav, resolveId(String.valueOf(Json.parseObject(body).get("@odata.id")), contentIds));
                parent.changed = ++sequence;
                return new Response(204);
            }
            case "DELETE": {
                // For a collection navigation, a DELETE of its $ref without $id and without a key
                // segment removes every link of the parent, where V4 asks the request to name the
                // one entity to unlink.
                String id = entity != null ? id(set, entity) : query.containsKey("$id") ? resolveId(query.get("$id"), contentIds) : null;
                for (String old : new ArrayList<>(links(parent, nav))) if (id == null || id.equals(old)) unlink(parentSet, parent, nav, old);
                parent.changed = ++sequence;
                return new Response(204);
            }
            default:
                throw new ODataError(405, "Method not allowed: " + method);
        }
    }

    /** Links from.nav to the entity with the given id, and the partner navigation back. */
    private void link(ESet fromSet, Entity from, Nav nav, String id) {
        ESet target = targetSet(fromSet, nav);
        Entity to = find(target, id);
        if (!nav.many) for (String old : new ArrayList<>(links(from, nav))) unlink(fromSet, from, nav, old);
        links(from, nav).add(id);
        Nav back = nav.partner == null ? null : target.type.navs.get(nav.partner);
        if (back != null) {
            if (!back.many) for (String old : new ArrayList<>(links(to, back))) unlink(target, to, back, old);
            links(to, back).add(id(fromSet, from));
        }
    }

    private void unlink(ESet fromSet, Entity from, Nav nav, String id) {
        links(from, nav).remove(id);
        ESet target = targetSet(fromSet, nav);
        Entity to = target.rows.get(id.substring(target.name.length()));
        Nav back = nav.partner == null ? null : target.type.navs.get(nav.partner);
        if (to != null && back != null) links(to, back).remove(id(fromSet, from));
    }

    private LinkedHashSet<String> links(Entity e, Nav nav) { return e.links.computeIfAbsent(nav.name, k -> new LinkedHashSet<>()); }

    private String resolveId(String ref, Map<String, String> contentIds) {
        if (ref.startsWith(root)) ref = ref.substring(root.length());
        if (ref.startsWith(PATH)) ref = ref.substring(PATH.length());
        if (ref.startsWith("$") && contentIds.containsKey(ref.substring(1))) ref = contentIds.get(ref.substring(1));
        ref = percentDecode(ref);
        ESet set = sets.get(before(ref, '('));
        if (set == null) throw new ODataError(400, "Bad entity reference " + ref);
        return id(set, find(set, ref));
    }

    private ESet targetSet(ESet set, Nav nav) {
        ESet target = sets.get(set.bindings.getOrDefault(nav.name, ""));
        if (target == null) for (ESet s : sets.values()) if (s.type.name.equals(nav.type)) { target = s; break; }
        if (target == null) throw new ODataError(501, "No entity set for navigation " + nav.name);
        return target;
    }

    private Entity single(ESet set, LinkedHashSet<String> ids) {
        for (String id : ids) { Entity e = set.rows.get(id.substring(set.name.length())); if (e != null) return e; }
        return null;
    }

    static Object coerce(Prop p, Object v) {
        if (v == null) return null;
        try {
            switch (p.type) {
                case "Edm.Int16": case "Edm.Int32": case "Edm.Int64": case "Edm.Byte": case "Edm.SByte":
                    return new BigDecimal(String.valueOf(v)).longValueExact();
                case "Edm.Decimal": case "Edm.Double": case "Edm.Single":
                    return new BigDecimal(String.valueOf(v));
                case "Edm.Boolean":
                    return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
                default:
                    return v;
            }
        } catch (RuntimeException e) {
            throw new ODataError(400, "Bad value for " + p.name + ": " + v);
        }
    }

    // ---------------------------------------------------------------- keys

    private Entity find(ESet set, String segment) {
        String inside = segment.substring(segment.indexOf('(') + 1, segment.lastIndexOf(')'));
        Map<String, Object> values = new HashMap<>();
        List<String> parts = splitOutsideQuotes(inside, ',');
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            int eq = indexOutsideQuotes(part, '=');
            String name = eq < 0 ? set.type.key.get(Math.min(i, set.type.key.size() - 1)) : part.substring(0, eq).trim();
            String literal = eq < 0 ? part.trim() : part.substring(eq + 1).trim();
            Prop p = set.type.props.get(name);
            if (p == null) throw new ODataError(400, "Bad key " + segment);
            Object v = p.type.equals("Edm.Guid") ? literal.replaceAll("^guid'|'$", "") : new FilterParser(literal, null).parse().eval(Map.of());
            values.put(name, coerce(p, v));
        }
        Entity e = set.rows.get(key(set.type, values));
        if (e == null) throw new ODataError(404, "Not found: " + segment);
        return e;
    }

    static String key(EType t, Map<String, Object> values) {
        StringBuilder b = new StringBuilder("(");
        for (String k : t.key) {
            if (b.length() > 1) b.append(',');
            if (t.key.size() > 1) b.append(k).append('=');
            Object v = values.get(k);
            String type = t.props.get(k).type;
            if (v instanceof String && !type.equals("Edm.Guid")) b.append('\'').append(((String) v).replace("'", "''")).append('\'');
            else b.append(v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v));
        }
        return b.append(')').toString();
    }

    private String id(ESet set, Entity e) { return set.name + key(set.type, e.values); }

    private static String etag(Entity e) { return "W/\"" + e.version + "\""; }

    // ---------------------------------------------------------------- batch

    private Response batch(Map<String, String> headers, byte[] body) {
        // Only the multipart/mixed batch format is read; a JSON batch request, defined from OData
        // 4.01, carries no boundary parameter and is refused with 400. odata.continue-on-error is
        // applied but not echoed in a Preference-Applied header.
        String boundary = boundary(headers.getOrDefault("content-type", ""));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> contentIds = new HashMap<>();
        boolean continueOnError = headers.getOrDefault("prefer", "").contains("odata.continue-on-error");
        String outer = "batchresponse_" + UUID.randomUUID();
        StringBuilder out = new StringBuilder();
        for (String part : multipart(text, boundary)) {
            Map<String, String> partHeaders = new HashMap<>();
            String partBody = headers(part, partHeaders);
            out.append("--").append(outer).append("\r\n");
            String type = partHeaders.getOrDefault("content-type", "");
            if (type.startsWith("multipart/mixed")) {
                String inner = "changesetresponse_" + UUID.randomUUID();
                Map<String, ESet> saved = snapshot();
                long savedSequence = sequence; int savedTombstones = tombstones.size();
                StringBuilder cs = new StringBuilder();
                Response failed = null;
                for (String change : multipart(partBody, boundary(type))) {
                    Map<String, String> changeHeaders = new HashMap<>();
                    String request = headers(change, changeHeaders);
                    Response r = inner(request, changeHeaders.get("content-id"), contentIds);
                    if (r.status >= 400) { failed = r; break; }
                    cs.append("--").append(inner).append("\r\n");
                    cs.append(httpPart(r, changeHeaders.get("content-id")));
                }
                if (failed != null) {
                    restore(saved); sequence = savedSequence;
                    while (tombstones.size() > savedTombstones) tombstones.remove(tombstones.size() - 1);
                    out.append(httpPart(failed, null));
                    if (!continueOnError) break;
                } else {
                    out.append("Content-Type: multipart/mixed; boundary=").append(inner).append("\r\n\r\n");
                    out.append(cs).append("--").append(inner).append("--\r\n");
                }
            } else {
                Response r = inner(partBody, partHeaders.get("content-id"), contentIds);
                out.append(httpPart(r, partHeaders.get("content-id")));
                if (r.status >= 400 && !continueOnError) break;
            }
        }
        out.append("--").append(outer).append("--\r\n");
        Response r = new Response(200);
        r.headers.put("Content-Type", "multipart/mixed; boundary=" + outer);
        r.body = out.toString().getBytes(StandardCharsets.ISO_8859_1);
        return r;
    }

    /** One application/http part: "METHOD url HTTP/1.1", headers, body. */
    private Response inner(String request, String contentId, Map<String, String> contentIds) {
        int eol = request.indexOf("\r\n");
        String line = (eol < 0 ? request : request.substring(0, eol)).trim();
        String[] words = line.split(" ");
        if (words.length < 2) return error(400, "Bad batch part: " + line);
        Map<String, String> headers = new HashMap<>();
        String body = headers(eol < 0 ? "" : request.substring(eol + 2), headers);
        if (contentId != null) headers.put("content-id", contentId);
        String url = words[1];
        if (url.startsWith(root)) url = url.substring(root.length());
        else if (url.startsWith(PATH)) url = url.substring(PATH.length());
        return handle(words[0], url, headers, body.getBytes(StandardCharsets.ISO_8859_1), contentIds, false);
    }

    private static String httpPart(Response r, String contentId) {
        StringBuilder b = new StringBuilder("Content-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n");
        if (contentId != null) b.append("Content-ID: ").append(contentId).append("\r\n");
        b.append("\r\nHTTP/1.1 ").append(r.status).append(' ').append(com.sap.xscript.http.HttpStatusText.forCode(r.status)).append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) b.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        if (r.body.length != 0) b.append("Content-Length: ").append(r.body.length).append("\r\n");
        b.append("\r\n").append(new String(r.body, StandardCharsets.ISO_8859_1)).append("\r\n");
        return b.toString();
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) return p.substring(9).replace("\"", "");
        }
        throw new ODataError(400, "No multipart boundary");
    }

    private static List<String> multipart(String text, String boundary) {
        List<String> parts = new ArrayList<>();
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            start = text.indexOf('\n', start) + 1;
            int end = text.indexOf("\r\n" + delimiter, start);
            int next = end < 0 ? text.indexOf("\n" + delimiter, start) : end;
            if (next < 0) break;
            parts.add(text.substring(start, next));
            at = text.indexOf(delimiter, next);
        }
        return parts;
    }

    /** Reads header lines (lower-case names) up to a blank line and gives back the rest. */
    private static String headers(String text, Map<String, String> into) {
        int at = 0;
        while (true) {
            int eol = text.indexOf('\n', at);
            if (eol < 0) return "";
            String line = text.substring(at, eol).replace("\r", "");
            at = eol + 1;
            if (line.isEmpty()) return text.substring(at);
            int colon = line.indexOf(':');
            if (colon > 0) into.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
    }

    private Map<String, ESet> snapshot() {
        Map<String, ESet> saved = new HashMap<>();
        for (ESet s : sets.values()) {
            ESet copy = new ESet();
            for (Map.Entry<String, Entity> e : s.rows.entrySet()) copy.rows.put(e.getKey(), e.getValue().copy());
            saved.put(s.name, copy);
        }
        return saved;
    }

    private void restore(Map<String, ESet> saved) {
        for (ESet s : sets.values()) s.rows = saved.get(s.name).rows;
    }

    // ---------------------------------------------------------------- $filter

    interface Expr { Object eval(Map<String, Object> row); }

    static final class FilterParser {
        private final List<String> tokens = new ArrayList<>();
        private final EType type;
        private int at = 0;

        /** With a type, a property path must start with one of its properties. */
        FilterParser(String text, EType type) {
            this.type = type;
            int i = 0, n = text.length();
            while (i < n) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) { i++; continue; }
                if (c == '(' || c == ')' || c == ',') { tokens.add(String.valueOf(c)); i++; continue; }
                int start = i;
                if (c == '\'') {
                    i = endOfQuote(text, i);
                } else {
                    while (i < n && !Character.isWhitespace(text.charAt(i)) && "(),".indexOf(text.charAt(i)) < 0) {
                        if (text.charAt(i) == '\'') { i = endOfQuote(text, i); break; }
                        i++;
                    }
                }
                tokens.add(text.substring(start, i));
            }
        }

        private static int endOfQuote(String text, int i) {
            i++;
            while (i < text.length()) {
                if (text.charAt(i) == '\'') {
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\'') { i += 2; continue; }
                    return i + 1;
                }
                i++;
            }
            throw new ODataError(400, "Unterminated string in " + text);
        }

        Expr parse() {
            Expr e = or();
            if (at != tokens.size()) throw new ODataError(400, "Unexpected '" + tokens.get(at) + "' in expression");
            return e;
        }

        private String peek() { return at < tokens.size() ? tokens.get(at) : null; }

        private boolean word(String w) {
            if (w.equalsIgnoreCase(peek())) { at++; return true; }
            return false;
        }

        private void expect(String w) {
            if (!word(w)) throw new ODataError(400, "Expected '" + w + "' in expression");
        }

        private Expr or() {
            Expr l = and();
            while (word("or")) { Expr a = l, b = and(); l = r -> Boolean.TRUE.equals(a.eval(r)) || Boolean.TRUE.equals(b.eval(r)); }
            return l;
        }

        private Expr and() {
            Expr l = not();
            while (word("and")) { Expr a = l, b = not(); l = r -> Boolean.TRUE.equals(a.eval(r)) && Boolean.TRUE.equals(b.eval(r)); }
            return l;
        }

        private Expr not() {
            if (word("not")) { Expr a = not(); return r -> !Boolean.TRUE.equals(a.eval(r)); }
            return comparison();
        }

        private Expr comparison() {
            Expr l = additive();
            String op = peek() == null ? "" : peek().toLowerCase(Locale.ROOT);
            // Operators other than these six, such as has or the 4.01 in, are not known; the token
            // is left unconsumed and parse() answers 400 instead of evaluating it.
            if (!List.of("eq", "ne", "gt", "ge", "lt", "le").contains(op)) return l;
            at++;
            Expr a = l, b = additive();
            switch (op) {
                case "eq": return r -> compare(a.eval(r), b.eval(r)) == 0;
                case "ne": return r -> compare(a.eval(r), b.eval(r)) != 0;
                default: return r -> {
                    Object x = a.eval(r), y = b.eval(r);
                    if (x == null || y == null) return false;
                    int c = compare(x, y);
                    return op.equals("gt") ? c > 0 : op.equals("ge") ? c >= 0 : op.equals("lt") ? c < 0 : c <= 0;
                };
            }
        }

        private Expr additive() {
            Expr l = multiplicative();
            while (true) {
                String op = peek() == null ? "" : peek().toLowerCase(Locale.ROOT);
                if (!op.equals("add") && !op.equals("sub")) return l;
                at++;
                Expr a = l, b = multiplicative();
                l = r -> { BigDecimal x = number(a.eval(r)), y = number(b.eval(r)); return x == null || y == null ? null : op.equals("add") ? x.add(y) : x.subtract(y); };
            }
        }

        private Expr multiplicative() {
            Expr l = unary();
            while (true) {
                String op = peek() == null ? "" : peek().toLowerCase(Locale.ROOT);
                if (!op.equals("mul") && !op.equals("div") && !op.equals("mod")) return l;
                at++;
                Expr a = l, b = unary();
                l = r -> {
                    BigDecimal x = number(a.eval(r)), y = number(b.eval(r));
                    if (x == null || y == null) return null;
                    // div always divides decimally to 16 digits (DECIMAL64), so 7 div 2 gives 3.5,
                    // where V4 truncates the quotient of two integer operands to 3. By this point
                    // stored integers and number literals are all BigDecimal, so the integer case
                    // is not told apart; the 4.01 divby operator is not known and gets 400.
                    return op.equals("mul") ? x.multiply(y) : op.equals("mod") ? x.remainder(y) : x.divide(y, java.math.MathContext.DECIMAL64);
                };
            }
        }

        private Expr unary() {
            String t = peek();
            if (t == null) throw new ODataError(400, "Expression ends too early");
            if (t.equals("-")) { at++; Expr a = unary(); return r -> { BigDecimal x = number(a.eval(r)); return x == null ? null : x.negate(); }; }
            if (word("(")) { Expr e = or(); expect(")"); return e; }
            at++;
            if (t.startsWith("'")) { String s = unquote(t); return r -> s; }
            if (t.endsWith("'")) { String s = unquote(t.substring(t.indexOf('\''))); return r -> s; } // guid'..', datetime'..', enum
            if (t.equals("true") || t.equals("false")) { Boolean b = Boolean.valueOf(t); return r -> b; }
            if (t.equals("null")) return r -> null;
            if ("(".equals(peek())) return function(t.toLowerCase(Locale.ROOT));
            char c = t.charAt(0);
            if (Character.isDigit(c) || c == '-') {
                String n = t.replaceAll("[LlMmDdFf]$", "");
                try { BigDecimal v = new BigDecimal(n); return r -> v; } catch (NumberFormatException e) { return r -> t; }
            }
            if (t.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")) return r -> t;
            String[] path = t.split("/");
            if (type != null && !type.props.containsKey(path[0]) && !type.navs.containsKey(path[0])) throw new ODataError(400, "No property " + path[0]);
            return r -> {
                Object v = r;
                for (String p : path) v = v instanceof Map ? ((Map<?, ?>) v).get(p) : null;
                return v;
            };
        }

        private Expr function(String name) {
            expect("(");
            List<Expr> args = new ArrayList<>();
            if (!word(")")) {
                do { args.add(or()); } while (word(","));
                expect(")");
            }
            Expr a = args.isEmpty() ? null : args.get(0), b = args.size() > 1 ? args.get(1) : null;
            switch (name) {
                case "contains": return r -> str(a.eval(r)) != null && str(b.eval(r)) != null && str(a.eval(r)).contains(str(b.eval(r)));
                // substringof comes from OData version 2 and takes its arguments the other way
                // round from contains: substringof('ab',Name) is true when Name contains 'ab'. V4
                // has no such function; here it is accepted beside contains.
                case "substringof": return r -> str(a.eval(r)) != null && str(b.eval(r)) != null && str(b.eval(r)).contains(str(a.eval(r)));
                case "startswith": return r -> str(a.eval(r)) != null && str(b.eval(r)) != null && str(a.eval(r)).startsWith(str(b.eval(r)));
                case "endswith": return r -> str(a.eval(r)) != null && str(b.eval(r)) != null && str(a.eval(r)).endsWith(str(b.eval(r)));
                case "tolower": return r -> str(a.eval(r)) == null ? null : str(a.eval(r)).toLowerCase(Locale.ROOT);
                case "toupper": return r -> str(a.eval(r)) == null ? null : str(a.eval(r)).toUpperCase(Locale.ROOT);
                case "trim": return r -> str(a.eval(r)) == null ? null : str(a.eval(r)).trim();
                case "length": return r -> str(a.eval(r)) == null ? null : BigDecimal.valueOf(str(a.eval(r)).length());
                case "indexof": return r -> str(a.eval(r)) == null ? null : BigDecimal.valueOf(str(a.eval(r)).indexOf(String.valueOf(str(b.eval(r)))));
                case "concat": return r -> String.valueOf(str(a.eval(r))) + str(b.eval(r));
                case "substring": {
                    Expr c = args.size() > 2 ? args.get(2) : null;
                    return r -> {
                        String s = str(a.eval(r));
                        if (s == null) return null;
                        int from = Math.min(s.length(), number(b.eval(r)).intValue());
                        return c == null ? s.substring(from) : s.substring(from, Math.min(s.length(), from + number(c.eval(r)).intValue()));
                    };
                }
                // Any other function name gives 501, among them the V4 date, time and arithmetic
                // functions such as year or round. A lambda such as Orders/any(o:o/Qty gt 1) is
                // read as a call of a function named orders/any and fails already at its argument
                // with 400, since o:o names no property, so any and all are never evaluated.
                default: throw new ODataError(501, "Function not supported: " + name);
            }
        }

        private static String unquote(String t) { return t.substring(1, t.length() - 1).replace("''", "'"); }
    }

    static String str(Object v) { return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v); }

    static BigDecimal number(Object v) {
        if (v == null) return null;
        if (v instanceof BigDecimal) return (BigDecimal) v;
        try { return new BigDecimal(String.valueOf(v)); } catch (NumberFormatException e) { throw new ODataError(400, "Not a number: " + v); }
    }

    /** Nulls first; numbers by value; everything else by its text. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if ((a instanceof Number || b instanceof Number)) {
            try { return number(a).compareTo(number(b)); } catch (ODataError e) { return str(a).compareTo(str(b)); }
        }
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return str(a).compareTo(str(b));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long parseLong(String s, String what) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { throw new ODataError(400, "Bad " + what + ": " + s); }
    }

    static String before(String s, char c) { int i = s.indexOf(c); return i < 0 ? s : s.substring(0, i); }

    static String simpleName(String qualified) { return qualified.substring(qualified.lastIndexOf('.') + 1); }

    static List<String> splitOutsideQuotes(String s, char separator) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false; int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && depth == 0 && c == separator) { parts.add(s.substring(start, i)); start = i + 1; }
        }
        parts.add(s.substring(start));
        return parts;
    }

    static int indexOutsideQuotes(String s, char c) {
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') quoted = !quoted;
            else if (!quoted && s.charAt(i) == c) return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : query.split("&")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            // URLDecoder does form decoding, so a '+' in a query option becomes a space, while in
            // a URI query '+' is an ordinary character; a client must send a plus sign as %2B to
            // have it read as one.
            String name = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8);
            m.put(name, eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String percentDecode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static String percentEncode(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    private static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) list.add((Element) n);
        }
        return list;
    }

    private static List<Element> elements(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        org.w3c.dom.NodeList all = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < all.getLength(); i++) list.add((Element) all.item(i));
        return list;
    }

    // ---------------------------------------------------------------- JSON

    static final class Json {
        private final String text;
        private int at;

        private Json(String text) { this.text = text; }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parseObject(byte[] body) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new LinkedHashMap<>();
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (!(v instanceof Map) || j.at != text.length()) throw new ODataError(400, "Request body is not a JSON object");
            return (Map<String, Object>) v;
        }

        private void space() { while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++; }

        private Object value() {
            space();
            if (at >= text.length()) throw new ODataError(400, "JSON ends too early");
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                at++; space();
                if (text.charAt(at) == '}') { at++; return m; }
                while (true) {
                    space();
                    String k = string();
                    space(); expect(':');
                    m.put(k, value());
                    space();
                    if (text.charAt(at) == ',') { at++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                at++; space();
                if (text.charAt(at) == ']') { at++; return l; }
                while (true) {
                    l.add(value());
                    space();
                    if (text.charAt(at) == ',') { at++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (text.startsWith(w, at)) { at += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            try { return new BigDecimal(text.substring(start, at)); } catch (NumberFormatException e) { throw new ODataError(400, "Bad JSON at " + start); }
        }

        private void expect(char c) {
            if (at >= text.length() || text.charAt(at) != c) throw new ODataError(400, "Expected '" + c + "' in JSON at " + at);
            at++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = text.charAt(at++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = text.charAt(at++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else if (v instanceof BigDecimal) b.append(((BigDecimal) v).toPlainString());
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else {
                b.append('"');
                for (char c : String.valueOf(v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
