/*
 * Describes the XML reply carrying a device configuration: return code, accepted login types,
 * peripheral type and address, association mode, automatic print and copier flags, a timeout,
 * price scale, copier authentication flag, print options, Moneo and Beep sections, locale, profile
 * and a version string. Callers start from the no-argument defaults or pass all sixteen values,
 * adjust fields through setters, then marshal. Only the annotated getters are bound, in propOrder
 * order, and those entries must stay equal to the getters' bean property names, such as
 * authent_copier from isAuthent_copier.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.types.AssociationMode;
import com.obvaren.cocad.types.Locale;
import com.obvaren.cocad.types.LoginType;
import com.obvaren.cocad.types.PeripheralType;
import com.obvaren.cocad.types.ScaleUnit;
import com.obvaren.cocad.value.Beep;
import com.obvaren.cocad.value.Moneo;
import com.obvaren.cocad.value.PrintOptions;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
@XmlType(propOrder = {
    "returnCode",
    "loginTypes",
    "peripheralType",
    "peripheralAddress",
    "associationMode",
    "auto_print",
    "auto_copier",
    "timeout",
    "priceScale",
    "authent_copier",
    "printOptions",
    "moneo",
    "beep",
    "locale",
    "profile",
    "version"
})
public class ServerConfigurationResponse {
    
    private int returnCode;
    
    // These initializers run before the constructor body, which reassigns both fields on every
    // path, so a null argument leaves them null despite the initializers.
    private EnumSet<LoginType> loginTypes = EnumSet.noneOf(LoginType.class);
    
    private PeripheralType peripheralType = PeripheralType.COPIER;
    
    private String peripheralAddress;
    
    private AssociationMode associationMode;
    
    private boolean auto_print;
    
    private boolean auto_copier;
    
    private int timeout;
    
    private ScaleUnit priceScale;
    
    private boolean authent_copier;
    
    private PrintOptions printOptions;
    
    private Moneo moneo;
    
    private Beep beep;
    
    private Locale locale;
    
    private String profile;
    
    private String version;
    
    // Keeps references to the given objects, so changes to a passed EnumSet, PrintOptions, Moneo
    // or Beep after construction show in the marshalled output.
    public ServerConfigurationResponse(
            int returnCode,
            EnumSet<LoginType> loginTypes,
            PeripheralType peripheralType,
            String peripheralAddress,
            AssociationMode associationMode,
            boolean auto_print,
            boolean auto_copier,
            int timeout,
            ScaleUnit priceScale,
            boolean authent_copier,
            PrintOptions printOptions,
            Moneo moneo,
            Beep beep,
            Locale locale,
            String profile,
            String version) {
        this.returnCode = returnCode;
        this.loginTypes = loginTypes;
        this.peripheralType = peripheralType;
        this.peripheralAddress = peripheralAddress;
        this.associationMode = associationMode;
        this.auto_print = auto_print;
        this.auto_copier = auto_copier;
        this.timeout = timeout;
        this.priceScale = priceScale;
        this.authent_copier = authent_copier;
        this.printOptions = printOptions;
        this.moneo = moneo;
        this.beep = beep;
        this.locale = locale;
        this.profile = profile;
        this.version = version;
    }
    
    // Defaults: return code 500, no login types, COPIER with an empty address, MODE_NONE,
    // auto_copier and authent_copier on, auto_print off, timeout 60, DECIMAL_TWO scale, English
    // locale and profile oem; each nested section is a new object per response.
    public ServerConfigurationResponse() {
        this(500,
                EnumSet.noneOf(LoginType.class),
                PeripheralType.COPIER,
                "",
                AssociationMode.MODE_NONE,
                false,
                true,
                60,
                ScaleUnit.DECIMAL_TWO,
                true,
                new PrintOptions(),
                new Moneo(),
                new Beep(),
                Locale.ENGLISH,
                "oem",
                "");
    }
    
    // Setters pair with the annotated getters by bean naming; JAXB uses each pair when reading a
    // response, so a renamed setter stops that field from being filled.
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
    
    @XmlElement(name = "ret_code")
    public int getReturnCode() {
        return returnCode;
    }
    
    public void setLoginTypes(EnumSet<LoginType> loginTypes) {
        this.loginTypes = loginTypes;
    }
    
    // Each LoginType in the set becomes its own login_types element; the default empty set writes
    // none.
    @XmlElement(name = "login_types")
    public EnumSet<LoginType> getLoginTypes() {
        return loginTypes;
    }
    
    public void setPeripheralType(PeripheralType peripheralType) {
        this.peripheralType = peripheralType;
    }
    
    // Several XML names differ from the Java names: the peripheral fields are written as
    // copier_type and copier_ip, associationMode as self_association, timeout as auto_eject and
    // version as srv_params_vs, and clients read the XML names.
    @XmlElement(name = "copier_type")
    public PeripheralType getPeripheralType() {
        return peripheralType;
    }
    
    public void setPeripheralAddress(String peripheralAddress) {
        this.peripheralAddress = peripheralAddress;
    }
    
    @XmlElement(name = "copier_ip")
    public String getPeripheralAddress() {
        return peripheralAddress;
    }
    
    public void setAssociationMode(AssociationMode associationMode) {
        this.associationMode = associationMode;
    }
    
    @XmlElement(name = "self_association")
    public AssociationMode getAssociationMode() {
        return associationMode;
    }
    
    public void setAuto_print(boolean auto_print) {
        this.auto_print = auto_print;
    }
    
    @XmlElement(name = "auto_print")
    public boolean isAuto_print() {
        return auto_print;
    }
    
    public void setAuto_copier(boolean auto_copier) {
        this.auto_copier = auto_copier;
    }
    
    @XmlElement(name = "auto_copier")
    public boolean isAuto_copier() {
        return auto_copier;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    // The value is written unchanged, with no conversion here; only the default of 60 is fixed by
    // this class.
    @XmlElement(name = "auto_eject")
    public int getTimeout() {
        return timeout;
    }
    
    public void setPriceScale(ScaleUnit priceScale) {
        this.priceScale = priceScale;
    }
    
    @XmlElement(name = "price_scale")
    public ScaleUnit getPriceScale() {
        return priceScale;
    }
    
    public void setAuthent_copier(boolean authent_copier) {
        this.authent_copier = authent_copier;
    }
    
    @XmlElement(name = "authent_copier")
    public boolean isAuthent_copier() {
        return authent_copier;
    }
    
    public void setPrintOptions(PrintOptions printOptions) {
        this.printOptions = printOptions;
    }
    
    @XmlElement(name = "print_options")
    public PrintOptions getPrintOptions() {
        return printOptions;
    }
    
    public void setMoneo(Moneo moneo) {
        this.moneo = moneo;
    }
    
    // The element name is anb, not moneo, and must keep that exact name.
    @XmlElement(name = "anb")
    public Moneo getMoneo() {
        return moneo;
    }
    
    public void setBeep(Beep beep) {
        this.beep = beep;
    }
    
    // Beep, locale and profile take the default element name from the property: beep, locale and
    // profile.
    @XmlElement
    public Beep getBeep() {
        return beep;
    }
    
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    @XmlElement
    public Locale getLocale() {
        return locale;
    }
    
    public void setProfile(String profile) {
        this.profile = profile;
    }
    
    @XmlElement
    public String getProfile() {
        return profile;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    @XmlElement(name = "srv_params_vs")
    public String getVersion() {
        return version;
    }
}
