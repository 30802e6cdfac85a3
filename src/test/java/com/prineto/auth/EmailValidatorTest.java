/*
 * Checks EmailValidator.validate against fixed inputs: four well-formed addresses, including upper
 * case and the +, %, _ and - characters, must pass, while null, empty, spaced, trailing-dot,
 * doubled-@, one-letter-suffix or domain-less inputs must fail.
 */
package com.prineto.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prineto.utils.EmailValidator;

import org.junit.Test;

public class EmailValidatorTest {

    @Test
    public void acceptsAddressesWithALocalPartOneAtAndADottedDomain() {
        EmailValidator validator = new EmailValidator();
        for (String email : new String[]{"ann@mail.example", "a.b+c@sub.domain.org", "x_y%z-w@d-1.co", "ANN@MAIL.EXAMPLE"})
            assertTrue(email, validator.validate(email));
        for (String email : new String[]{null, "", "ann@mail", "ann.mail.example", "ann@@mail.example", "@mail.example",
                "ann@.example", "ann@mail.e", "ann @mail.example", " ann@mail.example", "ann@mail.example."})
            assertFalse(email, validator.validate(email));
    }
}
