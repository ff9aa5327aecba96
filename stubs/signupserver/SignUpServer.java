/*
 * Stand-in for the sign-in service that SignUpActivity talks to (api.app.example): a small HTTP
 * server on loopback. GET /register/captcha answers a PNG of a random code with a "token" header;
 * POST /register/login takes {"password","uname","email","yzm"} and the token header and answers
 * {"status":0} when the token is known and yzm is its code, else a non-zero status and a msg.
 * Run: java stubs/signupserver/SignUpServer.java [port]   (port 8080 by default)
 */
package signupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SignUpServer {

    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile String lastCode;

    public SignUpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register/captcha", this::captcha);
        server.createContext("/register/login", this::signUp);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The code of the captcha issued last. */
    public String lastCode() {
        return lastCode;
    }

    public void stop() {
        server.stop(0);
    }

    private void captcha(HttpExchange exchange) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        String token = UUID.randomUUID().toString();
        codes.put(token, code.toString());
        lastCode = code.toString();
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x3F51B5));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(code.toString(), 24, 35);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("token", token);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    private void signUp(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("token");
        String code = token == null ? null : codes.remove(token);
        String answer;
        if (code == null) {
            answer = "{\"status\":2,\"msg\":\"The captcha has expired\"}";
        } else if (!code.equalsIgnoreCase(field(body, "yzm"))) {
            answer = "{\"status\":1,\"msg\":\"Wrong captcha\"}";
        } else {
            answer = "{\"status\":0,\"msg\":\"ok\"}";
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SignUpServer server = new SignUpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("sign-up stand-in on http://127.0.0.1:" + server.getPort());
    }
}
