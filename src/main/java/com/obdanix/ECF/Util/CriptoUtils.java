package com.obdanix.ECF.Util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding the program uses for what it stores: user passwords in the database and values
 * written to the ini files. cripto and decripto are exact inverses for the same hash and cipher
 * names; the same input always gives the same output, so stored passwords can be compared as
 * encoded text.
 *
 * It is an encoding, not a secret: the cipher key is only the digest (named by algoritmoHash) of
 * the cipher name the caller passes, so anyone holding this code can decode what it wrote.
 */
public class CriptoUtils {

    private static final String HASH_SENHA = "MD5";
    private static final String CIFRA_SENHA = "AES";

    public static String criptografaSenha(String senha) {
        return cripto(senha, HASH_SENHA, CIFRA_SENHA);
    }

    public static String decriptografaSenha(String senha) {
        return decripto(senha, HASH_SENHA, CIFRA_SENHA);
    }

    /**
     * Encodes valor and returns it as Base64 text. null stays null.
     */
    public static String cripto(String valor, String algoritmoHash, String algoritmoCifra) {
        if (valor == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(algoritmoCifra);
            cipher.init(Cipher.ENCRYPT_MODE, chave(algoritmoHash, algoritmoCifra));
            return Base64.getEncoder().encodeToString(cipher.doFinal(valor.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Não foi possível codificar o valor", e);
        }
    }

    /**
     * Decodes text written by cripto with the same names. null and "" are returned as they are;
     * text that cripto did not write throws IllegalArgumentException.
     */
    public static String decripto(String valor, String algoritmoHash, String algoritmoCifra) {
        if (valor == null || valor.isEmpty()) {
            return valor;
        }
        try {
            Cipher cipher = Cipher.getInstance(algoritmoCifra);
            cipher.init(Cipher.DECRYPT_MODE, chave(algoritmoHash, algoritmoCifra));
            return new String(cipher.doFinal(Base64.getDecoder().decode(valor.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Valor não codificado pelo sistema", e);
        }
    }

    private static SecretKeySpec chave(String algoritmoHash, String algoritmoCifra) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance(algoritmoHash).digest(algoritmoCifra.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), algoritmoCifra);
    }

}
