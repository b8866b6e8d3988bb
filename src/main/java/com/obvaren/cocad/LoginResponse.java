/*
 * Describes the XML reply to a login: return code, a user token, display name and email, credit
 * and a limited flag, released and pending job counts with pending price totals, job-list
 * settings, locale, account flags and a Beep element. Callers either pass all nineteen values to
 * the full constructor or start from the no-argument defaults and set fields one by one before
 * marshalling. Only the annotated getters are bound; the propOrder entries are the bean property
 * names those getters produce, such as user_token from getUser_token, so renaming a getter needs
 * the matching propOrder change or JAXB rejects the class.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.types.Locale;
import com.obvaren.cocad.types.LoginType;
import com.obvaren.cocad.types.ReleaseOther;
import com.obvaren.cocad.types.ReleaseUser;
import com.obvaren.cocad.value.Beep;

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
    "user_token",
    "display_name",
    "email",
    "user_credit",
    "limited",
    "job_released",
    "job_pending",
    "job_pending_price",
    "job_pending_price_u",
    "joblist_local",
    "joblist_global",
    "joblist_login",
    "locale",
    "acc_active",
    "acc_print",
    "acc_subcode",
    "acc_last",
    "beep"
})
public class LoginResponse {
    
    // Written as ret_code; it stays 500 unless a caller sets it.
    private int returnCode;
    
    // The user_token and other strings default to empty rather than null, so with the defaults
    // they are emitted as empty elements.
    private String user_token;
    
    private String display_name;
    
    private String email;
    
    private int user_credit;
    
    // Defaults to true in the no-argument constructor, unlike the account flags, so a response
    // left unset reports limited.
    private boolean limited;
    
    private int job_released;
    
    private int job_pending;
    
    // The pending price totals are separate ints; nothing here ties them to job_pending, so
    // callers keep them consistent.
    private int job_pending_price;
    
    private int job_pending_price_u;
    
    private ReleaseUser joblist_local;
    
    private ReleaseOther joblist_global;
    
    // Each member of the set is written as its own joblist_login element; the default empty
    // EnumSet writes none.
    private EnumSet<LoginType> joblist_login;
    
    private Locale locale;
    
    private boolean acc_active;
    
    private boolean acc_print;
    
    private boolean acc_subcode;
    
    // The only string defaulting to null; with that default JAXB leaves the acc_last element out
    // of the output.
    private String acc_last;
    
    private Beep beep;
    
    // Stores each argument as given, without copying or null checks, so later changes to a passed
    // EnumSet or Beep show up in the response.
    public LoginResponse(
            int returnCode,
            String user_token,
            String display_name,
            String email,
            int user_credit,
            boolean limited,
            int job_released,
            int job_pending,
            int job_pending_price,
            int job_pending_price_u,
            ReleaseUser joblist_local,
            ReleaseOther joblist_global,
            EnumSet<LoginType> joblist_login,
            Locale locale,
            boolean acc_active,
            boolean acc_print,
            boolean acc_subcode,
            String acc_last,
            Beep beep) {
        this.returnCode = returnCode;
        this.user_token = user_token;
        this.display_name = display_name;
        this.email = email;
        this.user_credit = user_credit;
        this.limited = limited;
        this.job_released = job_released;
        this.job_pending = job_pending;
        this.job_pending_price = job_pending_price;
        this.job_pending_price_u = job_pending_price_u;
        this.joblist_local = joblist_local;
        this.joblist_global = joblist_global;
        this.joblist_login = joblist_login;
        this.locale = locale;
        this.acc_active = acc_active;
        this.acc_print = acc_print;
        this.acc_subcode = acc_subcode;
        this.acc_last = acc_last;
        this.beep = beep;
    }
    
    // Defaults: return code 500, limited true, ReleaseUser.LOCAL and ReleaseOther.NONE, English
    // locale and every account flag false; a caller must overwrite whichever values differ before
    // marshalling.
    public LoginResponse() {
        this(
                500,
                "",
                "",
                "",
                0,
                true,
                0,
                0,
                0,
                0,
                ReleaseUser.LOCAL,
                ReleaseOther.NONE,
                EnumSet.noneOf(LoginType.class),
                Locale.ENGLISH,
                false,
                false,
                false,
                null,
                new Beep()
                );
    }
    
    // Each setter pairs with its annotated getter by bean naming; JAXB uses the pair to fill
    // fields when unmarshalling, so the setter names must keep matching.
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
    
    @XmlElement(name = "ret_code")
    public int getReturnCode() {
        return returnCode;
    }
    
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
    
    @XmlElement(name = "user_token")
    public String getUser_token() {
        return user_token;
    }
    
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
    
    @XmlElement(name = "display_name")
    public String getDisplay_name() {
        return display_name;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    @XmlElement(name = "email")
    public String getEmail() {
        return email;
    }
    
    public void setUser_credit(int user_credit) {
        this.user_credit = user_credit;
    }
    
    @XmlElement(name = "user_credit")
    public int getUser_credit() {
        return user_credit;
    }
    
    public void setLimited(boolean limited) {
        this.limited = limited;
    }
    
    @XmlElement(name = "limited")
    public boolean isLimited() {
        return limited;
    }
    
    public void setJob_released(int job_released) {
        this.job_released = job_released;
    }
    
    @XmlElement(name = "job_released")
    public int getJob_released() {
        return job_released;
    }
    
    public void setJob_pending(int job_pending) {
        this.job_pending = job_pending;
    }
    
    @XmlElement(name = "job_pending")
    public int getJob_pending() {
        return job_pending;
    }
    
    public void setJob_pending_price(int job_pending_price) {
        this.job_pending_price = job_pending_price;
    }
    
    @XmlElement(name = "job_pending_price")
    public int getJob_pending_price() {
        return job_pending_price;
    }
    
    public void setJob_pending_price_u(int job_pending_price_u) {
        this.job_pending_price_u = job_pending_price_u;
    }
    
    @XmlElement(name = "job_pending_price_u")
    public int getJob_pending_price_u() {
        return job_pending_price_u;
    }
    
    public void setJoblist_local(ReleaseUser joblist_local) {
        this.joblist_local = joblist_local;
    }
    
    @XmlElement(name = "joblist_local")
    public ReleaseUser getJoblist_local() {
        return joblist_local;
    }
    
    public void setJoblist_global(ReleaseOther joblist_global) {
        this.joblist_global = joblist_global;
    }
    
    @XmlElement(name = "joblist_global")
    public ReleaseOther getJoblist_global() {
        return joblist_global;
    }
    
    public void setJoblist_login(EnumSet<LoginType> joblist_login) {
        this.joblist_login = joblist_login;
    }
    
    // Returns the live set, so adding to it changes what this response marshals.
    @XmlElement(name = "joblist_login")
    public EnumSet<LoginType> getJoblist_login() {
        return joblist_login;
    }
    
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    @XmlElement(name = "locale")
    public Locale getLocale() {
        return locale;
    }
    
    public void setAcc_active(boolean acc_active) {
        this.acc_active = acc_active;
    }
    
    @XmlElement(name = "acc_active")
    public boolean isAcc_active() {
        return acc_active;
    }
    
    public void setAcc_print(boolean acc_print) {
        this.acc_print = acc_print;
    }
    
    @XmlElement(name = "acc_print")
    public boolean isAcc_print() {
        return acc_print;
    }
    
    public void setAcc_subcode(boolean acc_subcode) {
        this.acc_subcode = acc_subcode;
    }
    
    @XmlElement(name = "acc_subcode")
    public boolean isAcc_subcode() {
        return acc_subcode;
    }
    
    public void setAcc_last(String acc_last) {
        this.acc_last = acc_last;
    }
    
    @XmlElement(name = "acc_last", required = false)
    public String getAcc_last() {
        return acc_last;
    }
    
    public void setBeep(Beep beep) {
        this.beep = beep;
    }
    
    // Defaults to a new Beep per response, so responses share one Beep instance only when a caller
    // passes the same one.
    @XmlElement(name = "beep")
    public Beep getBeep() {
        return beep;
    }
}
