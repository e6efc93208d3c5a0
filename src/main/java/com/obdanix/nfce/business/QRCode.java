/*
 * Builds NFC-e QR code content with the library's NFCeUtil, using the first NFe in a submission
 * and the session's environment, token and CSC. The base URL is resolved once, when the class
 * loads, from the session's NFC-e config, so that config must be set before first use. If the
 * lookup fails, the stack trace is printed and url stays null.
 */
package com.obdanix.nfce.business;

import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;

import com.obdanix.controller.SessaoController;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class QRCode {
    public static String url;

    static {
        try {
            url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
        } catch (NfeException e) {
            e.printStackTrace();
        }
    }
    
    public static String generateQRCodeContingencia(TEnviNFe enviNFe) throws NoSuchAlgorithmException, NfeException {
        TNFe.InfNFe infNFe = enviNFe.getNFe().get(0).getInfNFe();
        // The Id attribute is "NFe" followed by the access key, so dropping three characters
        // leaves the 44-digit key.
        String chave = infNFe.getId().substring(3);

        try {
            // Unlike the normal code, the contingency code also carries the emission date, the
            // note total and the signature digest.
            return NFCeUtil.getCodeQRCodeContingencia(
                    chave,
                    SessaoController.parametroNFCE.getAmbiente().getCodigo(),
                    infNFe.getIde().getDhEmi(),
                    infNFe.getTotal().getICMSTot().getVNF(),
                    //digest da assinatura
                    Base64.getEncoder().encodeToString(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue()),
                    SessaoController.parametroNFCE.getToken(),
                    SessaoController.parametroNFCE.getCsc(),
                    url
            );
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchanged, so callers see the same exception as if it were not caught.
            throw e;
        }
    }

    public static String generateQRCodeNormal(TEnviNFe enviNFe) throws NoSuchAlgorithmException, NfeException {
        TNFe.InfNFe infNFe = enviNFe.getNFe().get(0).getInfNFe();
        String chave = infNFe.getId().substring(3);

        // Reads only the key and session parameters, not the signature, so it works on an unsigned
        // note.
        return NFCeUtil.getCodeQRCode(
                chave,
                SessaoController.parametroNFCE.getAmbiente().getCodigo(),
                SessaoController.parametroNFCE.getToken(),
                SessaoController.parametroNFCE.getCsc(),
                url
        );
    }
}
