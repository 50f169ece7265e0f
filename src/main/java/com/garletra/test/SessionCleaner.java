/*
 * Logs the servlet session lifecycle to standard output, with no stored state: the container calls
 * sessionCreated and sessionDestroyed, and each prints the session id and the current time.
 */
package com.garletra.test;

import java.util.Date;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionCleaner implements HttpSessionListener {
    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        String sessionId = se.getSession().getId();
        System.out.println("sessionDestroyed " + sessionId + ": " + new Date());
        // A second line marks that the destroy callback ran to its end.
        System.out.println("sessionDestroyed: end");
    }

    /**
     * Implementation of the <code>sessionCreated</code> method.
     *
     * @param se The <code>HttpSessionEvent</code> object.
     */
    @Override
    public void sessionCreated(HttpSessionEvent se) {
        String sessionId = se.getSession().getId();
        System.out.println("sessionCreated " + sessionId + ": " + new Date());
    }

}
