package com.obvaren.cocad;

import com.obvaren.cocad.value.Parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Специальные или физические параметры устройства отправляются на
 сервис */
@XmlRootElement 
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder="parameters")

public class DeviceParametersRequest {
	
	// Описывает внутренние особые МФП устройством параметры и состояния.
	private List<Parameter> parameters;
	
	/** Специальные или физические параметры устройства отправляются на сервис.
	 * Этот запрос также включает устройство описания.
	 *  @param parameters - Описывает внутренние особые МФП устройством параметры */
	public DeviceParametersRequest(List<Parameter> parameters) {
		this.parameters = parameters;
	}
	
	/** Специальные или физические параметры устройства отправляются на сервис.
	 * Этот запрос также включает устройство описания. */
	public DeviceParametersRequest() {
		// Defaults to an empty, non-null list, so unmarshalling or adding parameters never starts
		// from null.
		this(new ArrayList<Parameter>());
	}
	
	//***************************************************************************

	/** @param parameters - Описывает внутренние особые МФП устройством параметры */
	public void setParameters(List<Parameter> parameters) {
		// The list is stored by reference. The caller keeps ownership and may mutate it.
		this.parameters = parameters;
	}
	
	/** @return Описывает внутренние особые МФП устройством параметры */
	@XmlElement(name="props")
	public List<Parameter> getParameters() {
		// Each Parameter is written as a repeated props element.
		return this.parameters;
	}
	
}
