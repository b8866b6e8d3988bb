/*
 * Decides which files a remote node must be sent, reads them into memory and can pack them into
 * one archive, with caches that a background thread clears after three minutes without requests.
 * Every public entry point calls startOrRestartPurgeThread, so each request pushes that purge
 * further away. getValviZoFiles compares each required local file with the remote node's reported
 * modified date and keeps only files that are missing remotely or dated outside a three-hour
 * window. getNodeUpdate2 passes that result to createUpdateArchive, which reuses a stored archive
 * when the same set of files was packed before. The caches are static and shared by all instances.
 * Locks are always taken with nodeUpdateLock first and a cache map second.
 */
package com.valvizo.node.goprintfile;

import com.valvizo.node.ServiceDescriptor;
import com.valvizo.types.ValviZoStoreFileType;
import com.valvizo.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state, so any number of instances share the static caches and the single purge
 * thread.
 */
public class ValviZoFileLoader
{
    private static final Logger log = LoggerFactory.getLogger(ValviZoFileLoader.class);

    private final static int BUFFER_SIZE = 1024; //Size of the buffer used when reading files
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, so a remote date within three hours either side of the
     * local date counts as current.
     */
    private final static int LAST_MODIFIED_TOLERANCE = 3 * 60 * 60 * 1000; //Define the acceptable tolerance for time differences
    //Keep track of the files requested by file name, returning bytes of the file.
    private static final Map<File, byte[]> filenameToBytesCache = new HashMap<>();
    //Modified time of the file when its bytes were cached, guarded by filenameToBytesCache.
    private static final Map<File, Long> filenameToModifiedCache = new HashMap<>();

    //This one stores the node update as a zip file, only if the node files is asked for
    private static final Map<String, byte[]> nodeUpdateBytesCache = new HashMap<>();

    //Guards the purge thread, the cache purge and the creation of the update archive
    private static final Object nodeUpdateLock = new Object();

    // Clears the caches once no files have been requested for three minutes.
    private static class PurgeFilesThread extends Thread
    {
        /**
         * Set by restartSleep just before the interrupt, so the interrupted sleep is treated as a
         * postponement rather than a reason to purge.
         */
        boolean restart = true;

        @Override
        public void run()
        {
            while(true)
            {
                // Cleared before each sleep so that an interrupt which did not come from
                // restartSleep falls through and purges at once.
                restart = false;
                try
                { Thread.sleep( 1000 * 60 * 3 ); }
                catch(InterruptedException ex)
                { if(restart) continue; }

                // Same lock order as the request paths (nodeUpdateLock, then a cache map), so the
                // purge cannot interleave with building or reusing an archive.
                synchronized(nodeUpdateLock)
                {
                    synchronized(filenameToBytesCache)
                    {
                        filenameToBytesCache.clear();
                        filenameToModifiedCache.clear();
                    }
                    nodeUpdateBytesCache.clear();
                }

                // The thread ends after one purge; dropping the reference makes the next request
                // start a new thread.
                purgeFilesThread = null;
                return;
            }
        }
        public void restartSleep() { restart = true; interrupt(); }
    }
    private static PurgeFilesThread purgeFilesThread = null;
    /**
     * Under nodeUpdateLock, either starts the purge thread or resets its three-minute sleep, so
     * the caches live three minutes past the latest request.
     */
    private static void startOrRestartPurgeThread()
    {
        synchronized(nodeUpdateLock)
        {
            if(purgeFilesThread == null)
            {
                purgeFilesThread = new PurgeFilesThread();
                purgeFilesThread.setName("PurgeFilesThread");
                purgeFilesThread.start();
            }
            else
            {
                purgeFilesThread.restartSleep();
            }
        }
    }

    /**
     * Loads the service class by name and instantiates it through its no-argument constructor. A
     * missing class, a failed constructor or a class that is not a ServiceDescriptor is logged at
     * debug level, and an empty list is returned.
     */
    public List<ValviZoFile2> getServiceFiles(String serviceClassName, List<ValviZoFileInfo> valviZoFileInfoList)
    {
        startOrRestartPurgeThread();

        List<ValviZoStoreFile> requiredFileList = null;
        try
        {
            Class<?> serviceClass = Class.forName(serviceClassName);
            ServiceDescriptor service = (ServiceDescriptor)serviceClass.newInstance();

            requiredFileList = service.getRequiredFiles();
        }
        catch (Exception ex)
        { log.debug("Error loading file.", ex); }

        if( requiredFileList != null )
        { return getValviZoFiles(serviceClassName, requiredFileList, valviZoFileInfoList); }

        return new ArrayList<>();
    }

