package ro.belnozo.coffee.tech;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement sync server (stubs/server.py) in its own process, with a fresh store. It takes a
 * free port, so a run never meets another run's server on 8765; the tests point the app's url at it.
 */
final class ReplacementServer implements AutoCloseable {

    final String url;
    private final File store;
    private final Process process;

    ReplacementServer() throws IOException {
        this("stubs/server_data.json");
    }

    /** The same server, serving the machines and catalogue of this data file. */
    ReplacementServer(String data) throws IOException {
        store = File.createTempFile("server-store", ".json");
        store.delete();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--store", store.getPath(), "--data", data)
                .directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8)).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            close();
            throw new IOException("replacement server did not start: " + line);
        }
        url = line.substring("listening on ".length()).trim();
    }

    /** A url on which nothing listens: the server is down. */
    static String downUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The visits the server has stored, each {"id", "client", "sector", "payload"}. */
    JSONArray visits() {
        try {
            if (!store.exists()) {
                return new JSONArray();
            }
            return new JSONObject(new String(Files.readAllBytes(store.toPath()), UTF_8)).getJSONArray("visits");
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts these payloads in the store as visits 1..n of client C1, sector 5. */
    void seed(JSONObject... payloads) throws Exception {
        JSONArray visits = new JSONArray();
        for (int i = 0; i < payloads.length; i++) {
            visits.put(new JSONObject().put("id", i + 1).put("client", "C1").put("sector", "5").put("payload", payloads[i]));
        }
        String text = new JSONObject().put("next_id", payloads.length + 1).put("visits", visits).toString();
        Files.write(store.toPath(), text.getBytes(UTF_8));
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        store.delete();
    }
}
