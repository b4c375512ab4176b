package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device-management server (that server commands devices and is not rebuilt).
 * A small HTTP server on the JDK's com.sun.net.httpserver:
 * - POST /rest/getconfig.aspx answers with the settings file "<trid>.cfg" from its folder, 404
 *   for an unknown trid;
 * - POST /rest/message.aspx records and prints each message the app sends;
 * - GET /<name> serves the files in its folder (the app-install download, the privacy page).
 * Run alone: java server/DeviceServer.java [folder] [port]
 */
public class DeviceServer
{
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final Path folder;

    public DeviceServer(Path folder, int port) throws IOException
    {
        this.folder = folder.toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rest/getconfig.aspx", this::getConfig);
        http.createContext("/rest/message.aspx", this::message);
        http.createContext("/", this::file);
        http.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    /**
     * Waits up to timeoutMs for a message with this id; returns it, or null.
     */
    public Map<String, String> waitFor(int id, long timeoutMs) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        do
        {
            for (Map<String, String> message : messages)
                if (String.valueOf(id).equals(message.get("id")))
                    return message;
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
        return null;
    }

    private void getConfig(HttpExchange exchange) throws IOException
    {
        String trid = readForm(exchange).getOrDefault("trid", "");
        Path settings = folder.resolve(trid + ".cfg").normalize();
        if (trid.isEmpty() || !settings.getParent().equals(folder) || !Files.isRegularFile(settings))
            reply(exchange, 404, new byte[0]);
        else
            reply(exchange, 200, Files.readAllBytes(settings));
    }

    private void message(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = readForm(exchange);
        messages.add(form);
        System.out.println("server got message " + form.get("id") + ": " + form);
        reply(exchange, 200, new byte[0]);
    }

    private void file(HttpExchange exchange) throws IOException
    {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file))
            reply(exchange, 404, new byte[0]);
        else
            reply(exchange, 200, Files.readAllBytes(file));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/server");
        DeviceServer server = new DeviceServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("device server stand-in at " + server.url() + " serving " + folder);
    }
}
