/*
 * Serves files from the application home directory over HTTP GET, but only files below its bin and
 * lib subfolders. init resolves the home directory and the allowed subfolder paths once. doGet and
 * getLastModified both strip the leading slash from the path info and resolve it through
 * getResourceFile, which refuses anything outside those subfolders. When the client's
 * Accept-Encoding allows it, doGet first looks for a precompressed sibling ending in .pack.gz,
 * then .gz, and falls back to the plain file, setting Content-Encoding and content type to match.
 * A missing or refused resource gets a 404.
 */
package com.valvizo.servlet;

import com.valvizo.system.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceServlet extends HttpServlet implements Serializable {
	private static final long serialVersionUID = -5514056023652084324L;
	private static final Logger log = LoggerFactory.getLogger(ResourceServlet.class);

	private static final int NOT_FOUND_STATUS = 404;

	public static final String GZIP_ENCODING = "gzip";
	public static final String PACK200_GZIP_ENCODING = "pack200-gzip";

	public static final String GZIP_EXTENSION = ".gz";
	public static final String PACK200_GZIP_EXTENSION = ".pack.gz";

	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String CONTENT_ENCODING = "Content-Encoding";

	/**
	 * Resolved against the home directory in init. A file qualifies if any ancestor folder below
	 * the home directory equals one of these, so nested folders such as lib/ext also qualify.
	 */
	public static final String [] ALLOWED_SUBFOLDERS = {"bin", "lib"};

	private File resourceFolder = null;

	private File [] allowedSubfolders = null;

	public ResourceServlet() {
	}

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		resourceFolder = SystemProperties.getHomeDirectory();
		allowedSubfolders = new File [ALLOWED_SUBFOLDERS.length];
		for (int i = 0; i < ALLOWED_SUBFOLDERS.length; i++) {
			allowedSubfolders[i] = new File(resourceFolder, ALLOWED_SUBFOLDERS[i]);
		}
	}

	private InputStream getResourceStream(String resource) throws IOException {
		InputStream is = null;
		// Path info begins with a slash, and removing it keeps new File(resourceFolder, resource)
		// relative to the home directory. A null or empty remainder returns null, which doGet
		// turns into a 404.
		if (resource != null && resource.startsWith("/")) {
			resource = resource.substring(1);
		}
		if (resource == null || resource.length() == 0) {
			return is;
		}
		// Do not allow parent directory references in the path for security reasons
		if (resource.contains("../") || resource.contains("..\\")) {
			log.warn("Bad resource request: " + resource);
			return is;
		}
		
		if (resourceFolder != null) {
			File file = getResourceFile(resource);
			if (file != null && file.exists()) {
				is = new FileInputStream(file);
			}
		}
		return is;
	}

	private File getResourceFile(String resource) {
		File file = new File(resourceFolder, resource);
		if (!file.exists()) {
			return null;
		}
		boolean allowed = false;
		File parentFolder = file.getParentFile();
		// Walks up from the file's folder until it reaches the home directory or the filesystem
		// root. A file directly in the home directory, or outside it, never matches and yields
		// null. Example: lib/ext/a.jar checks lib/ext, then lib, which matches.
		while (parentFolder != null && !parentFolder.equals(resourceFolder)) {
			for (File allowedSubfolder : allowedSubfolders) {
				if (parentFolder.equals(allowedSubfolder)) {
					allowed = true;
					break;
				}
			}
			parentFolder = parentFolder.getParentFile();
			if (allowed) {
				return file;
			}
		}
		return null;
	}

	private long getResourceLastModifiedTime(String resource) {
		// Defaults to the current time, so a missing or refused resource reports a fresh
		// modification time to HttpServlet's conditional GET handling.
		long lastModified = System.currentTimeMillis();
		if (resource != null && resource.startsWith("/")) {
			resource = resource.substring(1);
		}
		if (resource == null || resource.length() == 0) {
			return lastModified;
		}
		
		if (resourceFolder != null) {
			File file = getResourceFile(resource);
			if (file != null && file.exists()) {
				lastModified = file.lastModified();
			}
		}
		return lastModified;
	}

	@Override
	protected long getLastModified(HttpServletRequest request) {
		// HttpServlet calls this before doGet to compare against If-Modified-Since. Only the plain
		// path is checked here, not its .pack.gz or .gz variants.
		String resource = request.getPathInfo();
		return getResourceLastModifiedTime(resource);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String resource = request.getPathInfo();
		String acceptEncoding = request.getHeader(ACCEPT_ENCODING);
		boolean acceptsPack200 = false;
		boolean acceptsGzip = false;
		if (acceptEncoding != null) {
			// Matching is by substring, so a header of just "pack200-gzip" also sets acceptsGzip
			// below, because it contains "gzip".
			if (acceptEncoding.contains(PACK200_GZIP_ENCODING)) {
				acceptsPack200 = true;
			}
			if (acceptEncoding.contains(GZIP_ENCODING)) {
				acceptsGzip = true;
			}
		}

		InputStream is = null;
		boolean foundPack200 = false;
		boolean foundGzip = false;
		// Each later lookup runs only if the earlier ones found nothing. Example: /lib/a.jar with
		// "gzip" tries lib/a.jar.gz, then lib/a.jar.
		if (acceptsPack200) {
			is = getResourceStream(resource + PACK200_GZIP_EXTENSION);
			if (is != null) {
				foundPack200 = true;
			}
		}
		if (acceptsGzip && is == null) {
			is = getResourceStream(resource + GZIP_EXTENSION);
			if (is != null) {
				foundGzip = true;
			}
		}
		if (is == null) {
			is = getResourceStream(resource);
		}
			
		if (is != null) {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Length", Integer.toString(is.available()));
			if (foundPack200) {
				response.setHeader(CONTENT_ENCODING, PACK200_GZIP_ENCODING);
				if (acceptsPack200) {
					response.setContentType("application/x-java-pack200");
				}
			} else if (foundGzip) {
				response.setHeader(CONTENT_ENCODING, GZIP_ENCODING);
			} else if (resource.endsWith(".exe")) {
				response.setContentType("application/x-download");
			} else if (resource.endsWith(".dmg")) {
				response.setContentType("application/x-apple-diskimage");
			} else if (resource.endsWith(".jar")) {
				response.setContentType("application/x-java-archive");
			}
			
			ServletOutputStream os = response.getOutputStream();
			try {
				byte [] buf = new byte [8192];
				@SuppressWarnings("unused")
				int bytesWritten = 0;
				int bytesRead;
                while ((bytesRead = is.read(buf, 0, buf.length)) != -1) {
                	os.write(buf, 0, bytesRead);
                	// Flushing after every chunk of up to 8192 bytes sends data on to the client
                	// as it is read.
                	os.flush();
                	bytesWritten += bytesRead;
                }
                buf = null;
			} finally {
				// Only the file stream is closed here; the response output stream is left to the
				// container.
				is.close();
			}
		} else {
			log.info("Requested resource " + resource + " is not found");
			response.sendError(NOT_FOUND_STATUS, "Requested resource " + resource + " is not found");
		}
	}
}
