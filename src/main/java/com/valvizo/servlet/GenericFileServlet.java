package com.valvizo.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General servlet class used to serve up a set of file data based on the request
 * attributes FILE_DATA_KEY, FILE_CONTENT_TYPE and FILE_NAME_KEY.
 * 
 */
public class GenericFileServlet extends HttpServlet implements Serializable {

  private static final long serialVersionUID = -6680852202686675437L;
  private static final Logger log = LoggerFactory.getLogger(GenericFileServlet.class);
  
  // Limit the buffer size for sending
  private static final int BUFFER_SIZE = 1024;
  
  // Content Types we can deal with
  public static final String DEFAULT_CONTENT_TYPE = "application/x-download";
  public static final String BINARY_CONTENT_TYPE = "application/octet-stream";
  public static final String HTML_CONTENT_TYPE = "text/html";
  public static final String XML_CONTENT_TYPE = "text/xml";
  public static final String PDF_CONTENT_TYPE = "application/pdf";
  public static final String CSV_CONTENT_TYPE = "text/csv";
  /**
   * Same value as DEFAULT_CONTENT_TYPE.
   */
  public static final String ZIP_CONTENT_TYPE = "application/x-download";
  public static final String XLS_CONTENT_TYPE = "application/vnd.ms-excel";
  public static final String KEY_FILE_CONTENT_TYPE = "text";
  
  // Keys we expect to be used on the incoming request
  public static final String FILE_CONTENT_TYPE = "exportContentType";
  public static final String FILE_DATA_KEY = "exportFileData";
  public static final String FILE_NAME_KEY = "exportFileName";
  
  
  /**
   * Private convenience method for performing serving of file data.
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void performFileServe(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // These come from request attributes, not parameters, so they must be set server-side before
    // this servlet runs.
    InputStream inputStream = (InputStream)request.getAttribute(FILE_DATA_KEY);
    String contentType = (String)request.getAttribute(FILE_CONTENT_TYPE);
    // A null, empty or blank content type falls back to DEFAULT_CONTENT_TYPE, which is then sent
    // as an attachment.
    if (contentType == null || contentType.trim().length() == 0) {
      contentType = DEFAULT_CONTENT_TYPE;
    }
    
    String filename = (String)request.getAttribute(FILE_NAME_KEY);
    if (filename == null) {
      filename = "Unknown";
    }

    // Set the content type and send the file
    response.setContentType(contentType);
    // Only an exact text/html value is shown inline. Every other type, including text/html with a
    // charset suffix, goes out as an attachment.
    if (contentType.equals(HTML_CONTENT_TYPE)) {
    	response.setHeader("Content-Disposition", "inline; filename=" + filename);
    } else {
    	response.setHeader("Content-Disposition", "attachment; filename=" + filename);
    	// Clear the caching headers for downloads
    	response.setHeader("Cache-Control", "");
    	response.setHeader("Pragma", "");
    }
    
    if (inputStream != null) {
	    byte[] buffer = new byte[BUFFER_SIZE];
	    int readBytes = 0;
	    OutputStream outputStream = response.getOutputStream();
	    // read returns -1 at end of stream, which ends the loop. Each chunk is at most BUFFER_SIZE
	    // bytes.
	    do {
	      // Chunk it out
	      readBytes = inputStream.read(buffer);
	      if (readBytes > 0) {
	        outputStream.write(buffer, 0, readBytes);
	      }
	    } while (readBytes > 0);
	    inputStream.close();
    } else {
      log.error("Unable to find file data to serve.");
    }
    
  }
  
  /**
   * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    performFileServe(request, response);
  }

  /**
   * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    performFileServe(request, response);
  }

}
