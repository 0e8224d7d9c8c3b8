// Stand-in for the school-service web server (stubs/, see README). Serves the app's pages on
// 127.0.0.1 port 80 from stubs/school-data.txt: the server check, the current version, logins
// (checked against the drivers; Base64 both ways, as the app does), stop reports (recorded) and
// the student list. Answers are <rows> of <row><part1>…</part1>…</row> after an XML declaration.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class SchoolServer {
    private static final String SERVICES = "/ADAKLJ/mobil/school_services/";
    private static HttpServer server;
    private static String[] version;
    private static final List<String[]> drivers = new ArrayList<>();
    private static final List<String[]> students = new ArrayList<>();
    /** The driver ids whose stop was reported, in order. */
    public static final List<String> stops = new ArrayList<>();

    /** Loads the data file and starts serving, once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        for (String line : Files.readAllLines(Paths.get("stubs/school-data.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("version")) version = fields;
            else if (fields[0].equals("driver")) drivers.add(fields);
            else if (fields[0].equals("student")) students.add(fields);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", SchoolServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/check_con.php":
                answer = "ONLINE";
                break;
            case SERVICES + "check_version.php":
                answer = rows(row(version[1], version[2]));
                break;
            case SERVICES + "login_services.php":
                answer = login(decode(form.get("param1")), decode(form.get("param2")));
                break;
            case "/mobil/school_services/stop_service_location.php":
                answer = stop(form.get("param1"));
                break;
            case SERVICES + "student_list.php":
                StringBuilder list = new StringBuilder();
                for (String[] s : students) {
                    if (s[1].equals(form.get("param1"))) list.append(row(s[2], s[3], s[4], s[5], s[6]));
                }
                answer = rows(list.toString());
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String login(String user, String password) {
        for (String[] d : drivers) {
            if (d[1].equals(user) && d[2].equals(password)) {
                return rows(row(encode("OK"), encode(String.join("[#]", d[3], d[4], d[5], d[6], d[7], d[8]))));
            }
        }
        return rows(row(encode("ERROR"), encode("Kullanıcı adı veya şifre hatalı.")));
    }

    private static synchronized String stop(String driverId) {
        for (String[] d : drivers) {
            if (d[3].equals(driverId)) {
                stops.add(driverId);
                return rows(row("OK", "Servis durduruldu."));
            }
        }
        return rows(row("ERROR", "Sürücü bulunamadı."));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String row(String... parts) {
        StringBuilder row = new StringBuilder("<row>");
        for (int i = 0; i < parts.length; i++) {
            row.append("<part").append(i + 1).append('>').append(escape(parts[i])).append("</part").append(i + 1).append('>');
        }
        return row.append("</row>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String rows(String rows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>" + rows + "</rows>";
    }
}
