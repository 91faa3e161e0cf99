package com.dortevo.youtubeapi.service;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video site's media and download hosts: an HTTP/1.1 file server on
 * 127.0.0.1 (free port) over the folder of system property supertube.media.dir (default: "media"
 * beside the catalog), with GET/HEAD and byte ranges. /device lists the sign-in codes given out.
 */
public final class MediaServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<String, Integer> FAIL = new ConcurrentHashMap<>();
    private static ServerSocket sSocket;

    /** Starts the server once; returns its port. */
    public static synchronized int start() {
        if (sSocket == null) {
            try {
                sSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            daemon(() -> {
                while (true) {
                    try {
                        Socket s = sSocket.accept();
                        daemon(() -> serve(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return sSocket.getLocalPort();
    }

    /** The URL of a file of the media folder. */
    public static String url(String file) {
        try {
            return new URI("http", null, "127.0.0.1", start(), "/" + file, null, null).toASCIIString();
        } catch (Exception e) {
            throw new IllegalArgumentException(file, e);
        }
    }

    /** The next request for this file (or URL, or path) answers with the status code, once. */
    public static void failNextWith(String path, int status) {
        String p = path.contains("://") ? URI.create(path).getPath() : path;
        FAIL.put(p.startsWith("/") ? p : "/" + p, status);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "MediaServer");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = "";
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
            }
            OutputStream out = s.getOutputStream();
            if (request.length < 3 || !(request[0].equals("GET") || request[0].equals("HEAD"))) {
                respond(out, 405, null, 0, null);
                return;
            }
            boolean head = request[0].equals("HEAD");
            String path = new URI(request[1]).getPath();
            Integer fail = FAIL.remove(path);
            if (fail != null) {
                respond(out, fail, null, 0, null);
                return;
            }
            if (path.equals("/device")) {
                byte[] bytes;
                synchronized (LocalSignInService.ISSUED) {
                    bytes = ("Codes given out here (no one is signed in):\n" + String.join("\n", LocalSignInService.ISSUED)).getBytes(StandardCharsets.UTF_8);
                }
                respond(out, 200, "text/plain; charset=utf-8", bytes.length, null);
                if (!head) out.write(bytes);
                return;
            }
            File root = Catalog.mediaDir().getCanonicalFile();
            File file = new File(root, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                respond(out, 404, null, 0, null);
                return;
            }
            long length = file.length(), start = 0, end = length - 1;
            int status = 200;
            Matcher m = RANGE.matcher(range);
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= length || start > end) {
                    respond(out, 416, null, 0, "bytes */" + length);
                    return;
                }
                status = 206;
            }
            respond(out, status, type(file.getName()), end - start + 1, status == 206 ? "bytes " + start + "-" + end + "/" + length : null);
            if (head) return;
            try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                f.seek(start);
                byte[] buffer = new byte[16384];
                for (long left = end - start + 1; left > 0; ) {
                    int n = f.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        } catch (Exception ignored) {
            // The client went away or sent something unreadable.
        }
    }

    private static void respond(OutputStream out, int status, String type, long length, String range) throws IOException {
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK\r\n" : " Error\r\n");
        if (type != null) b.append("Content-Type: ").append(type).append("\r\n");
        if (range != null) b.append("Content-Range: ").append(range).append("\r\n");
        b.append("Accept-Ranges: bytes\r\nContent-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
        out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int i = Arrays.asList("mp4", "m4a", "webm", "png", "jpg", "vtt", "json").indexOf(ext);
        return i < 0 ? "application/octet-stream"
                : new String[] {"video/mp4", "audio/mp4", "video/webm", "image/png", "image/jpeg", "text/vtt", "application/json"}[i];
    }
}
