package com.obvaren.cocad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Уведомляет сервис о любом действии иницииированых пользователем, определенных
 * устройством МФП. Для каждого запроса, устройство отправляет количество
 * элементов данных (в зависимости от типа события), список предопределенных
 * событий, деление на группы (см. III.6).  */

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"date", "identifier", "data"})

public class EventRequest {

	// Дата события.
	private long date;
	
	// Уникальный Код, определяющй событие.
	private String identifier; 
	
	// Данные события.
	private List<String> data;
	
	/** Уведомляет сервис о любом действии иницииированых пользователем, определенных
	 * устройством МФП. Для каждого запроса, устройство отправляет количество
	 * элементов данных (в зависимости от типа события), список предопределенных
	 * событий, деление на группы (см. III.6).
	 *  @param date - Дата события
	 *  @param identifier - Идентификатор события
	 *  @param data - Данные события  */
	public EventRequest(long date, String identifier, List<String> data) {
		this.date = date;
		this.identifier = identifier;
		this.data = data;
	}
	
	/** Уведомляет сервис о любом действии иницииированых пользователем, определенных
	 * устройством МФП. Для каждого запроса, устройство отправляет количество
	 * элементов данных (в зависимости от типа события), список предопределенных
	 * событий, деление на группы (см. III.6). */
	public EventRequest() {
		// The date defaults to 0L, which is still marshalled because long is primitive.
		this(0L, "", new ArrayList<String>());
	}
	
	//***************************************************************************
	
	/** @param date - Дата события */
	public void setDate(long date) {
		this.date = date;
	}
	
	/** @return Дата события */
	@XmlElement
	public long getDate() {
		// The value is marshalled as a plain long number. The unit is not defined here.
		return this.date;
	}
	
	/** @param identifier - Идентификатор события */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/** @return Идентификатор события */
	@XmlElement(name = "event_id")
	public String getIdentifier() {
		// Written as event_id. The event type decides how many event_data items follow.
		return this.identifier;
	}
	
	/** @param data - Данные события */
	public void setData(List<String> data) {
		this.data = data;
	}
	
	/** @return Данные события */
	@XmlElement(name = "event_data")
	public List<String> getData() {
		// Each string is written as a repeated event_data element, in list order. An empty list
		// emits none.
		return this.data;
	}
	
}
