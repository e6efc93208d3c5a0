package com.obdanix.ECF.Ecf;

import com.obdanix.ECF.Util.ControllerUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Chaves RSA da assinatura EAD, no formato que o driver da impressora pede: a pública é o módulo e
 * a privada o expoente privado, ambos em hexadecimal. São lidas da chave privada usada pelo
 * AssinaEADUtil (ControllerUtils.DIR_PRIVATE_KEY, PEM PKCS#1 ou PKCS#8). Sem o arquivo, ficam
 * vazias.
 */
public class Chaves {

    public static String publica = "";
    public static String privada = "";

    static {
        try {
            File arquivo = new File(ControllerUtils.DIR_PRIVATE_KEY);
            if (arquivo.exists()) {
                String pem = new String(Files.readAllBytes(arquivo.toPath()));
                byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
                BigInteger[] chave = pem.contains("BEGIN RSA PRIVATE KEY") ? lerPKCS1(der) : lerPKCS8(der);
                publica = chave[0].toString(16).toUpperCase();
                privada = chave[1].toString(16).toUpperCase();
            } else {
                System.err.println("Chave privada nao encontrada");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static BigInteger[] lerPKCS8(byte[] der) throws Exception {
        RSAPrivateCrtKey chave = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        return new BigInteger[]{chave.getModulus(), chave.getPrivateExponent()};
    }

    /**
     * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, ... }
     */
    private static BigInteger[] lerPKCS1(byte[] der) {
        ByteArrayInputStream in = new ByteArrayInputStream(der);
        in.read();
        lerTamanho(in);
        lerInteiro(in);
        BigInteger modulo = lerInteiro(in);
        lerInteiro(in);
        return new BigInteger[]{modulo, lerInteiro(in)};
    }

    private static BigInteger lerInteiro(ByteArrayInputStream in) {
        in.read();
        byte[] valor = new byte[lerTamanho(in)];
        in.read(valor, 0, valor.length);
        return new BigInteger(valor);
    }

    private static int lerTamanho(ByteArrayInputStream in) {
        int tamanho = in.read();
        if (tamanho > 0x7F) {
            int bytes = tamanho & 0x7F;
            tamanho = 0;
            for (int i = 0; i < bytes; i++) {
                tamanho = (tamanho << 8) | in.read();
            }
        }
        return tamanho;
    }
}
