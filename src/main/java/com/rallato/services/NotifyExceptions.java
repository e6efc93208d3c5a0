/*
 * Formats an error report and sends it through ErroDTO.send, tagged with the logged company's
 * CNPJ. Both overloads build the same header: a timestamp, the PC name and a dashed banner holding
 * the given type. The message follows the header. The Exception overload first turns the exception
 * into text with LogUtils.getMensagemException, while the String overload uses its text directly,
 * and both echo the message to standard error.
 */
package com.rallato.services;

import com.rallato.ws.ErroDTO;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.controller.SessaoController;

public class NotifyExceptions {

    public static void errorNotify(Exception e, String tipo) {
        System.out.println("ENVIANDO ERROR NOTIFY");
        StringBuilder sb = new StringBuilder();
        sb.append(LogUtils.getDateFormatada("dd/MM/yyyy HH:mm:ss")).append(" - ");
        sb.append(LogUtils.getNomePCLogado()).append("/");
        // The header reads "<date time> - <pc>/-----<tipo>-----" with a newline after it; the
        // message follows and ends with CRLF.
        sb.append("---------------" + tipo + "---------------\n");

        String erro = LogUtils.getMensagemException(e);
        System.err.println(erro);
        sb.append(erro).append("\r\n");
        ErroDTO err = new ErroDTO();
        // SessaoController.empresaLogada must already be set, because its CNPJ is read here.
        err.setCnpj(SessaoController.empresaLogada.getCnpj());
        err.setErro(sb.toString());
        err.send();
    }

    public static void errorNotify(String erro, String tipo) {
        System.out.println("ENVIANDO ERROR NOTIFY");
        StringBuilder sb = new StringBuilder();
        sb.append(LogUtils.getDateFormatada("dd/MM/yyyy HH:mm:ss")).append(" - ");
        sb.append(LogUtils.getNomePCLogado()).append("/");
        sb.append("---------------" + tipo + "---------------\n");

        System.err.println(erro);
        sb.append(erro).append("\r\n");
        ErroDTO err = new ErroDTO();
        err.setCnpj(SessaoController.empresaLogada.getCnpj());
        err.setErro(sb.toString());
        err.send();
    }
}
