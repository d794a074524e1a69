package com.cy.browser.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's backend (the settings server the app reaches through its "validdomain" setting):
 * AppSettings.ashx (type 2 app settings, 27 hot words, 41 city search by key, 19 weather of a city,
 * 22 sign-in, 71 captcha check code), feedback/hasmessage, browser/cancellogout (undo of an account
 * cancellation), the captcha records (wyservice/wyverifycodedatarecord, wyservice/wyverificationcode) and the
 * ad-block filter list (abprules.zip, data/patterns.ini zipped on each request), and of the statistics server
 * (AppUtils.logUrl) the page ad reports (userblockad).
 * Answers come from the plain files in data/; sign-in states and captcha records are kept in memory.
 * Plain sockets, as the app's query strings carry characters ("|") a strict URI parser refuses.
 */
public class BackendServer {

    /** Received captcha records and validations and page ad reports, one line each, in order. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());
    private final Path data;
    private final Map<String, String[]> accounts = new HashMap<>();
    private ServerSocket server;

    public BackendServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one), reading data/ beside this file from the project root. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(Paths.get("stubs/com/cy/browser/server/data"));
        for (String line : backend.lines("accounts.txt")) {
            String[] f = line.split("\\s+");
            backend.accounts.put(f[0], f);
        }
        backend.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!backend.server.isClosed()) {
                try (Socket socket = backend.server.accept()) {
                    backend.answer(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "backend stand-in");
        accept.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        String[] request = line(in).split(" ");
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        int mark = request[1].indexOf('?');
        String reply;
        try {
            reply = reply(mark < 0 ? request[1] : request[1].substring(0, mark), query(mark < 0 ? null : request[1].substring(mark + 1)), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] content = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        if (request[1].equals("/abprules.zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream entries = new ZipOutputStream(zip)) {
                entries.putNextEntry(new ZipEntry("patterns.ini"));
                entries.write(Files.readAllBytes(data.resolve("patterns.ini")));
            }
            reply = "";
            content = zip.toByteArray();
        }
        System.out.println("backend: " + request[0] + " " + request[1] + (reply == null ? " -> 404" : ""));
        out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain; charset=utf-8"
                + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    private String reply(String path, Map<String, String> q, String body) throws IOException {
        if (path.endsWith("/AppSettings.ashx")) {
            switch (q.getOrDefault("type", "")) {
                case "2":
                    return file("settings.json");
                case "27":
                    return file("hotwords.json");
                case "41":
                    return cities(q.getOrDefault("key", ""));
                case "19":
                    return weather(q.getOrDefault("city", ""), q.getOrDefault("area", ""));
                case "22":
                    return signIn(part(body, "openid"));
                case "71":
                    records.add("checkcode " + part(body, "deviceid") + " " + part(body, "code"));
                    return "{\"code\":1}";
                default:
                    return "{}";
            }
        }
        if (path.equals("/feedback/hasmessage")) {
            return "{\"showfeedbackrot\":" + (lines("messages.txt").contains(q.get("userid")) ? 1 : 0) + "}";
        }
        if (path.equals("/browser/cancellogout")) {
            for (String[] account : accounts.values()) {
                if (account[1].equals(q.get("uid")) && account[2].equals("1")) {
                    account[2] = "0";
                    return "{\"code\":1}";
                }
            }
            return "{\"code\":0,\"msg\":\"账号未在注销中\"}";
        }
        if (path.equals("/wyservice/wyverifycodedatarecord")) {
            records.add("record " + q.get("deviceId") + " type=" + q.get("checkType") + " count=" + q.get("checkCount"));
            return "{\"code\":1,\"result\":{\"logid\":" + records.size() + "}}";
        }
        if (path.equals("/wyservice/wyverificationcode")) {
            records.add("validate " + part(body, "deviceId") + " logId=" + part(body, "logId") + " " + part(body, "NECaptchaValidate"));
            return "{\"code\":1,\"result\":{\"bparam\":false}}";
        }
        if (path.equals("/userblockad")) {
            records.add("userblockad type=" + q.get("type") + " " + q.get("url"));
            return "{\"code\":1}";
        }
        return null;
    }

    /** Cities ("district,city" lines) whose text holds the key, as a JSON array of strings. */
    private String cities(String key) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String city : lines("cities.txt")) {
            if (!key.isEmpty() && city.contains(key)) {
                json.append(json.length() > 1 ? "," : "").append('"').append(city).append('"');
            }
        }
        return json.append(']').toString();
    }

    /** Weather of the city (or its area) from "city weather temperature pm25 date" lines; the first line without one. */
    private String weather(String city, String area) throws IOException {
        List<String> all = lines("weather.txt");
        String[] w = all.get(0).split("\\s+");
        for (String line : all) {
            String[] f = line.split("\\s+");
            if (f[0].equals(city) || f[0].equals(area)) {
                w = f;
            }
        }
        return "{\"status\":\"success\",\"results\":[{\"currentCity\":\"" + w[0] + "\",\"pm25\":" + w[3]
                + ",\"weather_data\":[{\"date\":\"" + w[4] + "\",\"weather\":\"" + w[1] + "\",\"temperature\":\"" + w[2]
                + "\",\"dayPictureUrl\":\"\",\"nightPictureUrl\":\"\"}]}]}";
    }

    /** Sign-in: "openid uid losetype" lines (losetype 1 = cancellation pending); an unknown openid registers. */
    private String signIn(String openid) {
        String[] account = accounts.computeIfAbsent(openid, id -> new String[]{id, "u" + id, "0"});
        return "{\"code\":1,\"uid\":\"" + account[1] + "\",\"collectcount\":0,\"losetype\":" + account[2] + "}";
    }

    private String file(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    try {
                        value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        // left as sent
                    }
                    q.put(pair.substring(0, eq), value);
                }
            }
        }
        return q;
    }

    /** The value of a multipart/form-data part by name, or "". */
    private static String part(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return "";
        }
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n", start));
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }
}
