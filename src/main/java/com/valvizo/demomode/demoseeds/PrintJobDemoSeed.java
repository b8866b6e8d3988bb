/*
 * Writes demo print jobs on queue 1 of print server 1, getNumberOfPrintJobs for each demo user,
 * numbered consecutively from 1 across all users. A current job with the same number is first
 * flagged deleted and persisted, then a fresh job is inserted, so reruns replace jobs rather than
 * stack them. One try wraps both loops, so the first failure is logged and ends all seeding.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.demomode.DemoPrintJobData;
import com.valvizo.demomode.DemoUserData;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PrintJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintJobDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PrintJobDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PrintJobDataBean printJobDataBean = new PrintJobDataBean(sqlWorkUnit);
        // Shared across users: with 2 users and 3 templates, user 0 gets jobs 1 to 3 and user 1
        // gets jobs 4 to 6.
        int currentJobNumber = 1;
        int numberOfDemoPrintJobs = DemoPrintJobData.getNumberOfPrintJobs();
        try {
            for (int demoUserIndex = 0; demoUserIndex < DemoUserData.getNumberOfUsers(); demoUserIndex++) {
                String demoUserID = DemoUserData.getUserID(demoUserIndex);
                for (int demoPrintJobIndex = 0; demoPrintJobIndex < numberOfDemoPrintJobs; demoPrintJobIndex++) {
                    PrintJob printJob = printJobDataBean.getCurrentPrintJob(1, 1, currentJobNumber);
                    if (printJob != null) {
                        printJob.setDeleted(true);
                        printJobDataBean.persist(printJob);
                        printJob = null;
                    }
                    printJob = new PrintJob();
                    printJob.setPrintServerKey(1);
                    printJob.setQueueNo(1);
                    printJob.setOriginalQueueNo(1);
                    printJob.setJobNo(currentJobNumber);
                    // The template index is currentJobNumber % numberOfDemoPrintJobs, not the
                    // inner loop index; with 3 templates, jobs 1, 2, 3 and 4 use templates 1, 2, 0
                    // and 1. When there are no templates the inner loop never runs, so the modulo
                    // never divides by zero.
                    printJob.setDocumentTitle(DemoPrintJobData.getTitle(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setMachineName(DemoPrintJobData.getWorkstation(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setTotalCost(DemoPrintJobData.getPrice(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setPages(DemoPrintJobData.getPages(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setCopies(DemoPrintJobData.getCopies(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setByteSize(DemoPrintJobData.getByteSize(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setPaperLength(DemoPrintJobData.getPaperLength(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setPaperWidth(DemoPrintJobData.getPaperWidth(currentJobNumber % numberOfDemoPrintJobs));
                    printJob.setUserName(demoUserID);
                    printJob.setNotifyName(demoUserID);
                    printJobDataBean.persist(printJob);
                    currentJobNumber++;
                }
            }
        } catch (Exception ex) {
            log.info("Error while attempting to seed demo print jobs: " + ex.getMessage(), ex);
        }
    }
}