    public List<ValviZoFile2> getNodeFiles(List<ValviZoFileInfo> valviZoFileInfoList)
    {
        startOrRestartPurgeThread();

        List<ValviZoStoreFile> requiredFileList = getNodeFiles();
        List<ValviZoFile2> results = getValviZoFiles("Node", requiredFileList, valviZoFileInfoList);

        // When debug logging is on, the needed file names are joined with ", " into a single log
        // line.
        if(results != null && results.size() > 0 && log.isDebugEnabled())
        {
            StringBuilder msg = new StringBuilder();
            for(ValviZoFile2 file : results)
            {
                if(msg.length() > 0)
                { msg.append(", "); }
                msg.append(file.getFileInfo().getFilename());
            }

            log.debug("The following files are needed by the remote node: " + msg.toString());
        }

        return results;
    }

    /**
     * Static so ValviZoFileManager can list the same files. Bootstrap, core, shared and node files
     * are added in that order, and the order carries through to the archive's entry order and its
     * cache key.
     */
    public static List<ValviZoStoreFile> getNodeFiles()
    {
        startOrRestartPurgeThread();

        List<ValviZoStoreFile> nodeFiles = new ArrayList<>();

        nodeFiles.addAll(ValviZoFileStore.getBootstrapFiles());
        nodeFiles.addAll(ValviZoFileStore.getCoreFiles());
        nodeFiles.addAll(ValviZoFileStore.getSharedFiles());
        nodeFiles.addAll(ValviZoFileStore.getNodeFiles());

        return nodeFiles;
    }

    public ValviZoFile2 getNodeUpdate2(List<ValviZoFileInfo> valviZoFileInfoList)
    {
        // Runs before nodeUpdateLock is taken; getValviZoFiles synchronizes on
        // filenameToBytesCache on its own.
        List<ValviZoFile2> updatedFiles = getNodeFiles(valviZoFileInfoList);

        startOrRestartPurgeThread();
        //Specify which files to put into the update archive
        synchronized(nodeUpdateLock)
        { return createUpdateArchive(updatedFiles, "nodeUpdate.zip"); }
    }

