/*
 * Holds this gateway's credentials and options as a CreditCardGateway subtype. getGatewayType
 * returns a fixed constant, and the constructor sets the entity type. Each setter gives
 * setModified the current value and the new one before replacing the field.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayPalAuthenticationType;
import com.valvizo.types.PayPalEnvironmentType;

/**
 * PayPal Pro gateway settings.
 */
public class PayPalProGateway extends CreditCardGateway {
    private static final long serialVersionUID = -1913398265268999059L;

    /**
     * The API user name, password, signature, certificate file and key password are kept as plain
     * strings that start null. The getters return them exactly as stored.
     */
    private String apiUsername;
    private String apiPassword;
    private String apiSignature;
    private String certificateFile;
    private String privateKeyPassword;
    /**
     * The environment and authentication type start null. A caller that reads them before their
     * setters run gets null, not a default choice.
     */
    private PayPalEnvironmentType environment;
    private PayPalAuthenticationType authenticationType;

    /**
     * The entity type is set in the constructor, so it is in place before any setter runs on a new
     * instance.
     */
    public PayPalProGateway() { setEntityType(EntityType.PayPalProEntity); }

    /**
     * This is a constant result rather than a field, so no setter exists for it and setModified
     * never sees it.
     */
    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.PayPalProGateway; }

    public String getApiUsername() { return apiUsername; }
    public void setApiUsername(String apiUsername) {
        setModified(this.apiUsername, apiUsername);
        this.apiUsername = apiUsername;
    }
    public String getApiPassword() { return apiPassword; }
    public void setApiPassword(String apiPassword) {
        setModified(this.apiPassword, apiPassword);
        this.apiPassword = apiPassword;
    }
    public String getApiSignature() { return apiSignature; }
    public void setApiSignature(String apiSignature) {
        setModified(this.apiSignature, apiSignature);
        this.apiSignature = apiSignature;
    }
    public String getCertificateFile() { return certificateFile; }
    public void setCertificateFile(String certificateFile) {
        setModified(this.certificateFile, certificateFile);
        this.certificateFile = certificateFile;
    }
    public String getPrivateKeyPassword() { return privateKeyPassword; }
    public void setPrivateKeyPassword(String privateKeyPassword) {
        setModified(this.privateKeyPassword, privateKeyPassword);
        this.privateKeyPassword = privateKeyPassword;
    }
    public PayPalEnvironmentType getEnvironment() { return environment; }
    public void setEnvironment(PayPalEnvironmentType environment) {
        setModified(this.environment, environment);
        this.environment = environment;
    }
    public PayPalAuthenticationType getAuthenticationType() { return authenticationType; }
    public void setAuthenticationType(PayPalAuthenticationType authenticationType) {
        setModified(this.authenticationType, authenticationType);
        this.authenticationType = authenticationType;
    }
}
