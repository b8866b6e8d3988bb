/*
 * Holds the job name, owner, encoded release code, host name and user email that doPostProcessing
 * takes from PON_ PJL directives. Each field starts empty and is set only when its directive is
 * found or a default applies.
 */
package com.valvizo.pagecount.pjl;

public class PrinterOnDirectives {
	private String jobName = "";
	private String jobOwner = "";
	private String releaseCode = "";
	private String hostName = "";
	private String userEmail = "";
	
	// accessors / mutators
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String getJobOwner() {
		return jobOwner;
	}
	public void setJobOwner(String jobOwner) {
		this.jobOwner = jobOwner;
	}
	public String getReleaseCode() {
		return releaseCode;
	}
	public void setReleaseCode(String releaseCode) {
		this.releaseCode = releaseCode;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
}
