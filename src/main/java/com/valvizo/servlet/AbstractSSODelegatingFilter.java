/*
 * Base for servlet filters that choose a single sign-on path. Subclasses supply doFilter and the
 * current auth type, and the isAuth helpers compare that type with NTLM, Default and CAS.
 * getBaseURI builds the scheme, host and port prefix of a request for building absolute URLs.
 */
package com.valvizo.servlet;

import com.valvizo.types.SSOAuthType;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractSSODelegatingFilter implements Filter {

    protected FilterConfig filterConfig;

    public AbstractSSODelegatingFilter() {
        super();
    }

    /**
     * Does nothing with config, so a subclass that needs the configuration must override this
     * method.
     */
    public void init(FilterConfig config) throws ServletException {
    }

    public abstract void doFilter(ServletRequest request,
                                  ServletResponse response,
                                  FilterChain chain)
            throws IOException, ServletException;

    /**
     * Each isAuth check calls equals on the value from getSSOAuthType, so that method must not
     * return null.
     */
    protected boolean isAuthNTLM() {
        return (getSSOAuthType().equals(SSOAuthType.NTLM));
    }

    protected boolean isAuthDefault() {
        return (getSSOAuthType().equals(SSOAuthType.Default));
    }

    protected boolean isAuthCAS() {
        return (getSSOAuthType().equals(SSOAuthType.CAS));

    }

    abstract void setCurrentAuthType(SSOAuthType ssoAuthType);

    public abstract SSOAuthType getSSOAuthType();


    protected static String getBaseURI(HttpServletRequest request) {

        StringBuilder buffer = new StringBuilder();

        // append scheme and host, plus the port if it is not the default one
        buffer.append(!request.isSecure()
                ? "http://"
                : "https://");
        buffer.append(request.getServerName());

        if (request.getServerPort()
                != (!request.isSecure()
                ? 80
                : 443)) {
            buffer.append(':');
            buffer.append(request.getServerPort());
        }

        return buffer.toString();
    }

}
