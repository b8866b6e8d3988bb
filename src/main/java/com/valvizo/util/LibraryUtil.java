package com.valvizo.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class LibraryUtil {
	
	public static void loadLibrary(String library) {

		//get the platform specific name for the library being loaded
		String libraryName = System.mapLibraryName(library);
		//Get the URL to the library.
		URL libraryURL = Thread.currentThread().getContextClassLoader().getResource(libraryName);
		// If the file is not found on the classpath, or only inside an archive that System.load
		// cannot read from, loading falls back to java.library.path by the bare name.
		if (libraryURL != null && "file".equals(libraryURL.getProtocol())) {
			File libFile;
			//Convert via the URI so that escaped characters such as spaces are decoded
			try {
				// toURI decodes escapes such as "%20"; getPath would keep them and point to a
				// missing file.
				libFile = new File(libraryURL.toURI());
			} catch (URISyntaxException e) {
				//but if it's not an actual URI file, then just try the path
				libFile= new File(libraryURL.getPath());
			}
			// System.load needs an absolute path.
			System.load(libFile.getAbsolutePath());
		} else {
			System.loadLibrary(library);
		}
	}
}
