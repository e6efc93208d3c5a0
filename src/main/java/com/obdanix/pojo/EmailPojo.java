package com.obdanix.pojo;

/**
 * E-mail address that receives the cash closing mail (company parameter json_email_remetente).
 */
public class EmailPojo {

    private String email;

    public String getEmail() {
        return email;
    }
}
