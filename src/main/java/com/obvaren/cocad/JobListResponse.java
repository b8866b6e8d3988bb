/*
 * Carries the XML reply that lists print jobs: a return code, a job count, two price totals, a
 * has-more flag, the job entries and a Beep element. Callers build it with the no-argument
 * constructor or the full one, set the totals, then call addPrintJobList to convert each PrintJob
 * into a Job appended to the shared list. Only the annotated getters are bound, and elements
 * follow propOrder, whose entries must match the bean property names those getters yield, such as
 * moreJobs from isMoreJobs.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.value.Beep;
import com.obvaren.cocad.value.Job;
import com.valvizo.util.DateUtil;
import com.valvizo.value.PrintJob;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
@XmlType(propOrder = {
    "returnCode",
    "numberJobs",
    "priceJobs",
    "priceUserJobs",
    "moreJobs",
    "jobList",
    "beep"
})
public class JobListResponse {
    
    private int returnCode;
    
    private int number;
    
    private int job_prices;
    
    private int job_prices_u;
    
    private boolean has_more;
    
    // Must stay mutable, because addPrintJobList appends to this list in place; an unmodifiable or
    // null list passed to the full constructor makes that call throw.
    private List<Job> joblist;
    
    private Beep beep;
    
    public JobListResponse(
            int returnCode,
            int number, 
            int job_prices,
            int job_prices_u,
            boolean has_more,
            List<Job> joblist,
            Beep beep) {
        this.returnCode = returnCode;
        this.number = number;
        this.job_prices = job_prices;
        this.job_prices_u = job_prices_u;
        this.has_more = has_more;
        this.joblist = joblist;
        this.beep = beep;
    }
    
    // JAXB needs this no-argument form for unmarshalling; it starts with return code 500, zero
    // totals and an empty ArrayList so addPrintJobList can append.
    public JobListResponse() {
        this(500, 0, 0, 0, false, new ArrayList<>(), new Beep());
    }
    
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
    
    @XmlElement(name = "ret_code")
    public int getReturnCode() {
        return returnCode;
    }
    
    public void setNumberJobs(int number) {
        this.number = number;
    }
    
    @XmlElement(name = "number")
    public int getNumberJobs() {
        return number;
    }
    
    public void setPriceJobs(int job_prices) {
        this.job_prices = job_prices;
    }
    
    @XmlElement(name = "job_prices")
    public int getPriceJobs() {
        return job_prices;
    }
    
    public void setPriceUserJobs(int job_prices_u) {
        this.job_prices_u = job_prices_u;
    }
    
    @XmlElement(name = "job_prices_u")
    public int getPriceUserJobs() {
        return job_prices_u;
    }
    
    public void setMoreJobs(boolean has_more) {
        this.has_more = has_more;
    }
    
    @XmlElement(name = "has_more")
    public boolean isMoreJobs() {
        return has_more;
    }
    
    public void setJobList(List<Job> joblist) {
        this.joblist = joblist;
    }
    
    @XmlElement(name = "joblist")
    public List<Job> getJobList() {
        return joblist;
    }
    
    public void setBeep(Beep beep) {
        this.beep = beep;
    }
    
    @XmlElement
    public Beep getBeep() {
        return beep;
    }
    
    // Appends one Job per PrintJob and leaves numberJobs and both price totals untouched, so
    // callers set those separately; an empty input list changes nothing.
    public void addPrintJobList(List<PrintJob> printJobList) {
        for (PrintJob printJob : printJobList) {
            Job job = new Job();
            job.setIdentifier(String.valueOf(printJob.getKey()));
            job.setPrice(printJob.getAmountOwed().toWholePennies());
            job.setUser(printJob.getDisplayUserName());
            job.setCharge(true);
            job.setTitle(printJob.getDocumentTitle());
            // Integer division truncates: with a divisor of 1000, a submission at 1500 ms yields
            // 1.
            job.setTime(printJob.getSubmitted().getTime()/DateUtil.MILLIS_IN_SECOND);
            // Each job's pages go wholly to one counter: a colour job with 5 pages gives colour 5
            // and monochrome 0, a monochrome one the reverse.
            if (printJob.isColor()) {
                job.setMonochrome(0);
                job.setColour(printJob.getPages());
            } else {
                job.setMonochrome(printJob.getPages());
                job.setColour(0);
            }
            // Narrowing from long wraps for sizes above Integer.MAX_VALUE.
            job.setSize((int)printJob.getByteSize());
            job.setDuplex(printJob.isDuplex());
            joblist.add(job);
        }
    }
}
