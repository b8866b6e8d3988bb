package com.obvaren.cocad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Эта часть (*1) XML данных о запросах отдельной учетной записи, она будет
 * отправлена устройству с гостем или MIS, или устройством удалит
 * список. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder="jobList")

public class DeleteJobRequest {
	
	// Список завершенных работ, которые будут удалены.
	private List<String> joblist;
	
	/** Эта часть (*1) XML данных о запросах отдельной учетной записи, она
	 * будет отправлена устройству с гостем или MIS, или устройством
	 * удалит список.
	 *  @param joblist - список завершенных работ */
	public DeleteJobRequest(List<String> joblist) {
		// The list is kept by reference without copying.
		this.joblist = joblist;
	}
	
	/** Эта часть (*1) XML данных о запросах отдельной учетной записи, она
	 * будет отправлена устройству с гостем или MIS, или устройством
	 * удалит список. */
	public DeleteJobRequest() {
		this(new ArrayList<String>());
	}
	
	//***************************************************************************
	
	/** @param joblist - Список завершенных работ, которые будут удалены.*/
	public void setJobList(List<String> joblist) {
		// The property name jobList, from getJobList and setJobList, must match propOrder
		// "jobList". The field name joblist is not used by JAXB under XmlAccessType.NONE.
		this.joblist = joblist;
	}
	
	/** @return Список завершенных работ, которые будут удалены.*/
	@XmlElement(name="jobids")
	public List<String> getJobList() {
		// Each id becomes a repeated jobids element. An empty list produces an empty root element.
		return this.joblist;
	}
	
}