    /**
     * Returns only the files that must be sent. Files whose directory or file is missing locally
     * are logged and skipped. Any exception, such as a read failure, ends the loop and returns the
     * files gathered so far.
     */
    private List<ValviZoFile2> getValviZoFiles(String desc, List<ValviZoStoreFile> requiredFileList, List<ValviZoFileInfo> valviZoFileInfoList)
    {
        //Prepare files that need to be sent over.
        List<ValviZoFile2> valviZoFiles = new ArrayList<>();
        try
        {
            for (ValviZoStoreFile storeFile : requiredFileList)
            {
                File directory = ValviZoFileManager.getDirectoryForType( storeFile.getFileType() );
                if( !directory.exists() )
                {
                    log.info("File directory not found for remote node resource: " + storeFile.getFilename() + " on " + desc);
                    continue;
                }

                File requiredValviZoFile = new File(directory, storeFile.getFilename());

                if( !requiredValviZoFile.exists() )
                {
                    log.info("File not found for remote node resource: "  + storeFile.getFilename() + " on " + desc );
                    continue;
                }

                // Carries the local name, the type from the store entry and the local modified
                // date; this date is also the cache check value.
                ValviZoFileInfo2 fileInfo = new ValviZoFileInfo2(requiredValviZoFile.getName(), storeFile.getFileType(), new Date(requiredValviZoFile.lastModified()));

                //Check to see if the file needs updating
                ValviZoFileInfo2 remoteFileInfo = findValviZoFileInfo( valviZoFileInfoList, storeFile );

                // Example: local lastModified 1,000,000,000 gives a window of 989,200,000 to
                // 1,010,800,000. A remote date of 995,000,000 falls inside it, so the file is not
                // sent.
                Date lastModifiedDateWithBackwardTolerance = new Date( requiredValviZoFile.lastModified() - LAST_MODIFIED_TOLERANCE );
                Date lastModifiedDateWithForwardTolerance  = new Date( requiredValviZoFile.lastModified() + LAST_MODIFIED_TOLERANCE );

                // A file the remote side reports with a name starting with "valvizo-bootstrap" is
                // never resent, whatever its date.
                if((remoteFileInfo == null ||
                    remoteFileInfo.getLastModifiedDate().getTime() < lastModifiedDateWithBackwardTolerance.getTime() ||
                    remoteFileInfo.getLastModifiedDate().getTime() > lastModifiedDateWithForwardTolerance.getTime())
                    && !(remoteFileInfo != null && remoteFileInfo.getFilename().startsWith("valvizo-bootstrap")))
                {
                    String logMessage = "Sending remote node a fresh copy of " + requiredValviZoFile.getName();
                    // These branches only choose the log text, except wrapper.exe, which is
                    // skipped when the remote copy is dated ahead.
                    if( remoteFileInfo == null )
                    { log.debug("" + logMessage + " [missing file]"); }
                    else if(remoteFileInfo.getLastModifiedDate().getTime() < lastModifiedDateWithBackwardTolerance.getTime() )
                    { log.debug("" + logMessage + " [outdated file, remote=" + DateUtil.formatDateTime(remoteFileInfo.getLastModifiedDate()) + "]"); }
                    else if(remoteFileInfo.getLastModifiedDate().getTime() > lastModifiedDateWithForwardTolerance.getTime() )
                    {
                        // Only wrapper.exe is withheld when the remote date is too far ahead; any
                        // other file in that case is resent.
                        if( requiredValviZoFile.getName().equalsIgnoreCase("wrapper.exe"))
                        {
                            log.debug("Not " + logMessage + " [wrongly dated file, remote=" + DateUtil.formatDateTime(remoteFileInfo.getLastModifiedDate()) + "]");
                            continue;
                        }
                        else
                        {
                            log.debug("" + logMessage + " [wrongly dated file, remote=" + DateUtil.formatDateTime(remoteFileInfo.getLastModifiedDate()) + "]");
                        }
                    }

                    //Cache the results, flush at intervals
                    synchronized(filenameToBytesCache)
                    {
                        // The cache is keyed by the File object and holds the bytes with the
                        // modified date they were read at; a file changed on disk is read again.
                        Long cachedModified = filenameToModifiedCache.get(requiredValviZoFile);
                        // Reads from disk when there is no entry or when the recorded modified
                        // time differs from the file's current one, so a file changed on disk is
                        // reread.
                        if( !filenameToBytesCache.containsKey(requiredValviZoFile) || cachedModified == null || cachedModified != fileInfo.getLastModifiedDate().getTime() )
                        {
                            FileInputStream fileInputStream = new FileInputStream(requiredValviZoFile);
                            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(); //Output stream to contain byte array
                            int bytesRead = 0;
                            byte[] readBytes = new byte[BUFFER_SIZE];
                            // Reads 1024-byte chunks until read returns -1, so files of any size,
                            // including empty ones, are copied whole.
                            do
                            {
                                bytesRead = fileInputStream.read(readBytes);
                                if (bytesRead != -1)
                                { byteArrayOutput.write(readBytes, 0, bytesRead); }
                            }
                            while(bytesRead != -1);

                            ValviZoFile2 valviZoFile = new ValviZoFile2(fileInfo, byteArrayOutput.toByteArray());
                            valviZoFiles.add( valviZoFile );

                            if( log.isDebugEnabled() )
                            { log.debug("Caching " + requiredValviZoFile.getName() + " with size of " + requiredValviZoFile.length() + " bytes"); }

                            filenameToBytesCache.put(requiredValviZoFile, valviZoFile.getFileData());
                            // Stored next to the bytes so the check above can tell when the file
                            // on disk has changed since caching.
                            filenameToModifiedCache.put(requiredValviZoFile, fileInfo.getLastModifiedDate().getTime());

                            fileInputStream.close();
                            byteArrayOutput.close();
                        }
                        else
                        {
                            ValviZoFile2 valviZoFile = new ValviZoFile2(fileInfo, filenameToBytesCache.get( requiredValviZoFile ));
                            valviZoFiles.add( valviZoFile );
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        { log.debug("Error loading file.", ex); }

        return valviZoFiles;
    }

    /**
     * Matches names case-insensitively and returns the first match. The type is left null because
     * only the name and date are used later. Returns null when the remote node did not report the
     * file.
     */
    private ValviZoFileInfo2 findValviZoFileInfo(List<ValviZoFileInfo> valviZoFileInfoList, ValviZoStoreFile storeFile)
    {
        for( ValviZoFileInfo fileInfo : valviZoFileInfoList )
        {
            if( fileInfo.getFilename().equalsIgnoreCase(storeFile.getFilename()) )
            { return new ValviZoFileInfo2(fileInfo.getFilename(), null, fileInfo.getLastModifiedDate());}
        }
        return null;
    }

    /**
     * Returns null for an empty list, which getNodeUpdate passes on as nothing to update.
     * Otherwise returns the cached or newly built archive, or null when building fails.
     */
    private ValviZoFile2 createUpdateArchive(List<ValviZoFile2> valviZoFileList, String archiveName)
    {
        ValviZoFile2 updateFile = null;

        if(valviZoFileList.size() == 0)
        { return null; }

        //Pull the files from the cache if it already exists
        StringBuilder cacheKey = new StringBuilder();
        for( ValviZoFile2 valviZoFile : valviZoFileList )
        {
            if( cacheKey.length() > 0 )
            { cacheKey.append(','); }
            // Key lists type, name and modified time of each file in order, e.g.
            // "Lib/a.jar@1000,Bin/b.exe@2000" for two files, so two remote nodes needing the same
            // set share one archive.
            cacheKey.append( valviZoFile.getFileInfo().getFileType().getDesc()).append('/').append(valviZoFile.getFileInfo().getFilename()).append('@').append(valviZoFile.getFileInfo().getLastModifiedDate().getTime());
        }

        // Built before the lock and used both as the lookup and the store key. The bytes are
        // reused, but each call stamps a fresh Date on the returned file info.
        synchronized( nodeUpdateBytesCache )
        {
            if(!nodeUpdateBytesCache.containsKey(cacheKey.toString()))
            {
                if(log.isDebugEnabled())
                { log.debug("Creating " + archiveName + " zipfile"); }

                try
                {
                    //Create the in-memory archive
                    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(); //Output stream to contain byte array
                    ZipOutputStream zipOutput = new ZipOutputStream(byteArrayOutput);
                    //noinspection MagicConstant
                    zipOutput.setLevel(0); //Perform no compression

                    for( ValviZoFile2 valviZoFile : valviZoFileList )
                    {
                        // Entry path is the relative type directory plus the name, e.g.
                        // "lib/a.jar"; a type other than Bin, Lib or Update gives "/a.jar".
                        ZipEntry zipEntry = new ZipEntry( ValviZoFileManager.getRelativeDirectoryNameForType(valviZoFile.getFileInfo().getFileType()) + '/' + valviZoFile.getFileInfo().getFilename() );
                        // Carries the source file's modified date into the entry so the receiver
                        // can restore it.
                        zipEntry.setTime( valviZoFile.getFileInfo().getLastModifiedDate().getTime() );

                        zipOutput.putNextEntry( zipEntry );
                        zipOutput.write( valviZoFile.getFileData() );
                        zipOutput.closeEntry();
                    }

                    // Closing writes the zip's central directory; the bytes taken from
                    // byteArrayOutput before this would not form a complete archive.
                    zipOutput.close();

                    ValviZoFileInfo2 updateFileInfo = new ValviZoFileInfo2(archiveName, ValviZoStoreFileType.Update, new Date());
                    updateFile = new ValviZoFile2(updateFileInfo, byteArrayOutput.toByteArray());

                    if(log.isDebugEnabled())
                    { log.debug("Caching " + archiveName + " with size of " + updateFile.getFileData().length + " bytes"); }

                    //Store the results in the cache
                    nodeUpdateBytesCache.put(cacheKey.toString(), updateFile.getFileData());

                    zipOutput = null;
                    byteArrayOutput = null;
                }
                catch(IOException ex)
                {
                    // On failure updateFile stays null and nothing is cached, so the next call
                    // with the same key tries again.
                    log.info("Error creating update archive.", ex);
                }
            }
            else
            {
                if(log.isDebugEnabled())
                { log.debug("Reusing cached " + archiveName + " zipfile"); }

                ValviZoFileInfo2 updateFileInfo = new ValviZoFileInfo2(archiveName, ValviZoStoreFileType.Update, new Date());
                updateFile = new ValviZoFile2(updateFileInfo, nodeUpdateBytesCache.get(cacheKey.toString()));
            }
        }

        return updateFile;
    }

    /**
     * Converts the archive to the older ValviZoFile form, dropping the file type; null when
     * nothing needs updating or the archive failed.
     */
    public ValviZoFile getNodeUpdate(List<ValviZoFileInfo> valviZoFileInfoList)
    {
        ValviZoFile updateFile = null;

        ValviZoFile2 updateArchive = getNodeUpdate2(valviZoFileInfoList);
        if(updateArchive != null)
        {
            // The older info type takes only a name and a date, so the Update type is dropped
            // here.
            ValviZoFileInfo fileInfo = new ValviZoFileInfo(updateArchive.getFileInfo().getFilename(), updateArchive.getFileInfo().getLastModifiedDate());
            updateFile = new ValviZoFile(fileInfo, updateArchive.getFileData() );
        }

        return updateFile;
    }


}
