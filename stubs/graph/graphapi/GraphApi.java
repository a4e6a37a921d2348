// Stand-in for the Facebook Graph API, which these machines can't reach: a small HTTP server on the
// loopback address. It answers GET /<group>/videos?...[&after=<cursor>] with one page of that
// group's videos, read from a JSON data file ({"<group>": [{"length", "from", "id"}, ...]}), in the
// Graph API's form, and GET /<video id>/picture with a small PNG, so that Picasso loads it.
package graphapi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class GraphApi extends NanoHTTPD {

    private static final int PAGE_SIZE = 3;

    private static GraphApi running;
    private static int port;

    private final Map<String, List<Map<String, Object>>> groups;
    private String base;

    private GraphApi(File data) throws IOException {
        super("127.0.0.1", port);
        groups = new ObjectMapper().readValue(data, new TypeReference<Map<String, List<Map<String, Object>>>>() {});
    }

    /**
     * Starts a stand-in on a free loopback port and points the app's graph.url setting at it. The app
     * reads that setting once, so a later stand-in takes the place and the port of the one before.
     */
    public static GraphApi start(String dataPath) throws IOException {
        if (running != null) {
            running.stop();
        }
        running = new GraphApi(new File(dataPath));
        running.start(SOCKET_READ_TIMEOUT, true);
        port = running.getListeningPort();
        running.base = "http://127.0.0.1:" + port + "/";
        System.setProperty("graph.url", running.base);
        return running;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String[] path = session.getUri().substring(1).split("/");
        try {
            if (path.length == 2 && path[1].equals("videos")) {
                return newFixedLengthResponse(Response.Status.OK, "application/json", page(path[0], session));
            }
            if (path.length == 2 && path[1].equals("picture")) {
                byte[] png = picture(path[0]);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Unknown path");
    }

    /** The page that follows the video named by the "after" cursor, or the first page. */
    private String page(String group, IHTTPSession session) throws IOException {
        List<Map<String, Object>> videos = groups.getOrDefault(group, Collections.emptyList());
        String after = session.getParms().get("after");
        int from = 0;
        for (int i = 0; after != null && i < videos.size(); i++) {
            if (after.equals(videos.get(i).get("id"))) {
                from = i + 1;
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> video : videos.subList(from, Math.min(from + PAGE_SIZE, videos.size()))) {
            // Fields in the Graph API's order, which ListFragment reads as a stream.
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("length", video.get("length"));
            entry.put("from", video.get("from"));
            entry.put("source", base + video.get("id") + "/source");
            entry.put("picture", base + video.get("id") + "/picture");
            entry.put("id", video.get("id"));
            data.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        if (!data.isEmpty()) {
            Map<String, Object> cursors = new LinkedHashMap<>();
            cursors.put("before", data.get(0).get("id"));
            cursors.put("after", data.get(data.size() - 1).get("id"));
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("cursors", cursors);
            if (from + data.size() < videos.size()) {
                String query = session.getQueryParameterString().replaceAll("&?after=[^&]*", "");
                paging.put("next", base + group + "/videos?" + query + "&after=" + cursors.get("after"));
            }
            answer.put("paging", paging);
        }
        return new ObjectMapper().writeValueAsString(answer);
    }

    /** A solid thumbnail whose colour follows the video's id. */
    private static byte[] picture(String id) throws IOException {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() % 12) / 12f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
