/*
 * Starts the webapp once in an embedded Jetty server, then requests index.xhtml over HTTP and
 * checks both the response and the text captured from System.out. Each test starts with a fresh
 * cookie store and an emptied log buffer. The first stored cookie is the session cookie, which
 * finds the live HttpSession in the server's session handler. Tests change that session directly
 * and watch how later requests and the listener's log lines respond.
 */
package com.garletra.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs src/main/webapp in embedded Jetty as jetty:run does; checks the page and the log. */
public class TestBeanTest {
    /**
     * Shared by all tests, so reset() must clear it before each one or earlier output would
     * satisfy later checks.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static SessionHandler sessions;
    private static String page;
    private final CookieManager cookies = new CookieManager();

    @BeforeClass
    public static void start() throws Exception {
        // Autoflush makes each printed line visible to logged() at once.
        System.setOut(new PrintStream(out, true));
        // Port 0 lets the OS pick a free port, which getURI() then reports.
        Server server = new Server(0);
        // Enables annotation scanning so annotated classes in the webapp are registered.
        Configuration.ClassList.setServerDefault(server).add(AnnotationConfiguration.class.getName());
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        sessions = context.getSessionHandler();
        page = server.getURI() + "index.xhtml";
    }

    @Before
    public void reset() {
        // The default handler is JVM-wide, so it is replaced per test to start with no cookies.
        CookieHandler.setDefault(cookies);
        out.reset();
    }

    private String request(String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page + query).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes());
        }
        // The "\\A" delimiter makes next() return the whole body as one token.
        return new Scanner(c.getInputStream()).useDelimiter("\\A").next();
    }

    private HttpSession session() {
        // Fails with an index error if no earlier request set a cookie.
        String cookie = cookies.getCookieStore().getCookies().get(0).getValue();
        return sessions.getSession(sessions.getSessionIdManager().getId(cookie));
    }

    private boolean logged(String line) {
        return out.toString().contains(line);
    }

    @Test
    public void pageShowsMessageAndTestParameterSetsTimeoutOnce() throws Exception {
        assertTrue(request("?test=yes", null).contains("Test message"));
        assertTrue(logged("sessionCreated " + session().getId() + ": "));
        // With test=yes the timeout stays 1800, while test=true lowers it to 300; after a manual
        // reset to 1800, a second test=true leaves it unchanged.
        assertEquals(1800, session().getMaxInactiveInterval());
        request("?test=true", null);
        assertEquals(300, session().getMaxInactiveInterval());
        assertTrue(logged("Set session timeout to: 300 sec."));
        session().setMaxInactiveInterval(1800);
        request("?test=true", null);
        assertEquals(1800, session().getMaxInactiveInterval());
        // Splitting on the marker gives one piece more than there are occurrences, so this checks
        // a single constructor call across three requests.
        assertEquals(1, out.toString().split("TestBean: ctor").length - 1);
    }

    @Test
    public void logoutKeepsSessionWithoutUserNameUntilItEnds() throws Exception {
        String body = request("", null);
        HttpSession session = session();
        session.setAttribute("userName", "ann");
        request("", "form=form&form:logout=Logout&javax.faces.ViewState="
                + body.replaceAll("(?s).*ViewState:0\" value=\"([^\"]+).*", "$1"));
        assertTrue(logged("logout"));
        assertNull(session.getAttribute("userName"));
        // Logout only removes the attribute; the session itself must survive until invalidated.
        assertSame(session, session());
        assertFalse(logged("sessionDestroyed"));
        session.invalidate();
        assertTrue(logged("sessionDestroyed " + session.getId() + ": "));
        assertTrue(logged("sessionDestroyed: end"));
    }

    @Test
    public void outsideFacesRequestReturnsNull() {
        // Called with no Faces request active, so both helpers must return null and log instead.
        assertNull(TestBean.getUrlParameter("test"));
        assertNull(TestBean.getSession(null));
        assertTrue(logged("No context"));
        assertTrue(logged("No FacesContext found."));
    }
}
