/*
 * Turns uploaded files into print jobs on the local print server and ties each spooled job back to
 * the request that made it. Images and text files are rendered to PDF with the iText classes,
 * office documents through an external converter process, and spooled PCL output back to PDF
 * through another converter. Printing goes through external executables, a direct-print jar or the
 * Java Print Service. After a job is sent, getPrintedPrintJob polls the unclaimed jobs on the
 * queue for a title that matches the file, and updatePrintJobUserInfo stamps the user onto the
 * match. For secure-print queues, handleCloudPrintName calls updateSpoolUserInfo and
 * updateSecureUser, which rewrite the Windows spool file through chained ReplacingInputStream
 * wrappers to insert user, passcode, hold, duplex and copies settings; methods share no instance
 * state and coordinate through fixed directories, job keys and job numbers in file names, and
 * persisted job records.
 */
package com.zalberia.netzcoreprint;

import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ListStringData;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.security.crypto.RC4;
import com.valvizo.service.ReplacingInputStream;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.types.DequeueActionType;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.ZPayDevice;
import com.branevia.cloudprinting.NetPrintRequest;
import com.branevia.cloudprinting.NetPrintResponse;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintFileNoSync {
	private static final Logger log = LoggerFactory.getLogger(PrintFileNoSync.class);
	
	/**
	 * Returns the same request object. For a name ending in .png, .gif, .jpg, .jpeg or .bmp in any
	 * case, it writes a PDF next to the image and, once that succeeds, points both names at the
	 * PDF and deletes the image. Other extensions and failed conversions leave the request
	 * untouched: photo.JPG becomes photo.pdf, while notes.txt passes through as it came.
	 */
	public NetPrintRequest getPDFFileNameForImage(NetPrintRequest netPrintRequest)
	{
		try
		{
			String fullFileName = netPrintRequest.getFullFileName();
			String fileName = netPrintRequest.getFileName();
			
			if (fullFileName.toLowerCase().endsWith(".png") || fullFileName.toLowerCase().endsWith(".gif") ||
					fullFileName.toLowerCase().endsWith(".jpg") || fullFileName.toLowerCase().endsWith(".jpeg") ||
					fullFileName.toLowerCase().endsWith(".bmp") ) {
				
				// Only the text after the last dot is replaced, so 12_scan.v2.jpeg gives
				// 12_scan.v2.pdf; a name with no dot cannot reach here because it failed the
				// extension test.
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf(".")) + ".pdf";
				
				// A nonzero result means the PDF could not be written; the request is returned
				// before any name changes, so callers still see the image name.
				if (this.convertImageToPDF(fullFileName, newFullFileName) != 0)
					return netPrintRequest;
				
				// fileName is the short name and is trimmed separately; if it has no dot,
				// substring(0, -1) throws and the outer catch returns the request with its old
				// names although the PDF already exists on disk.
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
				
				netPrintRequest.setFileName(fileName);
				netPrintRequest.setFullFileName(newFullFileName);
				
				// Deleting the source image is best effort: one more attempt right after a
				// failure, and a second failure is swallowed, leaving the image beside its PDF.
				Path path =  Paths.get(fullFileName);
				try
				{
					path = Paths.get(fullFileName);
					Files.delete(path);
				}catch (Exception ex)
				{
					try
					{
						Files.delete(path);
					}catch (Exception ex2){}
				}
			}				
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception while trying to convert image file into PDF: " + ex.getMessage());
		}
		
		return netPrintRequest;
	}
	
	/**
	 * Same conversion for a cloud job whose upload sits in the upload directory as
	 * <key>_<fileName>. Unlike the request overload it records outcomes on the job: a failed
	 * conversion or any exception sets REJECTED_EXCEPTION without persisting, while success
	 * renames the job to .pdf, sets NEW and persists it. Non-image names return the job as it
	 * came, so the caller must persist failure states itself.
	 */
	public CloudPrintJob getPDFFileNameForImage(CloudPrintJob cloudPrintJob)
	{
		try
		{
			// Key 42 and file photo.png give 42_photo.png under the upload directory, and the
			// converted file becomes 42_photo.pdf.
			String fullFileName = "C://CloudPrinting//UploadedFiles//" + Integer.toString(cloudPrintJob.getKey()) + "_" + cloudPrintJob.getFileName();
			String fileName = cloudPrintJob.getFileName();
			
			if (fullFileName.toLowerCase().endsWith(".png") || fullFileName.toLowerCase().endsWith(".gif") ||
					fullFileName.toLowerCase().endsWith(".jpg") || fullFileName.toLowerCase().endsWith(".jpeg") ||
					fullFileName.toLowerCase().endsWith(".bmp") ) {
				
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf(".")) + ".pdf";
				
				if (this.convertImageToPDF(fullFileName, newFullFileName) != 0)
				{
					cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
					cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					return cloudPrintJob;
				}
				
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
				
				CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
				cloudPrintJob.setFileName(fileName);
				cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				// persist returns the stored job, and that instance replaces the local one so the
				// return value reflects what was saved.
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				
				Path path =  Paths.get(fullFileName);
				try
				{
					path = Paths.get(fullFileName);
					Files.delete(path);
				}catch (Exception ex)
				{
					try
					{
						Files.delete(path);
					}catch (Exception ex2){}
				}
			}				
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception when trying to convert image file into PDF: " + ex.getMessage());
			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		}
		
		return cloudPrintJob;
	}
	
	/**
	 * Converts .txt and .log uploads, in any case, to PDF beside the upload and renames the job to
	 * .pdf with status NEW, without persisting. The boolean from convertTextfileToPDF is not
	 * checked; a missing upload shows up instead when Files.delete throws, which sets
	 * REJECTED_EXCEPTION.
	 */
	public CloudPrintJob getPDFFileNameFromTxt(CloudPrintJob cloudPrintJob)
	{
		try
		{
			String fullFileName = "C://CloudPrinting//UploadedFiles//" + Integer.toString(cloudPrintJob.getKey()) + "_" + cloudPrintJob.getFileName();
			Path path = Paths.get(fullFileName);
			String fileName = cloudPrintJob.getFileName();
			
			if (fullFileName.toLowerCase().endsWith(".txt") || fullFileName.toLowerCase().endsWith(".log"))
			{
				String newFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf(".")) + ".pdf";
				
				this.convertTextfileToPDF(fullFileName, newFullFileName);
				
				// Deleting before the rename means that if the upload cannot be removed, the job
				// keeps its old name and is rejected rather than pointing at the new PDF.
				Files.delete(path);
				path =Paths.get(fullFileName);			
				
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
				
				cloudPrintJob.setFileName(fileName);
				cloudPrintJob.setStatus(CloudPrintJobStatus.NEW);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				
			}
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception when trying to convert text file into PDF 0: " + ex.getMessage());
			cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		}
		
		return cloudPrintJob;		
	}
	
	/**
	 * Returns 0 when the PDF was written and -1 on any failure. The image goes on one US Letter
	 * page; one larger than 297 by 420 points in either dimension is shrunk with scaleToFit, which
	 * keeps the aspect ratio, while smaller images keep their size. For example a 600 by 400 image
	 * scales by min(297/600, 420/400) = 0.495 to about 297 by 198.
	 */
	private int convertImageToPDF(String fullFileName, String newFullFileName)
	{
		
		int result = -1;
		try {
			Image image  = Image.getInstance(fullFileName);
	
			Document document = new Document(PageSize.LETTER);
			
			// The writer has to be attached before open() so the document content streams into
			// newFullFileName; close() below finishes and writes the file.
			PdfWriter.getInstance(document, new FileOutputStream(newFullFileName));
	
			document.newPage();
			document.open();      
	
			if (image.getPlainWidth() > 297.0F || image.getPlainHeight() > 420.0F)
				image.scaleToFit(297.0F, 420.0F);
	
	
			document.add(image);
			document.close();
			
			result = 0;
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception when trying to convert JPG file into PDF: " + ex.getMessage());
			
			result = -1;
		}
		
		return result;
		
	}
		
	/**
	 * Each line of the text file becomes its own justified paragraph after a leading blank one.
	 * Returns false only when the source does not exist; exceptions are logged and still return
	 * true, so true does not prove the PDF is complete.
	 */
	private boolean convertTextfileToPDF( String fullFileName, String newFullFileName)
	{
		File file = new File(fullFileName);
        FileInputStream iStream = null;
        DataInputStream in = null;
        InputStreamReader is = null;
        BufferedReader br = null;

		try
		{
			Document pdfDoc = new Document();
	
			// The output file is opened before the source is checked, so a missing source still
			// leaves a file at newFullFileName.
			PdfWriter.getInstance(pdfDoc, new FileOutputStream(newFullFileName));
			pdfDoc.open();
			pdfDoc.setMarginMirroring(true);
			pdfDoc.setMargins(36, 72, 108, 180);
			pdfDoc.topMargin();
	
			Font normal_font = new Font();
			Font bold_font = new Font();
			bold_font.setStyle(Font.BOLD);
			bold_font.setSize(10);
			normal_font.setStyle(Font.NORMAL);
			normal_font.setSize(10);
	        pdfDoc.add(new Paragraph("\n", normal_font));
	        
	        if (file.exists()) {
	            iStream = new FileInputStream(file);

	            in = new DataInputStream(iStream);
	            is = new InputStreamReader(in);
	            br = new BufferedReader(is);

	            String strLine;
	            // readLine strips the line terminator, which is why a newline is appended back
	            // before each paragraph; the reader decodes with the platform default charset.
	            while ((strLine = br.readLine()) != null) {
	                Paragraph para = new Paragraph(strLine + "\n");
	                // justified alignment
	                para.setAlignment(Paragraph.ALIGN_JUSTIFIED);
	                pdfDoc.add(para);
	            }
	            
	            pdfDoc.close();
	        } else {
	            return false;
	        }

		}catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("Exception when trying to convert text file into PDF 1: " + e.getMessage());
		}finally
		{
			// Closing br closes the whole reader chain; the later close calls on streams already
			// closed do nothing for these java.io classes.
			try
			{
				if (br != null)
					br.close();
				if (is != null)
					is.close();
				if (in != null)
					in.close();
				if (iStream != null)
					iStream.close();
			}catch (IOException ioex)
			{
				if (log.isDebugEnabled())
					log.debug("Exception when trying to convert text file into PDF 2: " + ioex.getMessage());
			}
		}

	    
	    return true;
	}
	
	/**
	 * Converts an office upload named <key>_<fileName> to PDF with an external converter. A
	 * missing upload is marked FILE_NOT_FOUND and persisted; a positive converter exit code marks
	 * REJECTED_EXCEPTION and persists; otherwise the job is renamed to .pdf, persisted and the
	 * original upload deleted. The status is not changed on success, and exceptions are only
	 * logged, returning the job as it stands.
	 */
	public CloudPrintJob getPDFFileForMSDoc(CloudPrintJob cloudPrintJob, int key, int queueNo, CloudPrintJobDataBean cloudPrintJobDataBean)
	{
		try {
			String fileName =Integer.toString(cloudPrintJob.getKey())  + "_" + cloudPrintJob.getFileName();
			String fullFileName = "C:\\CloudPrinting\\UploadedFiles\\" + fileName;		
			
			File file = new File(fullFileName);
			
			int result = 0;
			
			if (!file.exists()) {
				if (log.isDebugEnabled())
					log.debug("File " + fileName + " is not found!");
				
				cloudPrintJob.setStatus(CloudPrintJobStatus.FILE_NOT_FOUND);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			}else
			{
				// FileUtil.checkFileCopy is run on the upload before conversion; its return value
				// is not used here.
				FileUtil.checkFileCopy("C://CloudPrinting//UploadedFiles//" + fileName);
			}
			
			result = convertOfficeToPDF(fullFileName, cloudPrintJob.getKey());
			
			// Only positive codes reject: the 100 returned when the command could not be built
			// rejects, but -1 from an interrupted wait falls through to the rename.
			if (result > 0)
			{
				cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
				return cloudPrintJob;
			}
			
			String newFileName = cloudPrintJob.getFileName();
			// report.docx becomes report.pdf, the same name convertOfficeToPDF derived for its
			// output, since both cut at the last dot.
			newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";
			
			cloudPrintJob.setFileName(newFileName);
			cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
			
			// The original is deleted only after the renamed job is persisted, so a failed persist
			// leaves the source in place.
			deleteFileWithRetry(new File("C://CloudPrinting//UploadedFiles//" + fileName));
			
		} catch (Exception ex) {
			if (log.isDebugEnabled())
				log.debug("Exception while converting MS file into PDF: " + ex.getMessage());
		}
		
		return cloudPrintJob;
	}
	
	/**
	 * Returns the converter's exit code, 100 if building or starting the command throws, or -1 if
	 * the wait is interrupted. The output path swaps the extension after the last dot in the same
	 * directory, so 7_budget.xlsx gives 7_budget.pdf. /verbose is added only with extreme logging;
	 * /print and /pdfa are always passed.
	 */
	private int convertOfficeToPDF(String fullFileName, int cloudPJID)
	{
		int result = 100;
		
		try
		{
			String newFileName = fullFileName;
			
			newFileName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".pdf";						
			
			List<String> cmd = new ArrayList<String>();
			cmd.add("C:\\GS4\\bin\\OfficeToPDF.exe");
			cmd.add(fullFileName);
			cmd.add(newFileName);
			if (SystemProperties.getInstance().isExtremeLoggingEnabled())
				cmd.add("/verbose");
			cmd.add("/print");
			cmd.add("/pdfa");
			
			if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
				log.debug("About to convert MS Doc to PDF CMD: " + String.join(" ", cmd));
			
			// The array form of exec keeps paths that contain spaces as single arguments.
			result = runCommand(cmd.toArray(new String[0]));

			if (log.isDebugEnabled())
				log.debug("Result for converting OfficeToPDF is " + result + " for Cloud Print Job ID: " + cloudPJID);		             	
			
		}catch (Exception printExc)
        {
	       	if (log.isDebugEnabled())
	       		log.debug("Exception while trying convert Office Document to PDF: " + printExc.getMessage());
        }
		
		return result;
	}	
	
	/**
	 * Moves the file once, then polls up to ten times a second apart until the target is visible,
	 * returning true only if it exists by then. A missing source returns false without moving, and
	 * Files.move without options throws when the target already exists, which is logged and also
	 * returns false.
	 */
	public boolean moveFileWithRetry(Path fromPath, Path toPath)
	{
		boolean fileMoved = false;
		try
		{
			if (fromPath.toFile().exists())
			{
				Files.move(fromPath, toPath);
	
				int count = 0;
	
				File toMove = toPath.toFile();
	
				while (!toMove.exists() && count < 10)
				{
					count++;
					Thread.sleep(1000);					
				}			
				
				if (toMove.exists())	{
					if (log.isDebugEnabled()) log.debug("moveFileWithRetry: moved file " + toMove.getName());
					fileMoved = true;
				}
				else
					if (log.isDebugEnabled()) log.debug("moveFileWithRetry: did not move file " + toMove.getName());
			}
			else
			{
				if (log.isDebugEnabled()) log.debug("moveFileWithRetry: There is no file to move" + fromPath.toString());
			}
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception when moving files " + ex.getMessage());
		}		
		
		return fileMoved;
	}
	
	/**
	 * Deletes once and then, while the file is still listed, deletes again and sleeps one second,
	 * for up to ten more rounds. An exception from any delete, such as a locked file or one
	 * already gone, ends the method in the catch, so the loop only repeats after deletes that
	 * returned without removing the file. Nothing reaches the caller beyond debug logging.
	 */
	public void deleteFileWithRetry(File toDelete)
	{
		try
		{
			if (toDelete.exists()) {
				int count = 0;
				
				Files.delete(toDelete.toPath());
				
				while (toDelete.exists() && count < 10)
				{
					count++;								
					Files.delete(toDelete.toPath());
					Thread.sleep(1000);
				}
				
				if (toDelete.exists()) {
					if (log.isDebugEnabled()) log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());	
				}
				else {
					if (log.isDebugEnabled()) log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());
				}
			}else
			{
				if (log.isDebugEnabled()) log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());
			}
				
		}catch (Exception Ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception: while trying to delete file " + toDelete.getName());			
		}
	}	
	
	/**
	 * Runtime.exec(String) splits the command on whitespace, so an argument containing spaces is
	 * broken apart; the String[] overload below passes each element as one argument.
	 */
	public int runCommand(String command) throws IOException {
		return runProcess(Runtime.getRuntime().exec(command));
	}
	
	private int runCommand(String[] command) throws IOException {
		return runProcess(Runtime.getRuntime().exec(command));
	}
	
	/**
	 * Returns the exit code, or -1 if the thread is interrupted while waiting. Standard output is
	 * drained and discarded on a separate thread while standard error is read and logged here,
	 * because a child that fills either pipe would block and waitFor would not return. An
	 * IOException while reading stderr propagates to the caller.
	 */
	private int runProcess(Process process) throws IOException {
		int returnValue = -1;
		
		try {
			Thread outDrain = new Thread(() -> {
				try (InputStream stdout = process.getInputStream()) {
					byte[] buf = new byte[4096];
					while (stdout.read(buf) != -1) {}
				} catch (IOException e) {}
			});
			outDrain.start();
		    
		    InputStream stderr = process.getErrorStream();
		    InputStreamReader isr = new InputStreamReader(stderr);
		    try (BufferedReader br = new BufferedReader(isr)) {
		    String line = null;
		    // Each stderr line is logged at error level whatever the exit code turns out to be.
		    while ((line = br.readLine()) != null)
		    	log.error("<ERROR> " + line);
		    }
		    // stderr has been read to its end before waitFor and the drain thread is joined after
		    // it, so both pipes are finished before the exit value is read.
		    process.waitFor();
		    outDrain.join();
		    process.getOutputStream().close();
		    
		    returnValue = process.exitValue();
		}catch (InterruptedException e)
		{
			if (log.isDebugEnabled())
				log.debug("Exceptoin when executing cmd: " +e.getMessage());
		}
		
		return returnValue;
	}	
	
	/**
	 * Sends a request to print and returns the response carrying the matched job, or null when an
	 * exception ends processing before sendJobToPrint produces a response. Office files take a
	 * two-pass path: printed directly, their spool converted to PDF and, unless the job is a
	 * single colour copy, that PDF moved back to the upload directory, the first job discarded and
	 * the PDF printed again. Other files are printed once and passed through handleFileNameJob.
	 */
	public NetPrintResponse getPrintResponse(NetPrintRequest netPrintRequest)
	{
		NetPrintResponse netPrintResponse = null;
		
		try
		{
			String fileName = netPrintRequest.getFileName();
			
			if (log.isDebugEnabled()) log.debug("File name " + fileName + " is about to be processed.");				
			
			// The extension tests here are case-sensitive, unlike the lower-cased checks used for
			// images and PDF.
			if (fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".pptx")
					|| fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".ppt")) {	
				
				// Only the request's file name changes, so report.docx becomes report.doc while
				// the file on disk keeps .docx; handleFileNameJob falls back to the name plus x
				// when it looks for the upload to delete.
				if (fileName.endsWith("docx"))
				{
					fileName = fileName.replace(".docx", ".doc");
					netPrintRequest.setFileName(fileName);
				}				
				
				netPrintResponse = sendJobToPrint(netPrintRequest);
				
				PrintJob newlySavedJob = null;
				boolean fileMoved = false;
				
				if (netPrintResponse != null & netPrintResponse.getPrintJob() != null)
				{
					newlySavedJob = netPrintResponse.getPrintJob();
					
					newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);						
					
					// handleFileNameJob returns null when the spool file never became writable
					// within its wait; the response then goes back with no job.
					if (newlySavedJob == null)
					{
						netPrintResponse.setPrintJob(newlySavedJob);
						return netPrintResponse;
					}					
					
					String docTitle = newlySavedJob.getDocumentTitle();
					
					// A single colour copy keeps the first job: .pdf is put before the -CD marker,
					// so report.doc-CD becomes report.doc.pdf-CD, and the job is persisted.
					if (netPrintRequest.getCopies() == 1 && netPrintRequest.isColor())
					{
						docTitle = docTitle.replace("-CD", ".pdf-CD");
						newlySavedJob.setDocumentTitle(docTitle);
						newlySavedJob = new PrintJobDataBean().persist(newlySavedJob);
						netPrintResponse.setPrintJob(newlySavedJob);
					}						
					else
					{
						// Other jobs drop the marker and gain .pdf, so report.doc-CD becomes
						// report.doc.pdf, the name convertSpooltoPDF gave the converted file after
						// the PTJ<key>_ prefix.
						docTitle = docTitle.replace("-CD", ".pdf");

						Path processedFilePath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ"+ newlySavedJob.getKey() +"_"+ docTitle);			

						Path uploadedFilePath = Paths.get("C://CloudPrinting//UploadedFiles//" + docTitle);
						
						// If the move fails, the first job and its response are kept as they are.
						fileMoved = this.moveFileWithRetry(processedFilePath, uploadedFilePath);
						
						if (fileMoved)
						{
							netPrintRequest.setFileName(docTitle);
							netPrintRequest.setFullFileName(uploadedFilePath.toString());					
							
							// The first job, printed from the office file, is discarded and
							// archived through PrintJobManager before the PDF is submitted as a
							// new job.
							DequeueJobsContext jobsContainer=new DequeueJobsContext();						
							jobsContainer.addSettingForDequeuing(DequeueActionType.Discard);
							
							jobsContainer.add(DequeueActionType.Discard, netPrintResponse.getPrintJob().getKey());
							PrintJobManager.getInstance().dequeueAndArchiveJobs(jobsContainer, Account.NO_ACCOUNT_KEY, 1);
							
							// The resubmitted request now names the PDF, so sendJobToPrint takes
							// its PDF branch and the new job is matched and handled again.
							netPrintResponse = sendJobToPrint(netPrintRequest);
							newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);
						}
						netPrintResponse.setPrintJob(newlySavedJob);
					}
				}else
				{
					log.debug("getPrintResponse: No proper response received");
				}				
			}
			else
			{
				netPrintResponse = sendJobToPrint(netPrintRequest);
				if (netPrintResponse != null && netPrintResponse.getPrintJob() != null){
					
					PrintJob newlySavedJob = null;
					
					newlySavedJob = netPrintResponse.getPrintJob();
					
					newlySavedJob = handleFileNameJob(netPrintResponse, netPrintRequest);
					
					netPrintResponse.setPrintJob(newlySavedJob);
				}
				else
				{
					if (log.isDebugEnabled()) log.debug("getPrintResponse: no response is found");
				}
			}
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Print Response: " + ex.getMessage());
		}
		
		return netPrintResponse;
		
	}
	
	/**
	 * Prints a file on the default printer with one copy and the format detected automatically,
	 * waits for that job to finish, then sends a second job holding only a form-feed character.
	 * Every exception is swallowed without logging, so callers get no sign of failure.
	 */
	public void sendJobToPrinter(String fileName)
	{
		try {
			String defaultPrinter = javax.print.PrintServiceLookup.lookupDefaultPrintService().getName();
			System.out.println("Default printer: " + defaultPrinter);

			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		
			FileInputStream in = new FileInputStream(new File(fileName));
			 PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
	         pras.add(new Copies(1));     

	         DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
	         Doc doc = new SimpleDoc(in, flavor, null);
	         DocPrintJob job = service.createPrintJob();
	         PrintJobWatcher pjw = new PrintJobWatcher(job);
	         job.print(doc, pras);
	         pjw.waitForDone();
	         in.close();
	         
	         // Last (form-feed) page
	         InputStream ff = new ByteArrayInputStream("\f".getBytes());
	         Doc docff = new SimpleDoc(ff, flavor, null);
	         DocPrintJob jobff = service.createPrintJob();
	         pjw = new PrintJobWatcher(jobff);
	         jobff.print(docff, null);
	         pjw.waitForDone();
		}catch (Exception e)
		{}
	}
	
	/**
	 * Prints one request and then waits in getPrintedJob for the matching spooled job. A missing
	 * file returns a fresh response with nothing set, and an unsupported extension deletes the
	 * upload and returns status 1. Every other path ends with status 0 and Processed the upload,
	 * even when printing or matching failed, so callers must check the print job for null.
	 */
	public NetPrintResponse sendJobToPrint(NetPrintRequest netPrintRequest) 
	{		
		String fileName = netPrintRequest.getFileName();	
		String fullFileName = netPrintRequest.getFullFileName();
		
		boolean printWithOption = false;
		int printWithOptionResult = -1;
		NetPrintResponse netPrintResponse = new NetPrintResponse();
		
		File fileToProcess = new File(fullFileName);
		if (!fileToProcess.exists())
		{
			if (log.isDebugEnabled()) log.debug("sendJobToPrint: File " + fileName + " is not found");	
			return netPrintResponse;
		}
		
		if (log.isDebugEnabled()) log.debug("Starts: Sending " + fileName + " to the printer for " + netPrintRequest.getPrintName());
				
		PrintJob processedPrintJob = null;
		
		try
		{
			// Any black-and-white request goes through printWithOption; colour requests take
			// another route chosen by site code and settings.
			if (!printWithOption && !netPrintRequest.isColor())
				printWithOption = true;
			
			// Get the print queue to send this job to
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			// The queue comes from the first print server and the first print service the JVM
			// reports, whatever the request named; with no services pservices[0] throws and the
			// request ends with status 0 and no job.
			PrintServer printServer = printServerDataBean.getAllPrintServers().get(0);
			PrintQueue printQueue = null;
			PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
			PrintService[] pservices = PrintServiceLookup.lookupPrintServices(null, null);
			printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), pservices[0].getName());
						
			// The extension test is case-insensitive here, but the office test below is
			// case-sensitive.
			if (fileName.toLowerCase().endsWith(".pdf") || fileName.toLowerCase().endsWith(".txt")) 
			{				
				// For the fixed site code compared here, colour requests go to directPrint when
				// page-level colour detection is on and to javaPrint otherwise; other site codes
				// use printWithOption, or PrintFile's pdfToPrinter for plain colour printing.
				if (netPrintRequest.getSiteCode() != null && "chromebook".equalsIgnoreCase(netPrintRequest.getSiteCode()))
				{
					if (log.isDebugEnabled()) log.debug("sendJobToPrint: Processing jobs from ChromeBook");	
					
					if (printWithOption)
						printWithOptionResult = printWithOption(netPrintRequest);
					else if (SystemProperties.getInstance().isPageLevelColorDetectionActive())
						directPrint(netPrintRequest.getFullFileName());
					else
					{
						javaPrint(netPrintRequest);						
					}
				}else
				{
					if (log.isDebugEnabled()) log.debug("sendJobToPrint: about to send jobs for printing");	
					if (printWithOption){
						if (log.isDebugEnabled()) log.debug("sendJobToPrint: Sending to print with PrintOption");						
						printWithOptionResult = printWithOption(netPrintRequest);
					}else if (SystemProperties.getInstance().isPageLevelColorDetectionActive())
					{
						if (log.isDebugEnabled()) log.debug("sendJobToPrint: Sending to print with PrintOption");
						printWithOptionResult = printWithOption(netPrintRequest);						
					}else
					{
						if (log.isDebugEnabled()) log.debug("sendJobToPrint: Sending to job for BW simple PDF printing");
						PrintFile.getInstance().pdfToPrinter(netPrintRequest.getFullFileName(), null, netPrintRequest.getPages());
					}					
				}
			} 
			else if (fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".pptx")
					|| fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".ppt"))
			{
				if (log.isDebugEnabled()) log.debug("sendJobToPrint: Sending " + fileName + " to job for Direct Printing");
				
				directPrint(fullFileName);
			}
			else 
			{
				// Unsupported types are deleted from disk before replying, so a retry needs a
				// fresh upload.
				Path path = Paths.get(fullFileName);
				deleteFileWithRetry(path.toFile());
				netPrintResponse.setMessage("Unsupported file type.");
				netPrintResponse.setStatus(1);
				
				if (log.isDebugEnabled()) log.debug("Ends: Sending " + fileName  + " to the printer for " + netPrintRequest.getPrintName() + ": Unsupported file type");
								
				return netPrintResponse;
			}
			
			if (log.isDebugEnabled()) log.debug("sendJobToPrint: about to get the Print Job");				
			
			// cloudJobID 0 turns off the match on a cloud job number inside getPrintedPrintJob.
			processedPrintJob = getPrintedJob(netPrintRequest, printServer.getKey(), printQueue.getQueueNo(), 0);					
			
			if (processedPrintJob != null)
			{
				if (log.isDebugEnabled()) log.debug("sendJobToPrint: Received Print Job info. Print Job key is: " + processedPrintJob.getKey());			
			}else
			{
				if (log.isDebugEnabled()) log.debug("sendJobToPrint: did not receive Print Job info after sending the job");
			}			
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception while sending print job to a printer: " + ex.getMessage());
		}
		
		netPrintResponse.setMessage("Processed the upload");
		netPrintResponse.setStatus(0);
		
		netPrintResponse.setPrintJob(processedPrintJob);
		netPrintResponse.setPrintedWithOption(printWithOption);
		netPrintResponse.setPrintedWithOptionResult(printWithOptionResult);
		netPrintResponse.setColor(netPrintRequest.isColor());
		
		return netPrintResponse;
	}
	
	/**
	 * Finds the spooled job for the request and, if one is found, attaches the request's user,
	 * site code and page range to it. Returns null when no job matched or an exception was thrown.
	 */
	public PrintJob getPrintedJob(NetPrintRequest netPrintRequest, int printServerKey, int queueNo, int cloudJobID)
	{
		PrintJob printedJob = null;
		
		try
		{
			printedJob = getPrintedPrintJob(netPrintRequest.getFileName(), netPrintRequest.getFullFileName(), printServerKey, queueNo, cloudJobID);
			
			if (printedJob != null)
				printedJob = updatePrintJobUserInfo(printedJob, netPrintRequest.getSiteCode(), netPrintRequest.getPrintName(), netPrintRequest.getPassCode(), netPrintRequest.getFileName(), netPrintRequest.getPages());  
		}catch (Exception exPrintedJob)
		{
			if (log.isDebugEnabled()) log.debug("Exception while getting the printed job: " + exPrintedJob.getMessage());			
		}
		
		return printedJob;
	}
	
	/**
	 * Polls the unclaimed jobs on one server queue every second for up to 1080 rounds, about 18
	 * minutes, and returns the first job in list order whose title passes any match test, or null.
	 * The name is compared without its extension and lower-cased: 12_notes.pdf gives 12_notes, so
	 * a title such as 12_notes.pdf-CD matches through contains. A file name without a dot throws
	 * in substring and returns null at once.
	 */
	public PrintJob getPrintedPrintJob(String fileName, String fullFileName, int printServerKey, int queueNo, int cloudJobID)
	{
		PrintJob printedJob = null;
		
		try
		{
			int cloudPrintingTimer = 1000;
			
			int matchedJobID = 0;
			boolean gotMatchingJob = false;
			int counter = 0;			
			PrintJobDataBean printJobDataBean = new PrintJobDataBean();		
			
			ListStringData listStringData = null;	
			
			String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
			
			int maxCounter = 1080;
			
			while (!gotMatchingJob && counter < maxCounter)
			{
				counter++;				
				List<PrintJob> printJobList = null;
				printJobList = printJobDataBean.getCurrentUnClaimedPrintJobs(printServerKey, queueNo);
								
				if ( printJobList != null && printJobList.size() > 0)
				{
					for(PrintJob printJob : printJobList)
					{
						if (printJob.getDocumentTitle() == null)
							continue;
						else
						{
							String docTitle = printJob.getDocumentTitle();								
							String docTitleWithoutSpace = docTitle.replace(" ", "_");
							docTitleWithoutSpace = docTitleWithoutSpace.toLowerCase();
							docTitle = docTitle.toLowerCase();
							fileNameWithoutExt = fileNameWithoutExt.toLowerCase();
							
							// The fixed-text tests, the temp-directory literal (whose Java escapes
							// leave doubled backslashes) and defaultsvm, accept a job no matter
							// which file was requested, and a positive cloudJobID matches any
							// title containing its digits.
							if (docTitle.equalsIgnoreCase(fileNameWithoutExt) || 
								docTitleWithoutSpace.equalsIgnoreCase(fileNameWithoutExt) ||
								docTitle.contains(fileNameWithoutExt) ||
								docTitle.contains("c:\\\\gs4\\\\temp\\\\") ||
								docTitle.contains("defaultsvm") ||
								(cloudJobID > 0 && docTitle.contains(Integer.toString(cloudJobID)))
								)							
							{
								matchedJobID = printJob.getKey();								
								printedJob = printJob;
								gotMatchingJob = true;
								break;
							}									
						}												
					}
				}		
								
					
				// The sleep also runs after a successful match, so even an immediate match takes
				// one second.
				Thread.sleep(cloudPrintingTimer);
			}
			
			if (log.isDebugEnabled()) {
				if (matchedJobID > 0) 
					log.debug("Completed sending " + fileName + " to the printer and the ID is " + matchedJobID);
				else
					log.debug("Unable to complete sending " + fileName + " to the printer");
			}
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception: " + ex.toString());
		}
		
		return printedJob;
	}
	
	/**
	 * Sets the job title, site code, page range and user fields, marks the job claimed by the
	 * system and persists it, returning the stored job or the input if an exception is thrown.
	 * With a passcode the user is looked up by account ID and RC4-encoded passcode, without one by
	 * account ID alone. Both branches store the print name and the encoded passcode; only a found
	 * user also gets the extra username field.
	 */
	public PrintJob updatePrintJobUserInfo(PrintJob printedJob, String siteCode, String printName, String passCode, String fileName, String pageRange)
	{
		try
		{
			PrintJobDataBean printJobDataBean = new PrintJobDataBean();
			
			ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
			ValviZoUser valviZoUser = null;
			
			// Title rules: for the fixed site code every .pdf is removed, so a.pdf becomes a; in
			// cloud-printing mode -CD is appended, so a.pdf becomes a.pdf-CD, the marker
			// convertSpooltoPDF and handleFileNameJob look for; otherwise the name is used as is.
			if (siteCode != null && "chromebook".equalsIgnoreCase(siteCode))
				printedJob.setDocumentTitle(fileName.replace(".pdf", ""));
			else if (SystemProperties.getInstance().isCloudPrinting())
				printedJob.setDocumentTitle(fileName + "-CD");
			else
				printedJob.setDocumentTitle(fileName);
			
			printedJob.setSiteCode(siteCode);
			printedJob.setPageRange(pageRange);
			
			if (!StrUtil.isEmpty(passCode))
				valviZoUser = valviZoUserDataBean.getUserByAccountIDAndPassword(printName, RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
			else
				valviZoUser = valviZoUserDataBean.getUserByAccountID(printName);
			
			if (valviZoUser != null) {								
				printedJob.setNotifyName(printName);
				printedJob.setUserName(printName);
				printedJob.setValviZoUsername(printName);
				
				if (!StrUtil.isEmpty(passCode))
					printedJob.setPasswd(RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
				
				printedJob.setClaimedByUser(ClaimedByUserType.ClaimedBySystem);	
				printedJob = printJobDataBean.persist(printedJob);							
			}else {
				if (!StrUtil.isEmpty(passCode))
					printedJob.setPasswd(RC4.encode(passCode, SystemProperties.getInstance().getSm7EncryptionKey()));
				
				printedJob.setUserName(printName);
				printedJob.setNotifyName(printName);							
				printedJob.setClaimedByUser(ClaimedByUserType.ClaimedBySystem);
				
				printedJob = printJobDataBean.persist(printedJob);
			}	
			
		}catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Exception: " + ex.toString());
		}
		
		return printedJob;
	}
		
	/**
	 * Runs the bundled Java runtime on the direct-print jar with the file as its only argument;
	 * the exit code is only logged, so callers cannot tell success from failure.
	 */
	public void directPrint(String fullFileName)
	{	
		try
		{
			String[] cmd = new String[] { "C://GS4//jre//bin//java", "-jar", "C://GS4//lib//direct_print-1.0.jar", fullFileName };
			
	        int result = runCommand(cmd);	        
	        
	        if (log.isDebugEnabled())
				log.debug("Direct Print Result for file is " + result);
	        
		}catch(Exception printExc)
        {
        	if (log.isDebugEnabled())
        		log.debug("Exception while trying send job directly to a default printer: " + printExc.getMessage());	       	
        }
	}	
	
	/**
	 * Resolves a queue name from the request's site code and prints through the options overload.
	 * The site code names a device whose mobile service queue number selects a queue on the first
	 * print server; when the device is missing the lookup throws inside the inner try and the name
	 * stays null, so the command gets no queue argument. Returns the overload's result, or -1 on
	 * an exception.
	 */
	private int printWithOption(NetPrintRequest netPrintRequest){
		
		int result = -1;
		
		try
		{
			String printQueueName = null;
						
			try
			{
				if (!StrUtil.isEmpty(netPrintRequest.getSiteCode()))
				{		
					ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();				
					PrintQueue printQueue = null;
							
					ZPayDevice zPayDevice = zPayDeviceDataBean.getZPayDeviceByName(netPrintRequest.getSiteCode());
					// A queue number below 10 is only logged; the lookup below still uses it.
					if (zPayDevice == null || zPayDevice.getMobileServiceQueueNo() < 10)
					{
						if (log.isDebugEnabled()) log.debug("Mobile Print Queue is not set for SiteCode: " + netPrintRequest.getSiteCode());
					}
							
					PrintServer printServer = null;
					PrintServerDataBean printServerDataBean = new PrintServerDataBean();
					printServer = printServerDataBean.getAllPrintServers().get(0);
					PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
						
					if (printServer != null && printServer.getKey() > -1)
						printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(),zPayDevice.getMobileServiceQueueNo());
					
					if (printQueue != null && !StrUtil.isEmpty(printQueue.getQueueName()))
						printQueueName = printQueue.getQueueName();					
				}
						
			}catch(Exception ex){
				if (log.isDebugEnabled()) log.debug("Exception while trying to get the Print Queue Name: " + ex.toString());
			}
			
			result = printWithOption(printQueueName, netPrintRequest.getCopies(), 
					 netPrintRequest.isColor(), netPrintRequest.getPages(), 
					 netPrintRequest.isDuplex(), netPrintRequest.getFullFileName());	
			
		}catch (Exception exPrintWithOption)
		{
			if (log.isDebugEnabled()) log.debug("Exception while printing with options: " + exPrintWithOption.getMessage());
		}
		
		return result;
	}
		
	/**
	 * Prints a PDF through the external printing executable and returns its exit code, 1990
	 * without running anything when the executable is absent, or -1 on an exception. Copies and
	 * pages become key=value arguments: queue null, copies 3 and pages 1-2 give [exe, file,
	 * copies=3, pages=1-2], while one copy and pages empty or none add nothing.
	 */
	public int printWithOption(String printQueueName, int copies, boolean color, String pages, boolean duplex, String fullFileName)
	{
		int result = -1;				
		
		try {
			
			String pdfToPrinterFileName = "C:\\GS4\\bin\\PDFtoPrinter.exe";
			
			File pdfToPrinterFile = new File(pdfToPrinterFileName);
			
			if (!pdfToPrinterFile.exists())
			{
				return 1990;								
			}
			
			List<String> cmd = new ArrayList<String>();
            cmd.add(pdfToPrinterFileName);
            cmd.add(fullFileName);
            
            if (printQueueName != null)
            	cmd.add(printQueueName); 
            
            
            if (copies > 1)
            	cmd.add("copies=" + copies); 
            
            if (!StrUtil.isEmpty(pages) && !"none".equalsIgnoreCase(pages))
            	cmd.add("pages=" + pages);

            result = runCommand(cmd.toArray(new String[0]));
            
            if ( result != 0 )
            {	            
	            if (log.isDebugEnabled())
					log.debug("Unable to send a pdf to print with option: " + result);              
            }
   
		} catch (Exception ex) {			
			
			if (log.isDebugEnabled())
				log.debug("Exception: " + ex.toString());
		}
		
		return result;
	}	
	
	/**
	 * Passes the request's file, printer name and copies to the Java Print Service path; any
	 * exception is logged as a copies failure.
	 */
	private void javaPrint(NetPrintRequest netPrintRequest)
	{		
		try
		{
			javaPrint(netPrintRequest.getFileName(), netPrintRequest.getFullFileName(),netPrintRequest.getPrinterName(), netPrintRequest.getCopies());					
			
		} catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when trying to set number of copies");
		}
	}
	
	/**
	 * Prints through the Java Print Service on the named printer, or on the first service found
	 * when the name is empty or unmatched. The job name and copies are added only after the
	 * lookup, so they do not narrow which services are listed. With no services pservices[0]
	 * throws, and the catch closes the stream and logs.
	 */
	@SuppressWarnings("deprecation")
	public void javaPrint(String fileName, String fullFileName, String printerName, int copies)
	{
		FileInputStream fileInputStream = null;
		
		try
		{
			fileInputStream = new FileInputStream(fullFileName);
			
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();	
			PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, aset);
			
			int printnbr = 0;
		    
		    if (!StrUtil.isEmpty(printerName))
		    	printnbr = getPrinterNumber(printerName, pservices);
		    	    
		 
		    DocPrintJob pj = pservices[printnbr].createPrintJob();
		    if (pj != null && pj.getPrintService() != null)
		    {
		    	if (log.isDebugEnabled()) log.debug("Print Service name is " + pj.getPrintService().getName());
		    }
		    else
		    {
		    	if (log.isDebugEnabled()) log.debug("Unable to find a Print Service.");
		    }
		 
		    Doc doc = new SimpleDoc(fileInputStream, flavor, null);
		 
		    aset.add(new JobName(fileName, null));
		    aset.add(new Copies(copies));		    
		    
		    pj.print(doc, aset);	
		    
		    // The stream is closed right after print returns; on the exception path the catch
		    // closes it instead.
		    fileInputStream.close();
		    
		}catch (Exception ex)
		{
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if (log.isDebugEnabled())
				log.debug("Exception: " + ex.toString());
		}
	}
	
	/**
	 * Returns the index of the first service whose name equals printerName ignoring case, else 0,
	 * so an unknown name falls back to the first service: for services A and Office, the name
	 * office gives 1 and the name lab gives 0.
	 */
	private int getPrinterNumber(String printerName, PrintService[] pservices)
	{
		int printerNum = -1;
		
		boolean found = false;
		int counter = 0;
		
		while (!found && counter < pservices.length)
		{
			PrintService ps = pservices[counter];
				
			if (ps.getName().equalsIgnoreCase(printerName)) 
			{
				printerNum = counter;
				found = true;
			}
			else
				counter++;
		}
		
		if (printerNum > -1)
			return printerNum;
		else
			return 0;		
		
	}	
	
	/**
	 * Finds the upload behind a job from its title and turns the job's spooled output into a PDF
	 * under the job-key prefix. printResponse must carry a job, since its key is read before the
	 * try. Titles of three characters or fewer are left alone, and a name without a dot throws in
	 * substring, returning the job unchanged.
	 */
	private PrintJob handleFileNameJob(NetPrintResponse printResponse, NetPrintRequest netPrintRequest)
	{
		PrintJob newlySavedJob = printResponse.getPrintJob();				
		
		if (log.isDebugEnabled()) log.debug("handleCloudPrintJob: starts handling newly saved job: " + newlySavedJob.getKey());
		
		try
		{
			// Title to file name: the -CD marker and the upload directory prefix are dropped; a
			// title with the word-processor prefix loses it and gains .doc, so that prefix
			// followed by report becomes report.doc.
			String fileName =  newlySavedJob.getDocumentTitle();
			fileName = fileName.replace("-CD", "");
			fileName = fileName.replace("C:\\CloudPrinting\\UploadedFiles\\" , "");
			
			if (fileName.startsWith("Microsoft Word"))
				fileName = fileName.replace("Microsoft Word - ", "") + ".doc";
			
			if (fileName.length() > 3)
			{
				String fileExtension = fileName.substring(fileName.lastIndexOf("."),fileName.length());
				log.debug("File Extention is "+fileExtension);
				Path cloudPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ"+ newlySavedJob.getKey() +"_"+ fileName);
				String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
				Path path =  Paths.get(fullFileName);
				
				boolean printOption = true;
				
				// Only a single colour copy with no page range counts as printing without options.
				if (netPrintRequest.isColor() && netPrintRequest.getCopies() == 1 && StrUtil.isEmpty(netPrintRequest.getPages()))
					printOption = false;				
				
				// In that case an existing PDF upload is moved under the job key instead of
				// converting the spool; without the upload the spool is converted.
				if (fileExtension.equalsIgnoreCase(".pdf") && !printOption)
				{	
					
					File pdfFile = new File(fullFileName);
					
					if (pdfFile.exists())
					{
						if (log.isDebugEnabled())
							log.debug("handleCloudPrintJob PDF: moving " + fileName + " to the Uploaded dir");
						moveFileWithRetry(path, cloudPath);
					}
					else
					{
						if (log.isDebugEnabled())
							log.debug("handleCloudPrintJob PDF: about to convert spool file for file " + fileName + " into PDF");
						
						newlySavedJob = convertSpooltoPDF(newlySavedJob, fileName, 0);
					}				
				}
				else
				{
					// Otherwise the upload is deleted, trying the name and then the name plus x,
					// which finds report.docx after getPrintResponse renamed the request to
					// report.doc, and the spool is converted to PDF.
					File toDelete = new File(fullFileName.replace("-CD", ""));
					if (toDelete.exists()) {
						deleteFileWithRetry(toDelete);
					}
					else {
						toDelete = new File(fullFileName + "x");
						if (toDelete.exists()) {
							path =  Paths.get(fullFileName + "x");
							deleteFileWithRetry(toDelete);
						}
					}
					
					if (log.isDebugEnabled())
						log.debug("handleCloudPrintJob: about to convert spool file for file " + fileName + " into PDF");
					
					newlySavedJob = convertSpooltoPDF(newlySavedJob, fileName, 0);
							
				}
			}
		
		}catch (Exception exCP)
		{
			if (log.isDebugEnabled()) log.debug("Exception while copying Cloud Printing Jobs");
		}
		
		return newlySavedJob;
	}	
	
	/**
	 * Converts a job's spool file to PDF and marks its title. The spool name is the job number
	 * padded to five digits, so job 42 reads 00042.SPL in the Windows spool directory. Returns
	 * null if the spool never became writable, the job unchanged if the converter exits nonzero,
	 * otherwise the job after the title update.
	 */
	public PrintJob convertSpooltoPDF(PrintJob newlySavedJob, String fileName, int cloudPrintJobID)
	{
		try
		{			
			if (log.isDebugEnabled())
			{
				log.debug("About to convert SPL file into PDF for the PrintJob: " + newlySavedJob.getKey() + " with the file name: " + fileName);
			}					
							
			String pdfFileName = null;
			String splFileName = null;	
			
			splFileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(newlySavedJob.getJobNo(), 5) + ".SPL";
			
			// A positive cloud job ID writes <id>_<name> in the upload directory, otherwise
			// PTJ<key>_<name> in the jobs directory; .pdf is added unless the name already ends
			// with it, so report.doc gives PTJ<key>_report.doc.pdf.
			if (cloudPrintJobID > 0)
				pdfFileName = "C:\\CloudPrinting\\UploadedFiles\\" + cloudPrintJobID + "_" + fileName; 				
			else
				pdfFileName = "C:\\inetpub\\wwwroot\\Upload\\Jobs\\PTJ"+ newlySavedJob.getKey() +"_"+ fileName;
						
			if (!fileName.toLowerCase().endsWith(".pdf"))
				pdfFileName = pdfFileName + ".pdf";
			
			// The converter must not read a spool that is still being written; the null returned
			// here is what getPrintResponse treats as no job.
			boolean fileWrittenFully = isCompletelyWrittenWithRetry(splFileName);
			if (!fileWrittenFully){			
				if (log.isDebugEnabled()) log.debug("convertSpooltoPDF: SPL file wasn't completely written!!");
				return null;				
			}			
			
			// NOPAUSE and the pdfwrite device make the converter write the PDF to the output file
			// without waiting for input.
			String[] cmd = new String[] { "C:\\GS4\\PCL6_2_PDF\\Win32_PCLtoPDF\\ghostpcl-9.27-win32\\gpcl6win32.exe", "-dNOPAUSE", "-sDEVICE=pdfwrite", "-sOutputFile=" + pdfFileName, splFileName };
			
			if ( log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled() )
			{
				log.debug("The command for converting SPL into PDF is: " + String.join(" ", cmd));
			}
			
			try
			{
				int result = runCommand(cmd);
								
				if (log.isDebugEnabled()) {
					log.debug("Send command to convert SPL file into PDF for the PrintJob: " + newlySavedJob.getKey() + " with the file name: " + fileName + " and the result is " + result);
				}
				
				if (result != 0)
				{
					return newlySavedJob;
				}											

				int counter = 0;
				File pdfFullFile = new File(pdfFileName);
				
				// After the converter exits the output is polled up to ten times two seconds
				// apart; a PDF that never appears is only logged and the title is still updated.
				while (!pdfFullFile.exists() && counter < 10)
				{									
					counter++;
						if (log.isDebugEnabled()) {
							log.debug("The SPL wasn't converted into " + pdfFileName + " and sleeping for 2 sec with counter: " + counter);
						}				
						
					Thread.sleep(2000);
				}
				
				if (pdfFullFile.exists())
				{
					if (log.isDebugEnabled()) {
						log.debug("SPL file was converted properly for PrintJob Key: " + newlySavedJob.getKey());
					}
				}
				else
				{
					if (log.isDebugEnabled()) {
						log.debug("SPL file was NOT converted properly for PrintJob Key: " + newlySavedJob.getKey() + "!!!");
					}
				}

			}catch (Exception exSPLtoPDF)
			{
				if (log.isDebugEnabled()) log.debug("Exception when trying to convert into PDF: " + exSPLtoPDF.getMessage());				
			}
			
			// The marker is added once: a short title already ending in -CD is left as is,
			// otherwise the title becomes the file name plus -CD and is persisted.
			if (!newlySavedJob.getShortDocumentTitle().endsWith("-CD"))
			{
				newlySavedJob.setDocumentTitle(fileName + "-CD");
				newlySavedJob = new PrintJobDataBean().persist(newlySavedJob);		
			}
				
			return newlySavedJob;
		}catch (Exception exCP)
		{
			if (log.isDebugEnabled()) log.debug("Exception while copying Cloud File");			
		}	
		
		return newlySavedJob;
	}
	
	/**
	 * Checks up to ten times a second apart and then once more, so a spool that stays locked costs
	 * about ten seconds before false is returned.
	 */
	public boolean isCompletelyWrittenWithRetry(String fileName)
	{
		File fileToCheck = new File(fileName);
		
		try
		{		
			int counter = 0;							
			
			while (!isCompletelyWritten(fileToCheck) && counter < 10){
				counter++;
				Thread.sleep(1000);
			}				
		}catch (Exception Ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception: while trying to check if the file is completely written: " + fileName);			
		}	
		
		return isCompletelyWritten(fileToCheck);
	}
	
	private boolean isCompletelyWritten(File file) {
	    RandomAccessFile stream = null;
	    // The existence check comes first because opening in rw mode would create a missing file
	    // and report success.
	    if (!file.exists())
	        return false;
	    try {
	        // Opening read-write is the test: an exception, such as the file being held by another
	        // process, counts as not yet written, and the stream is closed in finally either way.
	        stream = new RandomAccessFile(file, "rw");	        
	        return true;
	    } catch (Exception e) {
	        if (log.isDebugEnabled()){
	        	log.info("Skipping file " + file.getName() + " for this iteration due it's not completely written");
	        }
	    } finally {
	        if (stream != null) {
	            try {
	                stream.close();
	            } catch (IOException e) {
	            	if (log.isDebugEnabled()) {
	            		log.error("Exception during closing file " + file.getName());
	            	}
	            }
	        }
	    }
	    return false;
	}	
	
	/**
	 * Left-pads with zeros, so (42, 5) gives 00042; a number with more digits than requested is
	 * returned unpadded, and a negative one is padded before its sign, so (-5, 4) gives 00-5.
	 */
	public String intToString(int num, int digits) {
	    StringBuffer s = new StringBuffer(digits);
	    int zeroes = digits - Integer.toString(num).length();
	    for (int i = 0; i < zeroes; i++) {
	        s.append(0);
	    }
	    return s.append(num).toString();
	}
	
	/**
	 * Draws a six-digit ID and, if a cloud job already uses it, draws once more without checking
	 * the second draw. A lookup exception keeps the first ID.
	 */
	public int generateUniqueSubmitID()
	{
		int uID = generateSubmitID();
		CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
    	
    	try {			
    		CloudPrintJob cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJobWithSubmitID(uID);
    		if (cloudPrintJob != null)
    		{
    			uID  = generateSubmitID();
    		}
		} catch (Exception e) {}
    	
    	return uID;
	}
	
	private int generateSubmitID(){
	    // Math.random() lies in [0, 1), so the cast gives 0 to 899999 and the result 100000 to
	    // 999999.
	    return (int)(Math.random() * 900000) + 100000;
	}
	
	/**
	 * Prints a PDF through the external printing executable on the queue tied to the site code's
	 * device, with an optional page range and no copies argument. Returns the exit code, 1990 when
	 * the executable is missing, or -1 on an exception. A -1 result, which runProcess returns
	 * after an interrupted wait, is retried once after two seconds.
	 */
	public int pdfToPrinter(String fullFileName, String siteCode, String pageRange)
	{
		int result = -1;
		
		try
		{
			ZPayDevice device = null;
			PrintQueue printQueue = null;			
			PrintServer  printServer = new PrintServerDataBean().getAllPrintServers().get(0);
			
			try
			{
				// A missing device makes getMobileServiceQueueNo throw here; the catch leaves
				// printQueue null and the command is built without a queue argument.
				if (!StrUtil.isEmpty(siteCode))
				{
					device = (new ZPayDeviceDataBean()).getZPayDeviceByName(siteCode);					
					printQueue = (new PrintQueueDataBean()).getPrintQueue(printServer.getKey(), device.getMobileServiceQueueNo());
				}
			}catch (Exception ex){
				if (log.isDebugEnabled()) log.debug("Exception when obtaining PrintQueue for SiteCode: " + ex.getMessage());
			}
			
			if (SystemProperties.getInstance().isExtremeLoggingEnabled())
				if (log.isDebugEnabled()) log.debug("About to send the job to PDFtoPrinter");
		
			String pdfToPrinterFileName = "C:\\GS4\\bin\\PDFtoPrinter.exe";
			
			File pdfToPrinterFile = new File(pdfToPrinterFileName);
			
			if (!pdfToPrinterFile.exists())
			{
				return 1990;								
			}
			
			List<String> cmdList = new ArrayList<String>();
			cmdList.add(pdfToPrinterFileName);
			cmdList.add(fullFileName);
			
			if (printQueue != null && printQueue.getQueueName() != null)
				cmdList.add(printQueue.getQueueName());
			
			if (!StrUtil.isEmpty(pageRange) && !"none".equalsIgnoreCase(pageRange))
				cmdList.add("pages=" + pageRange);
			
			String[] cmd = cmdList.toArray(new String[0]);
					
            result = runCommand(cmd);
            
            if (result == -1)
            {
            	Thread.sleep(2000);
            	result = runCommand(cmd);
            }
            
    		if (SystemProperties.getInstance().isExtremeLoggingEnabled())
    			if (log.isDebugEnabled()) log.debug("After sending the job to PDFtoPrinter: " + result);
		}catch (Exception ex){
			if (log.isDebugEnabled()) log.debug("Exception when PdfToPrinter: " + ex.getMessage());
		}		
		
		return result;
	}
	
	/**
	 * Completes a cloud job once its printed job is known: stamps the user on the printed job,
	 * rewrites the spool for secure queues, scales cost for copies, moves the upload under the job
	 * key and saves the cloud job's status and printed-job key. An empty print name parks the job
	 * as WAITING_FOR_PRINTNAME and returns early. Any exception in the first phase sets
	 * REJECTED_EXCEPTION, and the save below still runs.
	 */
	public void handleCloudPrintName(PrintJob printedPJ, CloudPrintJob cloudPrintJob, String fullFileName, CloudPrintJobDataBean cloudPrintJobDataBean, boolean printWithOption)
	{
		int copies = 1;
    	CloudPrintJobStatus cloudPrintJobStatus = cloudPrintJob.getStatus();
    	int printJobKey = cloudPrintJob.getPrintjobKey();
    	try
    	{
    		// User info is written before the print-name check, so the printed job is persisted
    		// even when the cloud job is then parked.
    		printedPJ = updatePrintJobUserInfo(printedPJ, cloudPrintJob.getSiteCode(), cloudPrintJob.getPrintName(), 
    				cloudPrintJob.getPassCode(), cloudPrintJob.getFileName(), cloudPrintJob.getPageRange());
    		
    		// if the user information is not available yet
    		if (StrUtil.isEmpty(cloudPrintJob.getPrintName())) {    			
    					
    			cloudPrintJob.setStatus(CloudPrintJobStatus.WAITING_FOR_PRINTNAME);
    			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    			
    			cloudPrintJobDataBean.persist(cloudPrintJob);
    			return;
    		}
    		
    		// copies is read before updateSpoolUserInfo, which can reset the cloud job's copies to
    		// 1, so the original count still drives the cost and the extra rows.
    		copies = cloudPrintJob.getCopies();
    		
    		boolean success = updateSpoolUserInfo(printedPJ, cloudPrintJob, cloudPrintJob.getCopies());    		
    		
    		// Cost is scaled only while the printed job still shows one copy, so a second call
    		// does not multiply again: 3 copies at a total cost of 0.50 give 1.50.
    		if (copies > 1 && printedPJ.getCopies() == 1)
    		{
    			printedPJ.setTotalCost(printedPJ.getTotalCost().multiply(copies));
    			printedPJ.setCopies(copies);
    			printedPJ = new PrintJobDataBean().persist(printedPJ);
    		}    	
    		
    		Path fromPath = Paths.get(fullFileName);
    		Path toPath = Paths.get("C://inetpub//wwwroot//Upload//Jobs\\PTJ"+ printedPJ.getKey() +"_"+ cloudPrintJob.getFileName());
    		moveFileWithRetry(fromPath, toPath);
    		printJobKey = printedPJ.getKey();
    			
    		// PRE_PROCESSED for option printing and READY otherwise; a failed spool rewrite
    		// rejects the job even though the upload was already moved.
    		if (!success)
    			cloudPrintJobStatus = CloudPrintJobStatus.REJECTED_EXCEPTION;
    		else 
    		{
    			if (printWithOption)
    				cloudPrintJobStatus = CloudPrintJobStatus.PRE_PROCESSED;
    			else
    				cloudPrintJobStatus = CloudPrintJobStatus.READY;
    		}
						
			
		} catch (Exception ex)
		{
			cloudPrintJobStatus = CloudPrintJobStatus.REJECTED_EXCEPTION;
		}
    	
    	try
    	{    		
    		cloudPrintJob.setPrintjobKey(printJobKey);
    		cloudPrintJob.setStatus(cloudPrintJobStatus);
    		cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
    		
    		cloudPrintJobDataBean.persist(cloudPrintJob);
    		
    		// Only READY jobs are split: the original row stands for one copy and
    		// handleMultipleCopies adds the rest.
    		if (CloudPrintJobStatus.READY == cloudPrintJobStatus && copies> 1)
    			handleMultipleCopies(cloudPrintJob, copies);
    		
		} catch (Exception exSave)
		{
			if (log.isDebugEnabled()) log.debug("Exception when saving CloudPrintJob: " + exSave.getMessage());
		}
	}
	
	/**
	 * Returns true without touching the spool when the job's queue is unknown or has secure-print
	 * vendor 0; otherwise returns updateSecureUser's result. An exception returns false.
	 */
	private boolean updateSpoolUserInfo(PrintJob printJob, CloudPrintJob cloudPrintJob, int copies) 
	{
		PrintQueue printQueue = null;
		boolean result = false;
		
		try
		{			
			printQueue =(new PrintQueueDataBean()).getPrintQueue(printJob.getPrintServerKey(), printJob.getQueueNo());
			
			if (printQueue == null)
				result = true;
			else if (printQueue.getSecurePrintVendor() == 0)
				result = true;
			else
				result = updateSecureUser(printJob, cloudPrintJob, copies);
			
		}catch (Exception ex){
			if (log.isDebugEnabled()) log.debug("Exception updating Spool User Info: " + ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Adds copies minus one single-copy READY rows that share the original's submit ID and
	 * printed-job key, each with a fresh key, so copies 3 gives two rows. An exception stops the
	 * loop and keeps the rows already saved.
	 */
	private void handleMultipleCopies(CloudPrintJob originalCloudPrintJob, int copies)
	{
		try
    	{
			int counter = 1;
			while (counter < copies) 
			{			
				counter++;
	    		CloudPrintJob cloudJob = new CloudPrintJob();
	    		CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
	    		
	    		cloudJob.setColor(originalCloudPrintJob.isColor());
	    		cloudJob.setCopies(1);
	    		cloudJob.setDuplex(originalCloudPrintJob.isDuplex());
	    		cloudJob.setFileName(originalCloudPrintJob.getFileName());
	    		cloudJob.setFileSizeKB(originalCloudPrintJob.getFileSizeKB());
	    		cloudJob.setOrigFileName(originalCloudPrintJob.getOrigFileName());
	    		cloudJob.setPageRange(originalCloudPrintJob.getPageRange());
	    		cloudJob.setPassCode(originalCloudPrintJob.getPassCode());
	    		cloudJob.setPrintName(originalCloudPrintJob.getPrintName());
	    		cloudJob.setSiteCode(originalCloudPrintJob.getSiteCode());
	    		
	    		int nextCloudJobID = cloudPrintJobDataBean.getNextCloudPrintJobID();
	    		cloudJob.setSubmitID(originalCloudPrintJob.getSubmitID());
	    		
	    		cloudJob.setKey(nextCloudJobID);	    
	    		cloudJob.setPrintjobKey(originalCloudPrintJob.getPrintjobKey());
	    		cloudJob.setStatus(CloudPrintJobStatus.READY);
	    		
	    		cloudJob = cloudPrintJobDataBean.persist(cloudJob);
			}
			
    	}catch (Exception xeroxCopiesEx)
    	{
    		if (log.isDebugEnabled()) log.debug("Exception when trying to handle Xerox copies: " + xeroxCopiesEx.toString());
    	}
	}
	
	/**
	 * Rewrites the Windows spool file of a printed job into PTJ<key>_.SPL in the jobs directory,
	 * inserting user and passcode in the form each secure-print vendor code expects. The code
	 * comes from the device named by the site code and defaults to 1; the chosen branch wraps the
	 * spool in ReplacingInputStream layers and copies it out. Returns checkFileCopy's result on
	 * the output, true for PDF-only devices, and false on exceptions and in the already-updated
	 * branch.
	 */
	public boolean updateSecureUser(PrintJob printJob, CloudPrintJob cloudPrintJob, int copies)
	{
		// Both values pass through jobControlText before they are placed in PJL or PostScript
		// text.
		String printName = jobControlText(cloudPrintJob.getPrintName());
		String passCode = jobControlText(cloudPrintJob.getPassCode());
		boolean duplex = cloudPrintJob.isDuplex();
		String cloudPrinterIDStr = cloudPrintJob.getSiteCode();
		boolean success = false;
		boolean sendingToPrintMgmt = false;

		InputStream inputStreamSpool = null;
		OutputStream outputStreamSpool = null;		
		
		String spoolFileName = "C:\\Windows\\System32\\spool\\PRINTERS\\" + intToString(printJob.getJobNo(), 5) + ".SPL";
		File file = new File(spoolFileName);
		
		String outputFileName = "C://inetpub//wwwroot//Upload//Jobs//PTJ"+ printJob.getKey() +"_.SPL";
		
		try {
			
			ZPayDevice cloudPrinter = (new ZPayDeviceDataBean()).getZPayDeviceByName(cloudPrinterIDStr);
			PrintQueue securePRINTQueue = null;
			int securePRINTVendor = 1;
			
			try
			{
				// The device's vendor code replaces the default only when its queue has a code
				// above 1; sendingToPrintMgmt comes from the device and switches the rewrites from
				// hold settings to print-management fields. Lookup exceptions are ignored, keeping
				// the defaults.
				if (cloudPrinter!=null && cloudPrinter.getMobileServiceQueueNo() > 1){
					securePRINTQueue = (new PrintQueueDataBean()).getPrintQueueNo(cloudPrinter.getMobileServiceQueueNo());
					
					if (securePRINTQueue != null && securePRINTQueue.getSecurePrintVendor() > 1)
						securePRINTVendor = securePRINTQueue.getSecurePrintVendor();
					
					sendingToPrintMgmt = cloudPrinter.isPrintVendor();
				}
			}catch(Exception ex){}
			
			if (cloudPrinter == null){			
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
					log.debug("Cloud Printer is null");				
			}else if (securePRINTQueue != null)
			{
				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled())
					log.debug("Clould Printer Name is: " + cloudPrinter.getNotes() + " and the Print Queue is " + securePRINTQueue.getQueueName());
			}
			
			// The cloud job is reset to one copy and persisted; the copies parameter still carries
			// the original count into the rewrites below.
			if (cloudPrintJob.getCopies() > 1)
			{				
				cloudPrintJob.setCopies(1);
				cloudPrintJob = new CloudPrintJobDataBean().persist(cloudPrintJob);			
			}
			
			if (3 != securePRINTVendor && 10 != securePRINTVendor && 1 == securePRINTVendor)
			{
				if (cloudPrintJob.getCopies() > 1)
				{
					cloudPrintJob.setCopies(1);
				}
				
				cloudPrintJob = new CloudPrintJobDataBean().persist(cloudPrintJob);
			} 
			
			inputStreamSpool = new FileInputStream(file);
			// readPJLAsStr consumes this stream up to the language switch; each later branch opens
			// a fresh stream on the same file.
			String pjlheader = readPJLAsStr(inputStreamSpool); 
					                        
            new ByteArrayInputStream(pjlheader.getBytes(StandardCharsets.UTF_8));			
			
			// A PDF-only device needs no spool changes, so success is true and no output file is
			// written.
			if (cloudPrinter!=null && cloudPrinter.isPdfOutputOnly())
			{
				success = true;
			}				
			else if (5 == securePRINTVendor)
			{		
				
				// Each vendor branch follows the same steps: reopen the spool, let the matching
				// helper wrap it, copy it to the output file and take checkFileCopy's result as
				// success.
				inputStreamSpool = new FileInputStream(file);
				inputStreamSpool = addHPSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
						cloudPrintJob, sendingToPrintMgmt);				
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for HP Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);
			}
			
			else if (6 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
				inputStreamSpool = addCanonSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
																	cloudPrintJob, sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Canon Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);
			}
			
			else if (9 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
				inputStreamSpool = addBrotherSecurePrintEntries(inputStreamSpool,  printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
						cloudPrintJob, sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Brother Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);				
			}
			
			// Adding Ricoh Print Server integration 
			else if (11 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
			
				inputStreamSpool = addRicohPSSecurePrintEntries(inputStreamSpool,  printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
						cloudPrintJob, sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Brother Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);				
			}			
			
			else if (2 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
			
				inputStreamSpool = addKyoceraSecurePrintEntries(inputStreamSpool,  printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
						cloudPrintJob, sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Kyocera Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);				
			}
			
			else if (10 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
			
				inputStreamSpool = addXeroxGPDSecurePrintEntries(inputStreamSpool,  printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(),
						cloudPrintJob, sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Kyocera Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);				
			}
			
			else if (3 == securePRINTVendor)		
			{
				inputStreamSpool = new FileInputStream(file);
				inputStreamSpool = addXeroxSecurePrintEntries(inputStreamSpool, printJob, printName, passCode, cloudPrintJob.isDuplex(), cloudPrintJob.getCopies(), cloudPrintJob.isColor(), sendingToPrintMgmt);
				
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				success = FileUtil.checkFileCopy(outputFileName);
			}	
			else if (isKMUserUpdated(file)) {
				if (log.isDebugEnabled()) log.debug("Already added KM Secure Print user: " + printName);
			}
			else
			{
				// Default rewrite: each wrapper reads from the one built before it, so the
				// directory prefix is removed before the <key>_ prefix and both before the PJL
				// replacements.
				inputStreamSpool = new FileInputStream(file);
				String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
			    String fileDirReplace = "";
			    
			    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
			    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
				
			    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
			    
			    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
			    String fileNameReplace = "";
			    
			    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
			    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
				
			    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
			    			    
			    String searchStr = "@PJL SET KMCOETYPE = 2";
			    
			    byte[] search    = searchStr.getBytes("UTF-8");
			   
			    String replacementStr = "";
			    
			    // Outside print management the KMCOETYPE = 2 line is replaced by user, hold and
			    // login lines, plus passcode lines when one is given; with print management it
			    // keeps KMCOETYPE = 2 and adds PON job fields naming the owner and the file name
			    // without .pdf.
			    if (!sendingToPrintMgmt)
			    {
			    	if (log.isDebugEnabled()) log.debug("Adding Secure Print user: " + printName);
			    	
			    	replacementStr = "@PJL SET KMCOETYPE = 0" + System.lineSeparator() + "@PJL SET KMJOBID = \"" + printName  + "\"" + System.lineSeparator() + "@PJL SET KMUSERKEY2 = \"" + printName  + "\"" + System.lineSeparator() + 
			    			"@PJL SET HOLDTYPE = PRIVATE"  + System.lineSeparator() + 	"@PJL SET KLOGINID = \"" + printName + "\""; 
			    	
			    	if (!StrUtil.isEmpty(passCode))
			    		replacementStr = replacementStr + System.lineSeparator()  + "@PJL SET HOLDKEY2 = \"" + passCode  + "\"" + System.lineSeparator()  + 
			    		"@PJL SET KLOGINPWD = \"" + passCode  + "\""; 
			    		    	
			    }else
			    {			    	
			    	replacementStr = "@PJL SET KMCOETYPE = 2" + System.lineSeparator() + "@PJL SET PON_JOB = \"" + 1 + "\"" + System.lineSeparator() + "@PJL SET PON_JOBOWNER = \"" + printName  + "\"" + 
			    			System.lineSeparator() + "@PJL SET PON_JOBNAME = \"" + cloudPrintJob.getFileName().replace(".pdf", "") + "\"" + System.lineSeparator() + "@PJL SET PON_HOSTNAME = \"zPrintCloud\"";				    	
			    }
			    
			   
			    byte[] replacement  = replacementStr.getBytes("UTF-8");
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replacement);
				
				byte[] searchHoldOff    = "@PJL SET HOLD = OFF".getBytes("UTF-8");
				byte[] replaceHoldOn  = "@PJL SET HOLD = ON".getBytes("UTF-8");
				
				// HOLD = OFF becomes ON only outside print management, in step with the private
				// hold type inserted above.
				if (!sendingToPrintMgmt)
				{
					inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchHoldOff, replaceHoldOn);
				}
				
				// The requested duplex setting is forced either way by replacing the opposite PJL
				// value.
				if (duplex)
				{
					byte[] searchSimplex    = "@PJL SET DUPLEX = OFF".getBytes("UTF-8");
					byte[] replaceDuplex  = "@PJL SET DUPLEX = ON".getBytes("UTF-8");
					
					inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchSimplex, replaceDuplex);
				}	
				else
				{
					byte[] searchDuplex    = "@PJL SET DUPLEX = ON".getBytes("UTF-8");
					byte[] replaceSimplex  = "@PJL SET DUPLEX = OFF".getBytes("UTF-8");
					
					inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDuplex, replaceSimplex);
				}	
				
				// The USERNAME line written under the configured cloud login is switched to the
				// print name.
				String userNameSearch = "@PJL SET USERNAME = \"" + SystemProperties.getInstance().getNetzcorepayCloudLogin() + "\"";
			    String userNameReplace = "@PJL SET USERNAME = \"" + printName + "\"";
			    
			    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
			    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
				
			    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
			    
			    
			    // For more than one copy the PJL quantity is raised and the whole stream is then
			    // read into memory for a byte-level pass.
			    if (copies > 1)
			    {
			    	String copiesSearch = "@PJL SET QTY = 1";
				    String copiesReplace = "@PJL SET QTY = " + copies;
				    
				    byte[] copySearch   = copiesSearch.getBytes("UTF-8");
				    byte[] copyReplacement  = copiesReplace.getBytes("UTF-8");
					
				    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, copySearch, copyReplacement);	
				    
				    // now perform special search & replace for copies
				    ByteArrayOutputStream bos = new ByteArrayOutputStream();;
				    int nextByte;
				    
				    while ((nextByte = inputStreamSpool.read()) != -1) { 
				        bos.write(nextByte);
				    }
				    
				    bos.flush();
				    byte [] currentArray = bos.toByteArray();
				    byte []  newArray = new byte[currentArray.length];
				    
				    // Wherever a 0x31 byte follows the three bytes 0x01, 0x00, 0xf8, the first of
				    // those four becomes (byte) copies, which keeps only the low eight bits: 3
				    // gives 0x03 and 300 gives 0x2C. All other bytes are copied unchanged.
				    for(int i=0; i<currentArray.length; i++){
				    	if (currentArray[i] == 0x31 &&
				    		currentArray[i-1] == (byte)0xf8 &&
				    		currentArray[i-2] == 0x00 &&
				    		currentArray[i-3] == 0x01)
				    	{
				    		newArray[i] = 0x31;
				    		newArray[i-1] = (byte)0xf8;
				    		newArray[i-2] = 0x00;
				    		newArray[i-3] = (byte)copies;				    		
				    	}else{				    		
				    		newArray[i] = currentArray[i];
				    	}
				    }
				    
				    if (bos != null)
				    	bos.close();
				    
				    inputStreamSpool = new ByteArrayInputStream(newArray);
			    }
			    
				// All branches write to the same output path, so a later rewrite for the same job
				// key replaces the earlier file.
				outputStreamSpool = new FileOutputStream(outputFileName);
				
				if (log.isDebugEnabled()) log.debug("Creating temp file for Secure Print user: " + printName);
				
				IOUtils.copy(inputStreamSpool, outputStreamSpool);
				
				success = FileUtil.checkFileCopy(outputFileName);				
			}
			if (inputStreamSpool != null)
				inputStreamSpool.close();
			
		} catch (Exception ex) {
			
			if (log.isDebugEnabled()) log.debug("Exception: " + ex.getMessage());
			
		}finally
		{
			try
			{
				if (inputStreamSpool != null)
					inputStreamSpool.close();
				if (outputStreamSpool != null)
					outputStreamSpool.close();
				
				if (log.isDebugEnabled()) log.debug("About to delete the temp file for Secure Print user: " + printName);
				
			}catch (Exception exf)
			{
				if (log.isDebugEnabled()) log.debug("update Secure User in finally: Exception: Deleting the temp file" + exf.getMessage());
			}			
		}
		
		return success;
	}
	
	
	/**
	 * The print name and pass code go into the spool file's PJL and PostScript strings, where a quote, a parenthesis,
	 * a backslash or a line break would end the string or the command: those characters are left out. PrintFile's
	 * updateSecureUser uses it too.
	 */
	static String jobControlText(String value)
	{
		// For example x"(1)\ becomes x1, and null stays null so unset fields pass through.
		return value == null ? null : value.replaceAll("[\"()\\\\\r\n]", "");
	}
	
	/**
	 * Used for vendor code 11. Outside print management it turns JobType 0 into 1, fills the empty
	 * UserID with the print name and, given a passcode, adds a Password entry after the empty
	 * UserCode; in both modes the configured cloud login is replaced by the print name. The
	 * PostScript searches use getBytes() with the platform charset, while the login replacement
	 * uses UTF-8.
	 */
	private InputStream addRicohPSSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			
			if (!sendingToPrintMgmt)
			{
				String searchStr =  "<< /JobType 0";				
			    String replacementStr = "<< /JobType 1";
			    
			    byte[] search    = searchStr.getBytes();
			    byte[] replace   = replacementStr.getBytes();
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replace);	
				
				String userName =  "/UserID ()";				
			    String replacementuserName = "/UserID (" + printName + ")";
			    
			    byte[] searchName    = userName.getBytes();
			    byte[] replaceName   = replacementuserName.getBytes();
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchName, replaceName);	
			
				String userCode = "/UserCode ()";
				String userCodeReplacement = "/UserCode ()";
				
				if (!StrUtil.isEmpty(passCode)){
					userCodeReplacement = userCodeReplacement + System.lineSeparator() + "/Password (" +  passCode + ")";
					
					byte[] searchUserCode    = userCode.getBytes();
				    byte[] replaceUserCode   = userCodeReplacement.getBytes();
					
					inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserCode, replaceUserCode);	
				}
			    
			}
		    
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    		    		
		}catch (Exception exRicohPS)
		{
			if (log.isDebugEnabled()) log.debug("Exception while adding Ricoh PS: " + exRicohPS.getMessage());
		}		
		
		return inputStreamSpool;
	}
		
	/**
	 * Used for vendor code 3. Outside print management the three-line job-save-disposition block
	 * is replaced by job-password lines carrying convertPasscodeForXerox's output; the search
	 * joins its lines with System.lineSeparator(), so it matches only spool text with the same
	 * line endings. Then the cloud login becomes the print name, the copies element gets the count
	 * and, for black and white, the colour effect becomes monochrome-grayscale.
	 */
	private InputStream addXeroxSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color, boolean sendingToPrintMgmt)
	{
		try
		{
			
			if (!sendingToPrintMgmt)
			{
				String searchStr =  "@PJL XCPT \t\t<job-save-disposition syntax=\"collection\">" + System.lineSeparator() +
						"@PJL XCPT \t\t\t<save-disposition syntax=\"keyword\">none</save-disposition>" + System.lineSeparator() +
						"@PJL XCPT \t\t</job-save-disposition>";				
				
				// A null or non-digit passcode makes the conversion throw here, before any wrapper
				// exists, so the catch returns the spool with none of this method's replacements.
				String replacementStr = "@PJL XCPT \t\t<job-password syntax=\"octetString\">" + convertPasscodeForXerox(passCode) + "</job-password>" + System.lineSeparator() +
						"@PJL XCPT \t\t<job-password-encryption syntax=\"keyword\">xerox-simple-1</job-password-encryption>";
						
			    
			    byte[] search    = searchStr.getBytes();
			    byte[] replace   = replacementStr.getBytes();
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replace);	
			}
						
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    
		    if (copies > 1)
		    {		    	
		    	String searchCopiesStr =  "<copies syntax=\"integer\">1</copies>";				
			    String replacementCopiesStr = "<copies syntax=\"integer\">" + copies + "</copies>";
			    
			    byte[] searchCopies    = searchCopiesStr.getBytes();
			    byte[] replaceCopies   = replacementCopiesStr.getBytes();
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchCopies, replaceCopies);				
		    }
		    
		    if (!color)
		    {		    	
		    	String searchColorStr =  "<color-effects-type syntax=\"keyword\">color</color-effects-type>";
			    
			    String replacementColorStr = "<color-effects-type syntax=\"keyword\">monochrome-grayscale</color-effects-type>";
			    
			    byte[] searchColor    = searchColorStr.getBytes();
			    byte[] replaceColor   = replacementColorStr.getBytes();
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchColor, replaceColor);				
		    }
		    		    
		}catch (Exception exXeroxSP)
		{
			if (log.isDebugEnabled()) log.debug("Exception while adding Xerox: " + exXeroxSP.getMessage());
		}		
		
		return inputStreamSpool;
	}
	
	/**
	 * Encodes a digit passcode position by position against a ten-entry base table: even positions
	 * add the digit, odd positions subtract it, some digit values shift the result by 8, 4 or 16,
	 * and each result is appended in hex, upper-cased at the end. Only the first ten characters
	 * produce output; each must be a decimal digit or Integer.parseInt throws, and a null passcode
	 * throws at length().
	 */
	public String convertPasscodeForXerox(String passCode)
	{		
		Integer bExp0 = 0x40;		
		Integer bExp1 = 0x5B;
		Integer bExp2 = 0x54;
		Integer bExp3 = 0x55;
		Integer bExp4 = 0x40;
		Integer bExp5 = 0x5B;
		Integer bExp6 = 0x54;
		Integer bExp7 = 0x55;
		Integer bExp8 = 0x40;
		Integer bExp9 = 0x5B;
		
		Integer[] baseIntArray = new Integer[10];
		
		baseIntArray[0] = bExp0;
		baseIntArray[1] = bExp1;
		baseIntArray[2] = bExp2;
		baseIntArray[3] = bExp3;
		baseIntArray[4] = bExp4;
		baseIntArray[5] = bExp5;
		baseIntArray[6] = bExp6;
		baseIntArray[7] = bExp7;
		baseIntArray[8] = bExp8;
		baseIntArray[9] = bExp9;
		
		String password = "";
		
		for (int i =0; i< passCode.length(); i++)
		{
			String charString = passCode.substring(i, i+1);
			Integer charInt = Integer.parseInt(charString);
			
			// Cases 4 to 9 repeat the rules of cases 0 to 3 in a cycle of four, as the base table
			// does.
			switch (i)
			{
				case 0:
					Integer charPassInt = baseIntArray[i] + charInt;
					password = password + Integer.toHexString(charPassInt);
				break;
				case 1:
					charPassInt = baseIntArray[i] - charInt;
					if (charInt > 0x03 && charInt < 0x08 )
						password = password + Integer.toHexString(charPassInt+8);
					else 
						password = password + Integer.toHexString(charPassInt);
				    break;
				case 2:
					charPassInt = baseIntArray[i] + charInt;
					if (charInt > 0x03 && charInt < 0x08)
						password = password + Integer.toHexString(charPassInt-8);
					else 
						password = password + Integer.toHexString(charPassInt);
	
				    break;
				case 3:					
					charPassInt = baseIntArray[i] - charInt;
					if (charInt == 0x02 || charInt == 0x03 || charInt == 0x06 || charInt == 0x07)
						password = password + Integer.toHexString(charPassInt+4);
					else if (charInt == 0x08 || charInt == 0x09)
						password = password + Integer.toHexString(charPassInt+16);
					else 
						password = password + Integer.toHexString(charPassInt);
				    break;
				case 4:
					charPassInt = baseIntArray[i] + charInt;
					password = password + Integer.toHexString(charPassInt);
				    break;
				case 5:
					charPassInt = baseIntArray[i] - charInt;
					if (charInt > 0x03 && charInt < 0x08)
						password = password + Integer.toHexString(charPassInt+8);
					else 
						password = password + Integer.toHexString(charPassInt);
				    break;
				case 6:
					charPassInt = baseIntArray[i] + charInt;
					if (charInt > 0x03 && charInt < 0x08)
						password = password + Integer.toHexString(charPassInt-8);
					else 
						password = password + Integer.toHexString(charPassInt);					
				    break;
				case 7:
					charPassInt = baseIntArray[i] - charInt;
					if (charInt == 0x02 || charInt == 0x03 || charInt == 0x06 || charInt == 0x07)
						password = password + Integer.toHexString(charPassInt+4);
					else if (charInt == 0x08 || charInt == 0x09)
						password = password + Integer.toHexString(charPassInt+16);
					else 
						password = password + Integer.toHexString(charPassInt);				    
				    break;
				case 8:
					charPassInt = baseIntArray[i] + charInt;
					password = password + Integer.toHexString(charPassInt);
				    break;
				case 9:
					charPassInt = baseIntArray[i] - charInt;
					if (charInt > 0x03 && charInt < 0x08)
						password = password + Integer.toHexString(charPassInt+8);
					else 
						password = password + Integer.toHexString(charPassInt);
				    break;
			}
		}
			
		return password.toUpperCase();
	}
	
	/**
	 * Scans the spool text line by line for PJL SET KMUSERKEY2 =, which the default rewrite
	 * inserts, so a spool rewritten before is detected; a file that cannot be read is logged and
	 * counts as not updated.
	 */
	private boolean isKMUserUpdated(File file) {
        boolean added = false;
        try{
        	 Scanner scanner = new Scanner(file);
        	 while (scanner.hasNextLine() && !added) {
	        	if (scanner.nextLine().contains("PJL SET KMUSERKEY2 ="))
	        		added = true;
        	 }
        }catch (Exception e){
        	if (log.isDebugEnabled()) log.debug("isKMUserUpdated Exception when trying to find if KM user was added already " + e.toString());
        }
        return added;
    }
	
	/**
	 * Used for vendor code 10: strips the upload directory and <key>_ prefix from the document
	 * name, replaces the cloud login with the print name and, for several copies, sets the QTY=1
	 * line to the count; this spool form has no spaces around the equals sign, unlike the default
	 * branch.
	 */
	private InputStream addXeroxGPDSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
		    String fileDirReplace = "";
		    
		    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
		    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
		    
		    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
		    String fileNameReplace = "";
		    
		    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
		    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
		    
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    
		    if (copies > 1)
		    {
		    	String copiesSearch = "@PJL SET QTY=1";
			    String copiesReplace = "@PJL SET QTY=" + copies;
			    
			    byte[] copySearch   = copiesSearch.getBytes("UTF-8");
			    byte[] copyReplacement  = copiesReplace.getBytes("UTF-8");
				
			    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, copySearch, copyReplacement);	
		    }
		    		    
		}catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when adding Brother Secure Print attributes: " + ex.toString());
		}		
		
		return inputStreamSpool;
	}
	
	/**
	 * Used for vendor code 9: strips the upload directory and <key>_ prefix and replaces the cloud
	 * login with the print name.
	 */
	private InputStream addBrotherSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
		    String fileDirReplace = "";
		    
		    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
		    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
		    
		    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
		    String fileNameReplace = "";
		    
		    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
		    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
		    
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    		    
		}catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when adding Brother Secure Print attributes: " + ex.toString());
		}		
		
		return inputStreamSpool;
	}	
	
	/**
	 * Used for vendor code 5: strips the upload directory and <key>_ prefix, replaces the cloud
	 * login with the print name and the configured cloud server name with a fixed host text.
	 */
	private InputStream addHPSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
		    String fileDirReplace = "";
		    
		    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
		    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
		    
		    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
		    String fileNameReplace = "";
		    
		    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
		    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
		    
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    
		    String serverSearch = SystemProperties.getInstance().getNetzcorepayCloudServerName();
		    String serverReplace = "zPrintCloud";
		    
		    byte[] searchServer   = serverSearch.getBytes("UTF-8");
		    byte[] replaceServer  = serverReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchServer, replaceServer);	
		    
		}catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when adding HP Secure Print attributes: " + ex.toString());
		}		
		
		return inputStreamSpool;
	}
	
	/**
	 * Used for vendor code 6: strips the prefixes, forces the DUPLEX=ON or OFF value to the
	 * requested one and replaces the cloud login with the print name.
	 */
	private InputStream addCanonSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
		    String fileDirReplace = "";
		    
		    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
		    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
		    
		    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
		    String fileNameReplace = "";
		    
		    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
		    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
		    
		    if (duplex)
			{
				byte[] searchSimplex    = "@PJL SET DUPLEX=OFF".getBytes("UTF-8");
				byte[] replaceDuplex  = "@PJL SET DUPLEX=ON".getBytes("UTF-8");
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchSimplex, replaceDuplex);
			}	
			else
			{
				byte[] searchDuplex    = "@PJL SET DUPLEX=ON".getBytes("UTF-8");
				byte[] replaceSimplex  = "@PJL SET DUPLEX=OFF".getBytes("UTF-8");
				
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDuplex, replaceSimplex);
			}	
		
		    String userNameSearch = SystemProperties.getInstance().getNetzcorepayCloudLogin();
		    String userNameReplace = printName;
		    
		    byte[] searchUserName   = userNameSearch.getBytes("UTF-8");
		    byte[] replaceUserName  = userNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchUserName, replaceUserName);	
		    		    		    
		}catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when adding Canon Secure Print attributes: " + ex.toString());
		}		
		
		return inputStreamSpool;
	}	
	
	/**
	 * Used for vendor code 2: strips the prefixes and replaces the USERNAME="1" line. With print
	 * management it becomes the print name plus PON job fields; otherwise a private hold with
	 * login ID and username, plus login password and hold key lines when a passcode exists, and
	 * HOLD=OFF is turned ON.
	 */
	private InputStream addKyoceraSecurePrintEntries(InputStream inputStreamSpool, PrintJob printJob, String printName, String passCode, boolean duplex, int copies, boolean color,
			CloudPrintJob cloudPrintJob, boolean sendingToPrintMgmt)
	{
		try
		{			
			String fileDirSearch = "C:\\CloudPrinting\\UploadedFiles\\";
		    String fileDirReplace = "";
		    
		    byte[] searchDirName    = fileDirSearch.getBytes("UTF-8");
		    byte[] replaceDirName  = fileDirReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchDirName, replaceDirName);
		    
		    String fileNameSearch = Integer.toString(cloudPrintJob.getKey()) + "_";
		    String fileNameReplace = "";
		    
		    byte[] searchFileName    = fileNameSearch.getBytes("UTF-8");
		    byte[] replaceFileName  = fileNameReplace.getBytes("UTF-8");
			
		    inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchFileName, replaceFileName);	
		    
		    String searchStr = "@PJL SET USERNAME=\"1\"";
		    
		    byte[] search    = searchStr.getBytes("UTF-8");
		   
		    String replacementStr = "";		
		    
		    if (sendingToPrintMgmt)
		    {		    	
		    	
		    	replacementStr = "@PJL SET USERNAME=\"" + printName + "\"" + System.lineSeparator() + "@SET PON_JOB = \"" + 1 + "\"" + System.lineSeparator() + "@SET PON_JOBOWNER = \"" + printName  + "\"" + 
		    			System.lineSeparator() + "@SET PON_JOBNAME = \"" + cloudPrintJob.getFileName().replace(".pdf", "") + "\"" + System.lineSeparator() + "@SET PON_HOSTNAME = \"zPrintCloud\"";
		    	
		    }else
		    {		    	
		    	replacementStr = "@PJL SET HOLDTYPE=PRIVATE"  + System.lineSeparator()  + "@PJL SET KLOGINID=" + "\"" + printName + "\""+ System.lineSeparator() 
		    		+ "@PJL SET USERNAME=" + "\"" + printName + "\"";
		    	
		    	if (!StrUtil.isEmpty(passCode))
		    		replacementStr = replacementStr + System.lineSeparator()  + "@PJL SET KLOGINPWD=" + "\"" + passCode  + "\"" + System.lineSeparator()  + 
		    		"@PJL SET HOLDKEY=" + "\"" + passCode  + "\""; 
		    }
		   
		    byte[] replacement  = replacementStr.getBytes("UTF-8");
		    
		    if (log.isDebugEnabled()) log.debug("Adding Kyocera Secure Print user: " + printName);
		    
			inputStreamSpool = new ReplacingInputStream(inputStreamSpool, search, replacement);
			
			byte[] searchHoldOff    = "@PJL SET HOLD=OFF".getBytes("UTF-8");
			byte[] replaceHoldOn  = "@PJL SET HOLD=ON".getBytes("UTF-8");
			
			if (!sendingToPrintMgmt)
				inputStreamSpool = new ReplacingInputStream(inputStreamSpool, searchHoldOff, replaceHoldOn);
		    
		}catch (Exception ex)
		{
			if (log.isDebugEnabled()) log.debug("Exception when adding Kyocera Secure Print attributes: " + ex.toString());
		}		
		
		return inputStreamSpool;
	}	
	
	public String readPJLAsStr(InputStream is) throws IOException {
    	boolean foundUELAtTop = false;
		boolean rawPCLonly = false;
    	int b;
        StringBuilder stringBuilder = new StringBuilder();
        boolean bNeedAt = true;
        
        StringBuilder sb = new StringBuilder();
        
        boolean inEscape = false;
        
		if (!foundUELAtTop)
			{
			bNeedAt = false;
			}
		if (rawPCLonly)
			{
			return null;
			}
		
		char c;
		
		if ( is.markSupported() ) {
			 is.mark(256);
			}
		
		while( (b = is.read()) != -1)
			{
			c = (char)b;
			
			
			if (c != '\n') {
				sb.append(c);
				}
			else {
				sb.append(c);
				String currentLine = sb.toString();
				stringBuilder.append(currentLine);
				
	            // reset the string builder
	            sb.setLength(0);
	            bNeedAt = true;
	            if ( is.markSupported() ) {
					 is.mark(256);
					}
		           		            
	            // The line is appended before this check, so the language-switch line is part of
	            // the result.
	            if ( currentLine.contains("PJL ENTER LANGUAGE") )
	            	{      		                	
	            	// we are done capturing the PJL data                	
                	break;
                	}
	            }
			}
        
        return stringBuilder.toString();
    }
	
}
