/*
 * Checks the static ValidadorCPFeCNPJ checks against CPF and CNPJ numbers typed with and without
 * the mask. Correct check digits must pass, and a wrong digit, a repeated digit, a wrong length, a
 * stray character or null must fail. The CNPJ cases include letters in the base, in either case.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The check-digit rules the client, company and NFC-e screens (and the splash, for the company's
 * CNPJ) apply to CPF and CNPJ, typed with or without the mask.
 */
class ValidadorCPFeCNPJTest {

    @Test
    void cpfComDigitosCertosPassaComOuSemMascara() {
        // First digit: 5,2,9,9,8,2,2,4,7 times weights 10 down to 2 sum to 295, and 295 mod 11 =
        // 9, so the digit is 11 - 9 = 2. The second digit uses weights 11 to 2 over ten digits,
        // giving a sum of 347, remainder 6 and digit 5.
        assertTrue(ValidadorCPFeCNPJ.isValidCPF("529.982.247-25"));
        assertTrue(ValidadorCPFeCNPJ.isValidCPF("52998224725"));
        // remainder 1 gives check digit 0, not 10
        assertTrue(ValidadorCPFeCNPJ.isValidCPF("123.456.789-09"));
    }

    @Test
    void cpfRecusaDigitoErradoRepeticaoETamanho() {
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("529.982.247-15"), "first check digit wrong");
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("529.982.247-24"), "second check digit wrong");
        // Eleven equal digits are refused even though they are well formed.
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("111.111.111-11"), "one repeated digit");
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("529.982.247-2"));
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("5299822472A"));
        assertFalse(ValidadorCPFeCNPJ.isValidCPF(null));
    }

    @Test
    void cnpjComDigitosCertosPassaComOuSemMascara() {
        // Weights 5,4,3,2,9,8,7,6,5,4,3,2 over 112223330001 sum to 102, remainder 3, so the first
        // digit is 8. With 6 put in front of the weights, the thirteen digits sum to 120,
        // remainder 10, so the second digit is 1.
        assertTrue(ValidadorCPFeCNPJ.isValidCNPJ("11.222.333/0001-81"));
        assertTrue(ValidadorCPFeCNPJ.isValidCNPJ("11222333000181"));
        assertTrue(ValidadorCPFeCNPJ.isValidCNPJ("27.865.757/0001-02"));
    }

    @Test
    void cnpjAlfanumericoContaCadaLetraPeloCodigo() {
        // Each letter counts as its character code minus 48, so A is 17 and C is 19. The first sum
        // is 459, remainder 8, so the first digit is 3. The second sum is 424, remainder 6, so the
        // second digit is 5.
        assertTrue(ValidadorCPFeCNPJ.isValidCNPJ("12.ABC.345/01DE-35"));
        assertTrue(ValidadorCPFeCNPJ.isValidCNPJ("12.abc.345/01de-35"));
        // Changing C (19) to D (20) at weight 9 makes the sum 468, remainder 6, so the first digit
        // would be 5, not 3.
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("12.ABD.345/01DE-35"));
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("12.ABC.345/01DE-3A"), "check digits are always digits");
    }

    @Test
    void cnpjRecusaDigitoErradoEDemonstracao() {
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("11.222.333/0001-91"), "first check digit wrong");
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("11.222.333/0001-82"), "second check digit wrong");
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("00.000.000/0000-00"));
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("11.222.333/0001-8"));
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ(null));
    }

    @Test
    void documentoAceitaCpfOuCnpj() {
        // This check accepts a document that passes either rule, and the last two lines show that
        // neither rule accepts the other kind.
        assertTrue(ValidadorCPFeCNPJ.isCPForCNPJValid("529.982.247-25"));
        assertTrue(ValidadorCPFeCNPJ.isCPForCNPJValid("11.222.333/0001-81"));
        assertFalse(ValidadorCPFeCNPJ.isCPForCNPJValid("529.982.247-24"));
        assertFalse(ValidadorCPFeCNPJ.isCPForCNPJValid("11.222.333/0001-82"));
        // the company screen takes a valid CPF as a person, anything else valid as a company
        assertFalse(ValidadorCPFeCNPJ.isValidCPF("11.222.333/0001-81"));
        assertFalse(ValidadorCPFeCNPJ.isValidCNPJ("529.982.247-25"));
    }
}
