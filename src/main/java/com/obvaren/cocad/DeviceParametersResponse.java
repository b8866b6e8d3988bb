package com.obvaren.cocad;

import com.obvaren.cocad.value.Parameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Этот ответ имеет трехузловой XML Блок. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"returnCode", "version", "parameters"})
public class DeviceParametersResponse {
	
	// Код возврата ответа.
	private int returnCode;
	
	// Версия списка свойств.
	private String version;
	
	// Описывает внутренние особые параметры учетной записи.
	private List<Parameter> parameters;
	
	/** Конструктор ответа с параметрами устройства.
	 *  @param returnCode - Код возврата ответа
	 *  @param version - Версия списка свойств
	 *  @param parameters - Описывает внутренние особые МФП устройством параметры */
	public DeviceParametersResponse(int returnCode, String version,
									List<Parameter> parameters) {
		this.returnCode = returnCode;
		this.version = version;
		this.parameters = parameters;
	}
	
	/** Конструктор ответа с параметрами устройства. */
	public DeviceParametersResponse() {
		// Defaults are 500, an empty version and no parameters. dev_params_vs is then written
		// empty.
		this(500, "", new ArrayList<Parameter>());
	}
	
	//***************************************************************************
	
	/** @param returnCode - Код возврата ответа */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	
	/** @return Код возврата ответа */
	@XmlElement(name="ret_code")
	public int getReturnCode() {
		return this.returnCode;
	}
	
	/** @param version - Версия списка свойств */
	public void setVersion(String version)  {
		this.version = version;
	}
	
	/** @return Версия списка свойств */
	@XmlElement(name="dev_params_vs")
	public String getVersion() {
		// The element name dev_params_vs is shared with DeviceStatusResponse.getVersionDP. Both
		// carry the same version string.
		return this.version;
	}
	
	/** @param parameters - Описывает внутренние особые параметры учетной записи */
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
		
	}
	
	/** @return Описывает внутренние особые параметры учетной записи */
	@XmlElement(name="props", required=false)
	public List<Parameter> getParameters() {
		// required=false, so a null list omits props, while an empty list writes nothing inside.
		return this.parameters;
	}
	
}
