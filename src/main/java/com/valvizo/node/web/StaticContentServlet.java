/*
 * Serves resources of the servlet context at the requested path, with a content type taken from
 * the file name. The path is the servlet path plus any path info. A path that contains ".." or
 * names no resource gets 404.
 */
package com.valvizo.node.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the node web app's static files (style sheet and images under /html) without asking for
 * a sign-in.
 */
public class StaticContentServlet extends NodeServlet {

    private static final long serialVersionUID = 4211708447154337092L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        // Paths containing ".." are refused before lookup, so a request cannot reach resources
        // above the requested folder.
        InputStream in = path.contains("..") ? null : getServletContext().getResourceAsStream(path);
        if (in == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String mimeType = getServletContext().getMimeType(path);
        resp.setContentType(mimeType == null ? "application/octet-stream" : mimeType);
        // try-with-resources closes both streams, even if the copy fails.
        try (InputStream input = in; OutputStream out = resp.getOutputStream()) {
            input.transferTo(out);
        }
    }
}
