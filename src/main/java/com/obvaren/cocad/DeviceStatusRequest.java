package com.obvaren.cocad;

import com.obvaren.cocad.types.DeviceStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Этот запрос уведомляет мультифункциональное устройство об изменении
 * статуса мультифункционального устройства на тот, который может
 * быть прочитан пользователем UI. Этот статус может измениться системным
 * устройством или оператором. */

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"status", "description"})

public class DeviceStatusRequest {
	
	// This field has no annotation. It reaches XML only through getStatus, because accessor type
	// is NONE.
	private DeviceStatus status;
	
	private String description; 
	
	/** Этот запрос уведомляет мультифункциональное устройство об изменении
	 * статуса мультифункционального устройства на тот, который может
	 * быть прочитан пользователем UI. Этот статус может измениться системным
	 * устройством или оператором.
	 *  @param status - Новый статус мультифункционального устройства.
	 *  @param description - Он будет показан на дисплее устройства. */
	public DeviceStatusRequest(DeviceStatus status, String description) {
		this.status = status;
		this.description = description;
	}
	
	/** Этот запрос уведомляет мультифункциональное устройство об изменении
	 * статуса мультифункционального устройства на тот, который может
	 * быть прочитан пользователем UI. Этот статус может измениться системным
	 * устройством или оператором. */
	public DeviceStatusRequest() {
		// The default description is taken from the NORMAL status itself, so status and text start
		// out consistent.
		this(DeviceStatus.NORMAL, DeviceStatus.NORMAL.getDescription());
	}
	
	//***************************************************************************
	
	/** @param status - Новый статус мультифункционального устройства */
	public void setStatus(DeviceStatus status) {
		this.status = status;
	}
	
	/** @return Новый статус мультифункционального устройства */
	@XmlElement(name="status")
	public DeviceStatus getStatus() {
		return this.status;
	}
	
	/** @param description - Он будет показан на дисплее устройства. */
	public void setDescription(String description) {
		// Setting the description does not change the status. The two can disagree unless both are
		// set together.
		this.description = description;
	}
	
	/** @return Он будет показан на дисплее устройства. */
	@XmlElement(name="desc")
	public String getDescription() {
		// Marshalled as desc, after status.
		return this.description;
	}
	
}
