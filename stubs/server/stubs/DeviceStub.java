// Stand-in for the Prio sensor device's set-up port (192.168.4.1:1234 on its own Wi-Fi access point),
// which can't be had here: a TCP server on 127.0.0.1 that reads the lines socket/T_Socket sends and
// answers as the device does: "OK" to a well-formed <RS...>, <IP...> or <ID=ssid,pass,> line, an
// error text (never containing "OK") to a malformed one, and a "Software" version line to <START>.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceStub {
    public static final String VERSION = "Prio Software Ver 1.2.0";
    private static final Pattern RS = Pattern.compile("<RS\\d{66}>");               // 11 fields of 6 digits (WifiItem.getAlarm)
    private static final Pattern IP = Pattern.compile("<IP\\d{12}\\d{1,5}>");       // 12-digit address + port (getServerIP)
    private static final Pattern ID = Pattern.compile("<ID=([^,]*),([^,]*),>");     // ssid,pass, (getConnectAP)

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean setUp;

    private DeviceStub(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "DeviceStub-accept");
        t.setDaemon(true);
        t.start();
    }

    public static DeviceStub start(int port) {
        try { return new DeviceStub(port); }
        catch (IOException e) { throw new IllegalStateException("DeviceStub could not start: " + e, e); }
    }

    public int port() { return server.getLocalPort(); }

    /**
     * Closes the port and resets open connections (RST, not FIN), as when the link drops: T_Socket
     * gets a read error.
     */
    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        synchronized (clients) {
            for (Socket s : clients) {
                try { s.setSoLinger(true, 0); s.close(); } catch (IOException ignored) { }
            }
            clients.clear();
        }
    }

    /** Every line received so far, in order. */
    public List<String> received() { synchronized (received) { return new ArrayList<>(received); } }

    /** True once <START> was received. */
    public boolean isSetUp() { return setUp; }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "DeviceStub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                received.add(line);
                // One write per reply: T_Socket reads one byte, then whatever is available.
                out.write((answer(line) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
            // connection closed or reset
        } finally {
            clients.remove(s);
        }
    }

    /** The device's reply to one command line. */
    String answer(String line) {
        if (line.startsWith("<RS")) {
            return RS.matcher(line).matches() ? "OK" : "ERR RS: expected 11 fields of 6 digits";
        }
        if (line.startsWith("<IP")) {
            return IP.matcher(line).matches() ? "OK" : "ERR IP: expected 12 address digits and a port";
        }
        if (line.startsWith("<ID")) {
            Matcher m = ID.matcher(line);
            boolean ok = m.matches() && !m.group(1).isEmpty() && !m.group(1).equals("null");
            return ok ? "OK" : "ERR ID: expected <ID=ssid,password,> with an SSID";
        }
        if (line.equals("<START>")) {
            setUp = true;
            return VERSION;
        }
        return "ERR unknown command";
    }
}
