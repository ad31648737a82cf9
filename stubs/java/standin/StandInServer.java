// Stand-in for the app's web services (the SOAP services and the file host the app downloads from),
// which cannot be had: answers every namespace/method the app calls from a data folder, and serves
// that folder's files under /files/. Start: java standin.StandInServer [dataDir] [port].
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        soap(exchange);
                    } else if (exchange.getRequestURI().getPath().startsWith("/files/")) {
                        file(exchange, exchange.getRequestURI().getPath().substring("/files/".length()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static StandInServer start(int port, File dataDir) {
        try {
            return new StandInServer(port, dataDir);
        } catch (IOException e) {
            throw new RuntimeException("cannot start the stand-in server on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Clicks counted so far for that target package. */
    public synchronized int clicks(String packageTo) {
        Integer n = clicks.get(packageTo);
        return n == null ? 0 : n;
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(port, dir);
        System.out.println("Stand-in server: http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    // ---- files

    private void file(HttpExchange exchange, String path) throws IOException {
        File f = new File(dataDir, path).getCanonicalFile();
        if (!f.getPath().startsWith(dataDir.getPath() + File.separator)) {
            send(exchange, 403, "text/plain", "outside the data folder".getBytes(StandardCharsets.UTF_8));
        } else if (!f.isFile()) {
            send(exchange, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
        }
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- SOAP

    private void soap(HttpExchange exchange) throws IOException {
        String ns, method;
        Map<String, String> params = new HashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element call = firstElement(doc.getElementsByTagNameNS(ENV, "Body").item(0));
            ns = call.getNamespaceURI();
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
        } catch (Exception e) {
            fault(exchange, "soap:Client", "cannot read the request: " + e);
            return;
        }
        List<String> result = answer(ns, method, params);
        if (result == null) {
            fault(exchange, "soap:Client", "unknown method " + ns + "/" + method);
            return;
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(method).append("Response xmlns=\"").append(esc(ns)).append("\"><")
                .append(method).append("Result>");
        for (String s : result) {
            xml.append("<string>").append(esc(s)).append("</string>");
        }
        xml.append("</").append(method).append("Result></").append(method).append("Response>");
        send(exchange, 200, "text/xml; charset=utf-8", envelope(xml.toString()));
    }

    /** The result strings of a call, or null for a method this server does not know. */
    private List<String> answer(String ns, String method, Map<String, String> p) throws IOException {
        String key = ns + "/" + method;
        if (key.equals("ns_myphotokeyboard/get_name_as_asked")) return column("themes.txt", 1, -1, null);
        if (key.equals("ns_myphotokeyboard/get_url_as_asked")) return column("themes.txt", 0, -1, null);
        if (key.equals("ns_myphotokeyboard/get_name_by_timezone")) return column("themes.txt", 1, 2, p.get("timezone"));
        if (key.equals("ns_myphotokeyboard/get_url_by_timezone")) return column("themes.txt", 0, 2, p.get("timezone"));
        if (key.equals("ns_myphotokeyboard/get_sc_as_asked")) {
            List<String> shots = new ArrayList<String>();
            String id = p.get("packagename");
            for (String f : list(new File(dataDir, "screenshots/" + id), false)) shots.add(id + "/" + f);
            return shots;
        }
        if (key.equals("ns_keyboarddictionary/get_url_as_asked")) {
            List<String> names = new ArrayList<String>();
            for (String f : list(new File(dataDir, "dictionaries"), false)) {
                if (f.endsWith(".txt")) names.add(f.substring(0, f.length() - 4));
            }
            return names;
        }
        if (key.equals("ns_pipcameraeffect/get_url_as_asked")) return list(new File(dataDir, "gif"), true);
        if (key.equals("ns_getsticker/get_all_detail_by_category")) {
            List<String> details = new ArrayList<String>();
            for (String f : list(new File(dataDir, "sticker"), false)) {
                if (f.endsWith(".zip")) details.add(stickerDetail(new File(dataDir, "sticker/" + f)));
            }
            return details;
        }
        if (key.equals("ns_applistby_apppackagename/get_app_package_listbanner")
                || key.equals("ns_applistby_apppackagename/get_app_package_listicon")) {
            return column("banners.txt", 0, -1, null);
        }
        if (key.equals("ns_applistby_apppackagename/get_app_name_listbanner")) return column("banners.txt", 1, -1, null);
        if (key.equals("ns_applistby_apppackagename/get_app_desc_listbanner")) return column("banners.txt", 2, -1, null);
        if (key.equals("ns_allclickcounter/clickcount_bypackagename")) {
            synchronized (this) {
                int n = clicks(p.get("packageto")) + 1;
                clicks.put(p.get("packageto"), n);
                return Arrays.asList(String.valueOf(n));
            }
        }
        return null;
    }

    /** Column col of each "a|b|c" line of the file, keeping only lines whose column where equals value. */
    private List<String> column(String fileName, int col, int where, String value) throws IOException {
        List<String> out = new ArrayList<String>();
        File f = new File(dataDir, fileName);
        if (!f.isFile()) return out;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            String[] cols = line.split("\\|", -1);
            if (where >= 0 && !(cols.length > where && cols[where].trim().equals(value))) continue;
            out.add(cols.length > col ? cols[col].trim() : "");
        }
        return out;
    }

    /** Sorted names of the folder's subfolders (dirs) or files. */
    private static List<String> list(File folder, boolean dirs) {
        List<String> names = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files == null) return names;
        for (File f : files) {
            if (dirs ? f.isDirectory() : f.isFile()) names.add(f.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** "Name,count,size": the zip's image entries and its size on disk. */
    private static String stickerDetail(File zip) throws IOException {
        int count = 0;
        ZipFile z = new ZipFile(zip);
        try {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName().toLowerCase();
                if (!entry.isDirectory() && (n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".jpg")
                        || n.endsWith(".webp"))) count++;
            }
        } finally {
            z.close();
        }
        String name = zip.getName().substring(0, zip.getName().length() - 4);
        return name + "," + count + "," + ((zip.length() + 1023) / 1024) + " KB";
    }

    private void fault(HttpExchange exchange, String code, String text) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
                + "</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault>"));
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("empty soap:Body");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
