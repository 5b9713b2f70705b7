// Stand-in for the site server and its fire servers, for trying the app here: not the real server.
// Speaks the scrambled line protocol of the app (Network/Packet.java) and answers from a data file.
// Run: java stubs/SiteServer.java stubs/site.txt 7010
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the data file once into the key, the site login and the fire servers keyed by "serial
 * phone", with each later config or state line going to the last server line read, then serves
 * each TCP connection on its own thread. Each scrambled request line gets one scrambled reply
 * whose number is the request's plus 100, so 5 gives 105. GetIni, SetIni and GetState answer
 * Denied until a Login on that connection names a known server, and while serving, every read and
 * write of the shared servers happens under a lock on their map.
 */
public class SiteServer {

    static class FireServer {
        String serial, phone;
        final Map<String, String> config = new HashMap<>();
        final Map<String, String> states = new HashMap<>();
    }

    static String key, siteId, sitePassword;
    static final Map<String, FireServer> fireServers = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        FireServer current = null;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] f = line.trim().split(" ", 2);
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            String[] v = f[1].split(" ");
            switch (f[0]) {
                case "key": key = f[1]; break;
                case "site": siteId = v[0]; sitePassword = v[1]; break;
                case "server":
                    current = new FireServer();
                    current.serial = v[0];
                    current.phone = v[1];
                    fireServers.put(v[0] + " " + v[1], current);
                    break;
                case "state": current.states.put(v[0] + " " + v[1], v[2] + " " + v[3] + " " + v[4]); break;
                default: current.config.put(f[0], f[1]);
            }
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]))) {
            System.out.println("listening on " + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        FireServer loggedIn = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);
            String line;
            while ((line = in.readLine()) != null) {
                String request = unscramble(line);
                String[] f = request.split(" ", 5);
                String no = String.valueOf(Integer.parseInt(f[0]) + 100);
                String reply;
                synchronized (fireServers) {
                    switch (f[1]) {
                        case "SiteLogin":
                            if (f[2].equals(siteId) && f[3].equals(sitePassword)) {
                                reply = no + " Accepted";
                                for (FireServer s : fireServers.values()) reply += "\r\n" + s.serial + " " + s.phone;
                            } else {
                                reply = no + " Denied";
                            }
                            break;
                        case "Login":
                            loggedIn = fireServers.get(f[2] + " " + f[3]);
                            reply = no + (loggedIn != null ? " Accepted" : " Denied");
                            break;
                        case "Logout":
                            loggedIn = null;
                            reply = no + " OK";
                            break;
                        case "GetIni":
                        case "SetIni":
                        case "GetState":
                            if (loggedIn == null) {
                                reply = no + " Denied";
                            } else if (f[1].equals("GetIni")) {
                                String value = loggedIn.config.get(f[3]);
                                reply = no + " OK" + (value == null || value.isEmpty() ? "" : "\r\n" + value);
                            } else if (f[1].equals("SetIni")) {
                                loggedIn.config.put(f[3], f[4]);
                                reply = no + " OK";
                            } else {
                                reply = no + " OK\r\n" + loggedIn.states.getOrDefault(f[2] + " " + f[3], "0 0 0");
                            }
                            break;
                        default:
                            reply = no + " Denied";
                    }
                }
                System.out.println("> " + request);
                System.out.println("< " + reply.replace("\r\n", " | "));
                out.write(scramble(reply) + "\r\n");
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("connection closed: " + e);
        }
    }

    // The scrambling of the protocol: a XOR stream seeded from the CRC of the key, then Base64.
    static String scramble(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        xor(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    static String unscramble(String line) {
        byte[] bytes = Base64.getDecoder().decode(line);
        xor(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static void xor(byte[] mem) {
        int code = crc(key.getBytes(StandardCharsets.UTF_8), 0x75FA98ED);
        int i = 0;
        for (; mem.length - i >= 4; i += 4) {
            for (int b = 0; b < 4; b++) mem[i + b] ^= (byte) (code >>> (8 * b));
            code++;
            code = (code >>> 1) | ((code & 1) << 31);
        }
        code &= 0xFF;
        for (; i < mem.length; i++) {
            mem[i] ^= (byte) code;
            code++;
            code = (code >>> 1) | ((code & 1) << 7);
        }
    }

    static int crc(byte[] buff, int crc) {
        for (byte b : buff) {
            int dw = (b ^ crc) & 0xFF;
            for (int j = 0; j < 8; j++) dw = (dw & 1) != 0 ? (dw >>> 1) ^ 0xEDB88320 : dw >>> 1;
            crc = ((crc >> 8) & 0xFFFFFF) ^ dw;
        }
        return crc;
    }
}
