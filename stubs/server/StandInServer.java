/*
 * Stand-in for the two servers the app talks to and that cannot be had here: the game server
 * (game-server.example: shiritori_setid, shiritori_checkversion, shiritori_makegame) and the
 * drawing server (drawing-app.example: insert_shiritori, update_shiritori). One small HTTPS server
 * answers for both names; it keeps its state in memory and computes every answer from the
 * requests it got. Each request body is the comma-separated text that the app posts, and each
 * answer is the text between <body> and </body> of the reply page.
 *
 * Run: java stubs/server/StandInServer.java KEYSTORE PASSWORD [PORT [VERSION]]
 * (PORT 443 and VERSION 10, this build's versionCode, by default). build/test.sh starts it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static class Room {
        final int id, limit, ninzu, maxwrong;
        final String kind;
        final List<Integer> seats = new ArrayList<>();
        final Map<Integer, String> pictures = new HashMap<>();
        int turn = 1, wrong = 0;
        String theme;

        Room(int id, String kind, int limit, int ninzu, int maxwrong, String theme) {
            this.id = id;
            this.kind = kind;
            this.limit = limit;
            this.ninzu = ninzu;
            this.maxwrong = maxwrong;
            this.theme = theme;
        }

        String seating(int user) {
            return ninzu + "," + (seats.indexOf(user) + 1) + "," + id + "," + limit;
        }

        String state() {
            return turn + "," + maxwrong + "," + wrong + "," + theme;
        }
    }

    static final Map<Integer, String> users = new HashMap<>();
    static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    static final List<String> drawings = new ArrayList<>();
    static final Random random = new Random();
    static int nextRoom = 1;
    static int version = 10;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        if (args.length > 3) version = Integer.parseInt(args[3]);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/shiritori/", StandInServer::handle);
        server.start();
        System.out.println("stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (StandInServer.class) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), body);
        }
        byte[] page = ("<html><body>" + (answer == null ? "" : answer) + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    static String answer(String page, String body) {
        switch (page) {
            case "shiritori_setid.html": {
                int id = Integer.parseInt(body.substring(0, body.indexOf(',')));
                String name = body.substring(body.indexOf(',') + 1);
                if (id == 0) {
                    do {
                        id = 100000 + random.nextInt(900000);
                    } while (users.containsKey(id));
                } else if (!users.containsKey(id)) {
                    return "";
                }
                users.put(id, name);
                return "" + id;
            }
            case "shiritori_checkversion.html":
                return "" + version;
            case "shiritori_makegame.html":
                return makeGame(body.split(",", -1));
            case "insert_shiritori.html":
                drawings.add(body.substring(body.indexOf(',') + 1));
                return "" + drawings.size();
            case "update_shiritori.html": {
                int number = Integer.parseInt(body.trim());
                return number >= 1 && number <= drawings.size() ? drawings.get(number - 1) : "";
            }
            default:
                return null;
        }
    }

    /** f: action, user id, then the action's own fields. */
    static String makeGame(String[] f) {
        int user = Integer.parseInt(f[1]);
        switch (f[0]) {
            case "deleteroom": {
                int removed = 0;
                for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
                    if (it.next().seats.get(0) == user) {
                        it.remove();
                        removed++;
                    }
                }
                return "" + removed;
            }
            case "make":
                return "" + make(user, f).id;
            case "join": {
                int host = Integer.parseInt(f[2]);
                for (Room room : rooms.values()) {
                    if (room.kind.equals("private") && room.seats.get(0) == host && room.seats.size() < room.ninzu) {
                        room.seats.add(user);
                        return room.seating(user);
                    }
                }
                return "0,0,0,0";
            }
            case "makeorjoin": {
                for (Room room : rooms.values()) {
                    if (room.kind.equals(f[2]) && room.seats.size() < room.ninzu && room.turn == 1) {
                        room.seats.add(user);
                        return room.seating(user);
                    }
                }
                return make(user, f).seating(user);
            }
        }
        Room room = rooms.get(Integer.parseInt(f[2]));
        if (room == null) return "";
        switch (f[0]) {
            case "connect":
                return "" + room.seats.size();
            case "getname": {
                StringBuilder names = new StringBuilder();
                for (int seat : room.seats) {
                    if (names.length() > 0) names.append(',');
                    names.append(users.getOrDefault(seat, ""));
                }
                return names.toString();
            }
            case "check":
                return room.state();
            case "update":
                room.pictures.put(room.turn, f[5]);
                // The first turn draws the theme itself: there is no guess to be wrong yet.
                if (room.turn > 1) room.wrong += Integer.parseInt(f[3]);
                room.theme = f[4];
                room.turn++;
                return room.state();
            case "load":
                return room.pictures.getOrDefault(room.turn - 1, "");
            default:
                return null;
        }
    }

    /** make and makeorjoin: f[2..6] are KIND, LIMIT, NINZU, MAXWRONG, THEME. */
    static Room make(int user, String[] f) {
        Room room = new Room(nextRoom++, f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]);
        room.seats.add(user);
        rooms.put(room.id, room);
        return room;
    }
}
