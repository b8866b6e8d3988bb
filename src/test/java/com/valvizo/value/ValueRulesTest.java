/*
 * Checks members the shared value classes compute rather than store: a card fee, penny rounding, a
 * rule's group list and summary, and claims read from an ID token.
 */
package com.valvizo.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvizo.extended.Price;
import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.value.oAuth2.IdToken;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** The computed members of the shared value classes. */
class ValueRulesTest {

    @Test
    void userFeeIsTotalLessDeposit() {
        CreditCardTran tran = new CreditCardTran();
        tran.setTranAmount(new Price(20.0));
        tran.setTotalTranAmount(new Price(20.61));
        // The fee is the total less the deposit: 20.61 - 20.0 = 0.61.
        assertEquals(new Price(0.61), tran.getUserFeeAmount());
    }

    @Test
    void aSubCentFractionRoundsUpForNegativeAmountsAsForPositiveOnes() {
        // Both conversions round toward positive infinity: 123.01 pennies becomes 124 while
        // -123.01 becomes -123, and -1234.5 tenths becomes -1234.
        assertEquals(124, Price.toWholePennies(1.2301));
        assertEquals(-123, Price.toWholePennies(-1.2301));
        assertEquals(-1234, Price.toTenthPennies(-1.2345));
    }

    @Test
    void ruleListsAndFormat() {
        QRule rule = new QRule();
        rule.setName("Big colour");
        rule.setGroupNames(" CORP\\STAFF ; ;CORP\\LAB");
        rule.setTitlePatterns(null);
        // Entries are split on semicolons and trimmed, the blank one between them is dropped, and
        // a null pattern string gives an empty list.
        assertEquals(Arrays.asList("CORP\\STAFF", "CORP\\LAB"), rule.getGroupNamesAsList());
        assertEquals(0, rule.getTitlePatternsArrayList().size());
        rule.setColorOption(QRuleOptionType.YesOption);
        rule.setPagesGT(10);
        assertEquals("Big colour (color and pages over 10 and groups CORP\\STAFF ; ;CORP\\LAB)", rule.getFormattedRule());
        rule.setMatchOption(QRuleMatch.MatchNotAny);
        rule.setGroupNames(null);
        // MatchNotAny puts not first and joins conditions with or; null groups drop their clause,
        // which otherwise shows the string as set.
        assertEquals("Big colour (not color or pages over 10)", rule.getFormattedRule());
    }

    @Test
    void idTokenClaimsAreRead() {
        String claims = "{\"name\":\"Ann Lee\",\"preferred_username\":\"ann@example.org\"}";
        String token = "eyJhbGciOiJub25lIn0."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
        IdToken idToken = IdToken.decodeIdToken(token);
        assertEquals("Ann Lee", idToken.getName());
        assertEquals("ann@example.org", idToken.getPreferred_username());
    }
}
