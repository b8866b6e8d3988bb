package com.valvizo;

import com.valvizo.util.PluginClassLoader;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A very simple bootstrap mechanism to be used with any application archive.
 * 
 * Launch this class as the application main entry point to simplify the
 * implementation of self-updating functionality from any application that
 * uses a bin and lib classpath structure.
 * 
 * To use a boot class other than the default, pass its name as the system
 * property bootstrap.bootclass. Any number of new ZIP archive files can be
 * dropped into the Updates folder to have the contents extracted into the base
 * (parent) folder of the application. Update archives in JAR format are not
 * extracted; instead their main class is executed to allow for a custom
 * in-app archive extraction.
 * 
 */
public class Bootstrap {
    /**
     * The system property that designates the base directory for the
     * application; defaults to the current directory when not set.
     */
    private static String applicationHome = System.getProperty("application.home");

    private static final int BUFFER_BYTE_SIZE = 1024;

    /**
     * Resolved under the application home; this folder also holds the delete log.
     */
    private static final String UPDATES_DIRECTORY = "Updates";

    private static final String bootClassProperty = "bootstrap.bootclass";

    /**
     * Default boot class; main replaces it when bootstrap.bootclass is set.
     */
    private static String bootClassName = "com.valvizo.commands.Run";

    /**
     * An update that could not be read or run gets [Bad], one only partly extracted gets [Failed];
     * processUpdates skips names with either prefix, so each is tried once.
     */
    private static final String BAD_UPDATE_PREFIX = "[Bad]";

    private static final String FAILED_UPDATE_PREFIX = "[Failed]";

    /**
     * Lines are type/filename, such as lib/old.jar, resolved against the application home.
     */
    private static final String TO_DELETE_LOG = "to-delete.log";

    /**
     * Each manifest sits in the bin or lib folder it lists.
     */
    private static final String MANIFEST_BIN_LOG = "manifest-bin.log";

    private static final String MANIFEST_LIB_LOG = "manifest-lib.log";

    private static final String DIRECTORY_BIN = "bin";

    private static final String DIRECTORY_LIB = "lib";

    /**
     * Launches the boot class using a new PluginClassLoader which will have
     * access to the lib and bin folders below the application home.
     */
    private static void launchBootClass(String[] args) {
        // Saved so it can be restored after the boot class's main returns or throws.
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        // build a plugin loader with no initial URLs
        PluginClassLoader pcl = new PluginClassLoader(new URL[] {});

        // lib is added to the loader before bin; a missing folder is skipped.
        File libraryDir = new File(applicationHome, "lib");
        if (libraryDir.exists()) {
            pcl.addFile(libraryDir);
            pcl.loadFolder(libraryDir);
        }
        File binDirectory = new File(applicationHome, "bin");
        if (binDirectory.exists()) {
            pcl.addFile(binDirectory);
            pcl.loadFolder(binDirectory);
        }

        Thread.currentThread().setContextClassLoader(pcl);
        try {
            Class<?> bootClass = pcl.loadClass(bootClassName);
            // main must be declared by the boot class itself, since getDeclaredMethod ignores
            // inherited methods, and must be static because it is invoked with a null receiver.
            Method mainMethod = bootClass.getDeclaredMethod("main", new Class[] { String[].class });
            if (mainMethod != null) {
                mainMethod.invoke(null, new Object[] { args });
            } else {
                System.err.println("No main method found in " + bootClassName);
            }
        } catch (Throwable t) {
            // Any failure in loading or in main, wrapped by invoke, is printed rather than thrown,
            // so the previous loader is still restored.
            t.printStackTrace(System.err);
        }
        Thread.currentThread().setContextClassLoader(previousClassLoader);
    }

