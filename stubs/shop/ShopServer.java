package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the shop's server, which can't be had here: a small HTTP server on this machine
 * that answers the app's RestClient requests from a catalogue folder (see stubs/catalogue).
 * JSON comes from the catalogue's files, archives are zipped on request from its folders, the
 * update answer is worked out from the posted data, and whatever the catalogue lacks gets 404.
 * Run: java -cp <gson.jar> stubs/shop/ShopServer.java stubs/catalogue 8765
 */
public class ShopServer {

    private final File catalogue;
    private final HttpServer server;

    public ShopServer(File catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        byte[] body;
        try {
            body = answer(path, exchange);
        } catch (IOException | RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The answer's bytes, or null for what the catalogue doesn't have. */
    private byte[] answer(String[] p, HttpExchange exchange) throws IOException {
        String route = String.join("/", p);
        File upload = new File(catalogue, "upload");
        if (route.equals("api/contacts")) {
            return read(new File(catalogue, "contacts.txt"));
        }
        if (route.equals("api/3d/init")) {
            return read(new File(catalogue, "init.json"));
        }
        if (route.equals("api/3d/init/photos")) {
            // Everything the scene needs, without the models' own pictures
            return zip(upload, "3d/models/", "3d");
        }
        if (route.equals("api/3d/updates") && exchange.getRequestMethod().equals("POST")) {
            JsonElement posted = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            return updates(posted.getAsJsonObject());
        }
        if (p.length == 5 && route.startsWith("api/3d/models/")) {
            String model = p[3];
            switch (p[4]) {
                case "sunblinds":
                    // A model's pictures, with its white and brown variants when it has them
                    return zip(upload, null, "3d/models/" + model, "3d/models/" + model + "-wh", "3d/models/" + model + "-br");
                case "tech":
                    return read(new File(catalogue, "tech/" + model + ".json"));
                case "photos":
                    return zip(new File(catalogue, "photos/" + model), null, "");
            }
        }
        return null;
    }

    /**
     * An archive holding 3d/updates/update.json: the posted ids and names as OldData, the
     * catalogue as NewData, and isAvailable when the two lists differ.
     */
    private byte[] updates(JsonObject posted) throws IOException {
        JsonObject init = JsonParser.parseString(new String(read(new File(catalogue, "init.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        String[][] lists = {{"modelDtos", "Shapes"}, {"clothDtos", "Textures"}, {"wallDtos", "Walls"},
                {"surropundingDtos", "Surroundings"}, {"groundDtos", "Grounds"}};
        JsonObject old = new JsonObject();
        boolean available = false;
        for (String[] list : lists) {
            JsonArray current = new JsonArray();
            for (JsonElement item : init.getAsJsonArray(list[1])) {
                JsonObject entry = new JsonObject();
                entry.add("Id", item.getAsJsonObject().get("Id"));
                entry.add("Name", item.getAsJsonObject().get("Name"));
                current.add(entry);
            }
            JsonArray sent = posted.has(list[0]) ? posted.getAsJsonArray(list[0]) : new JsonArray();
            available |= !sent.equals(current);
            old.add(list[1], sent);
        }
        JsonObject response = new JsonObject();
        response.addProperty("isAvailable", available);
        response.add("OldData", old);
        response.add("NewData", init);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("3d/updates/update.json"));
            out.write(new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * An archive of the folders under root, each entry named by its path under root; null when
     * they hold no file.
     */
    private static byte[] zip(File root, String skip, String... folders) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String folder : folders) {
                count += add(out, new File(root, folder), folder.isEmpty() ? "" : folder + "/", skip);
            }
        }
        return count > 0 ? bytes.toByteArray() : null;
    }

    /** Adds the folder's files under the prefix, leaving out entries that start with skip. */
    private static int add(ZipOutputStream out, File dir, String prefix, String skip) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                count += add(out, file, name + "/", skip);
            } else if (skip == null || !name.startsWith(skip)) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
                count++;
            }
        }
        return count;
    }

    public static void main(String[] args) throws IOException {
        new ShopServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("Shop stand-in serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
