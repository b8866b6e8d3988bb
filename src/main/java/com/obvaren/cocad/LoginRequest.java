/*
 * Binds an incoming login XML request holding a login type plus optional username, password, card
 * and a further string element. Only the annotated getters are mapped, written in propOrder order,
 * and each setter pairs with its getter so JAXB can fill the fields when unmarshalling.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.types.LoginType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
@XmlType(propOrder = {
    "login",
    "user",
    "word",
    "card",
    "moneo"
})
public class LoginRequest {
    
    private LoginType login;
    private String user;
    private String word;
    private String card;
    private String moneo;
    
    public LoginRequest(
            LoginType login,
            String user,
            String word,
            String card,
            String moneo) {
        this.login = login;
        this.user = user;
        this.word = word;
        this.card = card;
        this.moneo = moneo;
    }
    
    // JAXB needs this no-argument form; the login type starts null and every string empty, so an
    // element absent from the request leaves an empty string rather than null.
    public LoginRequest() {
        this(null, "", "", "", "");
    }
    
    public void setLogin(LoginType login) {
        this.login = login;
    }
    
    @XmlElement(name = "login_type")
    public LoginType getLogin() {
        return login;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    @XmlElement(name = "username", required = false)
    public String getUser() {
        return user;
    }
    
    public void setWord(String word) {
        this.word = word;
    }
    
    @XmlElement(name = "password", required = false)
    public String getWord() {
        return word;
    }
    
    public void setCard(String card) {
        this.card = card;
    }
    
    // The XML element name differs from the getter name, so the document must use getCardid, not
    // card.
    @XmlElement(name = "getCardid", required = false)
    public String getCard() {
        return card;
    }
    
    public void setMoneo(String moneo) {
        this.moneo = moneo;
    }
    
    @XmlElement(name = "and", required = false)
    public String getMoneo() {
        return moneo;
    }
}
