/*
 * Static helpers for local files, folders, jars and URLs: copying, concatenating, pruning and
 * age-based deletion, reading whole files or entries into byte arrays, sniffing content types from
 * header bytes, converting between files, URLs and class-path strings, and expanding '*' arguments
 * into file lists. The methods are independent except for a few shared paths: concatFiles falls
 * back to copyFile, loadClassFromJarOrFolder delegates to loadBytesFromJarOrFolder,
 * parsePathString goes through filterFileName and ParseFilter, and deleteOldFiles relies on the
 * creation-time ordering from getSortedFilesByDateCreated.
 */
package com.valvizo.util;

import com.valvizo.system.SystemProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Characters that make isFilenameLegal reject a name; they are path separators or wildcard and
     * redirection symbols.
     */
    private static final char[] ILLEGAL_FILENAME_CHARS = {'*', '?', '<', '>', '|', '/', '\\', ':'};


    private static final String _sWILDCARD = "*";  // file list wildcard


    /**
     * A null or empty name is illegal; otherwise each character is compared against every entry of
     * ILLEGAL_FILENAME_CHARS, so "a:b" fails while "a-b.txt" passes.
     */
    public static final boolean isFilenameLegal(String filename) {
        if (filename != null && filename.length() > 0) {
            for (int i = 0; i < filename.length(); i++) {
                char ch = filename.charAt(i);
                for (char ILLEGAL_FILENAME_CHAR : ILLEGAL_FILENAME_CHARS) {
                    if (ch == ILLEGAL_FILENAME_CHAR) {
                        return false;
                    }
                }
            }
        } else
            return false;
        return true;
    }


    public static final void copyFile(File source, File target) throws IOException {
        FileInputStream fin = new FileInputStream(source);
        FileOutputStream fout = new FileOutputStream(target);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = fin.read(buffer)) != -1) {
            fout.write(buffer, 0, bytesRead);
        }
        fin.close();
        fout.close();
    }


    /**
     * A single source is moved by rename instead of being copied. With several sources they are
     * appended in array order into a temp file, and they are deleted only after that file is fully
     * written and closed. An empty array produces an empty target.
     */
    public static final void concatFiles(File[] sources, File target) throws IOException {
        if (sources.length == 1) {
            if (!sources[0].renameTo(target)) {
                throw new IOException("Failed to rename " + sources[0].getAbsolutePath() +
                        " to " + target.getAbsolutePath());
            }
            return;
        }
        File tempFile = File.createTempFile("valvizo", "concat");
        FileOutputStream fos = new FileOutputStream( tempFile );
        try {
            for (File source : sources) {
                // Every source must be deletable afterwards, so a non-writable one aborts before
                // any source is touched.
                if (!source.canWrite()) {
                    throw new IOException("Source file " + source.getAbsolutePath() +
                            " is not writable, aborting concat operation for safety");
                }
                FileInputStream fin = new FileInputStream(source);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fin.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fin.close();
            }
            fos.close();
            // Once the temp file is complete the sources are removed; a failed delete only warns,
            // because the merged data already exists.
            for (File source : sources) {
                if (!source.delete()) {
                    log.warn("Failed to delete " + source.getAbsolutePath() +
                            ", continuing anyway since we're committed at this point");
                }
            }
            // Renaming can fail across file systems, so copying is the fallback. If that also
            // fails the sources are already gone, which is reported as an IllegalStateException
            // naming the temp file that still holds the data.
            if (!tempFile.renameTo(target)) {
                try {
                    copyFile(tempFile, target);
                    tempFile.delete();
                } catch (IOException ex) {
                    throw new IllegalStateException("Fatal error: " + sources.length +
                            " files were concatenated and deleted, but the temporary file " +
                            tempFile.getAbsolutePath() + " could not be moved to the target file " +
                            target.getAbsolutePath());
                }
            }
        } catch (IOException ex) {
            fos.close();
            tempFile.delete();
            throw ex;
        }
    }


    /**
     * Deletes depth-first: subfolders are emptied and removed before their parent, and the folder
     * itself is deleted last. Success is judged by exists() after the delete. With throwErrors
     * false every failure is silently skipped.
     */
    public static void pruneFolder(File folder, boolean throwErrors) throws IOException {
        File[] dirList = folder.listFiles();
        if (dirList != null && dirList.length > 0) {
            for (File file : dirList) {
                if (file.isDirectory()) {
                    pruneFolder(file, throwErrors);
                } else {
                    file.delete();
                    if (file.exists() && throwErrors) {
                        throw new IOException("Failed to delete " + file.getAbsolutePath());
                    }
                }
            }
        }
        folder.delete();
        if (folder.exists() && throwErrors) {
            throw new IOException("Failed to delete " + folder.getAbsolutePath());
        }
    }


    /**
     * Only the direct entries of folder are considered. For daysToKeep 7, anything last modified
     * more than seven days before now is deleted. Only successful deletes are counted, so a
     * non-empty subfolder fails its delete and is not counted.
     */
    public static int purgeFilesByAge(File folder, int daysToKeep) {
        Calendar cutoffdate = new GregorianCalendar();
        cutoffdate.add(Calendar.DATE, -daysToKeep);
        int count = 0;
        File[] dirList = folder.listFiles();
        if (dirList != null && dirList.length > 0) {
            Calendar cal = new GregorianCalendar();
            for (File file : dirList) {
                cal.setTimeInMillis(file.lastModified());
                if (cal.before(cutoffdate)) {
                    if (file.delete()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }


    public static final byte[] loadFileBytes(File file) throws IOException {
        // Presizing with the file length avoids regrowing the buffer for files that fit in an int.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        in.close();
        return out.toByteArray();
    }


    public static final void saveFileBytes(File file, byte[] b) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(b);
        out.close();
    }


    /**
     * Reads the whole stream into memory. Any failure to open or read the URL is logged and turns
     * into a null return, so callers must check for null.
     */
    public static byte[] loadURLBytes(URL url) {
        BufferedInputStream bis = null;
        try {
            try ( ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                bis = new BufferedInputStream(url.openStream());
                byte[] data = new byte[4096];
                int bytesRead = 0;
                while ((bytesRead = bis.read(data, 0, data.length)) != -1) {
                    baos.write(data, 0, bytesRead);
                }
                return baos.toByteArray();
            } finally {
                if (bis != null) {
                    bis.close();
                }
            }
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
        }
        return null;
    }


    /**
     * A canonical Windows path such as "C:\a\b" gets three leading slashes and forward slashes,
     * giving "///C:/a/b". Directories get a trailing '/'. If canonicalisation fails, the raw path
     * is used.
     */
    public static URL makeFileURL(File file) throws MalformedURLException {
        String path = file.getPath();
        try {
            path = file.getCanonicalPath();
            if (file.isAbsolute() && path.charAt(1) == ':') {
                path = "///" + path;
            }
        } catch (IOException ignore) {
        }
        path = path.replace('\\', '/');
        return new URL("file", "", path + (file.isDirectory() ? "/" : ""));
    }


    public static URL makeJarURL(File jar, String name) throws MalformedURLException {
        StringBuilder filename = new StringBuilder("file://");
        String path = jar.getPath();
        try {
            path = jar.getCanonicalPath();
            if (jar.isAbsolute() && path.charAt(1) == ':') {
                path = '/' + path;
            }
        } catch (IOException ignore) {
        }
        path = path.replace('\\', '/');
        filename.append(path);
        filename.append("!/");
        if (name != null) {
            filename.append(name.replace('\\', '/'));
        }
        return new URL("jar", "", filename.toString());
    }


    public static String makeClassPath(URL[] urls) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; urls != null && i < urls.length; i++) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparatorChar);
            }
            String proto = urls[i].getProtocol();
            String file = urls[i].getFile();
            // The "jar" case has no break and falls into "file". For "file:/C:/lib/x.jar!/" it
            // strips "file:", cuts at "!/" and leaves "/C:/lib/x.jar". The file case then drops
            // the slash because index 2 is ':', giving "C:/lib/x.jar". A Unix path such as
            // "/usr/x.jar" keeps its slash.
            switch (proto) {
                case "jar":
                    file = file.substring("file:".length());
                    int pos = file.indexOf("!/");
                    if (pos != -1) {
                        file = file.substring(0, pos);
                    }
                case "file":
                    if (file.startsWith("//")) {
                        file = file.substring(2);
                    }
                    if (file.startsWith("/") && file.charAt("x:".length()) == ':') {
                        file = file.substring(1);
                    }
                    if (File.separatorChar != '/') {
                        file = file.replace('/', File.separatorChar);
                    }
                    sb.append(file);
                    break;
                // URLs with any other protocol are left out of the class path; they are only
                // logged.
                default:
                    log.info("Dropping URL from classpath: " + urls[i].toString());
                    break;
            }
        }
        return sb.toString();
    }


    public static byte[] loadClassFromJarOrFolder(File jar, String className) {
        // "a.b.C" becomes "a/b/C.class", the entry name used in both jars and class folders.
        String name = className.replace('.', '/') + ".class";
        return loadBytesFromJarOrFolder(jar, name);
    }


    /**
     * For a folder, name is resolved relative to it. For anything else the path is opened as a zip
     * and its entries are scanned for an exact name match. Any failure, or no matching entry,
     * results in null after logging.
     */
    public static byte[] loadBytesFromJarOrFolder(File jarOrFolder, String name) {
        try {
            if (jarOrFolder.isDirectory()) {
                File file = new File(jarOrFolder, name);
                InputStream is = new FileInputStream(file);
                int bufsize = (int) file.length();
                byte[] buf = new byte[bufsize];
                is.read(buf, 0, bufsize);
                is.close();
                return buf;
            } else {
                try (ZipFile jarFile = new ZipFile(jarOrFolder)) {
                    Enumeration<? extends ZipEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (entry.getName().equals(name)) {
                            BufferedInputStream bis = null;
                            try {
                                bis = new BufferedInputStream(jarFile.getInputStream(entry));
                                // The array is sized from the entry's recorded size, and the loop
                                // keeps reading until it is full or the stream ends.
                                int size = (int) entry.getSize();
                                byte[] data = new byte[size];
                                int b = 0;
                                while ((size - b) > 0) {
                                    int bytesRead = bis.read(data, b, (size - b));
                                    if (bytesRead == -1) {
                                        break;
                                    }
                                    b += bytesRead;
                                }
                                return data;
                            } finally {
                                if (bis != null) {
                                    bis.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
        }
        return null;
    }


    public static final boolean isEmpty(File file) {
        return file.length() == 0;
    }


    /**
     * The match is only by extension and ignores case, so "A.JPG" counts.
     */
    public static final boolean isKnownGraphicFormat(File file) {
        String filename = file.getName().toLowerCase();
        return filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".tif") || filename.toLowerCase().endsWith(".jpg")
                || filename.toLowerCase().endsWith(".jpeg") || filename.toLowerCase().endsWith(".gif") || filename.toLowerCase().endsWith(".bmp");
    }


    /**
     * Checks for the five-byte "%PDF-" header; files shorter than that are not PDFs.
     */
    public static final boolean isPDF(File file) {
        try ( FileInputStream fis = new FileInputStream(file);) {
            byte[] sig = new byte[5];
            if (fis.read(sig) < sig.length) {
                return false;
            }
            if (sig[0] == '%' && sig[1] == 'P' && sig[2] == 'D' && sig[3] == 'F' && sig[4] == '-') {
                fis.close();
                return true;
            }
        } catch (Exception ex) {
            log.warn("Exception checking for PDF file", ex);
        }
        return false;
    }


    /**
     * Scans the first 2048 bytes at most. A byte counts as binary when it is an ISO control
     * character other than whitespace or backspace, so tabs and newlines stay text. An empty file
     * reads -1 and is reported as not binary.
     */
    public static final boolean isBinary(File file) {
        try {
            boolean hasBinary = false;
            try ( FileInputStream fis = new FileInputStream(file);) {
                byte[] bytes = new byte[2048];
                int bytesRead = fis.read(bytes);
                for (int i = 0; i < bytesRead; i++) {
                    char ch = (char) (bytes[i] & 0xFF);
                    if (Character.isISOControl(ch)) {
                        if (!Character.isWhitespace(ch) && ch != '\b') {
                            hasBinary = true;
                            break;
                        }
                    }
                }
                fis.close();
                return hasBinary;
            }
        } catch (IOException ex) {
            log.warn("Exception checking for binary file", ex);
        }
        return false;
    }


    /**
     * Matches the gzip magic bytes 1F 8B followed by compression method 08 (deflate).
     */
    public static final boolean isGZip(File file) {
        try ( FileInputStream fis = new FileInputStream(file);) {
            byte[] sig = new byte[3];
            if (fis.read(sig) < sig.length) {
                return false;
            }
            if (sig[0] == (byte) 0x1F && (sig[1] & 0xFF) == 0x8B && sig[2] == 0x08) {
                return true;
            }
        } catch (Exception ex) {
            log.warn("Exception checking for GZip compressed file", ex);
        }
        return false;
    }


    public boolean isNameInJar(File jar, String name) {
        try ( ZipFile jarFile = new ZipFile(jar);) {
            Enumeration<? extends ZipEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals(name)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
        }
        return false;
    }


    /**
     * Wraps a single name so it can use the array version.
     */
    public static List<String> parsePathString(String fileName) {
        String[] aFilename = {fileName};
        return parsePathString(aFilename);
    }


    public static List<String> parsePathString(String[] args) {
        //
        // Get the file separator char for this OS
        //
        String fileSeparator = System.getProperty("file.separator");

        //
        // Get cwd
        //
        String userDir = System.getProperty("user.dir");

        List<String> fileList = new ArrayList<>();
        // Arguments without '*' are passed through as given. Those with '*' are split at the last
        // separator into a folder and a file template, and the folder defaults to the working
        // directory.
        for (String arg : args) {
            if (arg.contains(_sWILDCARD)) {
                String path, filename;
                if (arg.contains(fileSeparator)) {
                    path = arg.substring(0, arg.lastIndexOf(fileSeparator));
                    filename = arg.substring(arg.lastIndexOf(fileSeparator) + 1);
                } else {
                    path = userDir;
                    filename = arg;
                }
                fileList.addAll(filterFileName(path, filename));
            } else {
                fileList.add(arg);
            }
        }
        return fileList;
    }


    /**
     * Returns absolute paths of matching files. A folder that is missing, is not a directory or is
     * unreadable yields an empty list after a debug message.
     */
    private static List<String> filterFileName(String dirname, String filename) {
        List<String> fileList = new ArrayList<>();

        //
        // Make sure the specified 'dir' exists
        //
        File dir = new File(dirname);
        if (!dir.exists()) {
            log.debug("Directory: " + dirname + " could not be found.");
            return fileList;
        }

        //
        // And that it IS a directory
        //
        if (!dir.isDirectory()) {
            log.debug(dirname + " is not a directory.");
            return fileList;
        }

        //
        // And that it is READABLE (by US, anyway)
        //
        if (!dir.canRead()) {
            log.debug("Directory: " + dirname + " is not readable.");
            return fileList;
        }

        //
        // Use the ParseFilter class to get a list of files for this filename 'template'.
        //
        ParseFilter parseFilter = new ParseFilter(filename);
        File[] files = dir.listFiles(parseFilter);
        for (int i = 0; files != null && i < files.length; i++) {
            fileList.add(files[i].getAbsolutePath());
        }

        return fileList;
    }


    /**
     * Only the text after the last '*' is matched, as a case-insensitive suffix. "rep*.CSV"
     * becomes ".csv", so "x.csv" is accepted too.
     */
    private static class ParseFilter implements FilenameFilter {
        private String pattern;

        public ParseFilter(String filename) {
            //
            // We need only the (lingering) piece after the wildcard
            // We will also ignore case when filtering.
            //
            pattern = filename.substring(filename.lastIndexOf('*') + 1).toLowerCase();
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(pattern);
        }
    }


    /**
     * Waits up to about ten seconds for the file to appear. It then samples the length every 500
     * ms until two readings agree, for at most 100 extra samples. It returns true only for a
     * stable, non-empty size. Being synchronized, concurrent callers wait for each other, and an
     * interrupt yields false.
     */
    public static synchronized boolean checkFileCopy(String outputFileName) {
        boolean checkedFile = false;
        try {
            final File file = new File(outputFileName);

            int counter = 0;
            while(!file.exists() && counter < 10) {
                Thread.sleep(1000);
                counter++;
            }

            if (file.exists()) {
                long sizeOne = file.length();
                Thread.sleep(500);
                long sizeTwo = file.length();

                int fileSizeCounter = 0;
                while (sizeOne != sizeTwo && fileSizeCounter < 100) {
                    sizeOne = sizeTwo;
                    Thread.sleep(500);
                    sizeTwo = file.length();
                    fileSizeCounter++;
                }

                if (sizeOne == sizeTwo && sizeOne > 0) {
                    checkedFile = true;
                }
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: checking the file size" + ex.getMessage());
            }
        }

        return checkedFile;

    }

    /**
     * Files are listed newest first, the first keepAtLeast are kept and the rest are deleted. With
     * five files and keepAtLeast 3, the two oldest go. Delete failures and listing errors are
     * swallowed.
     */
    public static void deleteOldFiles(Path parentFolder, String extensionCouldBeNull, int keepAtLeast) {
        try {
            List<Path> files = getSortedFilesByDateCreated(parentFolder, extensionCouldBeNull, false);
            if (files.size() <= keepAtLeast) return;
            files.subList(0, keepAtLeast).clear();
            files.forEach( p-> {
                try {
                    Files.delete(p);
                } catch (IOException e) {
                    if (SystemProperties.getInstance().isExtremeLoggingEnabled())
                        log.debug("Unable to delete because " + p.getFileName() + " is being used; no issue");
                }
            });
        }catch (Exception e){}
    }



    /**
     * Lists only direct regular files, optionally filtered by name suffix, and orders them by
     * creation time; ascending false puts the newest first. Errors while listing, or while reading
     * attributes during sorting, surface as RuntimeException.
     */
    public static List<Path> getSortedFilesByDateCreated(Path parentFolder, String targetExtensionCouldBeNull, boolean ascending){
        try (var listing = Files.list(parentFolder)) {
            var pathComparator =
                    Comparator.<Path>comparingLong(p -> getFileCreationEpoch(p.toFile()));
            return listing
                    .filter( candidate -> Files.isRegularFile(candidate))
                    .filter( p -> (targetExtensionCouldBeNull == null || p.getFileName().toString().endsWith(targetExtensionCouldBeNull)))
                    .sorted( ascending ? pathComparator : pathComparator.reversed() )
                    .collect( Collectors.toList() );
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the file system's creation timestamp in epoch milliseconds, wrapping read errors in
     * RuntimeException.
     */
    public static long getFileCreationEpoch(File file) {
        try {
            BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            return attr.creationTime()
                    .toInstant().toEpochMilli();
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

}
