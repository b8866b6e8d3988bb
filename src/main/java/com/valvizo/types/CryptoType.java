/*
 * Keeps a registry of named encoding schemes. Each constant adds itself to a shared static list
 * when it is built, and both find and asList read from that list. encode and decode choose a hash
 * or cipher helper by comparing the given type to each constant with equals. equals compares the
 * hash codes built from type and friendlyName.
 */
package com.valvizo.types;

import com.valvizo.exception.CryptoException;
import com.valvizo.security.crypto.AES;
import com.valvizo.security.crypto.MD5;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.security.crypto.RC4;
import com.valvizo.security.crypto.SHA1;
import com.valvizo.security.crypto.SHA1Base64;
import com.valvizo.security.crypto.SHA256;
import com.valvizo.security.crypto.SHA256Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CryptoType {
    /**
     * This list is declared above the constants so that it already exists when their constructors
     * call add; if it were moved below them, the first constructor would hit a null list.
     */
    private static final List<CryptoType> idCryptoTable = new ArrayList<CryptoType>();

    private int key;
    private String type;
    private String friendlyName;
    /**
     * This is true only for AES_2 and RC4_2. encode uses it to demand a non-blank key before
     * calling the cipher.
     */
    private boolean keyStringRequired;

    private CryptoType(int key, String type, String friendlyName, boolean keyStringRequired){
        this.key = key;
        // The type is stored in lowercase, but find compares it exactly, so find("MD5") returns
        // None and find("md5") returns MD5_2.
        this.type = type.toLowerCase();
        this.friendlyName = friendlyName;
        this.keyStringRequired = keyStringRequired;
        // Types are registered in the order they are declared, so asList returns None first and
        // RC4_2 last.
        idCryptoTable.add(this);

    }

    public static CryptoType None = new CryptoType(0,"none","None", false);
    public static CryptoType MD5_2 = new CryptoType(1,"md5","MD5", false);
    public static CryptoType MD5_64 = new CryptoType(2,"md5-64","MD5-Base 64 Encoded", false);
    public static CryptoType SHA1_2 = new CryptoType(3,"sha1","SHA1", false);
    public static CryptoType SHA1_64 = new CryptoType(4,"sha1-64","SHA1-Base 64 Encoded", false);
    public static CryptoType SHA256_2 = new CryptoType(7,"sha256","SHA256", false);
    public static CryptoType SHA256_64 = new CryptoType(8,"sha256-64","SHA256-Base 64 Encoded", false);
    public static CryptoType AES_2 = new CryptoType(20,"aes","AES", true);
    public static CryptoType RC4_2 = new CryptoType(21,"rc4","RC4", true);

    /**
     * Walks the registry in order and returns the first type string that matches. A null or
     * unmatched argument falls back to None and never returns null.
     */
    public static final CryptoType find(String type){
        if(type == null){
            return CryptoType.None;
        }
        for(CryptoType cryptoType : idCryptoTable){
            if(cryptoType.type.compareTo(type)== 0){
                return cryptoType;
            }
        }
        return CryptoType.None;
    }

    @Override
    public boolean equals(Object that){
        if(this == that){
            return true;
        }
        if(that instanceof CryptoType ){
            // Two distinct instances count as equal when the hash of their type and friendlyName
            // match.
            return this.hashCode() == that.hashCode();
        }
        return false;
    }

    @Override
    public int hashCode(){
        // Mixes the type and friendly name with a multiplier of 29, so two constants differ in
        // hash whenever those strings differ.
        int result = type.hashCode();
        result =29 * result+friendlyName.hashCode();
        return result;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isKeyStringRequired() {
        return keyStringRequired;
    }

    /**
     * Returns a snapshot copy wrapped as unmodifiable, so callers cannot add types to or remove
     * types from the registry.
     */
    public static List<CryptoType> asList(){
        return Collections.unmodifiableList(new ArrayList<CryptoType>(
                idCryptoTable));
    }

    public int getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    /**
     * Passes a null key, so any key-requiring type such as AES_2 throws here.
     */
    public static String encode(CryptoType encryptType, String clear ) throws CryptoException{
        return encode(encryptType, clear,null);
    }

    public static String encode(CryptoType encryptType, String clear,
                                String encryptionKey) throws CryptoException{
        String encoded = "";

        // A null, empty or whitespace-only key is rejected before any cipher is called.
        if(encryptType.keyStringRequired){
            if(null == encryptionKey || encryptionKey.trim().length() == 0){
                throw new CryptoException(
                        "The encoding requested requires a key string." );
            }
        }

        // If a type matches none of the branches, encoded stays as the empty string.
        if(encryptType.keyStringRequired){
            if(encryptType.equals(CryptoType.RC4_2)){
                encoded = RC4.encode(clear,encryptionKey);
            }
            else if(encryptType.equals(CryptoType.AES_2)){
                encoded = AES.encode(clear,encryptionKey);
            }
        }
        else{
            if(encryptType.equals(CryptoType.None)){
                // None passes the input through unchanged.
                encoded = clear;
            }
            else if(encryptType.equals(CryptoType.MD5_2)){
                encoded = MD5.encode(clear);
            }
            else if(encryptType.equals(CryptoType.MD5_64)){
                encoded = MD5Base64.encode(clear);
            }
            else if(encryptType.equals(CryptoType.SHA1_2)){
                encoded = SHA1.encode(clear);
            }
            else if(encryptType.equals(CryptoType.SHA1_64)){
                encoded = SHA1Base64.encode(clear);
            }
            else if(encryptType.equals(CryptoType.SHA256_2)){
                encoded = SHA256.encode(clear);
            }
            else if(encryptType.equals(CryptoType.SHA256_64)){
                encoded = SHA256Base64.encode(clear);
            }
        }
        return encoded;
    }

    /**
     * Only RC4_2 and AES_2 are decoded, and every other type returns "". Unlike encode, this check
     * rejects only a null key, so an empty key reaches the cipher.
     */
    public static String decode(CryptoType encryptType, String clear,
                                String key) throws CryptoException{
        String decoded = "";

        if(null == key){
            throw new CryptoException(
                    "The decoding requested requires a key string." );
        }

        if(encryptType.equals(CryptoType.RC4_2)){
            decoded = RC4.decode(clear,key);
        }
        else if (encryptType.equals(CryptoType.AES_2)){
            decoded = AES.decode(clear,key);
        }

        return decoded;
    }

}
