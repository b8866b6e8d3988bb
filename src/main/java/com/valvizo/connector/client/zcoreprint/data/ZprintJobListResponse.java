/*
 * Job-list reply holding an authorization flag, a note and the ZprintJobInfo jobs, with only
 * constructors and accessors.
 */
package com.valvizo.connector.client.zcoreprint.data;

import java.util.List;

public class ZprintJobListResponse {
    private Boolean authorized;
    private String note;
    private List<ZprintJobInfo> printJobs;

    public ZprintJobListResponse(Boolean authorized, String Note, List<ZprintJobInfo> printJobs){
        this.authorized = authorized;
        this.note = Note;
        this.printJobs = printJobs;
    }

    public ZprintJobListResponse(){
        // Defaults to unauthorized with a null job list, so callers must check for null before
        // iterating.
        this(false, null, null);
    }

    public Boolean getAuthorized() {
        return authorized;
    }

    public void setAuthorized(Boolean authorized) {
        this.authorized = authorized;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String Note) {
        this.note = Note;
    }


    public List<ZprintJobInfo> getPrintJobs() {
        // Returns the held list itself, so caller edits change this response.
        return printJobs;
    }

    public void setPrintJobs(List<ZprintJobInfo> printJobs) {
        this.printJobs = printJobs;
    }
}
