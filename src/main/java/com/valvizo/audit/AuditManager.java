/*
 * Writes one admin audit record per call from the type description, the acting user's account ID
 * when a user is given, and the name, field and notes passed in, using an audit ID taken from the
 * data bean before persisting.
 */
package com.valvizo.audit;

import com.valvizo.databean.ZPayAuditDataBean;
import com.valvizo.types.AdminAuditType;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.ZPayAudit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditManager {

	private static final Logger log = LoggerFactory.getLogger(AuditManager.class);
	ZPayAuditDataBean zPayAuditDataBean=new ZPayAuditDataBean();
	
	public void adminAudit(ValviZoUser valviZoUser,AdminAuditType adminAuditType,String name,String field, String notes){
		try{
			ZPayAudit zPayAudit=new ZPayAudit();
			zPayAudit.setType(adminAuditType.getDesc());
			if(valviZoUser!=null){
				zPayAudit.setUser(valviZoUser.getAccountID());
			}
			zPayAudit.setField(field);
			zPayAudit.setNotes(notes);
			zPayAudit.setName(name);
			zPayAudit.setAuditID(this.zPayAuditDataBean.getNextAuditID());
		zPayAudit=zPayAuditDataBean.persist(zPayAudit);
		}catch(Exception e){
			log.debug("Exception: "+e.getMessage());
		}
	}
}
