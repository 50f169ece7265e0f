package com.garletra.test;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TestBean {

    private boolean testSession = false;
    private HttpSession session;

    public TestBean() {
        System.out.println("TestBean: ctor");

        // Session is fetched once and kept, so the bean must be built during a faces request or it
        // stays null.
        session = getSession(null);
    }

    public String getTestMessage() {
        // The flag makes the timeout change happen at most once per bean, on the first call that
        // sees test=true.
        if (!testSession && "true".equals(getUrlParameter("test"))) {
            System.out.println("Test parameter se to true detected. Set session timeout to: 300 sec.");
            testSession = true;
            // 5 * 60 = 300 seconds of inactivity before the container may expire the session.
            session.setMaxInactiveInterval(5 * 60);
        }
        return "Test message";
    }

    /**
     * Performs the logout process
     */
    public void logout(ActionEvent e) {
        System.out.println("logout");

        // Only the userName attribute is dropped; the session itself stays valid.
        session.removeAttribute("userName");
    }

    /**
     * Retrieve the value for the given parameter name.
     *
     * @param paramName The name of the parameter
     * @return The value of the parameter retrieved via URL query string
     */
    public static String getUrlParameter(String paramName) {
        // Obtain the FacesContext for the current servlet request
        FacesContext ctx = FacesContext.getCurrentInstance();

        if (ctx == null) {
            System.out.println("No context");
            return null;
        }
        // Obtain the underlying HttpServletRequest instance from the FacesContext
        HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();

        return request.getParameter(paramName);
    }

    /**
     * Returns the current web context session
     *
     * @param context the facescontext to use
     */
    public static HttpSession getSession(FacesContext context) {
        // Obtain the FacesContext for the current servlet request
        FacesContext ctx = context;
        if (context == null) {
            ctx = FacesContext.getCurrentInstance();
        }

        if (ctx == null) {
            System.out.println("No FacesContext found.");
            return null;
        }
        // Passing true creates a session when the request has none.
        return (HttpSession) ctx.getExternalContext().getSession(true);
    }
}
