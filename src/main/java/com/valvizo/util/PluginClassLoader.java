/*
 * Grows a URLClassLoader's classpath at run time. loadFolder scans a directory and its immediate
 * subdirectories for non-empty .jar and .zip archives and adds each through addFile. It then adds
 * the folder itself, so loose classes and resources there resolve as well. addFile remembers what
 * it has added and skips any path seen before.
 */
package com.valvizo.util;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * <p>
 * Very simple ClassLoader, that is capable to load external resources from a
 * specific directory
 * </p>
 *
 */

public class PluginClassLoader extends URLClassLoader {

    /**
     * Boolean.getBoolean reads the system property once at class initialisation, so setting it
     * later changes nothing.
     */
    private static final boolean debug = Boolean.getBoolean("PluginClassLoader.debug");
    private Vector<File> files = new Vector<File>();

    public PluginClassLoader(URL[] urls) {
        super(urls);
    }

    public PluginClassLoader(URL[] urls, ClassLoader parentClassLoader) {
        super(urls, parentClassLoader);
    }

    public void addFile(File file) {
        // File.equals compares paths, not file contents, so two spellings of one file are treated
        // as different entries.
        if (!files.contains(file)) {
            try {
                files.add(file);
                addURL(file.toURI().toURL());
                if (debug) {
                    System.out.println("Added " + file.getAbsolutePath() + " to the plugin classpath");
                }
            } catch (Exception ex) {
                if (debug) {
                    System.out.println("Error adding " + file.getAbsolutePath() + " to the plugin classpath");
                }
            }
        }
    }

    public void loadFolder(File folder) {
        loadFiles(folder, true);
        // The folder is added after its archives, so URLClassLoader searches those archives first.
        addFile(folder);
    }

    protected void loadFiles(File folder, final boolean nested) {
        if (nested && debug) {
            System.out.println("Added " + folder.getAbsolutePath() + " to the plugin classpath");
        }
        File[] files = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                // Subdirectories are only followed one level below the top folder
                if (file.isDirectory() && nested) {
                    return true;
                }
                String lowerName = file.getName().toLowerCase();
                // Skip valvizo binary jars
                if (lowerName.startsWith("valvizo") && lowerName.endsWith("-bin.jar")) {
                    return false;
                }
                if (file.length() == 0) {
                    return false;
                }
                return lowerName.endsWith(".jar") || lowerName.endsWith(".zip");
            }
        });
        if (files == null || files.length == 0)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Passing false makes the nested filter reject directories, which stops the
                // recursion here.
                loadFiles(file, false);
            } else {
                addFile(file);
            }
        }
    }
}
