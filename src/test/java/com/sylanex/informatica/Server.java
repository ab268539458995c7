/*
 * Acts as a local HTTP server for the tests, and also serves as the proxy that the app's
 * HttpURLConnection calls go through. Each request is answered by its page name alone, whatever
 * host the app addressed. Tests fill answers, read received, and can close hold so that requests
 * stay unanswered until a chosen moment. waitFor pumps Robolectric's main looper, so the app's
 * main-thread callbacks run while a test waits.
 */
package com.sylanex.informatica;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The app's servers for a test: answers each page by its name ("app_posts.php") with the body set
 * for it, or 500 when none is set, and records what it was sent. The JVM's proxy points at it.
 */
class Server {

    final Map<String, String> answers = new ConcurrentHashMap<>();
    /** "page?query body" of each request, in order. */
    final List<String> received = new CopyOnWriteArrayList<>();
    /** While closed, each answer waits for it; the requests are still received, each on its own thread. */
    volatile CountDownLatch hold = new CountDownLatch(0);
    private final HttpServer server;

    Server() throws Exception {
        // Port 0 lets the system pick a free port; the proxy settings below read the real port
        // back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request carries an absolute url, and its path minus the leading
            // slash is the page; for example, a request for like.php on any host gives "like.php".
            String page = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request is recorded before it waits on hold, so a test can count the requests sent
            // while their answers are still held back.
            received.add(page + (query == null ? "" : "?" + query) + " " + body);
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            String answer = answers.get(page);
            byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // An unknown page gets status 500 with an empty body, which the app's tasks treat as a
            // failure.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // A cached pool gives each request its own thread, so several requests can wait on hold at
        // once without blocking each other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // These system properties send every plain-http request in this JVM to the server,
        // including the app's requests to its usual hosts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    void stop() {
        // Stopping with delay 0 drops open exchanges, and shutdownNow interrupts any handler still
        // waiting on hold.
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 times with 20 ms sleeps, about ten seconds in all. Idling the
        // looper on every round lets onPostExecute callbacks land before the condition is checked
        // again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