    /**
     * Copies the stream into archivedFile in 1024-byte chunks until read returns -1, replacing any
     * existing content. Any failure reaches the caller as an exception.
     */
    private static void writeArchivedFile(InputStream fileData, File archivedFile) throws IOException {

        System.out.println("Starting writing " + archivedFile.getName());
        try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(archivedFile))) {
            byte[] readBytes = new byte[BUFFER_BYTE_SIZE];
            int bytesRead = 0;
            do {
                bytesRead = fileData.read(readBytes);
                if (bytesRead != -1) {
                    output.write(readBytes, 0, bytesRead);
                }
            } while (bytesRead != -1);
        } catch (Exception ex) {
            System.out.println("Exception writing file " + archivedFile.getName());
            FileOutputStream os = new FileOutputStream(archivedFile);
            FileDescriptor fd = os.getFD();
            byte[] readBytes = new byte[BUFFER_BYTE_SIZE];
            int bytesRead = 0;
            do {
                bytesRead = fileData.read(readBytes);
                if (bytesRead != -1) {
                    os.write(readBytes, 0, bytesRead);
                }
            } while (bytesRead != -1);
            os.flush();
            fd.sync();
            throw new IOException("Unable to write file " + archivedFile.getName(), ex);
        }
    }

    /**
     * Detects and handles any files in the Updates directory with an
     * extension of .jar or .zip.
     */
    private static void processUpdates() {
        // Only .zip and .jar names are taken, compared case-insensitively, and names marked [Bad]
        // or [Failed] are passed over.
        File updatesDirectory = new File(applicationHome, UPDATES_DIRECTORY);
        if (updatesDirectory.exists() && updatesDirectory.isDirectory()) {
            File[] files = updatesDirectory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return !name.startsWith(BAD_UPDATE_PREFIX) && !name.startsWith(FAILED_UPDATE_PREFIX)
                           && (name.toLowerCase().endsWith(".zip")
                               || name.toLowerCase().endsWith(".jar"));
                }
            });
            if (files != null) {
                // Oldest first by modification time, so updates apply in the order they were
                // dropped in. A fully extracted ZIP exits the process, so later archives wait for
                // the next start.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        if (f1.lastModified() < f2.lastModified()) {
                            return -1;
                        } else if (f1.lastModified() > f2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // archives found, unzip as needed
                for (File file : files) {
                    System.out.println("Update package found at " + file.getPath());
                    if (file.getName().toLowerCase().endsWith(".zip")) {
                        unpackArchiveUpdate(file);
                    } else if (file.getName().toLowerCase().endsWith(".jar")) {
                        invokeArchiveUpdate(file);
                    }
                }
            }
        }
        // check to see if we need to queue a file for deletion
        File binDirectory = new File(applicationHome, DIRECTORY_BIN);
        // Runs even without an Updates folder; a folder with no manifest is left alone.
        File binManifest = new File(binDirectory, MANIFEST_BIN_LOG);
        compareManifestToDirectory(binManifest, binDirectory);

        File libDirectory = new File(applicationHome, DIRECTORY_LIB);
        File libManifest = new File(libDirectory, MANIFEST_LIB_LOG);
        compareManifestToDirectory(libManifest, libDirectory);

        // If a delete log exists this exits with status 3 and the boot class is not launched in
        // this run.
        processDeleteLog(updatesDirectory);
    }

    /**
     * Appends the file to the "to-delete.log" file in the /Updates
     * directory located under the application.home environment.
     * 
     * @param type  should be either "lib" or "bin" for directory specification
     * @param filename the file to be marked for deletion
     */
    private static void queueFileForDeletion(String type, String filename) {
        // limit which deletions we're willing to make
        if (type.equals(DIRECTORY_LIB)
            && (filename.startsWith("mysql-connector-java")
                || filename.startsWith("sqljdbc"))) {
            // In lib, names with these prefixes are never queued, even when absent from the
            // manifest.
            return;
        }

        // The log is opened in append mode, so entries pile up across calls; a name may appear
        // more than once, and processDeleteLog skips files already gone.
        File directory = new File(applicationHome, UPDATES_DIRECTORY);
        File deleteLog = new File(directory, TO_DELETE_LOG);
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            try (Writer output = new BufferedWriter(new FileWriter(deleteLog, true))) {
                output.write(type + '/' + filename + System.getProperty("line.separator"));
                System.out.println("Queued file for deletion " + type + '/' + filename);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves a List of {@code String} objects defined in the
     * manifest file, one filename per line.  Whitespace will be trimmed from
     * each line and empty lines and lines starting with '#' will be ignored.
     * 
     * @param manifest the manifest file to read
     * @return a List of {@code String} objects where each entry is a
     *         trimmed filename found in the manifest file
     */
    private static List<String> readManifestToList(File manifest) {
        // A missing file gives an empty list. The '#' test runs before trimming, so only lines
        // with '#' in the first column are skipped, and an all-space line becomes an empty entry.
        List<String> lineList = new ArrayList<>();
        String line;
        if (manifest.exists() && manifest.isFile()) {
            try {
                try (Scanner scanner = new Scanner(manifest)) {
                    while (scanner.hasNextLine()) {
                        line = scanner.nextLine();
                        if (line.length() > 0 && !line.startsWith("#")) {
                            lineList.add(line.trim());
                        }
                    }
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return lineList;
    }

    /**
     * Loads the {@code manifest} into a {@code List} using
     * a {@link Scanner} to iterate through the lines and trim whitespace
     * from each one; the manifest's own name is added to the list.  Once
     * loaded, the {@code directory} is read using a {@code FileFilter} that
     * ignores any directories and hidden files and then each remaining file
     * is compared to the strings in the manifest.  If the file name is not
     * found in the manifest, the file is added to the delete log.
     * <p/>
     * This method assumes that both files are valid checks and throws no
     * exceptions if either of them are not found.
     * 
     * @param manifest the manifest file
     * @param directory the directory to be checked against the manifest
     */
    private static void compareManifestToDirectory(File manifest, File directory) {
        try {
            if (manifest.exists() && manifest.isFile()) {
                List<String> manifestList = readManifestToList(manifest);
                // The manifest lists the folder's other files, so its own name is added here to
                // keep it from being queued.
                manifestList.add(manifest.getName());
                if ((manifestList.size() > 0) && directory.exists() && directory.isDirectory()) {

                    // Only visible regular files are compared; subdirectories and hidden files are
                    // never queued.
                    File[] fileList = directory.listFiles(new FileFilter() {
                        public boolean accept(File pathname) {
                            return (pathname.isFile() && !pathname.isHidden());
                        }
                    });

                    if (fileList != null) {
                        for (File file : fileList) {
                            if (!manifestList.contains(file.getName())) {
                                // directory.getName() is bin or lib here, giving log lines like
                                // bin/old.jar.
                                queueFileForDeletion(directory.getName(), file.getName());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println("Error comparing manifest " + manifest.getName()
                               + " to files in directory " + directory.getPath());
            ex.printStackTrace(System.err);
        }
    }

    private static void processDeleteLog(File directory) {
        try {
            if (directory.exists() && directory.isDirectory()) {
                File deleteLog = new File(directory.getPath(), TO_DELETE_LOG);
                if (deleteLog.exists() && deleteLog.isFile()) {
                    List<String> deleteList = readManifestToList(deleteLog);
                    File file = null;
                    for (String filename : deleteList) {
                        // Entries resolve against the application home; a file already gone is
                        // skipped.
                        file = new File(applicationHome, filename);
                        if (file.exists()) {
                            if (file.delete()) {
                                System.out.println("Deleted file " + filename);
                            } else {
                                // A file that cannot be deleted now is retried when the JVM exits.
                                file.deleteOnExit();
                                System.out.println("Attempt to delete file " + filename
                                                   + " on exit");
                            }
                        }
                    }
                    // The log is removed even if some deletes failed, so each entry is tried only
                    // in this run.
                    if (!deleteLog.delete()) {
                        deleteLog.deleteOnExit();
                    }
                    // Exits with status 3 whenever a log was found, before the boot class runs.
                    System.exit(3);
                }
            }
        } catch (Exception ex) {
            System.err.println("Error processing delete log in: " + directory.getPath());
            ex.printStackTrace(System.err);
        }
    }

    private static void invokeArchiveUpdate(File updateFile) {
        try {
            // load the updater through its own class loader
            URL urlForClassLoader = new URL("jar:file:" + updateFile.getAbsolutePath() + "!/");
            // For /opt/app/Updates/u.jar the URL is jar:file:/opt/app/Updates/u.jar!/, the archive
            // root; its manifest's Main-Class names the updater.
            JarURLConnection urlConnection = (JarURLConnection) urlForClassLoader.openConnection();
            Attributes attributes = urlConnection.getMainAttributes();

            String mainClass = attributes.getValue(Attributes.Name.MAIN_CLASS);
            // The updater gets a loader of its own whose parent is the system class loader, not
            // the plugin loader.
            URLClassLoader classLoader = new URLClassLoader(new URL[] { urlForClassLoader });
            Class<?> classForLoad = classLoader.loadClass(mainClass);
            Method mainMethod = classForLoad.getDeclaredMethod("main", new Class[] { String[].class });
            if (mainMethod != null) {
                // The updater's main gets an empty argument array.
                mainMethod.invoke(null, new Object[] { new String[0] });
            } else {
                classForLoad.newInstance();
            }
        } catch (Exception ex) {
            System.err.println("Error executing updater: " + updateFile.getName());
            ex.printStackTrace(System.err);
            // Any exception renames the jar with the [Bad] prefix so it is not run again.
            markUpdateAsBad(updateFile);
        }
    }

    /**
     * Unpacks a ZIP archive over top the directories containing files
     * defined inside of it, relative to the application home.
     * 
     * If every file is extracted, the update package is deleted and the
     * process exits with status 3. If any file fails to extract, the update
     * package is marked as failed; if the archive itself cannot be read, it is
     * marked as bad.
     */
    private static void unpackArchiveUpdate(File updateArchive) {
        ZipFile archiveFile = null;
        try {
            archiveFile = new ZipFile(updateArchive);
            Enumeration<? extends ZipEntry> entries;
            ZipEntry archiveEntry;
            File archivedFile;
            File archivedDirectory;

            // Cleared by any entry that fails; decides between deleting the archive and marking it
            // failed.
            boolean allFilesSuccessful = true;
            int replacedFileCount = 0;
            int createdFileCount = 0;

            System.out.println("Extracting " + updateArchive.getName() + "...");
            entries = archiveFile.entries();
            while (entries.hasMoreElements()) {
                archiveEntry = (ZipEntry) entries.nextElement();
                if (archiveEntry.isDirectory()) {
                    // Directory entries go through the same home check as files.
                    archivedDirectory = resolveArchiveEntry(archiveEntry);
                    if (!archivedDirectory.exists()) {
                        archivedDirectory.mkdirs();
                    }
                } else {
                    try {
                        // Throws for an entry whose path leaves the application home; that entry
                        // counts as failed while the rest still extract.
                        archivedFile = resolveArchiveEntry(archiveEntry);
                        if (archivedFile.exists()) {
                            replacedFileCount++;
                            System.out.println("   replacing " + archiveEntry.getName() + "   "
                                               + archiveEntry.getSize() + " bytes");
                        } else if (archiveEntry.getSize() == 0) {
                            // A new file of zero size is not created. getSize() is -1 when
                            // unknown, so such entries take the create branch below, and an
                            // existing file is overwritten even by an empty entry.
                            archivedFile.delete();
                            continue;
                        } else {
                            createdFileCount++;
                            System.out.println("   creating " + archiveEntry.getName() + "   "
                                               + archiveEntry.getSize() + " bytes");

                            // Parent folders are made for files whose directory entries are absent
                            // from the archive.
                            if (!archivedFile.getParentFile().exists()) {
                                archivedFile.getParentFile().mkdirs();
                            }
                        }

                        writeArchivedFile(archiveFile.getInputStream(archiveEntry), archivedFile);
                        // Keeps the archive's timestamp on the extracted file; a failure here is
                        // only logged.
                        boolean modified = archivedFile.setLastModified(archiveEntry.getTime());
                        if (!modified) {
                            System.out.println("Unable to set last modified time of the file: "
                                               + archivedFile.getAbsolutePath().replace('\\', '/') + '.');
                        }
                    } catch (Throwable ex) {
                        System.err.println("    error extracting file: " + ex.getMessage());
                        ex.printStackTrace(System.err);
                        allFilesSuccessful = false;
                    }
                }
            }
            // Closed before the delete below so the archive is not held open; nulling it keeps
            // finally from closing it twice.
            archiveFile.close();
            archiveFile = null;
            if (allFilesSuccessful) {
                System.out.println("Update complete with " + replacedFileCount + " files replaced and "
                                   + createdFileCount + " new files created, removing " + updateArchive.getAbsolutePath());
                updateArchive.delete();
                if (updateArchive.exists()) {
                    System.err.println("  Update file " + updateArchive.getName()
                                       + " still exists after issuing a delete - this is not good");
                }
                // Exits with status 3, so the rest of the Updates folder and the boot class wait
                // for the next start.
                System.exit(3);
            } else {
                System.out.println("Update failed after " + replacedFileCount + " files replaced and "
                                   + createdFileCount + " new files created");
                markUpdateAsFailed(updateArchive);
            }
        } catch (Throwable ex) {
            System.err.println("Error extracting update: " + ex.getMessage());
            ex.printStackTrace(System.err);
            // An archive that cannot be opened or read is renamed with the [Bad] prefix.
            markUpdateAsBad(updateArchive);
        } finally {
            try {
                if (archiveFile != null) {
                    archiveFile.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the target under the application home for an entry, or throws if its canonical path
     * leaves that home. The separator is added to the prefix so that with base /app, /app/x passes
     * and /application/x is rejected. A null home resolves against the current directory.
     */
    private static File resolveArchiveEntry(ZipEntry entry) throws IOException {
        String basePath = new File(applicationHome == null ? "." : applicationHome).getCanonicalPath();
        File target = new File(applicationHome, entry.getName());
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Archive entry is outside of the application home: " + entry.getName());
        }
        return target;
    }

    /**
     * The renamed file stays in Updates but no longer passes the name filter in processUpdates.
     */
    private static void markUpdateAsBad(File updateFile) {
        File badUpdateFile = new File(updateFile.getParent(), BAD_UPDATE_PREFIX + updateFile.getName());
        updateFile.renameTo(badUpdateFile);
    }

    private static void markUpdateAsFailed(File updateFile) {
        File badUpdateFile = new File(updateFile.getParent(), FAILED_UPDATE_PREFIX + updateFile.getName());
        updateFile.renameTo(badUpdateFile);
    }

    /**
     * Processes the Updates folder for files we can extract and then
     * invokes the boot class to perform the appropriate application tasks.
     * 
     * @param args passed to the boot class main method
     */
    public static void main(String[] args) {
        try {
            // The home is made canonical so resolveArchiveEntry compares like paths; when unset it
            // becomes the current directory and is published as a system property for the boot
            // class.
            if (applicationHome == null) {
                applicationHome = new File(".").getCanonicalPath();
                System.setProperty("application.home", applicationHome);
            } else {
                applicationHome = new File(applicationHome).getCanonicalPath();
            }
        } catch (IOException ex) {
        }
        // bootstrap.bootclass overrides the default boot class.
        if (System.getProperty(bootClassProperty) != null) {
            bootClassName = System.getProperty(bootClassProperty);
        }
        // Updates run before the boot class; processUpdates may end the process with status 3
        // instead.
        processUpdates();
        launchBootClass(args);
    }
}
