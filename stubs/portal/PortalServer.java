/*
 * Stand-in for the ChinaNet captive portal, on this machine. It holds accounts with the seconds
 * each has left, and sessions keyed by the client's address. A client without a session is sent
 * through a meta-refresh page and a script redirect to the login page, which hands out a one-time
 * ticket; /auth checks ticket, user and password and opens a session; /status tells the seconds
 * online and left; /logout closes the session and charges the time used. Replies are key=value
 * text with a "result" code (0 ok, 1 wrong user or password, 2 already online, 3 no time left,
 * 4 no session, 5 bad ticket). The JDK's own HTTP server writes "Content-type", which the Wi-Fi
 * SDK (like a device's HTTP stack and real portals) reads as "Content-Type", so this is a small
 * HTTP/1.1 server on a plain socket.
 */
package portal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PortalServer implements Runnable {

    private static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String user;
        final long loginAt = System.currentTimeMillis();

        Session(String user) {
            this.user = user;
        }

        long secondsOnline() {
            return (System.currentTimeMillis() - loginAt) / 1000;
        }
    }

    private final ServerSocket socket;
    private final Thread thread;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Long> secondsLeft = new HashMap<String, Long>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Set<String> tickets = new HashSet<String>();

    public PortalServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this, "portal");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addAccount(String user, String password, long seconds) {
        passwords.put(user, password);
        secondsLeft.put(user, seconds);
    }

    /** Returns once the serving thread has left accept(), so nothing listens any more. */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        thread.join(5000);
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String[] requestLine = in.readLine().split(" ");
        int length = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) {
            read += in.read(body, read, length - read);
        }
        String target = requestLine[1];
        int query = target.indexOf('?');
        Map<String, String> params = form(new String(body));
        if (query >= 0)
            params.putAll(form(target.substring(query + 1)));
        String path = query >= 0 ? target.substring(0, query) : target;

        String reply = answer(path, params, client.getInetAddress().getHostAddress());
        String type = reply.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
        byte[] data = reply.getBytes("UTF-8");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.flush();
    }

    private synchronized String answer(String path, Map<String, String> params, String address) {
        Session session = sessions.get(address);
        if (session != null && session.secondsOnline() >= secondsLeft.get(session.user)) {
            close(address);
            session = null;
        }
        if ("/".equals(path)) {
            return session != null ? "result=2"
                    : "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/portal\"></head></html>";
        } else if ("/portal".equals(path)) {
            return "<html><body>\n<script type=\"text/javascript\">window.location.href =\"/login\";</script>\n</body></html>";
        } else if ("/login".equals(path)) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.add(ticket);
            return "result=0&action=/auth&ticket=" + ticket;
        } else if ("/auth".equals(path)) {
            String user = params.get("user");
            if (!tickets.remove(params.get("ticket")))
                return "result=5";
            if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(params.get("password")))
                return "result=1";
            if (session != null)
                return "result=2";
            if (secondsLeft.get(user) <= 0)
                return "result=3";
            session = new Session(user);
            sessions.put(address, session);
            return "result=0&session=" + session.id + "&timeLeft=" + secondsLeft.get(user);
        } else if (session == null || !session.id.equals(params.get("session"))) {
            return "result=4";
        } else if ("/status".equals(path)) {
            return "result=0&loginTime=" + session.secondsOnline() + "&timeLeft="
                    + (secondsLeft.get(session.user) - session.secondsOnline());
        } else if ("/logout".equals(path)) {
            close(address);
            return "result=0";
        }
        return "result=4";
    }

    private void close(String address) {
        Session session = sessions.remove(address);
        secondsLeft.put(session.user, Math.max(0, secondsLeft.get(session.user) - session.secondsOnline()));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
