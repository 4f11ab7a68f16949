package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the news site's SOAP API (soapnews.example) and its image host (site.example),
 * which can't be had here. It answers getFeed, getBestByDate and getComments from the posts and
 * comments in stubs/news-data.xml, and any GET with a solid-colour JPEG. The app reaches it through
 * the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort), so it takes absolute URIs.
 *
 * Run alone: java stubs/newsserver/NewsServer.java [port] [data file]
 */
public final class NewsServer {
    private static final Pattern PREVIEW_SIZE = Pattern.compile("/c/(\\d+)/(\\d+)/");

    private final List<Post> posts = new ArrayList<>();
    /** The posts' dates are this many seconds (the server's start) less their age. */
    private final long nowSeconds = System.currentTimeMillis() / 1000;
    private HttpServer server;
    /** SOAP requests answered so far. */
    public final AtomicInteger soapRequests = new AtomicInteger();

    public NewsServer(File dataFile) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        for (Element p : elements(doc.getDocumentElement(), "post")) {
            Post post = new Post();
            post.id = Integer.parseInt(p.getAttribute("id"));
            post.rate = Integer.parseInt(p.getAttribute("rate"));
            post.addSeconds = nowSeconds - (long) (Double.parseDouble(p.getAttribute("agehours")) * 3600);
            post.title = p.getAttribute("title");
            post.content = elements(p, "content").get(0).getTextContent().trim();
            for (Element c : elements(p, "comment")) {
                Map<String, String> fields = new LinkedHashMap<>();
                fields.put("users_nick", c.getAttribute("nick"));
                fields.put("rate", c.getAttribute("rate"));
                fields.put("formated_message", c.getTextContent().trim());
                fields.put("section_left", c.getAttribute("left"));
                fields.put("section_level", c.getAttribute("level"));
                post.comments.add(fields);
            }
            posts.add(post);
        }
    }

    /** Starts serving on 127.0.0.1 at port (0: any free port); see port(). */
    public NewsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                answerSoap(exchange);
            } else {
                answerImage(exchange);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answerSoap(HttpExchange exchange) throws IOException {
        Element call;
        Map<String, Long> params = new LinkedHashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = elements(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body").get(0);
            call = elements(body, null).get(0);
            for (Element param : elements(call, null)) {
                params.put(param.getLocalName(), Long.parseLong(param.getTextContent().trim()));
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "malformed request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = call.getLocalName();
        soapRequests.incrementAndGet();
        List<Map<String, String>> items = new ArrayList<>();
        switch (method) {
            case "getFeed": {
                List<Post> sorted = new ArrayList<>(posts);
                sorted.sort(Comparator.comparingLong((Post p) -> p.addSeconds).reversed());
                long from = params.get("page") * params.get("count");
                for (long i = from; i < Math.min(sorted.size(), from + params.get("count")); i++) {
                    items.add(fieldsOf(sorted.get((int) i)));
                }
                break;
            }
            case "getBestByDate": {
                List<Post> best = new ArrayList<>(posts);
                best.sort(Comparator.comparingInt((Post p) -> p.rate).reversed());
                for (Post p : best) {
                    if (params.get("from") <= p.addSeconds && p.addSeconds <= params.get("to")) {
                        items.add(fieldsOf(p));
                    }
                }
                break;
            }
            case "getComments": {
                for (Post p : posts) {
                    if (p.id == params.get("id")) {
                        items.addAll(p.comments);
                    }
                }
                break;
            }
            default:
                send(exchange, 500, "text/plain", ("unknown method " + method).getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", envelope(method, items).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> fieldsOf(Post p) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("id", String.valueOf(p.id));
        fields.put("comments_cnt", String.valueOf(p.comments.size()));
        fields.put("rate", String.valueOf(p.rate));
        fields.put("title", p.title);
        fields.put("formated", p.content);
        fields.put("adddate", format.format(new Date(p.addSeconds * 1000)));
        fields.put("editdate", format.format(new Date((p.addSeconds + 600) * 1000)));
        return fields;
    }

    /** Envelope > Body > methodResponse > return > item (key, value > item (key, value) per field). */
    static String envelope(String method, List<Map<String, String>> items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns1=\"http://soapnews.example/\"><SOAP-ENV:Body><ns1:" + method + "Response><return>");
        for (int i = 0; i < items.size(); i++) {
            xml.append("<item><key>").append(i).append("</key><value>");
            for (Map.Entry<String, String> field : items.get(i).entrySet()) {
                xml.append("<item><key>").append(field.getKey()).append("</key><value>")
                        .append(escape(field.getValue())).append("</value></item>");
            }
            xml.append("</value></item>");
        }
        return xml.append("</return></ns1:").append(method).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher size = PREVIEW_SIZE.matcher(path);
        boolean preview = size.find();
        int w = preview ? Math.max(1, Integer.parseInt(size.group(1))) : 400;
        int h = preview ? Math.max(1, Integer.parseInt(size.group(2))) : 300;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** The child elements of parent, all of them or those of one local name. */
    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (name == null || name.equals(local)) {
                    result.add((Element) n);
                }
            }
        }
        return result;
    }

    private static final class Post {
        int id;
        int rate;
        long addSeconds;
        String title;
        String content;
        final List<Map<String, String>> comments = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/news-data.xml");
        NewsServer server = new NewsServer(data).start(port);
        System.out.println("News server stand-in on 127.0.0.1:" + server.port());
    }
}
