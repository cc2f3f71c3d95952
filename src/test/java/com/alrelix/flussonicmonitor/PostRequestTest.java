/*
 * Tests PostRequest against a JDK HttpServer on a free port, started before and stopped after each
 * test. The handler records the raw query, the body and the Authorization header of the latest
 * request. It then answers with a fixed JSON body and whatever status the test has set. run points
 * a request at that server unless it already has an address, sets the method and a listener,
 * executes it, and waits until the listener has delivered its text.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import lt.pririno.request.PostRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {

    private HttpServer server;
    /**
     * These fields are volatile because the handler writes them on the server's thread and the
     * test thread reads them after the listener fires.
     */
    private volatile String query;
    private volatile String body;
    private volatile String authorization;
    /**
     * The status used for the next answer. One test switches it to 404.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which run reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The same body is sent for every status, so the tests can check it still arrives with
            // an error status.
            byte[] answer = "{\"answer\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String run(PostRequest request, String method) throws Exception {
        // A one-element array lets the lambda store the answer, which this thread then reads.
        String[] answer = new String[1];
        if (request.getAddress() == null) {
            request.setAddress("http://localhost:" + server.getAddress().getPort() + "/path");
        }
        request.setRequestMethod(method);
        request.setListener(response -> answer[0] = response);
        request.execute();
        // waitFor also runs main-looper tasks, where the listener is expected to be called.
        ServerTest.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void paramsAreTheQueryOfAGetAndTheFormBodyOfOtherMethods() throws Exception {
        PostRequest post = new PostRequest(null);
        post.addParam("msg", "x y");
        run(post, PostRequest.METHOD.POST);
        // POST sends the params as a form body, with the space encoded as %20 rather than +.
        assertEquals("msg=x%20y", body);

        PostRequest get = new PostRequest(null);
        get.addParam("msg", "x y");
        run(get, PostRequest.METHOD.GET);
        // GET sends an empty body and puts the same params in the query instead.
        assertEquals("", body);
        assertEquals("msg=x%20y", query);

        // With no params, a POST body is empty.
        run(new PostRequest(null), PostRequest.METHOD.POST);
        assertEquals("", body);

        PostRequest custom = new PostRequest(null);
        // Custom text replaces the form body and is sent exactly as given.
        custom.setCustomText("session 1001");
        run(custom, PostRequest.METHOD.POST);
        assertEquals("session 1001", body);
    }

    @Test
    public void basicAuthJoinsUserAndPassword() throws Exception {
        PostRequest request = new PostRequest(null);
        request.useBasicAuth("u", "p");
        run(request, PostRequest.METHOD.GET);
        // useBasicAuth is expected to produce this exact Basic header value.
        assertEquals("Basic dTpw", authorization);

        // Without useBasicAuth, no Authorization header is sent, so getFirst returns null.
        run(new PostRequest(null), PostRequest.METHOD.GET);
        assertNull(authorization);
    }

    @Test
    public void answerComesInAnEnvelopeAlsoForAnErrorStatus() throws Exception {
        // The listener gets a JSON envelope rather than the raw body: StatusCode holds the HTTP
        // status and Content holds the body text.
        JSONObject ok = new JSONObject(run(new PostRequest(null), PostRequest.METHOD.GET));
        assertEquals(200, ok.getInt("StatusCode"));
        assertEquals("{\"answer\":1}", ok.getString("Content"));

        // A 404 still yields the envelope with the full body, not an error text.
        status = 404;
        JSONObject notFound = new JSONObject(run(new PostRequest(null), PostRequest.METHOD.GET));
        assertEquals(404, notFound.getInt("StatusCode"));
        assertEquals("{\"answer\":1}", notFound.getString("Content"));
    }

    @Test
    public void unreachableAddressHandsOnTheExceptionText() throws Exception {
        PostRequest request = new PostRequest(null);
        // Nothing is expected to listen on port 1. The listener then gets the exception's text,
        // which starts with its class name.
        request.setAddress("http://localhost:1/");
        assertTrue(run(request, PostRequest.METHOD.GET).startsWith("java.net.ConnectException"));
    }
}
