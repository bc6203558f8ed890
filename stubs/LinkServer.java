/*
 * Stand-in for the three link services that the download dialog asks and that can't be had here:
 * the web service's /app/get.php (search types 3, 4, 6, 7), keepvid.com (type 1) and the link
 * tool's /main (type 5). It answers as an HTTP proxy on 127.0.0.1:PORT, so the app reaches it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT and no change to its code. SITE_DIR stands in
 * for the video and music sites: the page http://HOST/PATH?QUERY is read from SITE_DIR/HOST/PATH?QUERY.
 *
 *     java stubs/LinkServer.java PORT SITE_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkServer {

    private static final Pattern TAG = Pattern.compile("<[a-zA-Z][^>]*>");
    private static final Pattern ATTRIBUTE = Pattern.compile("\\s(src|href|title)\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FORM_LINK = Pattern.compile("name=\"link\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);
    private static final String[] MEDIA = {"mp3", "m4a", "mp4", "webm", "flac"};

    private static java.nio.file.Path siteDir;

    public static void main(String[] args) throws IOException {
        siteDir = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", LinkServer::handle);
        server.start();
        System.out.println("LinkServer: proxy on 127.0.0.1:" + args[0] + ", sites in " + siteDir);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = null;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.equals("/app/get.php")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher link = FORM_LINK.matcher(form);
                body = link.find() ? strongLinks(link.group(1).trim()) : null;
            } else if (path.equals("/main") && query(uri, "link") != null) {
                body = strongLinks(query(uri, "link").trim());
            } else if ((path.isEmpty() || path.equals("/")) && query(uri, "url") != null) {
                body = keepvid(query(uri, "url").trim());
            }
        } catch (IOException | IllegalArgumentException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The value of name in the query; everything after "name=" up to the next parameter, decoded.
     */
    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                return URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readPage(String page) throws IOException {
        URI uri = URI.create(page);
        String file = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return new String(Files.readAllBytes(siteDir.resolve(uri.getHost() + file)), StandardCharsets.UTF_8);
    }

    /**
     * The media files of a page: {url, label, extension} for each src or href whose path ends in a
     * media extension, labelled by the element's title, else by the extension in capitals.
     */
    private static List<String[]> mediaFiles(String page, String html) {
        List<String[]> files = new ArrayList<>();
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            String link = null;
            String title = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                if (attribute.group(1).equalsIgnoreCase("title")) {
                    title = unescape(attribute.group(2));
                } else {
                    link = unescape(attribute.group(2));
                }
            }
            if (link == null || link.isEmpty()) {
                continue;
            }
            URI file = URI.create(page).resolve(link.trim());
            String path = file.getPath() == null ? "" : file.getPath().toLowerCase(Locale.ROOT);
            for (String extension : MEDIA) {
                if (path.endsWith("." + extension)) {
                    String label = title != null && !title.isEmpty() ? title : extension.toUpperCase(Locale.ROOT);
                    files.add(new String[]{file.toString(), label, extension.toUpperCase(Locale.ROOT)});
                    break;
                }
            }
        }
        return files;
    }

    /**
     * The shape of get.php and of the link tool: one link a file, its label in a strong element.
     */
    private static String strongLinks(String page) throws IOException {
        StringBuilder out = new StringBuilder("<html><body>\n");
        for (String[] file : mediaFiles(page, readPage(page))) {
            out.append("<a href=\"").append(escape(file[0])).append("\"><strong>")
                    .append(escape(file[1])).append("</strong></a>\n");
        }
        return out.append("</body></html>\n").toString();
    }

    /**
     * keepvid's shape: the page's title in #info, and in #dl a dl a file, with its type in dt and
     * its link and label in dd.
     */
    private static String keepvid(String page) throws IOException {
        String html = readPage(page);
        Matcher title = TITLE.matcher(html);
        StringBuilder out = new StringBuilder("<html><body>\n<div id=\"info\"><h3>")
                .append(title.find() ? title.group(1).trim() : "").append("</h3></div>\n<div id=\"dl\">\n");
        for (String[] file : mediaFiles(page, html)) {
            out.append("<dl><dt>").append(file[2]).append("</dt><dd><a href=\"").append(escape(file[0]))
                    .append("\"><span class=\"spanWid\">").append(escape(file[1])).append("</span></a></dd></dl>\n");
        }
        return out.append("</div>\n</body></html>\n").toString();
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
