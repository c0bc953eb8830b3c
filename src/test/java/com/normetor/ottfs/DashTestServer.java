/*
 * Runs a JDK HTTP server on the loopback address, answering each request path from the files map
 * and logging every path asked for, in order. Tests fill the map with put or putSegments, build
 * addresses with url, and may remove or re-add entries between requests because the map is
 * concurrent. mpd builds the manifest whose segment paths SEGMENTS lists, and close stops the
 * server at once.
 */
package com.normetor.ottfs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test replacement of a DASH/HLS origin on loopback: serves the files put in {@link #files} by
 * path, 404 for any other, and records the paths asked for.
 */
public final class DashTestServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public DashTestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url later reads back; backlog 0 leaves
        // the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Logged before the lookup, so paths that get a 404 are recorded as well.
            requests.add(path);
            byte[] body = files.get(path);
            // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body, so
            // an empty file is also sent with -1.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange in every case, including the 404 and empty-body ones where no
            // response stream was opened.
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        // Joins the loopback host with the port actually bound, so a path such as /dash/movie.mpd
        // becomes a full address for that server.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    public void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves every segment of {@link #MPD} under /dash/, each holding its own path as bytes. */
    public void putSegments() {
        for (String path : SEGMENTS) {
            // Each file's content is its own path without the /dash/ prefix, so
            // "/dash/audio/seg-1.m4s" holds the text "audio/seg-1.m4s" and a test can check every
            // saved file by its bytes.
            put("/dash/" + path, path);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The segments of the first video (v2, the lowest bandwidth) and the audio representation. */
    public static final String[] SEGMENTS = {
            "video/v2/init.mp4", "video/v2/seg-1.m4s", "video/v2/seg-2.m4s", "video/v2/seg-3.m4s", "video/v2/seg-4.m4s",
            "audio/init.mp4", "audio/seg-1.m4s", "audio/seg-2.m4s", "audio/seg-3.m4s", "audio/seg-4.m4s",
    };

    /**
     * An 8 s static DASH manifest: two video representations addressed by a SegmentTemplate (2 s
     * segments), the higher one Widevine-protected when protectedVideo; one audio representation
     * with a SegmentList; one WebVTT subtitle file.
     */
    public static String mpd(boolean protectedVideo) {
        // When the flag is set, the same ContentProtection element is inserted into both video
        // representations below.
        String protection = protectedVideo
                ? "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>AAAAAXBzc2g=</cenc:pssh></ContentProtection>"
                : "";
        // The template's timescale 1 and duration 2 give 2 s segments, so 8 s makes four per video
        // representation; the audio list's 2000 over 1000 is also 2 s across four URLs. The
        // subtitle set is a single BaseURL with no segments, so nothing from it appears in
        // SEGMENTS.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\""
                + " mediaPresentationDuration=\"PT8S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                + "<ProgramInformation><Title>Test movie</Title></ProgramInformation>\n"
                + "<Period id=\"0\" duration=\"PT8S\">\n"
                + "<AdaptationSet id=\"0\" contentType=\"video\" maxFrameRate=\"30000/1001\" segmentAlignment=\"true\">\n"
                + "<Role schemeIdUri=\"urn:mpeg:dash:role:2011\" value=\"main\"/>\n"
                + "<SegmentTemplate timescale=\"1\" duration=\"2\" startNumber=\"1\" initialization=\"video/$RepresentationID$/init.mp4\" media=\"video/$RepresentationID$/seg-$Number$.m4s\"/>\n"
                + "<Representation id=\"v1\" bandwidth=\"500000\" width=\"640\" height=\"360\" codecs=\"avc1.4d401e\" mimeType=\"video/mp4\" frameRate=\"30\">"
                + protection + "</Representation>\n"
                + "<Representation id=\"v2\" bandwidth=\"200000\" width=\"426\" height=\"240\" codecs=\"avc1.4d4015\" mimeType=\"video/mp4\" frameRate=\"30\">"
                + protection + "</Representation>\n"
                + "</AdaptationSet>\n"
                + "<AdaptationSet id=\"1\" contentType=\"audio\" lang=\"en\">\n"
                + "<Representation id=\"a1\" bandwidth=\"64000\" codecs=\"mp4a.40.2\" mimeType=\"audio/mp4\" audioSamplingRate=\"44100\">\n"
                + "<SegmentList timescale=\"1000\" duration=\"2000\">\n"
                + "<Initialization sourceURL=\"audio/init.mp4\"/>\n"
                + "<SegmentURL media=\"audio/seg-1.m4s\"/><SegmentURL media=\"audio/seg-2.m4s\"/>"
                + "<SegmentURL media=\"audio/seg-3.m4s\"/><SegmentURL media=\"audio/seg-4.m4s\"/>\n"
                + "</SegmentList>\n"
                + "</Representation>\n"
                + "</AdaptationSet>\n"
                + "<AdaptationSet id=\"2\" contentType=\"text\" lang=\"zh\">\n"
                + "<Representation id=\"t1\" bandwidth=\"256\" mimeType=\"text/vtt\"><BaseURL>subs/zh.vtt</BaseURL></Representation>\n"
                + "</AdaptationSet>\n"
                + "</Period>\n"
                + "</MPD>\n";
    }
}
