/*
 * Starts a Python stub HTTP server as a child process that is loaded with the schema and a
 * temporary SQL file of test data. The constructor blocks until the server prints its first line,
 * and takes the base URL from that line. request then sends Basic-authenticated calls to that URL,
 * and close ends the process.
 */
package info.calvivio.dev.fuelandgarage;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/** Runs stubs/db_to_api.py on a free port of 127.0.0.1 with the schema and the given SQL data. */
final class StubServer implements Closeable {

    /**
     * The server is started with these credentials, and request sends them back as Basic auth, so
     * the two must match.
     */
    static final String USER = "driver";
    static final String PASSWORD = "secret";

    final String url;
    private final Process process;

    StubServer(String data) throws IOException {
        Path file = Files.createTempFile("fuel-garage", ".sql");
        Files.writeString(file, data);
        // Port 0 lets the server pick a free port, which is why the URL has to be read from its
        // output.
        process = new ProcessBuilder("python3", "stubs/db_to_api.py", "--port", "0", "--user", USER,
                "--password", PASSWORD, "stubs/schema.sql", file.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine returns null if the server exits without printing, and substring then throws a
        // NullPointerException.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = line.substring(line.indexOf("http"));
    }

    /** Sends a request to the table the way the app does; answers the status and the body. */
    String request(String method, String table, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/fuel/db-to-api/fuel-garage/" + table + ".json").openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes()));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For statuses of 400 and above, getInputStream throws, so the error stream is read
        // instead, giving for example "404 " followed by the body.
        return status + " " + new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
