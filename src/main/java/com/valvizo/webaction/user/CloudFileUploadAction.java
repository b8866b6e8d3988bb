/*
 * Handles the upload form in three steps. validate checks the posted file, the print name and the
 * optional copies. execute then builds a NEW cloud print job from the form and the client address,
 * writes the bytes to a temporary file in the upload folder and persists the job. It then renames
 * the file to the job's key plus the file name and passes the submit ID on to the result action.
 * Any failure in execute becomes a negative message, and the result action runs either way.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.webaction.user.netZcoreCloudPrinting.UploadMessage;
import com.zalberia.netzcoreprint.PrintFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Takes a file posted from the cloud upload page ({@link com.valvizo.dispatch.view.WebView#netZPrint}):
 * stores it in the cloud upload folder and records a new cloud print job for the print name, which
 * the cloud monitors convert and send to the site's mobile print queue. The result page shows the
 * job's reference number.
 */
public class CloudFileUploadAction extends WebAction {
    /**
     * Absolute upload folder; execute creates it with mkdirs when it is missing.
     */
    public static final String UPLOAD_FOLDER = "C://CloudPrinting//UploadedFiles//";
    /**
     * Form field and parameter names the upload page must post under.
     */
    public static final String FILE_PARAMETER = "file";
    public static final String PRINTNAME_KEY = "PrintName";
    public static final String PASSCODE_KEY = "PassCode";
    public static final String SITECODE_KEY = "SiteCode";
    public static final String COPIES_KEY = "Copies";
    public static final String COLOR_KEY = "Color";
    public static final String DUPLEX_KEY = "Duplex";
    public static final String PAGES_KEY = "Pages";

    @Override
    public boolean authorize() {
        return true;
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        // Fails when no file was posted or when the name left after stripping any folder is not a
        // legal file name.
        v.check(webRequestData.hasFiles() && FileUtil.isFilenameLegal(fileName()), UploadMessage.SELECT_FILE_MSG);
        v.check(!StrUtil.isEmpty(webRequestData.getParameter(PRINTNAME_KEY)), UploadMessage.PRINTNAME_REQUIRED_MSG);
        // Copies is optional, but when sent it must be a whole number above zero: "3" passes,
        // while "0", "-1" and "two" fail.
        v.check(!webRequestData.hasParameter(COPIES_KEY) || InputCheck.isIntGreaterThanZero(webRequestData.getParameter(COPIES_KEY)),
                UploadMessage.NUMBER_COPIES_LABEL + UploadMessage.IS_NUMERIC);
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        try {
            byte[] content = webRequestData.getFileContentsAsBytes(FILE_PARAMETER);
            CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
            CloudPrintJob cloudPrintJob = new CloudPrintJob();
            cloudPrintJob.setSubmitID(PrintFile.getInstance().generateUniqueSubmitID());
            cloudPrintJob.setPrintName(webRequestData.getParameter(PRINTNAME_KEY));
            cloudPrintJob.setPassCode(webRequestData.getParameter(PASSCODE_KEY));
            cloudPrintJob.setSiteCode(webRequestData.getParameter(SITECODE_KEY));
            cloudPrintJob.setFileName(fileName());
            cloudPrintJob.setOrigFileName(fileName());
            // Rounds up to whole kilobytes: 1 byte gives 1, 1024 gives 1, 1025 gives 2, and an
            // empty file gives 0.
            cloudPrintJob.setFileSizeKB((content.length + 1023) / 1024);
            if (webRequestData.hasParameter(COPIES_KEY)) {
                // validate has already made sure the value is a positive int, so parseInt cannot
                // throw here.
                cloudPrintJob.setCopies(Integer.parseInt(webRequestData.getParameter(COPIES_KEY)));
            }
            // Only the presence of the checkbox parameter counts; its value is ignored.
            cloudPrintJob.setColor(webRequestData.hasParameter(COLOR_KEY));
            cloudPrintJob.setDuplex(webRequestData.hasParameter(DUPLEX_KEY));
            cloudPrintJob.setPageRange(webRequestData.getParameter(PAGES_KEY));
            cloudPrintJob.setHostIP(webRequestData.getRequest().getRemoteAddr());
            cloudPrintJob.setHostName(webRequestData.getRequest().getRemoteHost());
            // the file is in place under a temporary name before the job exists, and is named
            // after the job's key once it does
            File folder = new File(UPLOAD_FOLDER);
            folder.mkdirs();
            // createTempFile picks a name that does not yet exist in the folder, so uploads
            // arriving at the same time never write to the same file.
            File upload = File.createTempFile("upload", ".tmp", folder);
            FileUtil.saveFileBytes(upload, content);
            cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
            // The returned object is the one that carries the key, so the name in the next line
            // must come from it.
            cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
            // Files.move is called without replace options, so it throws if a file of that name
            // already exists; the catch below then reports the failure, although the job row is
            // already stored.
            Files.move(upload.toPath(), new File(folder, cloudPrintJob.getKey() + "_" + cloudPrintJob.getFileName()).toPath());
            // The result action loads the job by this parameter; when an exception skips this
            // line, it shows only the error message.
            webRequestData.setParameter(CloudFileUploadResultAction.SUBMIT_ID_KEY, String.valueOf(cloudPrintJob.getSubmitID()));
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent(UploadMessage.FAILED_TO_SUBMIT_MSG, ex);
        }
        return getDispatchable(CloudFileUploadResultAction.class);
    }

    /** The posted file's own name, without any folder the browser sent along. */
    private String fileName() {
        String name = getWebRequestData().getFileName(FILE_PARAMETER);
        // Keeps only the last path element after turning backslashes into slashes, so
        // "C:\docs\report.pdf" becomes "report.pdf"; a missing name stays null.
        return name == null ? null : Paths.get(name.replace('\\', '/')).getFileName().toString();
    }
}
