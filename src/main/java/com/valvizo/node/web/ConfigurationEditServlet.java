/*
 * Serves a form for editing valvizo.cfg as raw text. A GET reads the file and shows it
 * HTML-escaped in a textarea, along with any message set during the request. A POST with action
 * "Save" overwrites the file with the submitted text, reloads SystemProperties, sets a success
 * message and then calls doGet, so the page shows the file as it was just written. Any other
 * action simply shows the page again.
 */
package com.valvizo.node.web;

import com.valvizo.system.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.URIUtil;

/**
 * EditConfiguration provides a simple web interface for editing the properties
 * in valvizo.cfg.
 */
public class ConfigurationEditServlet extends NodeServlet implements Serializable
{
    private static final long serialVersionUID = 8106952878132425410L;

    private static final String MESSAGE_ATTRIBUTE_KEY = "messageKey";

    @Override
    public String getServletInfo() {
        return "Edit Configuration";
    }

    /**
     * If application.home is unset, the parent is null and the file resolves against the working
     * directory.
     */
    private File getValviZoConfigFile() {
        String applicationHome = System.getProperty("application.home");
        return new File(applicationHome, "valvizo.cfg");
    }

    // Escapes text so it can be placed inside HTML element content.
    private static String escapeHtml( CharSequence text ) {
        StringBuilder escaped = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt( i );
            switch( c ) {
                case '&': escaped.append( "&amp;" ); break;
                case '<': escaped.append( "&lt;" ); break;
                case '>': escaped.append( "&gt;" ); break;
                case '"': escaped.append( "&quot;" ); break;
                case '\'': escaped.append( "&#39;" ); break;
                default: escaped.append( c );
            }
        }
        return escaped.toString();
    }

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        File valvizoCfgFile = getValviZoConfigFile();
        StringBuilder configFile = new StringBuilder();
        // A missing file raises FileNotFoundException, an IOException, before any HTML is written.
        try (BufferedReader reader = new BufferedReader( new FileReader( valvizoCfgFile ) )) {
            String line;
            while( (line = reader.readLine()) != null ) {
                // readLine drops the line terminators, so every line is rewritten with "\n" and
                // the saved file uses "\n" endings.
                configFile.append( line ).append( '\n' );
            }
        }

        // output HTML
        StringBuilder html = createPage( true );

        // Set only by doPost in the same request. A plain GET finds no attribute here and shows no
        // message.
        String message = (String)request.getAttribute( MESSAGE_ATTRIBUTE_KEY );
        if( message != null ) {
            html.append( "<strong>" ).append( message ).append( "</strong>" ).append( "<br>" );
        }

        html.append( "<p>Here you may edit the valvizo.cfg file. Changes do not take effect until you restart this node"
                + ".<br><strong>NOTE:</strong> You should foresee all sorts of unforeseeable consequences if you make changes here"
                + "<br>without knowing exactly what you are doing.</p>" );

        // The form posts back to this same servlet path; encodeURL can add a session id when
        // cookies are not in use.
        html.append( "<form action='" ).append( response.encodeURL(URIUtil.addPaths(request.getContextPath(), request.getServletPath())) ).append(
                "' method='POST'><table>\n" );
        html.append( "<tr><td>" + "<textarea name='valvizoConfig' rows='30' cols='80'>" ).append( escapeHtml( configFile ) ).append(
                "</textarea></td></tr>\n" );
        html.append( "<tr><td>" + "<input type='submit' name='action' value='Save'></td></tr>\n" );
        html.append( "</table></form>\n" );
        writeHtmlPage( response, html );
    }

    @Override
    protected void doPost( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        // @todo: Backup file before making changes.
        String action = request.getParameter( "action" );
        // Matched without regard to case; any other value, or no value, skips saving and just
        // shows the page again.
        if( "Save".equalsIgnoreCase( action ) ) {
            String valvizoConfigFileContent = request.getParameter( "valvizoConfig" );
            if( valvizoConfigFileContent != null ) { // Just in case
                File valvizoCfgFile = getValviZoConfigFile();
                // Replaces the whole file with the submitted text, using the platform's default
                // character encoding.
                FileWriter writer = new FileWriter( valvizoCfgFile );
                writer.write( valvizoConfigFileContent );
                writer.close();
            }
            // Reload what we just wrote.
            SystemProperties.getInstance().open();
            request.setAttribute( MESSAGE_ATTRIBUTE_KEY, "valvizo.cfg saved successfully." );
        }
        // Shows the page again by reading the file from disk, so what appears is what was actually
        // saved.
        doGet( request, response );
    }
}
