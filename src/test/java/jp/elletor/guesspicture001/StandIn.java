package jp.elletor.guesspicture001;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helper: sends requests to the server stand-in as another player would, and runs the main
 * looper until the app's own requests have been answered.
 */
final class StandIn {
    static final String GAME = "https://game-server.example/shiritori/";
    static final String DRAWING = "https://drawing-app.example/shiritori/";

    private StandIn() {
    }

    /** Posts body to the address and returns the text between body tags of the reply. */
    static String post(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The output is closed before the reply is read, so the whole body has gone out.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The reply must contain <body> and </body>; 6 is the length of "<body>". Without the
        // tags, indexOf gives -1 and the cut is wrong or throws.
        return page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
    }

    static String game(String body) throws IOException {
        return post(GAME + "shiritori_makegame.html", body);
    }

    /** A new user of the stand-in with that name; returns its id. */
    static int newUser(String name) throws IOException {
        // The reply body must be a bare integer, or parseInt throws.
        return Integer.parseInt(post(GAME + "shiritori_setid.html", "0," + name));
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(String what, BooleanSupplier done) {
        // Wall-clock time, not looper time, because the app's requests are answered on other
        // threads in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            runFor(20);
        }
    }

    /** Runs the main looper for that many real milliseconds. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // The do-while idles at least once even for 0 ms. The 5 ms sleep lets network threads
            // post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
