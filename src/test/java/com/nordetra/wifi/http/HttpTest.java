/*
 * Checks the HTTP layer against local servers. These are an echo server that answers with method,
 * path and body, a raw socket whose page refreshes to itself, the portal server and an HTTPS ad
 * server. The tests cover HttpRequester's form encoding and its limit on following refreshes, pair
 * parsing, HttpUtil's choice by URL scheme, per-request redirect following, and HttpResponse's
 * charset detection and header access.
 */
package com.nordetra.wifi.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordetra.api.ctwifi.HttpRequester;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer echo;
    private String echoUrl;

    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into echoUrl.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            // The reply is method, URI and body joined by spaces, so a GET reply ends with a
            // space.
            byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        echo.start();
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort();
    }

    @After
    public void stopEcho() {
        echo.stop(0);
    }

    @Test
    public void requesterSendsFormsToItsBaseUrlAndFollowsPortalRedirects() throws Exception {
        HttpRequester requester = new HttpRequester(echoUrl, 3000, 3000, true);
        List<HttpUtil.NameValuePairPar> form = List.of(new HttpUtil.NameValuePairPar("a", "x y"),
                new HttpUtil.NameValuePairPar("", "skipped"), new HttpUtil.NameValuePairPar("b", "1&2"));
        assertEquals("POST /form a=x+y&b=1%262", requester.post("/form", form, false).getBodyText());
        assertEquals("GET /page?q=1 ", requester.get("/page?q=1", false).getBodyText());
        // A sendRequest call with method 3 returns null rather than a result.
        assertNull(requester.sendRequest(3, "/", null, null, false));

        // A page that refreshes to itself, with "Content-Type" spelt as a device's HTTP stack reads it.
        ServerSocket loop = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        AtomicInteger hops = new AtomicInteger();
        Thread looping = new Thread(() -> {
            while (true) {
                try (Socket client = loop.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
                    // Reads and discards the request lines up to the blank line before answering.
                    while (!in.readLine().isEmpty()) {
                    }
                    hops.incrementAndGet();
                    // Every answer is a page whose meta refresh points back to /loop, so a
                    // requester that follows refreshes keeps returning.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\n\r\n"
                            + "<meta http-equiv=\"refresh\" content=\"0; url=/loop\">").getBytes(UTF_8));
                } catch (IOException e) {
                    return;
                }
            }
        });
        // As a daemon the thread cannot keep the JVM alive, and closing the socket ends its loop
        // through the IOException.
        looping.setDaemon(true);
        looping.start();
        // With refresh following on, the requester still stops by itself and returns the last page
        // it got.
        HttpRequester.HttpResult last = new HttpRequester("http://127.0.0.1:" + loop.getLocalPort(), 3000, 3000, true).get("/loop", true);
        loop.close();
        assertTrue(last.getBodyText().contains("url=/loop"));
        // 21 hops: the first request plus 20 followed refreshes before the requester stops.
        assertEquals(21, hops.get());

        PortalServer portal = new PortalServer(18089);
        HttpRequester toPortal = new HttpRequester("http://127.0.0.1:18089", 3000, 3000, true);
        // Without following, the portal's root is only the refresh page pointing to /portal.
        assertTrue(toPortal.get("/", false).getBodyText().contains("http-equiv=\"refresh\" content=\"0; url=/portal\""));
        HttpRequester.HttpResult loginPage = toPortal.get("/", true);
        portal.stop();
        // Followed, it ends at the key=value login reply that CtWifiApi.login parses.
        assertTrue(loginPage.getBodyText().startsWith("result=0&action=/auth&ticket="));
        assertEquals("text/plain; charset=UTF-8", loginPage.getContentType());
    }

    @Test
    public void mapsAreParsedFromPairs() throws Exception {
        // Here a=2 replaces a=1, b has no = and so takes the default "none", %41%42 decodes to AB,
        // and "=x" becomes a key of its own.
        Map<String, String> map = HttpRequester.parseMap("a=1&b&c=%41%42&=x&a=2", "&", "=", String.class, String.class,
                "none", true);
        assertEquals("{a=2, b=none, c=AB, =x=none}", map.toString());
        // With Integer values and false, the pair y=z is absent from the result.
        assertEquals("{x=1}", HttpRequester.parseMap("x=1&y=z", "&", "=", String.class, Integer.class, 0, false).toString());
        assertNull(HttpRequester.parseMap(null, "&", "=", String.class, String.class, null, false));
        // String2Map splits each pair at its first =, skips empty pairs and gives null to a key
        // that has no value.
        assertEquals("{a=1, b=x=y, c=null}", Https.String2Map("a=1&b=x=y&&c", "&", "=").toString());
    }

    @Test
    public void httpUtilDispatchesOnTheScheme() throws Exception {
        // The keystore path and password come from system properties.
        AdServer server = new AdServer(49443, System.getProperty("test.tls.keystore"), System.getProperty("test.tls.password"));
        String https = "https://test.adsdk.example:49443/sdk/api/getBanners";
        HttpResponse get = HttpUtil.doHttpGet(https);
        HttpResponse post = HttpUtil.doHttpPost(null, https, "a=1".getBytes(UTF_8), true);
        server.stop();
        assertEquals(200, get.getResponseCode());
        // The ad server answers 200 at the HTTP level, with code 400 inside its JSON body.
        assertTrue(get.getResponseDataString().contains("\"code\":400"));
        assertTrue(post.getResponseDataString().contains("\"code\":400"));
        assertEquals("POST /p a=1", HttpUtil.doHttpPost(null, echoUrl + "/p", "a=1".getBytes(UTF_8), true).getResponseDataString());
        assertEquals("GET /g ", HttpUtil.doHttpGet(echoUrl + "/g").getResponseDataString());
        // A scheme other than http or https gives null for both GET and POST.
        assertNull(HttpUtil.doHttpGet("ftp://127.0.0.1/"));
        assertNull(HttpUtil.doHttpPost(null, "ftp://127.0.0.1/", new byte[0], true));
    }

    @Test
    public void eachRequestFollowsRedirectsOnlyWhenAsked() throws Exception {
        HttpHandler moved = ex -> {
            ex.getResponseHeaders().add("Location", "/g");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        };
        echo.createContext("/moved", moved);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(AdServer.serverContext(System.getProperty("test.tls.keystore"),
                System.getProperty("test.tls.password"))));
        tls.createContext("/moved", moved);
        tls.start();
        String https = "https://test.adsdk.example:" + tls.getAddress().getPort() + "/moved";
        try {
            // With redirects off, both the HTTPS and the plain request return the 302 itself.
            assertEquals(302, HttpUtil.doHttpGet(null, https, null, 3000, 3000, false).getResponseCode());
            assertEquals(302, HttpUtil.doHttpGet(null, echoUrl + "/moved", null, 3000, 3000, false).getResponseCode());
            // The process-wide follow setting is still true, so the per-request flag left the
            // global default alone.
            assertTrue(HttpURLConnection.getFollowRedirects());
            // With redirects on, the 302 is followed to /g on the echo server.
            assertEquals("GET /g ", HttpUtil.doHttpGet(null, echoUrl + "/moved", null, 3000, 3000, true).getResponseDataString());
        } finally {
            tls.stop(0);
        }
    }

    @Test
    public void responseReadsItsCharsetAndHeaders() throws Exception {
        HttpResponse response = new HttpResponse();
        // The bytes are GBK, and only the meta tag names that charset, so decoding must read the
        // charset from the page itself.
        response.setResponseData("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">中文</html>"
                .getBytes("GBK"));
        assertTrue(response.getResponseDataString().endsWith("中文</html>"));
        // With no charset declared, the text decodes as UTF-8.
        response.setResponseData("<p>中文</p>".getBytes(UTF_8));
        assertEquals("<p>中文</p>", response.getResponseDataString());

        // With two Location values, getHeaderFirstField returns the first and getHeaderLocation
        // the last.
        response.setHeaderFields(Map.of("Location", List.of("/first", "/last")));
        assertEquals("/first", response.getHeaderFirstField("Location"));
        assertEquals("/last", response.getHeaderLocation());
        // An absent header gives null.
        assertNull(response.getHeaderFirstField("Set-Cookie"));
    }
}
