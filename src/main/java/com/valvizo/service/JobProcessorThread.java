package com.valvizo.service;

import com.valvizo.agent.AgentPrintJobManager;
import com.valvizo.archive.ArchivedJobReferenceData;
import com.valvizo.archive.JobArchiveManager;
import com.valvizo.connector.client.breezy.BreezyApiClient;
import com.valvizo.connector.client.breezy.data.DocumentInfo;
import com.valvizo.extended.PageCountersData;
import com.valvizo.extended.QRuleData;
import com.valvizo.extended.ServerQueue;
import com.valvizo.pagecount.PageCount;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.pjl.PrinterOnDirectives;
import com.valvizo.printer.IPrinter;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.queue.JobState;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.MobileServiceType;
import com.valvizo.types.PageCounterType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.QRule;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//--------------------------------------------------------------------
public class JobProcessorThread extends Thread
{
  // for logging
  private static final Logger log = LoggerFactory.getLogger( JobProcessorThread.class );

  private static final String EX_BREEZY_DOCUMENT_NOT_IN_COMPLETED_STATE = "Breezy document not in completed state.";

  /**
   * The whole title must be six digits plus '.pdf', and group 1 holds the digits. Example:
   * '012345.pdf' gives '012345'.
   */
  private static final Pattern PATTERN_BREEZY_DOCID = Pattern.compile( "(?:^(\\d{6})(?:\\.pdf))" );
  private static final Pattern PATTERN_IP           = Pattern.compile( "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}" );

  // pattern to find \n and \r\n used when splitting strings
  private static final Pattern PATTERN_RETURN_LINE = Pattern.compile( "\r?\n" );

  // failed document info lookups per Breezy document id
  private static final ConcurrentMap<String, Integer> breezyFailedAttemptCountMap = new ConcurrentHashMap<String, Integer>();

  // number of times to try to get the document info from
  // Breezy before deleting the job
  public static final int BREEZY_MAX_FAILED_ATTEMPT_PER_DOC = 10;

  // the ValviZo agent service
  private final AgentService service;

  // signals the job processor to shut down
  private boolean shutdown = false;

  // true while a seeded group of jobs waits to be processed
  private boolean isProcessingJobs = false;

  // print queue number submitted jobs reside in
  private int queueNo;

  // contains a list of jobs nums to process
  private List<Integer> processJobNos;

  /**
   * Constructor.
   * @param service - the ValviZo agent service
   */
  //-------------------------------------------------------------------
  public JobProcessorThread( AgentService service )
  {
    super( "JobProcessor" );
    this.service = service;
  }

  //-------------------------------------------------------------------
  public synchronized void abort()
  {
    // Jobs of the current group not yet reached are set back to Process by the loop in run().
    shutdown = true;
    interrupt();
  }

  //-------------------------------------------------------------------
  public synchronized boolean isIdle()
  {
    // The flag is cleared only after a group's results are handled, so this stays false from
    // seeding until then.
    return !isProcessingJobs;
  }

  //-------------------------------------------------------------------
  public synchronized void seedJobsToProcess( int queueNo, List<Integer> processJobNos )
  {
    /*
     * allow one group of jobs in the queue at a time; this thread will
     * wait in 30 sec intervals to pick up the next group if any
     */
    this.queueNo = queueNo;
    // The caller's list is kept, not copied. A second call before run() clears isProcessingJobs
    // replaces the pending group and its queue number.
    this.processJobNos = processJobNos;

    // set state to in process
    // set it here so that getJobsInQueue() will stop nibbling off these jobs
    for( int jobNo :  processJobNos )
    {
      service.setJobState( queueNo, jobNo, JobState.InProcess );
    }

    // This is set only after every job is InProcess, and the interrupt wakes run() from its 30 s
    // sleep.
    isProcessingJobs = true;
    interrupt();
  }

  //-------------------------------------------------------------------
  @Override
  public void run()
  {
    while( !shutdown )
    {
      try
      {
        // abort() and seedJobsToProcess() interrupt this sleep, so a new group starts at once
        // rather than after up to 30 s.
        Thread.sleep( 30 * 1000 ); // 30 seconds
      }
      catch( InterruptedException ignore )
      {
      }

      // any jobs to process? if not, iterate again
      if( !isProcessingJobs )
      {
        continue;
      }

      // the currently processing print queue
      PrintQueue printQueue = this.service.getPrintQueue( queueNo );
      String queueName = printQueue.getQueueName();

      // only process monitored queues
      if( !AgentService.isMonitorable( printQueue ) )
      {
        // Jobs of a non-monitored queue go back to Wait without being read from the spooler.
        log.info( "Jobs remain in non-monitored queue " + queueName + "; ignoring " + processJobNos.size() + " jobs" );

        // return jobs to WAIT
        for( int jobNo : processJobNos )
        {
          this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Wait );
        }

        // "stop" processing them here
        isProcessingJobs = false;
        continue;
      }

      if( log.isDebugEnabled() )
      {
        log.debug( "q" + queueNo + ' ' + queueName + ": " + processJobNos.size() + " jobs to process" );

        if( this.service.getMobileServiceAccount() != null )
        {
          log.debug( "Mobile service account '" + this.service.getMobileServiceAccount().getAccountID() + "' connector type '" + this.service.getMobileServiceAccount().getMobileServiceType().getDesc() + "' assigned" );
        }
      }

      // open the printer for reading
      IPrinter printer = PrinterFactory.getPrinter( this.service.getPrintSpooler() );
      // The printer is opened once per group and closed after the job loop. The archive step below
      // receives this printer after it is closed.
      printer.open( printQueue.getQueueName() );

      // the print jobs to hand over to GTX
      List<PrintJob> printjobs = new ArrayList<PrintJob>();

      // iterate over jobs
      for( int jobNo : processJobNos )
      {
        // abort thread on shutdown
        if( shutdown )
        {
          // return job num to the queue for processing
          this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Process );

          // and ignore it
          continue;
        }

        try
        {
          // **********************************************************************************
          // **********************************************************************************
          /*
           * get spool files for this print job - used to test for cancelling
           * zero-spool-file jobs and for page counting
           */
          File[] spoolfiles = printer.getSpoolFiles( jobNo );
          // Asserts run only with -ea. A null array would throw in the loop below, and the catch
          // returns the job to Process.
          assert ( spoolfiles != null ); // should never be null

          // An empty array leaves this true: the job goes on with no spool files, gets only the
          // warning below and matches no rules.
          boolean allSpoolFilesValid = true; //Assume the best...
          // test for sparse spoolfile, zero bytes
          for( File nextSpoolFile : spoolfiles )
          {
            //zero bytes or nonexistent spool files cause
            //GTX and thick clients to bark
            if( nextSpoolFile != null && nextSpoolFile.exists() )
            {
              // if there's a spool file with a length of zero, reset job state
              // to 'Process' so this job will be reprocessed on next agent cycle
              if( nextSpoolFile.length() == 0 )
              {
                allSpoolFilesValid = false;
                // On the Windows spooler this state is overwritten with Release below.
                this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Process );
                break;
              }
            }
            else
            {
              //A spoolfile doesn't exist; probably the job is still processing in the
              //windows spool
              allSpoolFilesValid = false;
              this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Process );
              break;
            }
          }

