/*
 * Supplies a fixed user name and password whenever a JavaMail session asks for SMTP
 * authentication.
 */
package com.obdanix.paf.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP login with a fixed user and password.
 */
public class SimpleAuth extends Authenticator {

    private final String usuario;
    private final String senha;

    public SimpleAuth(String usuario, String senha) {
        this.usuario = usuario;
        this.senha = senha;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Returns the same stored credentials on every request.
        return new PasswordAuthentication(usuario, senha);
    }

}
