/*
 * Carries the grant type and credentials for a token request, marshalled in the element order
 * fixed by propOrder. The names in propOrder must equal the property names JAXB derives from the
 * getters, e.g. getGrant_type gives grant_type; a name with no matching property makes JAXB reject
 * the class when its context is built.
 */
package com.valvizo.connector.client.eprintit.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {"grant_type", "client_id", "domain", "username", "password"})
public class EprintitTokenRequest {
    private String grant_type;
    private String client_id;
    private String domain;
    private String username;
    private String password;
    
    public EprintitTokenRequest(String grant_type, String client_id, String domain, String username, String password) {
		this.grant_type =grant_type;
		this.client_id =client_id;
		this.domain =domain;
		this.username = username;
		this.password = password;
	}

	public EprintitTokenRequest() {
		// Empty strings instead of null make each element appear, empty, when marshalled, since
		// JAXB leaves null properties out.
		this("", "", "", "", "");
	}
	
	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}
	
	@XmlElement
	public String getGrant_type() {
		return this.grant_type;
	}
	
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	
	@XmlElement
	public String getClient_id() {
		return this.client_id;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	@XmlElement
	public String getDomain() {
		return this.domain;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	@XmlElement
	public String getUsername() {
		return this.username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	@XmlElement
	public String getPassword() {
		return this.password;
	}
    
}