          //Continue processing the GTX job only when windows and spoolfiles isn't empty
          if( this.service.getPrintSpooler().equals( PrintSpoolerType.Windows ) && !allSpoolFilesValid )
          {
            // release job and cancel it from the spooler to prevent sparse
            // files for windows
            this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Release );
            // Cancelling is best effort; the job is skipped either way.
            try
            {
              printer.cancelJob( jobNo );
            }
            catch( Exception e )
            {
              ;//ignored
            }
            log.info( "q" + queueNo + ' ' + queueName + " Job #" + jobNo + " spoolfile not found or is zero bytes. Cancelling job to prevent backlog of sparse files with older print drivers." );
            continue;
          }

          // the job was set back to 'Process' above; leave it for the next cycle
          if( !allSpoolFilesValid )
          {
            continue;
          }

          // **********************************************************************************
          // **********************************************************************************
          JobInfo2 jobInfo2 = printer.getJob( jobNo );

          // Such a job is not added to the batch sent to GTX.
          if( jobInfo2 == null )
          {
            // the job is no longer in the spooler; clear its job state
            this.service.setJobState( printQueue.getQueueNo(), jobNo, null );
          }

          // found the job in the print queue
          if( jobInfo2 != null )
          {
            PrintJob printJob = new PrintJob();

            // set printJob fields to current print queue and print server values
            printJob.setPrintServerKey( printQueue.getPrintServerKey() );
            // set destination queue
            printJob.setQueueNo( printQueue.getQueueNo() );
            printJob.setOriginalQueueNo( printQueue.getQueueNo() );

            // build the common values found in the JobInfo2 object
            collectSpoolerPrintJobValues( printJob, jobInfo2, printQueue );

            // requeued jobs take over the data of the original job,
            // directly queued jobs the data of the submitted job
            DequeueActionType dequeaction    = DequeueActionType.None;
            // Only a found original of a requeued job sets this. The job then keeps the original's
            // rule data, because rules are evaluated only when counting runs.
            boolean           skipPageCounting = false;

            // this is a requeued job from either the web site or archive
            if( this.service.isJobRequeue( queueNo, jobNo ) )
            {
              // Requeue is checked first, so a job in both caches follows the requeue path and
              // stays in the direct-queue cache.
              skipPageCounting = handleRequeuedJob(  jobNo, printJob );
            }
            else if( service.isJobDirectQueue( queueNo, jobNo ))
            {
              handleDirectlyQueuedJob( jobNo, printJob );
            }

            // this is just to ease debugging when someone failed to configure
            // permissions on the spool directory
            if( spoolfiles.length == 0 )
            {
              log.warn( "Zero spool files found - check configuration and permissions of spool folder " + this.service.getPrintServer().getSpoolFileDirectory() );
            }

            // remove strings from the jobs' user name via watched queue parameter
            // this will have to be done after querying for requeue users
            // for archived jobs that are requeued
            if( printQueue.getUserIdAdjRegEx() != null && printQueue.getUserIdAdjRegEx().length() > 0 )
            {
              String userId = printJob.getUserName();

              // this expression will be split over multiple rows with \r\n or \n
              String[] entries = PATTERN_RETURN_LINE.split( printQueue.getUserIdAdjRegEx() );
              Pattern patterns[] = new Pattern[entries.length];
              for( int i = 0; i < entries.length; i++ )
              {
                patterns[i] = Pattern.compile( entries[i] );
              }

              for( Pattern p : patterns )
              {
                userId = p.matcher( userId ).replaceAll( "" );
              }

              // assign the adjusted user name
              printJob.setUserName( userId );
            }

            // evaluate the page counter and update the printjob
            if( !skipPageCounting )
            {
              // additional properties in PageCountData not part of JobInfo2
              if( printQueue.getPageCounters() != null )
              {
                //pass in the spool files to page count instead of the .spl spooler file
                PageCountData pageCountData = getPageCountData( spoolfiles, printQueue.getPageCounters(), printQueue.getTextLPP(), printJob.getDocumentTitle() );

                //Check for possible misreported landscape jobs
                if( pageCountData != null && ( printJob.getPaperLength().intValue() / 2.54 ) > pageCountData.getPaperLength() )
                {
                  // Example: a spooler length of 2794 gives 2794 / 2.54 = 1100. If page counting
                  // reported 850, both sides are replaced by the spooler values scaled the same
                  // way, so a width of 2159 gives 850. collectPageCounterPrintJobValues multiplies
                  // back by 2.54 and gets 2794 x 2159.
                  Double length = printJob.getPaperLength().intValue() / 2.54;
                  Double width = printJob.getPaperWidth().intValue() / 2.54;
                  //Assume that it was a Landscape printout but program mislabled it
                  pageCountData.setPaperLength( length.intValue() );
                  pageCountData.setPaperWidth( width.intValue() );
                }

                if( pageCountData != null )
                {
                  // transfer page count print job data values
                  collectPageCounterPrintJobValues( pageCountData, printJob, printQueue );

                  // in cases where page count data reports colored pages but the spooler
                  // does not, set printjob color pages to page count color pages
                  if( pageCountData.getColorPages() > 0 && printJob.getColorPages() < 1 )
                    printJob.setColorPages( pageCountData.getColorPages() );

                  //add the mobile user link for PrinterOn connector service
                  if( ( this.service.getMobileServiceAccount() != null || this.service.getMobileServiceType() != null ) && MobileServiceType.PrinterOnMobileService.equals( this.service.getMobileServiceType() ) )
                  {
                    if( log.isDebugEnabled() )
                    {
                      log.debug( "Print Server has PrinterOn mobile service assigned, processing job data" );
                    }
                    printJob = processPrinterOnService( pageCountData, printJob );

                  }
                }
                else
                {
                  // If no page count data returned and
                  // there is a page counting library configured for this print queue
                  // and that library is processing out AUTO Discard files,
                  // and this print queue ia not configured to
                  // show AUTO Discarded files then set dequeAction to DISCARD

                  if( printQueue.getPageCounters().contains( PageCounterType.DISCARD ) && !printQueue.isShowAutoDiscarded() )
                  {
                    dequeaction = DequeueActionType.Discard;
                  }
                }
              }

              // evaluate each rule against this print job
              printJob.setQRuleData( evaluateRules( printJob, spoolfiles ) );
            }

            // set the DequeueAction here
            printJob.setDequeAction( dequeaction );

            if( !StrUtil.isEmpty( printJob.getPrintProcessorException() ) )
            {
              // log all problems with parsing the print job
              log.warn( "Print processing error: " + printJob.getPrintProcessorException() );
            }

            // add the print job to the list
            printjobs.add( printJob );

            //Display the print job name being sent to GTX
            log.debug( "Documentname = " + printJob.getDocumentTitle().replace( "_.pdf", "" ) );
          } // end if jobInfo2 != null
        }
        catch( Exception gpe )
        {
          // The match is on message text, so the constant must stay equal to the text thrown.
          // Either way the job returns to Process and is retried next cycle.
          if( gpe.getMessage() != null && gpe.getMessage().contains( EX_BREEZY_DOCUMENT_NOT_IN_COMPLETED_STATE ) )
          {
            log.info( "Breezy processing print job " + jobNo + " in q" + queueNo + ": Still processing" );
          }
          else
          {
            log.error( "Error processing print job " + jobNo + " in q" + queueNo + ": " + gpe.toString(), gpe );
          }

          // return job num to the queue for processing
          this.service.setJobState( printQueue.getQueueNo(), jobNo, JobState.Process );
        }
      }

      // close the spooler access
      printer.close();

      // only report when there are jobs
      if( printjobs.size() > 0 )
      {
        JobArchiveManager archiveManager = new JobArchiveManager();
        // One try covers the GTX call and all result handling. An exception in either sets every
        // job of the batch back to Process, including jobs already released or cancelled.
        try
        {
          // add the current jobs to the database and
          // return the AgentService back what action to take with each one
          List<PrintJob> returnValues = AgentToGTXClientBean.getInstance().processNewPrintJobs( printjobs );

          //loop through list of jobs returned to handle data and processing
          for( PrintJob printJob : returnValues )
          {
            // report job states changed while the jobs were being processed
            if( this.service.getPrintJobState( printJob.getQueueNo(), printJob.getJobNo() ) != JobState.InProcess )
            {
              // This is only logged; the job is still handled by its returned dequeue action.
              log.info( "Unexpected job state of " + this.service.getPrintJobState( printJob.getQueueNo(), printJob.getJobNo() ).getDesc() + " was set on q" + printJob.getQueueNo() + " job " + printJob.getJobNo() + " between when processing started and ended!" );
            }

            // *****************************************************************************
            // Archive the job now
            if( printQueue.getPrintQueueState().equals( PrintQueueState.ACTIVE ) || printQueue.getPrintQueueState().equals( PrintQueueState.LOG_ONLY ) )
            {
              // The job is archived before its dequeue action, while it still has its original
              // queue and number; a redirect below changes both.
              archiveManager.archiveJob( this.service.getPrintQueue( printJob.getOriginalQueueNo() ), printJob, printer, this.service.agentToGTXChannel );
            }

            // *****************************************************************************
            // Now process the normal agent actions
            if( printJob.getDequeAction().equals( DequeueActionType.None ) )
            {
              // force the job to WAIT state
              this.service.setJobState( printJob.getQueueNo(), printJob.getJobNo(), JobState.Wait );
            }
            else if( printJob.getDequeAction().equals( DequeueActionType.Discard ) )
            {
              if( log.isDebugEnabled() )
              {
                log.debug( "q" + printJob.getQueueNo() + ' ' + queueName + " job " + printJob.getJobNo() + " - Discarding job" );
              }
              // cancels the job
              this.service.cancelPrintJob( printJob.getQueueNo(), printJob.getJobNo() );
            }
            else if( printJob.getDequeAction().equals( DequeueActionType.Failure ) )
            {
              // GTX failed to save the job; let it pass
              if( log.isDebugEnabled() )
              {
                log.debug( "q" + printJob.getQueueNo() + ' ' + queueName + " job " + printJob.getJobNo() + " - Letting pass due to GTX failure to save" );
              }
              // allows job to pass
              this.service.releasePrintJob( printJob.getQueueNo(), printJob );
            }
            else if( printJob.getDequeAction().equals( DequeueActionType.Print ) )
            {
              if( log.isDebugEnabled() )
              {
                log.debug( "q" + printJob.getQueueNo() + ' ' + queueName + " job " + printJob.getJobNo() + " - Free and bypassing station" );
              }

              // check for redirection
              if( printJob.getRedirectDestination() != null )
              {
                // move the job to the redirect destination
                ServerQueue serverQueue = printJob.getRedirectDestination();
                // The release below targets the new queue and the job number returned by the
                // redirect.
                int newJobNo = AgentPrintJobManager.getInstance().redirectJob( printJob, serverQueue, true );

                // now release this job
                printJob.setJobNo( newJobNo );
                printJob.setQueueNo( serverQueue.getQueueNo() );

                // allows the release to go through
                this.service.releasePrintJob( printJob.getQueueNo(), printJob );
              }
              else
              {
                // allows the release to go through
                this.service.releasePrintJob( printJob.getQueueNo(), printJob );
              }
            }
            else
            {
              // any other dequeue action: force to WAIT state
              this.service.setJobState( printJob.getQueueNo(), printJob.getJobNo(), JobState.Wait );
            }
          }
        }
        catch( Exception e )
        {
          log.error( "Exception while adding " + printjobs.size() + " print jobs to the database", e );

          // set all jobs back to process in the event of an exception
          for( PrintJob printJob : printjobs )
          {
            this.service.setJobState( printQueue.getQueueNo(), printJob.getJobNo(), JobState.Process );
          }
        }
      }

      // go sleep until the next group of jobs arrives to process
      isProcessingJobs = false;
    }
  }

  /**
   * Migrate the print job data from the directly queued job in the database.
   * This includes the username making this request, notify name,
   * and machine information.
   * @param jobNo - the original job number (on this print queue to be replaced)
   * @param printJob - the print job object to update and save
   */
  //-------------------------------------------------------------------
  private void handleDirectlyQueuedJob( int jobNo, PrintJob printJob )
  {
    // The lookup uses printJob.getJobNo(), set from the spooler's job id, while the cache entry is
    // removed by jobNo.
    PrintJob directlyQueuedPrintJob = service.getDirectQueuePrintJob( queueNo, printJob.getJobNo() );

    // Without a cached job the spooler's values stay, and only a warning is logged.
    if( directlyQueuedPrintJob != null )
    {
      // removed job from cache once it's captured
      service.removeJobDirectQueue( queueNo, jobNo );

      // migrate the user information in the ValviZo print job queue
      // to this new print job
      printJob.setUserName( directlyQueuedPrintJob.getUserName() );
      printJob.setValviZoUsername( directlyQueuedPrintJob.getValviZoUsername() );
      printJob.setNotifyName( directlyQueuedPrintJob.getNotifyName() );
      printJob.setMachineIP( directlyQueuedPrintJob.getMachineIP() );
      printJob.setMachineName( directlyQueuedPrintJob.getMachineName() );
      printJob.setDocumentTitle( directlyQueuedPrintJob.getDocumentTitle() );
    }
    else
    {
      log.warn( "Directly Submitted job operation was only partially successful - please share this log with ValviZo support" );
    }
  }

  /**
   * When a print job from the archive is requeued, we must return the original
   * amount paid for this job from the database.
   */
  //-------------------------------------------------------------------
  private boolean handleRequeuedJob( int jobNo, PrintJob printJob )
  throws IOException, XmlRpcException
  {
    // Exceptions from the GTX lookups leave this method, and run() returns the job to Process. The
    // requeue cache entry has already been removed by then.
    boolean skipPageCounting = false;

    // get the reference data from cache for this job
    ArchivedJobReferenceData data = this.service.getArchiveJobReferenceData( queueNo, jobNo );

    // The original amount paid is kept as soon as reference data exists. Page counting is skipped
    // only if the original job is also found.
    if( data != null )
    {
      // keep the original amount paid
      printJob.setAmountPaid( data.getOriginalAmountPaid() );

      // removed job from cache once it's captured
      this.service.removeJobRequeue( queueNo, jobNo );

      // get the original job and continue
      PrintJob origPrintJob = AgentToGTXClientBean.getInstance().getCurrentPrintJobByKey( data.getOriginalJobId() );

      // not a current job; look among the dequeued jobs
      if( origPrintJob == null )
      {
        origPrintJob = AgentToGTXClientBean.getInstance().getDequedPrintJobByKey( data.getOriginalJobId() );
      }

      // did we find the original archived data
      if( origPrintJob != null )
      {
        // skip the page counting and just use the original data
        skipPageCounting = true;

        // migrate the original data
        printJob.setTotalCost( origPrintJob.getTotalCost() );
        printJob.setPages( origPrintJob.getPages() );
        printJob.setCopies( origPrintJob.getCopies() );
        printJob.setUserName( origPrintJob.getUserName() );
        printJob.setValviZoUsername( origPrintJob.getValviZoUsername() );
        printJob.setNotifyName( origPrintJob.getNotifyName() );
        printJob.setMachineIP( origPrintJob.getMachineIP() );
        printJob.setMachineName( origPrintJob.getMachineName() );
        printJob.setDocumentTitle( origPrintJob.getDocumentTitle() );
        printJob.setQRuleData( origPrintJob.getQRuleData() );
        printJob.setDuplex( origPrintJob.getDuplex() );
        printJob.setOrientation( origPrintJob.getOrientation() );
        printJob.setPaperLength( origPrintJob.getPaperLength() );
        printJob.setPaperWidth( origPrintJob.getPaperWidth() );
        printJob.setPrintQuality( origPrintJob.getPrintQuality() );
        printJob.setColor( origPrintJob.isColor() );
        printJob.setCollated( origPrintJob.isCollated() );
        printJob.setByteSize( origPrintJob.getByteSize() );
        printJob.setProtocol( origPrintJob.getProtocol() );
        printJob.setPrintProcessorException( origPrintJob.getPrintProcessorException() );
      }
      else
      {
        log.warn( "Could not find original job for requeued job " + jobNo + ": original q" + data.getOriginalQueueNo() + " job " + data.getOriginalJobNo() + " id " + data.getOriginalJobId() );
      }
    }
    else
    {
      log.warn( "Archived job requeue operation was only partially successful - please share this log with ValviZo support" );
    }

    return skipPageCounting;
  }

  /**
   * Collect the properties reported by the spooler.
   * @param job - print job values written by this method
   * @param jobInfo2 - the object containing the properties
   * @param printQueue - the print queue containing the job
   */
  //-------------------------------------------------------------------
  private void collectSpoolerPrintJobValues( PrintJob job, JobInfo2 jobInfo2, PrintQueue printQueue )
  {
    job.setPages( (int)jobInfo2.getTotalPages() );
    job.setCopies( jobInfo2.getCopies() );
    job.setDocumentTitle( jobInfo2.getDocumentTitle() );
    job.setDuplex( jobInfo2.isDuplex() );
    job.setOrientation( jobInfo2.getOrientation() );
    job.setPaperLength( jobInfo2.getPaperLength() );
    job.setPaperWidth( jobInfo2.getPaperWidth() );
    job.setPrintQuality( jobInfo2.getPrintQuality() );
    job.setColor( jobInfo2.isColor() );
    job.setCollated( jobInfo2.isCollated() );
    // handleDirectlyQueuedJob looks up the cached job by this spooler job id.
    job.setJobNo( (int)jobInfo2.getJobId() );

    // validate this parameter; there are cases where longer LPR strings can exist
    if( jobInfo2.getPrintProcessorParams() != null && jobInfo2.getPrintProcessorParams().length() > 0 && jobInfo2.getPrintProcessorParams().length() < 40 )
    {
      // Example: 'job=lpdHOST1' becomes 'HOST1'. Only lengths 1 to 39 are used; anything else
      // falls back to the spooler's machine name.
      job.setMachineName( jobInfo2.getPrintProcessorParams().replaceFirst( "job=lpd", "" ) );
    }
    else
    {
      job.setMachineName( jobInfo2.getMachineName() );
    }

    job.setMachineIP( jobInfo2.getMachineIP() );

    // the spooler reported an IP address as the machine name
    if( PATTERN_IP.matcher( jobInfo2.getMachineName() ).matches() )
    {
      // fill the missing machine IP with the machine name
      if( jobInfo2.getMachineIP() == null || jobInfo2.getMachineIP().isEmpty() )
      {
        job.setMachineIP( jobInfo2.getMachineName() );
      }

      // reverse DNS resolution of the host name
      if( printQueue.isReverseDNS() )
      {
        String[] ipSegments = RegExPattern.PATTERN_DOT.split( jobInfo2.getMachineName() );
        byte[] ipAddress = new byte[4];
        for( int i = 0; i < 4; i++ )
        {
          // The pattern does not range-check digits, so a part like 999 wraps: 999 & 0xff = 231.
          ipAddress[i] = (byte)( Short.parseShort( ipSegments[i] ) & 0xff );
        }
        try
        {
          // getHostName returns the address text when no name is found. An exception keeps the
          // name set above.
          job.setMachineName( InetAddress.getByAddress( ipAddress ).getHostName() );
        }
        catch( Exception e )
        {
          ;
        }
      }
    }
    // a host name without an IP; resolve the IP if asked to
    else if( ( jobInfo2.getMachineIP() == null || jobInfo2.getMachineIP().isEmpty() ) && printQueue.isReverseDNS() )
    {
      String machineIP = "";

      try
      {
        // Only the first four bytes are formatted, and & 255 turns a signed byte such as -64 into
        // 192. If the lookup fails, the IP is stored as an empty string.
        byte[] ip = InetAddress.getByName( job.getMachineName() ).getAddress();
        //Transform instead of fill in with the raw byte array
        machineIP = Integer.toString( ip[0] & 255 ) + '.'
                    + Integer.toString( ip[1] & 255 ) + '.'
                    + Integer.toString( ip[2] & 255 ) + '.'
                    + Integer.toString( ip[3] & 255 );
      }
      catch( Exception mio )
      {
        ;
      }
      job.setMachineIP( machineIP );
    }
    // else the IP was provided for us

    job.setNotifyName( jobInfo2.getNotifyName() );
    job.setByteSize( jobInfo2.getByteSize() );
    // workaround for peculiar spool files with submitted dates formatted incorrectly
    if( jobInfo2.getSubmittedTime() != null )
    {
      try
      {
        // Without a submitted time, the field keeps the value of the new PrintJob.
        job.setSubmitted( new Timestamp( jobInfo2.getSubmittedTime().getTime() ) );
      }
      catch( Exception e )
      {
        // just use the current time
        job.setSubmitted( new Timestamp( new Date().getTime() ) );
      }
    }

    job.setUserName( jobInfo2.getUserName() );
  }

  /**
   * Collect the properties collected by page counter parsing.
   * @param job - print job values written by this method
   * @param pageCountData - the object containing the properties
   */
  //-------------------------------------------------------------------
  private void collectPageCounterPrintJobValues( PageCountData pageCountData, PrintJob job, PrintQueue queue )
  {
    // Page counting replaces the spooler's page and copy counts unconditionally.
    job.setPages( pageCountData.getPageCount() );
    job.setCopies( pageCountData.getCopies() );

    // color values are not taken from page counting when cloud printing
    if( !SystemProperties.getInstance().isCloudPrinting() )
    {
      // With cloud printing, the color values from the spooler stay.
      job.setColorPages( pageCountData.getColorPages() );
      job.setColor( pageCountData.isColor() );
    }

    // set non-null page count strings only if there is a value
    // AND this queue is not configured to keep the document name from the spooler
    if( pageCountData.getTitle() != null && pageCountData.getTitle().length() > 0 && !queue.isUseWindowsDocumentName() )
    {
      job.setDocumentTitle( pageCountData.getTitle() );
    }
    // a user name from the spool file overrides the spooler report
    if( pageCountData.getUserName() != null && pageCountData.getUserName().length() > 0 && queue.isUseSpoolUserName() )
    {
      job.setUserName( pageCountData.getUserName() );
    }

    //if notifyname is set then override username with notifyname
    if( job.getNotifyName() != null && job.getNotifyName().length() > 0 && queue.isUseNotifyName() )
    {
      // This runs after the spool user name check, so with both queue options set the notify name
      // wins.
      job.setUserName( job.getNotifyName() );
    }

    // there can be a vendor specific computer name if pageCountData reports one
    if( pageCountData.getMachineName() != null && pageCountData.getMachineName().length() > 0 && queue.isUseMachineName() )
    {
      job.setMachineName( pageCountData.getMachineName() );
    }

    // if a value is returned for duplex then record it
    // only if duplex is not returned, then assume false but force to true for auto duplex
    if( pageCountData.getDuplex() != null )
    {
      // assume page count data has a better idea
      job.setDuplex( pageCountData.getDuplex() );
    }
    else
    {
      // default to auto enable duplex
      if( queue.isAutoDuplexJobs() && pageCountData.getPageCount() > 1 )
      {
        // Example: a 1-page job stays simplex even on an auto-duplex queue.
        job.setDuplex( true ); // auto duplex
      }
      else
      {
        job.setDuplex( false );
      }
    }

    // protocol may not come from the spool print driver for all queues
    if( pageCountData.getProtocol() != null && pageCountData.getProtocol().length() > 0 )
    {
      // assume page count data has a better idea
      job.setProtocol( pageCountData.getProtocol() );
    }

    // keep any page counting error
    if( pageCountData.getExceptionMessage() != null && pageCountData.getExceptionMessage().length() > 0 )
    {
      job.setPrintProcessorException( pageCountData.getExceptionMessage() );
    }

    /* PAGE SIZE DATA */
    //scale the page count dimensions by 2.54
    Double length = pageCountData.getPaperLength() * 2.54;
    // Example: page counting length 850 and width 1100 give 2159 and 2794, and the swap below
    // stores length 2794 and width 2159. When the rounded lengths already agree, none of the
    // branches runs and the spooler's width stays.
    Double width = pageCountData.getPaperWidth() * 2.54;

    //Assume the pageCountData is the better source
    if( pageCountData.getPaperLength() < pageCountData.getPaperWidth() )
    {
      //Switch length and width
      job.setPaperLength( (int)Math.round( width ) );
      // The stored length is the longer side whenever page counting reported a width greater than
      // the length.
      job.setPaperWidth( (int)Math.round( length ) );
    }
    else if( job.getPaperLength() == 0 )
    {
      // The spooler reported no length, so page counting fills both sides.
      job.setPaperLength( (int)Math.round( length ) );
      job.setPaperWidth( (int)Math.round( width ) );
    }
    else if( job.getPaperLength() != (int)Math.round( length ) )
    {
      //Otherwise assume that it was a Landscape printout but it was mislabled
      job.setPaperLength( (int)Math.round( length ) );
      job.setPaperWidth( (int)Math.round( width ) );
    }

    if( SystemProperties.getInstance().isExtremeLoggingEnabled() )
    {
      log.info( "Q" + queue.getQueueNo() + " Queue: " + queue.getQueueName() + " Job: " + job.getJobNo() + " Pages: " + job.getPages() + " Color: " + job.getColorPages() + " Copies: " + job.getCopies() + " Duplex: " + Boolean.toString( job.isDuplex() ) + " Owner: " + job.getUserName() + " Title: " + job.getDocumentTitle().replace( "_.pdf", "" ) + " Length:" + job.getPaperLength() + " Width:" + job.getPaperWidth() );
    }

    /*
     * force Adobe binary jobs to zero pages if the queue detects them
     */
    if( queue.isDetectAdobeBinary() && pageCountData.isAdobeBinaryDetected() )
    {
      String msg = "The file you attempted to print came from a misconfigured printer setup in Adobe. To make a printable copy, change the Encoding from 'Binary' to 'ASCII' on the Print Dialog and reprint. [Adobe Binary sequence detected, forcing job to zero pages.]";
      log.info( msg );
      job.setPrintProcessorException( msg );
      // This is set last, so the zero overrides the page counter's count.
      job.setPages( 0 );
    }

  }

  /**
   * Get the count of pages from the given spool files.
   * @param spoolFiles the spool files of the current job
   * @param printQueuePageCounters the page counters for the current job
   * @return the combined page count data, or null if a spool file was not counted
   */
  private PageCountData getPageCountData( File[] spoolFiles, PageCountersData printQueuePageCounters, int textLPP, String docTitle )
  {
    assert ( spoolFiles != null ); // null here means forgetting to initialize the variable

    PageCountData finalPageCountData = null;

    if( printQueuePageCounters != null )
    {
      // No page counters or zero spool files return null, and run() may then mark the job for
      // discard.
      if( spoolFiles != null && spoolFiles.length > 0 )
      {
        PageCountData[] pageCountDataArray = new PageCountData[ spoolFiles.length ];
        PageCountData nextPageCountData = null;
        File nextSpoolFile = null;

        for( int pos = 0; pos < spoolFiles.length; pos++ )
        {
          //Process each spool file that makes up the job
          try
          {
            nextSpoolFile = spoolFiles[pos];
            if( log.isDebugEnabled() )
            {
              if( nextSpoolFile != null )
              {
                long size = nextSpoolFile.length();
                if( SystemProperties.getInstance().isExtremeLoggingEnabled() )
                {
                  if( size < 1024 )
                  {
                    log.debug( "Page counting file: " + nextSpoolFile.getName() + "  size: " + size + " bytes" );
                  }
                  else
                  {
                    log.debug( "Page counting file: " + nextSpoolFile.getName() + "  size: " + size / 1024 + "KB" );
                  }
                }
              }

            }
            // A failure leaves this slot null, and the loop goes on with the next file.
            nextPageCountData = PageCount.processFileData( nextSpoolFile, textLPP, docTitle );
            pageCountDataArray[pos] = nextPageCountData;

            // edits the .spl files to set the Ricoh/Netzcore payment user
            if( SystemProperties.getInstance().isUpdateRicohSpecialUser() )
            {
              // This runs after the file was counted, so counting sees the unmodified file. Title
              // searches in evaluateRules later read the rewritten one.
              updateAuthUser( nextSpoolFile, SystemProperties.getInstance().getNetZcorePaySpecialUser() );
            }
          }
          catch( Exception ex )
          {
            String fileName = nextSpoolFile != null ? nextSpoolFile.getName() : "UNKNOWN FILE";
            log.warn( "Problem getting page count for file: " + fileName + " -- Exception: " + ex.getMessage() );
          }
        }

        //a single spool file is used as it is
        if( pageCountDataArray.length == 1 )
        {
          finalPageCountData = pageCountDataArray[ 0 ];

          //Set color pages to page count for color jobs
          if( finalPageCountData != null && finalPageCountData.isColor() )
          {
            // This applies only to a single file: a color job counts every page as color. Combined
            // jobs keep the last file's color page count.
            finalPageCountData.setColorPages( finalPageCountData.getPageCount() );
          }
        }
        else //otherwise combine multiple spool files into one
        {
          int totalPages = 0;
          boolean isColor = false;
          StringBuilder exceptionMessage = new StringBuilder();
          boolean isAdobeBinaryDetected = false;

          for( PageCountData pageCountData : pageCountDataArray )
          {
            // a spool file without page count data leaves the job without a count
            if( pageCountData == null )
            {
              // run() then applies its auto-discard check to the whole job.
              return null;
            }
            // Example: file A with 3 pages and 2 copies and file B with 5 pages and 1 copy give
            // 3*2 + 5*1 = 11 pages.
            nextPageCountData = pageCountData;

            //each spool file may carry its own copies
            totalPages += ( nextPageCountData.getCopies() * nextPageCountData.getPageCount() );

            if( !isColor && nextPageCountData.isColor() )
            {
              isColor = true;
            }

            if( nextPageCountData.getExceptionMessage() != null && nextPageCountData.getExceptionMessage().trim().length() > 0 )
            {
              // Messages are joined with no separator, e.g. 'A' and 'B' give 'AB'.
              exceptionMessage.append( nextPageCountData.getExceptionMessage() );
            }

            if( !isAdobeBinaryDetected && nextPageCountData.isAdobeBinaryDetected() )
            {
              isAdobeBinaryDetected = true;
            }
          }

          //This is the last PageCountData and fields not addressed above come from it
          finalPageCountData = nextPageCountData;

          //copies are already included in the total page count
          finalPageCountData.setCopies( 1 );

          // A total of 0 is stored as 1. The returned object is the last file's data changed in
          // place, so title, user, paper size and color page count come from that file alone;
          // color pages are not summed.
          finalPageCountData.setPageCount( totalPages > 0 ? totalPages : 1 );
          finalPageCountData.setColor( isColor );
          finalPageCountData.setExceptionMessage( exceptionMessage.toString() );
          finalPageCountData.setAdobeBinaryDetected( isAdobeBinaryDetected );
        }
      }
    }
    return finalPageCountData;
  }

  /**
   * Sets the AUTHENTICATIONUSERNAME tag of the spool file to the payment user
   * after page counting.
   * The spool file is copied to a temporary file with the replacement applied,
   * then copied back.
   */
  //-------------------------------------------------------------------
  private void updateAuthUser( File file, String specialUser )
  {
    InputStream inputStreamSpool = null;
    OutputStream outputStreamText = null;
    InputStream inputStreamText = null;
    OutputStream outputStreamSpool = null;
    // The temporary file sits beside the spool file with '.txt' appended, e.g. 'job.spl.txt', and
    // is deleted in the finally block.
    String tempFileName = file.getAbsolutePath() + ".txt";

    try
    {
      inputStreamSpool = new FileInputStream( file );
      // Only an empty AUTHENTICATIONUSERNAME value is replaced; a file with a user already set is
      // copied unchanged. Matching is on the UTF-8 bytes.
      byte[] search = "AUTHENTICATIONUSERNAME = \"\"".getBytes( "UTF-8" );
      byte[] replacement = ( "AUTHENTICATIONUSERNAME = \"" + specialUser + '\"' ).getBytes( "UTF-8" );
      inputStreamSpool = new ReplacingInputStream( inputStreamSpool, search, replacement );
      outputStreamText = new FileOutputStream( tempFileName );
      IOUtils.copy( inputStreamSpool, outputStreamText );
      inputStreamText = new FileInputStream( tempFileName );
      // Opening the spool file for output truncates it before the copy back from the temporary
      // file.
      outputStreamSpool = new FileOutputStream( file );
      IOUtils.copy( inputStreamText, outputStreamSpool );
    }

    catch( Exception ex )
    {
      if( log.isDebugEnabled() )
      {
        log.debug( "Exception: " + ex.getMessage() );
      }
    }

    finally
    {
      try
      {
        if( inputStreamSpool != null ) inputStreamSpool.close();
        if( inputStreamText != null ) inputStreamText.close();
        if( outputStreamSpool != null ) outputStreamSpool.close();
        if( outputStreamText != null ) outputStreamText.close();
        File tempFile = new File( tempFileName );
        tempFile.delete();
      }
      catch( Exception exf )
      {
        if( log.isDebugEnabled() )
        {
          log.debug( "Exception: " + exf.getMessage() );
        }
      }
    }
  }

  /**
   * Evaluate the print job against defined rules, and return any that matched
   * the print job information.
   * @param printJob - the print job to evaluate
   * @param spoolfiles - contains spoolfile if read required for title search "Search First"
   * @return the rules that matched
   */
  //-------------------------------------------------------------------
  private QRuleData evaluateRules( PrintJob printJob, File[] spoolfiles )
  {
    assert ( spoolfiles != null ); // null here means forgetting to initialize the variable

    // populate the return rule data object
    QRuleData trueQRuleData = new QRuleData();

    // evaluate rule against print job for matches
    for( QRule rule : service.getPrintServerQRules() )
    {
      // there may be multiple spool files; test each one
      // if any evaluate as TRUE, then the rule applies
      for( File spoolfile : spoolfiles )
      {
        // With an empty spool file array evaluateRule is never called, so no rule is added, not
        // even key 1.
        if( evaluateRule( rule, printJob, spoolfile ) )
        {
          // add rule to the list and test another rule
          trueQRuleData.add( rule );

          // ignore any other spool files if one matched this rule
          break;
        }
      }
    }

    return trueQRuleData;
  }

  /**
   * Evaluate the print job against a defined rule.
   * @param rule - the rule which may match the print job
   * @param printJob - the print job to evaluate
   * @param spoolfile - the spool file searched for title patterns
   * @return true if the rule matched
   */
  //-------------------------------------------------------------------
  private boolean evaluateRule( QRule rule, PrintJob printJob, File spoolfile )
  {
    // Rule key 1 returns true before match options or inversion are looked at. Every later check
    // rethrows with a label such as PAGES, and the catch at the end logs it and returns false, so
    // a failing check leaves the rule unapplied even for MatchNotAny and MatchNotAll.
    try
    {
      // must explicitly allow right off the bat
      if( rule.getKey() == 1 )
        return true;

      // any rule applies UNLESS the match option is MATCHALL or MATCHNOTALL
      boolean matchAll    = false;
      // These starting values decide rules with no criteria set. MatchAny gives false and MatchAll
      // true; after the final inversion, MatchNotAny gives true and MatchNotAll false.
      boolean ruleApplies = false;

      // if QRule match all is set, then this rule must match everything specified in the rule
      // so all rule checks default to true
      if( rule.getMatchOption().equals( QRuleMatch.MatchAll ) || rule.getMatchOption().equals( QRuleMatch.MatchNotAll ) )
      {
        matchAll = true;
        ruleApplies = true;
      }

      // first test the LDAP rule
      if( ( rule.getLdapKey() != null ) && ( rule.getLdapKey().intValue() != 0 ) )
      {
        // test the Agent LDAP cache as the first check
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          try
          {
            ruleApplies = service.getLdapRuleCache().isUserMatchInLdap( rule.getKey(), printJob.getUserName() );
          }
          catch( Exception e )
          {
            throw new Exception( "LDAP - " + e.toString() );
          }
        }
      }

      try
      {
        // This gate is shared by every check below. With MatchAll or MatchNotAll, testing goes on
        // only while the result is still true; otherwise only while it is still false. Each
        // configured check overwrites ruleApplies, so the first failing check ends an all-match
        // and the first passing check ends an any-match. Example: MatchAny with PagesGT 10 and
        // color Yes on a 12-page mono job is true after the pages check, and the color check is
        // skipped.
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          // test the remaining checks
          if( ( rule.getBytesGT() != null ) && ( rule.getBytesGT().intValue() > 0 ) )
          {
            ruleApplies = ( printJob.getByteSize() > rule.getBytesGT().intValue() );
          }
        }

        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( ( rule.getBytesLT() != null ) && ( rule.getBytesLT().intValue() > 0 ) )
          {
            ruleApplies = ( printJob.getByteSize() < rule.getBytesLT().intValue() );
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "BYTES - " + e.toString() );
      }

      try
      {
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( ( rule.getPagesGT() != null ) && ( rule.getPagesGT().intValue() > 0 ) )
          {
            ruleApplies = ( printJob.getTotalPages() > rule.getPagesGT().intValue() );
          }
        }

        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( ( rule.getPagesLT() != null ) && ( rule.getPagesLT().intValue() > 0 ) )
          {
            ruleApplies = ( printJob.getTotalPages() < rule.getPagesLT().intValue() );
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "PAGES - " + e.toString() );
      }

      try
      {
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( rule.getColorOption().equals( QRuleOptionType.YesOption ) )
          {
            ruleApplies = printJob.isColor();
          }
          else if( rule.getColorOption().equals( QRuleOptionType.NoOption ) )
          {
            ruleApplies = !printJob.isColor();
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "COLOR - " + e.toString() );
      }

      try
      {
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( rule.getDuplexOption().equals( QRuleOptionType.YesOption ) )
          {
            ruleApplies = printJob.isDuplex();
          }
          else if( rule.getDuplexOption().equals( QRuleOptionType.NoOption ) )
          {
            ruleApplies = !printJob.isDuplex();
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "DUPLEX - " + e.toString() );
      }

      try
      {
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          // The float cast applies before the multiplication, so large sizes cannot overflow int.
          // Example: 2794 x 2159 has an area of 6,032,246 and is not oversized; 3556 x 2159 has
          // 7,677,404 and is.
          if( !rule.getOversizedPaperOption().equals( QRuleOptionType.NAOption ) )
          {
            // test for oversized paper by the area of the page
            boolean isOversized = ( (float)printJob.getPaperLength() * printJob.getPaperWidth() ) > 6500000;

            if( rule.getOversizedPaperOption().equals( QRuleOptionType.YesOption ) )
            {
              ruleApplies = isOversized;
            }
            else if( rule.getOversizedPaperOption().equals( QRuleOptionType.NoOption ) )
            {
              ruleApplies = !isOversized;
            }
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "OVERSIZED - " + e.toString() );
      }

      try
      {
        // case-insensitive search for the user in the semicolon separated user list
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          if( ( rule.getUserNames() != null ) && ( rule.getUserNames().trim().length() > 0 ) )
          {
            // the job's user name, matched literally as a whole entry, followed by a semicolon
            String pattern = "(?:.*;)?\\s*" + Pattern.quote( printJob.getUserName().trim() ) + ";.*";
            // Example: the list 'user1; User2' is tested as 'user1; User2;', and user 'user2'
            // matches, because '.*;' takes 'user1;' and '\s*' the space. 'user' does not match,
            // since ';' must follow the name directly. Whitespace is allowed only before a name,
            // so 'user1 ;' never matches 'user1'.
            Pattern p = Pattern.compile( pattern, Pattern.CASE_INSENSITIVE );

            // append a semicolon so the last user in the list is terminated as well
            if( p.matcher( rule.getUserNames() + ';' ).matches() )
            {
              ruleApplies = true;
            }
            else
            {
              ruleApplies = false;
            }
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "USERS - " + e.toString() );
      }

      try
      {
        // title pattern test
        if( matchAll ? ruleApplies : !ruleApplies )
        {
          List<String> patterns = rule.getTitlePatternsArrayList();
          if( patterns.size() > 0 )
          {
            ruleApplies = matchTitle( patterns, rule.getSearchSpoolFile(), printJob.getDocumentTitle(), spoolfile );
          }
        }
      }
      catch( Exception e )
      {
        throw new Exception( "TITLES - " + e.toString() );
      }

      // only relevant for Windows Printing for now
      if( PrintSpoolerType.Windows.equals( service.getPrintSpooler() ) )
      {
        // Group names are checked only on the Windows spooler and only for rules without an LDAP
        // key.
        try
        {
          // test for group name match (when LDAP is not being tested)
          if( matchAll ? ruleApplies : !ruleApplies )
          {
            // LDAP rules have priority over group check; so do not check named groups if
            // the LDAP rule was set
            if( ( rule.getLdapKey() == null || rule.getLdapKey().intValue() == 0 ) && rule.getGroupNames() != null && rule.getGroupNames().trim().length() > 0 )
            {
              // use Windows user groups cache to see if the user is part of an entry
              // in the group names list
              ruleApplies = service.getWindowsUserGroupCache().isUserInGroupList( rule.getGroupNamesAsList(), printJob.getUserName() );
            }
          }
        }
        catch( Exception e )
        {
          throw new Exception( "GROUPS - " + e.toString() );
        }
      }

      // invert the rule based on required conditions
      if( rule.getMatchOption().equals( QRuleMatch.MatchNotAny ) || rule.getMatchOption().equals( QRuleMatch.MatchNotAll ) )
      {
        ruleApplies = !ruleApplies;
      }

      return ruleApplies;
    }
    catch( Exception e )
    {
      // log errors to recognize programming errors without aborting jobs
      String ruleName = "";
      int printServerID = 0;
      int printQueueNo = 0;
      int jobNo = 0;
      if( rule != null && rule.getName() != null )
        ruleName = rule.getName();
      if( printJob != null )
      {
        printServerID = printJob.getPrintServerKey();
        printQueueNo = printJob.getQueueNo();
        jobNo = printJob.getJobNo();
      }
      log.error( "Unexpected error while evaluting rule (" + ruleName + ")" + " for Job (Server " + printServerID + " Queue " + printQueueNo + " JobNo " + jobNo + ") :" + e.toString() );
    }

    return false;
  }

  /**
   * Returns true if the title, or else the start of the spool file,
   * matches any of the given patterns.
   */
  //-------------------------------------------------------------------
  private boolean matchTitle( List<String> patterns, Integer searchspool, String title, File spoolfile )
  {
    // case-insensitive search by default
    for( String pattern : patterns )
    {
      // Each pattern is wrapped in '.*', so it may match anywhere, e.g. 'invoice' matches 'Q3
      // Invoice.pdf'. A null title throws here; evaluateRule logs it under TITLES, and the rule
      // does not apply.
      Pattern p = Pattern.compile( ".*" + pattern + ".*", Pattern.CASE_INSENSITIVE );
      if( p.matcher( title ).matches() )
      {
        return true;
      }
    }

    // failed this check; now look at spool file to see
    if( searchspool != null && searchspool.intValue() > 0 )
    {
      try
      {
        // This is reached only when no title pattern matched and searchspool is above 0, which
        // gives the number of bytes read from the start of the file.
        FileInputStream fis = new FileInputStream( spoolfile );

        // read at most searchspool chars from the start of the spool file
        char[] spoolchars = new char[searchspool.intValue()];

        int thechar;
        int cnt = 0;
        thechar = fis.read();
        while( ( thechar != -1 ) && ( cnt < searchspool.intValue() ) )
        {
          spoolchars[cnt++] = (char)thechar;
          thechar = fis.read();
        }
        String spoolstring = new String( spoolchars );

        // case-insensitive search by default
        Pattern p;
        for( String pattern : patterns )
        {
          p = Pattern.compile( ".*" + pattern + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
          if( p.matcher( spoolstring ).matches() )
          {
            fis.close();
            return true;
          }
        }
        fis.close();
      }
      catch( Exception e )
      {
        log.info( "Exception while matching title patterns", e );
      }
    }

    return false;
  }

  /**
   *  Check if it is Breezy job and process it.
   *  Breezy does not have the user information accessible from the print driver. The only property accessible is the document name.
   *  So in order to obtain the paid details of the Breezy docuement, we need to perform the {@link BreezyApiClient#getDocumentInfo(long)} to get the paid details.
   *
   * @param printJob
   * @return
   */
  private PrintJob processBreezyService( PrintJob printJob ) {

    // Only jobs owned by the mobile service login, ignoring case, with a title of exactly six
    // digits plus '.pdf' are handled; all others return unchanged.
    if ( this.service.getMobileServiceLogin().equalsIgnoreCase( printJob.getUserName() ) &&
        PATTERN_BREEZY_DOCID.matcher( printJob.getDocumentTitle() ).matches() )
    {
      if( this.service.getBreezyApiClient() == null )
      {
        //Initialize the breezy connection resource
        this.service.setBreezyApiClient( BreezyApiClient.getInstance(this.service.getMobileServiceAccount()) );
      }

      // Get the doc id from document title
      String docid = PATTERN_BREEZY_DOCID.matcher( printJob.getDocumentTitle() ).replaceAll( "$1" );

      // The map is static, so counts are shared by all JobProcessorThread instances and kept
      // across cycles.
      Integer failedAttemptCount = breezyFailedAttemptCountMap.get( docid );
      if (failedAttemptCount == null){
        failedAttemptCount = 0;
      }

      // After 10 failed lookups, the next pass marks the job for discard instead of asking again.
      if (failedAttemptCount >= BREEZY_MAX_FAILED_ATTEMPT_PER_DOC) {
        log.warn("Deleting Breezy job with docId " + docid +
            " after " + failedAttemptCount + " failed attempts to retrieve document info");
        printJob.setDequeAction(DequeueActionType.Discard);

        // the job gets deleted, removing the entry from the map
        breezyFailedAttemptCountMap.remove(docid);
        return printJob;
      }

      log.debug("Looking up the Breezy document info for docId " + docid);

      // Retrieve the document info and check if document is in completed state.
      // don't handle document if it's not in completed state
      DocumentInfo docInfo = null;
      try {
        docInfo = this.service.getBreezyApiClient().getDocumentInfo( Long.valueOf( docid ) );
      }
      catch (Exception ex){

        // Only thrown lookups count. A document that is not completed throws below without
        // counting, so it is retried every cycle with no limit.
        breezyFailedAttemptCountMap.put(docid, failedAttemptCount + 1);
        throw ex;
      }

      // Without document info the job returns unchanged.
      if( docInfo != null )
      {


        if( !docInfo.getDocument_state().getName().equalsIgnoreCase( "Completed" ) )
        {
          // run() recognizes this message and logs it at info level; the job returns to Process.
          throw new RuntimeException( EX_BREEZY_DOCUMENT_NOT_IN_COMPLETED_STATE );
        }
        // get the release code
        if( StrUtil.isEmpty( docInfo.getRelease_code() ) )
        {
          log.warn( "No Breezy release code for document " + docid + "; printer settings might be wrong in the Breezy Dashboard" );
        }
        else
        {
          printJob.setPasswd( docInfo.getRelease_code() );
        }



        try
        {
          MobileUserLink userLink = AgentToGTXClientBean.getInstance().getOrCreateMobileUserLink( docInfo.getUser_email() );

          printJob.setMobileUserLinkKey( userLink.getKey() );
          printJob.setClaimedByUser( ClaimedByUserType.ClaimedByBreezy );

          // replace escaped plus characters in the friendly name with spaces
          printJob.setDocumentTitle( RegExPattern.ESCAPED_PLUS_CHAR.matcher( docInfo.getFriendly_name() ).replaceAll( " " ) );

          // use the linked ValviZo user if the link has an account
          if( userLink.getAccountKey() != Account.DEFAULT_SYSTEM_ACCOUNT_KEY )
          {
              // DEFAULT_SYSTEM_ACCOUNT_KEY means the link has no account, and then the user name
              // stays as reported.
              String linkedValviZoUser = AgentToGTXClientBean.getInstance().getAccountId(userLink.getAccountKey());
            printJob.setUserName( linkedValviZoUser );
            printJob.setValviZoUsername( linkedValviZoUser );
          }
        }
        catch( Exception e )
        {
          // no linked ValviZo user is found
          log.debug( "Failed to get or create mobile user link for " + docInfo.getUser_email(), e );
        }

      }

    }

    return printJob;
  }

  /**
   *  Check if it is PrinterOn job and process it.
   *  Note that the spool file must be page counted to extract the PJL header
   *
   * @param pageData the information associated with the spool file
   * @param printJob
   * @return
   */
  private PrintJob processPrinterOnService( PageCountData pageData, PrintJob printJob )
  {
    // only get the PJL header data if it was extracted from page counting
    PrinterOnDirectives ponDirectives = pageData.getPonDirectives();

    // Without directives the job is returned unchanged and not marked as claimed.
    if( ponDirectives != null )
    {
      StringBuilder messageBuilder = new StringBuilder( "PrinterOn job data with page count data" );
      String accountId = null;

      // assigned properties of the print job
      if( ponDirectives.getJobName() != null && ponDirectives.getJobName().length() > 0 )
      {
        printJob.setDocumentTitle( ponDirectives.getJobName() );
        messageBuilder.append( ", Name: " ).append( ponDirectives.getJobName() );
      }

      // if this is not PrinterOn as the name of the user, check for a username mapping
      if( ponDirectives.getJobOwner() != null && ponDirectives.getJobOwner().length() > 0 )
      {
        printJob.setUserName( ponDirectives.getJobOwner() );
        messageBuilder.append( ", Owner: " ).append( ponDirectives.getJobOwner() );

        // check if this has a proper ValviZo user assigned in the system
        try
        {
          if( !"PrinterOn".equalsIgnoreCase( ponDirectives.getJobOwner() ) )
          {
            // A key above 0 means the owner has an account. accountId then also decides below
            // whether an unlinked email gets linked.
            Integer accountKey = AgentToGTXClientBean.getInstance().getAccountKey( ponDirectives.getJobOwner() );
            if( accountKey != null && accountKey.intValue() > 0 )
            {
              accountId = AgentToGTXClientBean.getInstance().getAccountId( accountKey );
              printJob.setValviZoUsername( accountId );
              messageBuilder.append( ", ValviZo User: " ).append( accountId );
            }
          }
        }
        catch( Exception e )
        {
          // the job owner has no account
          log.debug( "Failed to get ValviZo user for job owner " + ponDirectives.getJobOwner(), e );
        }
      }

      // the release code
      if( ponDirectives.getReleaseCode() != null && ponDirectives.getReleaseCode().length() > 0 )
      {
        printJob.setPasswd( ponDirectives.getReleaseCode() );
        messageBuilder.append( ", Release Code: " ).append( ponDirectives.getReleaseCode() );
      }

      // use fixed strings for now
      printJob.setMachineName( "Mobile Jobs" );

      // get the print user link
      // if found and linked, then replace ValviZo username with linked username
      // else update the link
      if( ponDirectives.getUserEmail() != null && ponDirectives.getUserEmail().length() > 0 )
      {
        messageBuilder.append( ", User Email: " ).append( ponDirectives.getUserEmail() );

        try
        {
          MobileUserLink userLink = null;
          String printerOnEmail = ponDirectives.getUserEmail();

          // only attempt to link to a legitimate mobile user, not anonymous
          // or placeholder addresses
          if( !printerOnEmail.contains( "@anonym" ) && !printerOnEmail.contains( "@valvizo.com" ) )
          {
            // Addresses containing either excluded marker get no link, and userLink stays null.
            userLink = AgentToGTXClientBean.getInstance().getOrCreateMobileUserLink( printerOnEmail );
            printJob.setMobileUserLinkKey( userLink.getKey() );
          }

          if( log.isDebugEnabled() )
          {
            if( userLink != null )
            {
              log.info( "Based on PrinterOn Email, the UserLink is " + userLink.getMobileUsername() );
            }
            else
            {
              log.info( "Based on PrinterOn Email, no UserLink is found" );
            }
          }

          // no account key in station assigned
          if( ( userLink != null ) && ( userLink.getAccountKey() == Account.DEFAULT_SYSTEM_ACCOUNT_KEY ) )
          {
            // if a ValviZo user was found for the job owner
            // associate the PrinterOn email address to the user
            if( accountId != null && accountId.length() > 0 )
            {
              // skip the placeholder PrinterOn user
              if( !"printeron@valvizo.com".equalsIgnoreCase( ponDirectives.getUserEmail() ) )
              {
                // Only the stored link is updated; this job keeps the owner's account found above.
                if( userLink != null )
                {
                  // add the link to the row of the PrinterOn based email
                  AgentToGTXClientBean.getInstance().updateMobileUserLinkForAccountID( userLink.getKey(), accountId );
                }
              }
            }
          }
          else
          {
            if( userLink != null )
            {
              // reassign the username based on linked account id
              String claimedUser = AgentToGTXClientBean.getInstance().getAccountId( userLink.getAccountKey() );
              // A linked account overrides both the spooler's and the owner's user name.
              printJob.setUserName( claimedUser );
              printJob.setValviZoUsername( claimedUser );
              messageBuilder.append( ", Linked User: " ).append( claimedUser );
            }
          }
        }
        catch( Exception e )
        {
          log.debug( "Failed to get or create mobile user link for " + ponDirectives.getUserEmail(), e );
        }
      }

      // This is set whenever directives exist, even without an owner or email.
      printJob.setClaimedByUser( ClaimedByUserType.ClaimedByPrinterOn );

      if( log.isDebugEnabled() )
      {
        log.debug( messageBuilder.toString() );
      }
    }

    return printJob;
  }

  /**
   * Copies the contents of sourceFile to destFile.
   */
  //-------------------------------------------------------------------
  private void copyFile( File sourceFile, File destFile )
  throws IOException
  {
    if( !destFile.exists() )
    {
      destFile.createNewFile();
    }

    FileChannel source = null;
    FileChannel destination = null;

    try
    {
      // Mode 'rw' needs write access to the source and creates it empty if it does not exist.
      source = new RandomAccessFile( sourceFile, "rw" ).getChannel();
      destination = new RandomAccessFile( destFile, "rw" ).getChannel();

      long position = 0;
      long count = source.size();

      source.transferTo( position, count, destination );
    }
    finally
    {
      if( source != null )
      {
        source.close();
      }
      if( destination != null )
      {
        destination.close();
      }
    }
  }

}
