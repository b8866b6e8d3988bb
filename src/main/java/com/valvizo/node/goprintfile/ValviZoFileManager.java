package com.valvizo.node.goprintfile;

import com.valvizo.node.ServiceDescriptor;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ValviZoStoreFileType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValviZoFileManager
{
    private static final Logger log = LoggerFactory.getLogger(ValviZoFileManager.class);

    public static List<ValviZoFileInfo> getServiceFileInfo(ServiceDescriptor service)
    { return getValviZoFileInfo(service.getRequiredFiles()); }

    public static List<ValviZoFileInfo> getNodeFileInfo()
    { return getValviZoFileInfo(ValviZoFileLoader.getNodeFiles()); }

    /**
     * Unknown types map to an empty name, which places archive entries at "/name".
     */
    public static String getRelativeDirectoryNameForType(ValviZoStoreFileType fileType)
    {
        if( fileType.equals(ValviZoStoreFileType.Bin) )
        { return "bin"; }
        else if( fileType.equals(ValviZoStoreFileType.Lib) )
        { return "lib"; }
        else if( fileType.equals(ValviZoStoreFileType.Update) )
        { return "Updates"; }

        return "";
    }

    /**
     * Unknown types resolve to the home directory itself.
     */
    public static File getDirectoryForType(ValviZoStoreFileType fileType)
    {
        if( fileType.equals(ValviZoStoreFileType.Bin) )
        { return new File(SystemProperties.getHomeDirectory(), "bin"); }
        else if( fileType.equals(ValviZoStoreFileType.Lib) )
        { return new File(SystemProperties.getHomeDirectory(), "lib"); }
        else if( fileType.equals(ValviZoStoreFileType.Update) )
        { return new File(SystemProperties.getHomeDirectory(), "Updates"); }

        return SystemProperties.getHomeDirectory();
    }

    /**
     * Lists only files that exist locally, with their disk modified dates; absent files are left
     * out so the sender treats them as missing.
     */
    private static List<ValviZoFileInfo> getValviZoFileInfo(List<ValviZoStoreFile> filesToCheck)
    {
        List<ValviZoFileInfo> valvizoFileInfoList = new ArrayList<>(); //Info for the required files that exist locally

        for( ValviZoStoreFile storeFile : filesToCheck )
        {
            File requiredFile = new File( getDirectoryForType(storeFile.getFileType()), storeFile.getFilename() );

            //Check that file exists
            if( requiredFile.exists() )
            {
                ValviZoFileInfo fileInfo = new ValviZoFileInfo( requiredFile.getName(), new Date( requiredFile.lastModified() ) );
                //Add the filename and lastmodifieddate to the list
                valvizoFileInfoList.add( fileInfo );
            }
        }

        return valvizoFileInfoList;
    }

    /**
     * This method will add all the files passed in and inform the caller if a restart of the process is required.
     * 
     * @param valviZoFiles List of files to update
     * @return True if a restart is recommended
     */
    public static boolean addFiles(List<ValviZoFile2> valviZoFiles)
    {
        boolean recommendRestart = false;

        for(ValviZoFile2 valvizoFile : valviZoFiles)
        {
            if( updateFile(valvizoFile) )
            {
                //Set the file to the appr. modified date
                if( ValviZoFileManager.setFileModified( valvizoFile ) )
                {
                    //A file was updated, so recommend a restart
                    recommendRestart = true;
                }
            }
        }

        return recommendRestart;
    }

    /**
     * Updates the local files
     * 
     * @param valviZoFile File to write to disk
     * @return true if successful
     */
    public static boolean updateFile(ValviZoFile2 valviZoFile)
    {
        try
        {
            File directory = getDirectoryForType(valviZoFile.getFileInfo().getFileType());
            File localFile = new File(directory, valviZoFile.getFileInfo().getFilename());

            // Refuses names that resolve outside the type directory, such as ones holding ".." or
            // an absolute path, since the name arrives from the remote side.
            if( !isInsideDirectory(directory, localFile) )
            {
                log.info("Not writing file " + valviZoFile.getFileInfo().getFilename() + " outside of " + directory.getAbsolutePath().replace('\\', '/') + '.');
                return false;
            }

            //Check if directory exists
            if( !directory.exists() )
            { directory.mkdirs(); }

            log.debug("Writing out file " + localFile.getAbsolutePath().replace('\\', '/') );
            // Overwrites any existing file; if the write fails the stream is not closed and a
            // partial file may remain.
            final BufferedOutputStream fileOutput = new BufferedOutputStream(new FileOutputStream(localFile));
            fileOutput.write(valviZoFile.getFileData());
            fileOutput.close();

            return true;
        }
        catch(Exception ex)
        { log.info("Error updating file " + getDirectoryForType(valviZoFile.getFileInfo().getFileType()).getAbsolutePath().replace('\\', '/') + '.', ex ); }

        return false;
    }

    /**
     * This method will try to set the last modified date on specified file
     *
     * @param valviZoFile The file to modify
     * @return boolean true if successful
     */
    public static boolean setFileModified(ValviZoFile2 valviZoFile)
    {
        File directory = ValviZoFileManager.getDirectoryForType(valviZoFile.getFileInfo().getFileType());
        File file = new File(directory, valviZoFile.getFileInfo().getFilename());

        // Same containment rule as updateFile, so a date is never set on a file outside the type
        // directory.
        if( !isInsideDirectory(directory, file) )
        {
            log.warn("Unable to set last modified time of the file: " + valviZoFile.getFileInfo().getFilename() + '.');
            return false;
        }

        boolean modified = file.setLastModified(valviZoFile.getFileInfo().getLastModifiedDate().getTime());
        if(!modified)
        { log.warn("Unable to set last modified time of the file: " + directory.getAbsolutePath().replace('\\', '/') + '/' + file.getName() + '.'); }

        return modified;
    }

    /**
     * Both paths are made canonical so that ".." segments and symbolic links are resolved before
     * the prefix test. The trailing separator stops a sibling such as "lib2" from passing as
     * inside "lib". Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file)
    {
        try
        {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch(IOException ex)
        { return false; }
    }
}
