/*
 * Enumerates authorization source values as constants, each a code string and a description,
 * appended to one shared list as each constant is built. Lookups walk that list in declaration
 * order, so the listed order is also the search order.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationSourceCode {

    private String code;
    private String name;
    /**
     * Must precede the constants, since static fields initialize in textual order and the
     * constructor adds to this list.
     */
    private static final List<AuthorizationSourceCode> all = new ArrayList<AuthorizationSourceCode>();
    public static final AuthorizationSourceCode Timeout = new AuthorizationSourceCode("1", "STIP: Time out response");
    public static final AuthorizationSourceCode AmountBelowIssuerLimit = new AuthorizationSourceCode("2", "STIP: Amount below issuer limit");
    public static final AuthorizationSourceCode IssuerInSuppressInquiryMode = new AuthorizationSourceCode("3", "STIP: Issuer in suppress inquiry mode");
    public static final AuthorizationSourceCode IssuerUnavailable = new AuthorizationSourceCode("4", "STIP: Issuer unavailable");
    public static final AuthorizationSourceCode IssuerApproval = new AuthorizationSourceCode("5", "Issuer Approval");
    public static final AuthorizationSourceCode OfflineApproval = new AuthorizationSourceCode("6", "Offline approval: POS device generated");
    public static final AuthorizationSourceCode AcquirerApproval = new AuthorizationSourceCode("7", "Acquirer approval: BASE I Unavailable");
    public static final AuthorizationSourceCode AcquirerApprovalOfReferral = new AuthorizationSourceCode("8", "Acquirer approval of a referral");
    public static final AuthorizationSourceCode NonAuthorized = new AuthorizationSourceCode("9", "Non-authorized transaction (such as credit card credits)");
    public static final AuthorizationSourceCode Referral = new AuthorizationSourceCode("D", "Referral: Authorization code manually keyed");
    public static final AuthorizationSourceCode OfflineApprovalWithCode = new AuthorizationSourceCode("E", "Offline approval: Authorization code manually keyed");
    /**
     * Declared last, so "0" sits at the end of the list even though its code sorts first.
     */
    public static final AuthorizationSourceCode SourceNotAvailable = new AuthorizationSourceCode("0", "Authorization source not available");

    private AuthorizationSourceCode(String code, String name) {
        this.code = code;
        this.name = name;

        all.add(this);
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Hands back the same list that findByCode scans, not a copy, in declaration order.
     */
    public static List<AuthorizationSourceCode> asList() {
        return all;
    }

    /**
     * Compares each code with equals; "D" returns Referral, and a null or unlisted code returns
     * null.
     */
    public static AuthorizationSourceCode findByCode(String code) {
        for (AuthorizationSourceCode v : all) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
