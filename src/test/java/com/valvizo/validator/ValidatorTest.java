/*
 * Checks that failed checks collect their messages in order and that checkpoint throws one
 * ValidationException carrying them.
 */
package com.valvizo.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValidatorTest {

    @Test
    void failedChecksBecomeMessagesAndOneException() {
        Validator v = new Validator();
        // A true condition passes and adds no message.
        v.check(true, "Name", "is required.");
        v.checkRequired("", "Entry Type");
        // One-argument form: the text is the whole message.
        v.check(false, "Select a printer.");
        assertEquals(List.of("Entry Type is required.", "Select a printer."), v.getErrorMessageList());
        ValidationException ex = assertThrows(ValidationException.class, v::checkpoint);
        assertEquals(2, ex.getMessages().size());
    }
}
