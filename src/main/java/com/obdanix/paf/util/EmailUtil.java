/*
 * Sends e-mail in two independent ways: over SMTP with JavaMail, and as a multipart form post to
 * an HTTP endpoint with OkHttp. An instance holds the server, port and login given to its
 * constructor. sendMail reads further TLS and provider settings from the logged company in
 * SessaoController, builds an HTML message and sends it, logging failures instead of throwing
 * them. The static enviarEmailApi needs no instance and reports success as a Boolean; smaller
 * helpers append text to a caller's StringBuilder, build an attachment multipart and fetch a
 * cash-closing summary.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.EmailCaixa;
import com.obdanix.pojo.EmailPojo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EmailUtil {

    /**
     * SMTP host and port used by sendMail; both constructors set these.
     */
    private String mailSMTPServer;
    private String mailSMTPServerPort;

    private String hostEmail;
    private String hostPort;

    private String email;
    private String pass;

    /**
     * Copies the host and port into both field pairs, so mailSMTPServer equals hostEmail and
     * mailSMTPServerPort equals hostPort.
     */
    public EmailUtil(String hostEmail, String hostport, String email, String pass) {
        mailSMTPServer = hostEmail;
        mailSMTPServerPort = hostport;

        this.hostEmail = hostEmail;
        this.hostPort = hostport;

        this.email = email;
        this.pass = pass;
    }

    /**
     * Leaves email and pass null, so sendMail on an instance built this way returns without doing
     * anything.
     */
    EmailUtil(String mailSMTPServer, String mailSMTPServerPort) {
        this.mailSMTPServer = mailSMTPServer;
        this.mailSMTPServerPort = mailSMTPServerPort;
    }

    /**
     * Failures are printed and logged, never thrown, and the method returns nothing, so callers
     * cannot tell whether the message was sent.
     */
    public void sendMail(List<EmailPojo> to, String subject, String message) {
        if (email != null) {
            Properties props = new Properties();
            props.put("mail.transport.protocol", "");
            props.put("mail.smtp.host", mailSMTPServer);
            props.put("mail.smtp.auth", "true");
            System.out.println("EMAIL: " + email);
            props.put("mail.smtp.user", email);
            props.put("mail.debug", "true");
            props.put("mail.smtp.port", mailSMTPServerPort);
            props.put("mail.smtp.socketFactory.port", mailSMTPServerPort);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            // A null flag is written back as an empty string on the shared session company, so the
            // equalsIgnoreCase call below cannot throw NullPointerException; any value other than
            // Sim then turns both SSL and STARTTLS off.
            if (SessaoController.empresaLogada.getCadeia_senha() == null) {
                SessaoController.empresaLogada.setCadeia_senha("");
            }
            // "Sim" liga SSL e STARTTLS
            if (SessaoController.empresaLogada.getCadeia_senha().equalsIgnoreCase("Sim")) {
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.ssl.enable", "true");
            } else {
                props.put("mail.smtp.starttls.enable", "false");
                props.put("mail.smtp.ssl.enable", "false");
            }

            // Runs after the SSL branch, so for gmail or hotmail STARTTLS ends up enabled even
            // when the flag is not Sim. Unlike the password flag, getServico_email is not
            // defaulted and must be non-null.
            if (SessaoController.empresaLogada.getServico_email().equalsIgnoreCase("gmail") || SessaoController.empresaLogada.getServico_email().equalsIgnoreCase("hotmail")) {
                props.put("mail.smtp.socketFactory.fallback", "false");
                props.put("mail.smtp.starttls.enable", "true");
            }

            SimpleAuth auth = null;
            auth = new SimpleAuth(email, pass);
            Session session = Session.getDefaultInstance(props, auth);
            session.setDebug(true);
            MimeMessage msg = new MimeMessage(session);

            try {
                List<String> emails = new ArrayList<>();
                for (EmailPojo ep : to) {
                    emails.add(ep.getEmail());
                }
                // OUtils.limitar is given the addresses and a comma separator, and its result goes
                // to InternetAddress.parse, which accepts a comma-separated address list.
                String address = OUtils.limitar(emails, ",");
                InternetAddress[] iAdressArray = InternetAddress.parse(address);
                msg.setRecipients(Message.RecipientType.TO, iAdressArray);
                msg.setFrom(new InternetAddress(email, "Sistema Informativo"));
                msg.setHeader("X-Mailer", "Sistema Informativo");
                msg.setSubject(subject);
                msg.setContent(message, "text/html; charset=utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(e);
            }
            try {
                // connect passes the host and credentials explicitly, and saveChanges refreshes
                // the message headers before sendMessage reads the recipients set above.
                Transport tr = session.getTransport("");
                tr.connect(mailSMTPServer, email, pass);
                msg.saveChanges();
                tr.sendMessage(msg, msg.getAllRecipients());
                tr.close();
            } catch (AuthenticationFailedException e) {
                e.printStackTrace();
                LogUtils.info("");
                System.out.println("");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(e);
                System.out.println("");
            }
        }
    }

    /**
     * Builds the summary from the Caixa date alone. An exception from getConteudo2 yields an empty
     * string, but one from the EmailCaixa constructor, which sits outside the try, still reaches
     * the caller.
     */
    public String totalizaCaixa(Caixa caixa) {
        EmailCaixa ec = new EmailCaixa(caixa.getDt_caixa());
        try {
            return ec.getConteudo2().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Appends the label and then the value to the caller's builder in place; nothing is returned.
     */
    public void generteRow(StringBuilder header, String label, String value) {
        header.append("");
        header.append("");
        header.append(label);
        header.append("");
        header.append("");
        header.append(value);
        header.append("");
        header.append("");
    }

    /**
     * Appends each label in argument order; with no labels, only the surrounding appends run.
     */
    public void generteRow2(StringBuilder header, String... label) {
        header.append("");
        for (String s : label) {
            header.append("");
            header.append(s);
            header.append("");
        }
        header.append("");
    }

    /**
     * Follows the same append pattern as generteRow2, one piece per label.
     */
    public void generteRow2TD(StringBuilder header, String... label) {
        header.append("");
        for (String s : label) {
            header.append("");
            header.append(s);
            header.append("");
        }
        header.append("");
    }

    /**
     * Each path becomes one body part named after its file. A path whose part fails with
     * MessagingException is logged and skipped, and the remaining paths are still added.
     */
    private Multipart carregarArquivos(List<String> files) {

// Create your file attachment multipart(s).
        Multipart mp = new MimeMultipart();
        for (String s : files) {
            try {
                MimeBodyPart mbp2 = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(s);
                mbp2.setDataHandler(new DataHandler(fds));
                mbp2.setFileName(fds.getName());
// Attach your fileparts to a multipart.
                mp.addBodyPart(mbp2);
            } catch (MessagingException e) {
                LogUtils.error(e);
            }
        }
        return mp;
    }

    /**
     * Returns true only when the server answers with HTTP 200. Any exception, including a network
     * error, prints its stack trace and returns false.
     */
    public static Boolean enviarEmailApi(List<String> emailsTo, List<String> anexos, String titulo, String company, String mensagem) {
        for (String email : emailsTo) {
            System.out.println("Enviando email para " + email);
        }
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();

            // Construir o corpo da requisição manualmente com dados dinâmicos
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("subject", titulo)
                    .addFormDataPart("message", mensagem)
                    .addFormDataPart("from", "")
                    .addFormDataPart("company", company);

            // Adicionar os recipients dinamicamente
            for (String email : emailsTo) {
                // The recipients[] field is repeated once per address, so the order of the form
                // parts follows emailsTo.
                builder.addFormDataPart("recipients[]", email);
            }

            // Adicionar os anexos dinamicamente
            for (String filePath : anexos) {
                File file = new File(filePath);
                // Only existing files are attached, as octet-stream parts named after the file. A
                // missing file is reported on standard error and skipped, and the request is still
                // sent.
                if (file.exists()) {
                    builder.addFormDataPart("attachments[]", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    System.err.println("Arquivo não encontrado: " + filePath);
                }
            }

            RequestBody body = builder.build();

            Request request = new Request.Builder()
                    .url("https://api.example/public/api/send-email")
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            // The body is read here only for the console; the status code checked below does not
            // depend on it.
            System.out.println(response.body().string());

            return response.code() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
