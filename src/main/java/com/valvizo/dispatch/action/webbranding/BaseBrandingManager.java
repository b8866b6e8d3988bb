/*
 * Shared branding helpers for the three branding kinds. Each method picks the ClientBranding,
 * ControlCenterBranding or PayStationBranding data bean from the Class argument and throws
 * DataAccessException for any other class. isRequiredNewName and determineNewName check a
 * candidate name against the stored names; determineNewName appends " 1" until no case-insensitive
 * match remains. exportBranding turns a branding's properties into an in-memory zip holding an
 * export.properties text entry plus one .png entry per array property. importBranding writes such
 * a zip to a temp file, fills a new value object from it through BeanUtils and persists it.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.types.CssBgRepeatType;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.WallpaperOption;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.minimal.BaseBranding;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BaseBrandingManager {

    /**
     * Returns false when the name can be kept: either no stored branding has that name, or the
     * name already belongs to the branding with this brand's own key. Returns true for a blank
     * name or a name held by another branding. Null arguments throw instead of returning.
     */
    public boolean isRequiredNewName(Class<?> clazz, BaseBranding brand) throws DataAccessException {
        if (clazz == null || brand == null) {
            throw new DataAccessException("Insufficient input to method call");
        }
        // A blank or whitespace-only name always needs replacing, so no database lookup is made.
        if (brand.getName() == null || brand.getName().trim().length() == 0) {
            return true;
        }
        int nameCnt = 0;
        if (clazz.equals(ClientBranding.class)) {
            nameCnt = new ClientBrandingDataBean().getNameCount(brand.getName());
        } else if (clazz.equals(ControlCenterBranding.class)) {
            nameCnt = new ControlCenterBrandingDataBean().getNameCount(brand.getName());
        } else if (clazz.equals(PayStationBranding.class)) {
            nameCnt = new PayStationBrandingDataBean().getNameCount(brand.getName());
        } else {
            throw new DataAccessException("Unknown Branding class: " + clazz.getName());
        }
        // No stored branding carries this name, so it is free.
        if (nameCnt == 0) {
            return false;
        }
        // The count is above zero here; if the match is the branding's own key, as when an
        // existing branding is saved again under the same name, the name stays.
        if (clazz.equals(ClientBranding.class)
                && new ClientBrandingDataBean().isNameForBranding(brand.getKey(), brand.getName())) {
            return false;
        }
        if (clazz.equals(ControlCenterBranding.class)
                && new ControlCenterBrandingDataBean().isNameForBranding(brand.getKey(), brand.getName())) {
            return false;
        }
        if (clazz.equals(PayStationBranding.class)
                && new PayStationBrandingDataBean().isNameForBranding(brand.getKey(), brand.getName())) {
            return false;
        }
        // Some other branding already holds the name.
        return true;
    }

    public String determineNewName(Class<?> clazz) throws DataAccessException {
        return determineNewName(clazz, null, null);
    }

    public String determineNewName(Class<?> clazz, String originalName) throws DataAccessException {
        return determineNewName(clazz, originalName, null);
    }

    /**
     * The base name is the trimmed originalName when it is non-blank, else the trimmed copyName,
     * else "New Branding". All stored brandings of the kind are loaded once and rescanned after
     * each suffix is added.
     */
    public String determineNewName(Class<?> clazz, String originalName, String copyName) throws DataAccessException {
        List<BaseBranding> allBrandingList;
        if (clazz.equals(ClientBranding.class)) {
            allBrandingList = new ClientBrandingDataBean().getAllBaseBrandings();
        } else if (clazz.equals(ControlCenterBranding.class)) {
            allBrandingList = new ControlCenterBrandingDataBean().getAllBaseBrandings();
        } else if (clazz.equals(PayStationBranding.class)) {
            allBrandingList = new PayStationBrandingDataBean().getAllBaseBrandings();
        } else {
            throw new DataAccessException("Unknown Branding class: " + clazz.getName());
        }
        String newName;
        if (originalName != null && originalName.trim().length() > 0) {
            newName = originalName.trim();
        } else if (copyName != null && copyName.trim().length() > 0) {
            newName = copyName.trim();
        } else {
            newName = "New Branding";
        }
        // Example: with "New Branding" and "new branding 1" stored, the first pass matches and
        // gives "New Branding 1". The second pass matches case-insensitively and gives "New
        // Branding 1 1". The third pass finds nothing and ends the loop, so suffixes stack rather
        // than count up.
        boolean firstTry = false;
        while (firstTry == false) { // add a number suffix until new name found that is not used
            firstTry = true;
            for (BaseBranding nnBrand : allBrandingList) {
                String nextName = nnBrand.getName();
                if (nextName.equalsIgnoreCase(newName)) {
                    firstTry = false;
                    newName += " 1";
                    break;
                }
            }
        }
        return newName;
    }

    // The brandingZipFileData should be a zip where the brand info was loaded from exported .properties file in the zip
    public BaseBranding importBranding(Class<?> clazz, byte[] brandingZipFileData) throws DataAccessException, IOException, AppException {
        BaseBranding brand = null;
        File tempZipFile = null;
        FileOutputStream os = null;

        try {
            // ZipFile reads from a file on disk, so the uploaded bytes are first written to a temp
            // file. The stream is closed in finally so the bytes are written out before the file
            // is opened below.
            tempZipFile = File.createTempFile("Branding Import", ".zip");
            //write all data to temp file
            os = new FileOutputStream(tempZipFile);
            os.write(brandingZipFileData);
        } finally {
            if (os != null) {
                os.close();
            }
        }
        ZipFile zf = null;
        try {
            // Each branch fills a fresh value object from the zip and persists it; the method
            // returns whatever the data bean's persist gives back.
            zf = new ZipFile(tempZipFile);
            if (clazz.equals(ClientBranding.class)) {
                ClientBranding b = new ClientBranding();
                BeanUtils.fillObjectFromZipExport(b, zf);
                brand = new ClientBrandingDataBean().persist(b);
            } else if (clazz.equals(ControlCenterBranding.class)) {
                ControlCenterBranding b = new ControlCenterBranding();
                BeanUtils.fillObjectFromZipExport(b, zf);
                brand = new ControlCenterBrandingDataBean().persist(b);
            } else if (clazz.equals(PayStationBranding.class)) {
                PayStationBranding b = new PayStationBranding();
                BeanUtils.fillObjectFromZipExport(b, zf);
                brand = new PayStationBrandingDataBean().persist(b);
            } else {
                throw new DataAccessException("Unknown Branding class: " + clazz.getName());
            }
        } finally {
            // Closing in finally releases the zip even when filling or persisting throws.
            if (zf != null) {
                zf.close();
            }
        }
        return brand;
    }

    /**
     * Builds the export zip in memory. Properties are read by name through BeanUtils minus the
     * excluded names, so bookkeeping properties such as key, revision and stock are left out of
     * export.properties.
     */
    public ByteArrayOutputStream exportBranding(BaseBranding brand) throws DataAccessException, IOException {
        ByteArrayOutputStream zipByteOutput = new ByteArrayOutputStream();
        ZipOutputStream zipOutput = new ZipOutputStream(zipByteOutput);
        //go through each property and write it if not null
        StringBuilder propBld = new StringBuilder();

        final String[] excluded = {"DTOClassVersion", "active", "class", "deleted", "key", "loaded", "loading",
            "maxKey", "modified", "persistent", "revision", "stock", "transient", "updateDate", "usingInvalidKey",
            "usingValidKey"};

        List<String> nameList = BeanUtils.getPropertyNames(brand, excluded);
        for (String nextName : nameList) {
            Object obj = BeanUtils.getProperty(brand, nextName);
            // A null property produces neither a line nor a zip entry.
            if (obj == null) {
                continue;
            }
            Class pclass = BeanUtils.getPropertyType(brand, nextName);
            // Any array-typed property is treated as image bytes and must be a byte[] for the cast
            // below. It becomes its own entry named after the property, with a line pointing to
            // it: for example, a property logo gives the entry logo.png and the line
            // logo=logo.png.
            if (pclass.isArray()) {
                //save entries for bytes and add property to point to the entry name
                zipOutput.putNextEntry(new ZipEntry(nextName + ".png"));
                zipOutput.write((byte[]) BeanUtils.getProperty(brand, nextName));
                zipOutput.closeEntry();
                propBld.append(nextName).append('=').append(nextName).append(".png").append('\n');
            } else if (pclass.equals(CssBgRepeatType.class)) {
                CssBgRepeatType bgRepeat = (CssBgRepeatType) obj;
                propBld.append(nextName).append('=').append(bgRepeat.getKey()).append('\n');
            } else if (pclass.equals(Color.class)) {
                Color theColor = (Color) obj;
                propBld.append(nextName).append('=').append(ImageUtils.Color2Hex(theColor)).append('\n');
            } else if (pclass.equals(StationLogoType.class)) {
                StationLogoType sl = (StationLogoType) obj;
                propBld.append(nextName).append('=').append(sl.getKey()).append('\n');
            } else if (pclass.equals(WallpaperOption.class)) {
                WallpaperOption wo = (WallpaperOption) obj;
                propBld.append(nextName).append('=').append(wo.getKey()).append('\n');
            } else if (pclass.equals(PrintJobColumnData.class)) {
                PrintJobColumnData pjcd = (PrintJobColumnData) obj;
                propBld.append(nextName).append('=').append(pjcd.getAsDbString()).append('\n');
            } else {
                propBld.append(nextName).append('=').append(obj.toString()).append('\n');
            }
        }

        //write export.properties to zip file
        zipOutput.putNextEntry(new ZipEntry("export.properties"));
        // The property text is encoded with the platform default charset, since getBytes is called
        // without one.
        zipOutput.write(propBld.toString().getBytes());
        zipOutput.closeEntry();
        //close zip
        zipOutput.close();

        // Returned only after the ZipOutputStream has been closed, which finishes the archive; the
        // ByteArrayOutputStream still holds the complete bytes.
        return zipByteOutput;
    }
}
