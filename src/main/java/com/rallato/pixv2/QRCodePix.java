package com.rallato.pixv2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallato.pix.Payload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code of a static PIX charge. toString gives the BR Code text ("copia e cola") and save
 * writes the code as a PNG image. A zero amount leaves the value for the payer to type.
 */
public class QRCodePix {

    private static final int TAMANHO = 300;

    private final Payload payload;

    public QRCodePix(DadosEnvioPix dados) {
        BigDecimal valor = dados.getValor();
        String amount = valor == null || valor.signum() == 0 ? null : valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
        this.payload = new Payload(new Payload.Params(dados.getChaveDestinatario(), dados.getDescricao(), dados.getNomeDestinatario(), dados.getCidadeRemetente(), null, amount));
    }

    /**
     * Writes the PNG at the path, replacing a file already there. A text the QR code cannot hold
     * is refused with IllegalArgumentException; a write failure is thrown unchecked.
     */
    public void save(Path arquivo) {
        try {
            Map<EncodeHintType, Object> dicas = new HashMap<>();
            dicas.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
            dicas.put(EncodeHintType.MARGIN, 1);
            BitMatrix matriz = new QRCodeWriter().encode(payload.gerar(), BarcodeFormat.QR_CODE, TAMANHO, TAMANHO, dicas);
            MatrixToImageWriter.writeToPath(matriz, "PNG", arquivo);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Não foi possível gerar o QR Code do PIX: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return payload.gerar();
    }
}
