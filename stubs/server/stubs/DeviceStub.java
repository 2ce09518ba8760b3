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
    private static final Pattern RS = Pattern.compile("<RS(\\d{66})>");             // 11 fields of 6 digits (WifiItem.getAlarm)
    private static final Pattern IP = Pattern.compile("<IP(\\d{12})(\\d{1,5})>");   // 12-digit address + port (getServerIP)
    private static final Pattern ID = Pattern.compile("<ID=([^,]*),([^,]*),>");     // ssid,pass, (getConnectAP)

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile double[] alarms;
    private volatile String wifiSsid, wifiPass, serverAddress;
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
     * Closes the port and resets open connections (RST, not FIN): T_Socket loops forever on end of
     * stream, but ends its thread on the read error a reset gives.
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

    /** The 11 alarm thresholds of the last good <RS> line, decoded as WifiItem encodes them; null before one. */
    public double[] alarms() { return alarms == null ? null : alarms.clone(); }

    public String wifiSsid() { return wifiSsid; }

    public String wifiPass() { return wifiPass; }

    /** "a.b.c.d:port" from the last good <IP> line, null before one. */
    public String serverAddress() { return serverAddress; }

    /** True once <START> was received. */
    public boolean isSetUp() { return setUp; }

    public static void main(String[] args) {
        DeviceStub d = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DeviceStub listening on 127.0.0.1:" + d.port());
    }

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
        Matcher m;
        if (line.startsWith("<RS")) {
            if (!(m = RS.matcher(line)).matches()) return "ERR RS: expected 11 fields of 6 digits";
            double[] a = new double[11];
            for (int i = 0; i < 11; i++) {
                String f = m.group(1).substring(i * 6, i * 6 + 6);
                // WifiItem writes a negative value as %06d with its '-' replaced by '1' (so 1000.00..1999.99 read back negative).
                a[i] = (f.charAt(0) == '1' ? -Integer.parseInt(f.substring(1)) : Integer.parseInt(f)) / 100.0;
            }
            alarms = a;
            return "OK";
        }
        if (line.startsWith("<IP")) {
            if (!(m = IP.matcher(line)).matches()) return "ERR IP: expected 12 address digits and a port";
            String d = m.group(1);
            serverAddress = Integer.parseInt(d.substring(0, 3)) + "." + Integer.parseInt(d.substring(3, 6)) + "."
                    + Integer.parseInt(d.substring(6, 9)) + "." + Integer.parseInt(d.substring(9)) + ":" + Integer.parseInt(m.group(2));
            return "OK";
        }
        if (line.startsWith("<ID")) {
            if (!(m = ID.matcher(line)).matches() || m.group(1).isEmpty() || m.group(1).equals("null"))
                return "ERR ID: expected <ID=ssid,password,> with an SSID";
            wifiSsid = m.group(1);
            wifiPass = m.group(2);
            return "OK";
        }
        if (line.equals("<START>")) {
            setUp = true;
            return VERSION;
        }
        return "ERR unknown command";
    }
}
