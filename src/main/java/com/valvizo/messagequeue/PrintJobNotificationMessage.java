/*
 * Notification about one print job carrying its ids, target address and machine, byte size and
 * user, all fixed at construction since there are no setters; equality comes from BaseMessage, so
 * messages compare by message key, not by these job fields.
 */
package com.valvizo.messagequeue;

import java.io.Serializable;

public class PrintJobNotificationMessage extends BaseMessage implements Serializable {
	private static final long serialVersionUID = 8228187677461765461L;
	private long jobId = 0L;
	private long jobNumber = 0L;
	private String targetIP = "";
	private String targetMachine = "";
	/**
	 * -1 marks a size that was never supplied, as the no-argument constructor leaves it.
	 */
	private long byteSize = -1L;
	private String userName = "";

	public PrintJobNotificationMessage() {}
	public PrintJobNotificationMessage(final long jobId, final long jobNumber, final String targetIP,
			final String targetMachine, final long byteSize, final String userName) {
		this.jobId = jobId;
		this.jobNumber = jobNumber;
		this.targetIP = targetIP;
		this.targetMachine = targetMachine;
		this.byteSize = byteSize;
		this.userName = userName;
	}

	public long getJobId() {
		return jobId;
	}
	public long getJobNumber() {
		return jobNumber;
	}
	public String getTargetIP() {
		return targetIP;
	}
	public String getTargetMachine() {
		return targetMachine;
	}
	public long getByteSize() {
		return byteSize;
	}
	public String getUserName() {
		return userName;
	}
}
