/*
 * Drives API.Builder requests against two local servers and checks what arrives and what is
 * reported back: the catalogue server from ServerTestBase for GET, download and errors, and an
 * echo server started before each test for POST, PUT and DELETE. Each builder sends its answers,
 * percents and errors into shared lists, and every test waits with waitFor until the expected
 * callback count is reached before asserting, because replies arrive asynchronously.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiTest extends ServerTestBase {
    private HttpServer echo;
    private String echoUrl;
    /**
     * Method, Content-Type and body of the last request the echo server saw; each new request
     * overwrites them.
     */
    private final String[] received = new String[3];
    private final List<String> answers = new ArrayList<>();
    private final List<Integer> percents = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    /** A server that answers with what it received, in chunks of unknown length. */
    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system pick a free port, read back after start to build echoUrl.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod();
            received[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Length 0 sends a chunked reply, so the client cannot know the total size in advance;
            // the download test relies on this.
            exchange.sendResponseHeaders(200, 0);
            // Replies with the method followed by the body, so even a DELETE with no body gets a
            // non-empty answer.
            exchange.getResponseBody().write((received[0] + received[2]).getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        echo.start();
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
    }

    @After
    public void stopEcho() {
        // stop(0) returns without waiting for open exchanges to finish.
        echo.stop(0);
    }

    /**
     * Every builder reports into the same lists, so counts grow across calls within one test;
     * tests wait for the running total, such as 2 after the second request.
     */
    private API.Builder build(String url) {
        return API.build(url).setCallback(answers::add).setPercentListener(percents::add).setCallbackError(errors::add);
    }

    @Test
    public void getSendsParamsInQuery() {
        build(Constants.URL.SEARCH).addParam("query", "тайны").addParam("page", "1").get();
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).contains("Тайны леса"));
        // The query value arrives as UTF-8 percent-encoding, and the identifier parameter is added
        // by API itself, since the test never sets it.
        assertTrue(server.requests.get(0).contains("query=%D1%82%D0%B0%D0%B9%D0%BD%D1%8B"));
        assertTrue(server.requests.get(0).contains("identifier=" + device));
    }

    @Test
    public void postSendsParamsAndFilesAsMultipartWithPercent() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        // One text param and one file, which API must send together as multipart.
        build(echoUrl).addParam("title", "Фильм").addFile("file", file.getPath()).post();
        waitFor(() -> answers.size() == 1);
        assertEquals("POST", received[0]);
        assertTrue(received[1].startsWith("multipart/form-data; boundary="));
        assertTrue(received[2].contains("name=\"title\"") && received[2].contains("Фильм"));
        assertTrue(received[2].contains("filename=\"" + file.getName() + "\"") && received[2].contains("file body"));
        // Whatever steps came before, the last percent reported for the upload must be 100.
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void putSendsJsonAndDeleteSendsDelete() throws Exception {
        // PUT sends params as a JSON object rather than a form, and the device identifier goes
        // into that JSON as well.
        build(echoUrl).addParam("name", "x").put();
        waitFor(() -> answers.size() == 1);
        assertEquals("PUT", received[0]);
        JSONObject body = new JSONObject(received[2]);
        assertEquals("x", body.getString("name"));
        assertEquals(device, body.getString("identifier"));
        // No params here; only the method is checked.
        build(echoUrl).delete();
        waitFor(() -> answers.size() == 2);
        assertEquals("DELETE", received[0]);
    }

    @Test
    public void downloadWritesFileAndPercentOfKnownOrUnknownLength() throws Exception {
        File file = File.createTempFile("download", ".png");
        // The catalogue server serves this image with a known length, so the percent can reach
        // 100.
        build(Constants.URL.HOST + "images/a.png").download(file.getPath());
        waitFor(() -> answers.size() == 1);
        assertEquals(file.getPath(), answers.get(0));
        // Compares only the first four bytes, the PNG signature, to show the body was written as
        // received.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));
        assertEquals(100, (int) percents.get(percents.size() - 1));

        percents.clear();
        build(echoUrl).download(file.getPath());
        waitFor(() -> answers.size() == 2);
        // With the echo server's chunked reply the length is unknown, so the last percent stays 0
        // instead of reaching 100.
        assertEquals(0, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void errorsGoToOwnHandlerAndToSharedOnlyWhileShowError() throws Exception {
        List<VolleyError> shared = new ArrayList<>();
        Field sharedField = API.class.getDeclaredField("sharedCallbackError");
        sharedField.setAccessible(true);
        Object before = sharedField.get(null);
        sharedField.set(null, (API.CallbackError) shared::add);
        try {
            build(Constants.URL.HOST + "no-such-path").get();
            waitFor(() -> errors.size() == 1);
            // An HTTP error status carries a networkResponse holding the status code, here 404.
            assertEquals(404, errors.get(0).networkResponse.statusCode);
            // A builder left at its default also passes the error to the shared handler.
            assertEquals(1, shared.size());

            build(Constants.URL.HOST + "no-such-path").setShowError(false).post();
            waitFor(() -> errors.size() == 2);
            // setShowError(false) keeps the shared count at 1 while the builder's own handler
            // still receives the error.
            assertEquals(1, shared.size());

            offline(true);
            build(Constants.URL.INDEX).setShowError(false).get();
            waitFor(() -> errors.size() == 3);
            // With the network cut by offline(true) no response exists at all, so networkResponse
            // is null.
            assertNull(errors.get(2).networkResponse);
        } finally {
            sharedField.set(null, before);
        }
    }

    @Test
    public void stopKeepsPendingRequestFromDelivering() throws Exception {
        // Stop with the tag cancels the first request before it can deliver; the second, untagged
        // request must still arrive.
        build(Constants.URL.INDEX).setTag("stop-me").get();
        API.Stop("stop-me");
        build(Constants.URL.INDEX).get();
        waitFor(() -> answers.size() == 1);
        // Sleeping and then draining the main looper gives a late delivery of the stopped request
        // time to show up as a second answer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }
}
