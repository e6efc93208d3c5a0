/*
 * Checks the PIX BR Code text that QRCodePix builds from DadosEnvioPix. The tests compare one
 * whole payload, check the fields of a charge with an amount and a description, recompute the
 * CRC16 ending through Payload.crc16, and decode a saved PNG back with ZXing. They also check the
 * IllegalArgumentException raised for incomplete data.
 */
package com.rallato.pix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rallato.pixv2.DadosEnvioPix;
import com.rallato.pixv2.QRCodePix;

import java.math.BigDecimal;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PIX charge the program prints and shows (DadosEnvioPix turned into QRCodePix): the BR Code
 * fields and the CRC16 that closes them.
 */
class PayloadTest {

    @Test
    void exemploDoManualDoBancoCentral() {
        // no amount (zero) and no description: the payer types the value
        String texto = new QRCodePix(new DadosEnvioPix("Fulano de Tal", "123e4567-e12b-12d1-a456-426655440000", BigDecimal.ZERO, "BRASILIA", null)).toString();
        // With a zero amount no field 54 appears, and with a null description field 62 holds ***.
        // The last four characters are the CRC of everything before them.
        assertEquals("00020126580014br.gov.bcb.pix0136123e4567-e12b-12d1-a456-4266554400005204000053039865802BR5913Fulano de Tal6008BRASILIA62070503***63041D3D",
                texto);
    }

    @Test
    void cobrancaDoPedidoComValorDescricaoECrc() {
        String texto = new QRCodePix(new DadosEnvioPix("Restaurante São João da Esquina Ltda", "12345678000190", new BigDecimal("10.5"), "São José dos Pinhais", "ID 7")).toString();
        // The description goes into subfield 02 of field 26, after the key. "ID 7" has four
        // characters, hence the length 04.
        assertTrue(texto.contains("0204ID 7"), "descrição no campo 26-02");
        // 10.5 is written with two decimals as 10.50, which is five characters, so the field reads
        // 54, 05, 10.50.
        assertTrue(texto.contains("540510.50"), "valor com duas casas");
        // Accents are removed before the cut, and the length header of field 59 states the 25
        // characters that are kept.
        assertTrue(texto.contains("5925Restaurante Sao Joao da E"), "nome sem acento e limitado a 25");
        assertTrue(texto.contains("6015Sao Jose dos Pi"), "cidade sem acento e limitada a 15");
        // Field 63 with length 04 opens the checksum, and its four characters must equal crc16 of
        // the text up to and including that header.
        String semCrc = texto.substring(0, texto.length() - 4);
        assertTrue(semCrc.endsWith("6304"));
        assertEquals(Payload.crc16(semCrc), texto.substring(texto.length() - 4));
    }

    @Test
    void imagemSalvaLeOMesmoTexto(@TempDir Path pasta) throws Exception {
        QRCodePix qr = new QRCodePix(new DadosEnvioPix("Restaurante Exemplo", "12345678000190", new BigDecimal("25.00"), "Curitiba", "ID 99"));
        Path arquivo = pasta.resolve("PIX_99.png");
        qr.save(arquivo);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(arquivo.toFile()))));
        // The decoded image must give exactly the toString text.
        assertEquals(qr.toString(), new MultiFormatReader().decode(bitmap).getText());
    }

    @Test
    void configuracaoIncompletaOuValorNegativoSaoRecusados() {
        // the callers show the message of the IllegalArgumentException to the operator
        assertThrows(IllegalArgumentException.class, () -> new DadosEnvioPix("Restaurante Exemplo", " ", BigDecimal.ONE, "Curitiba", "ID 1"));
        // Together with the blank key above, a null name, an empty city and a negative amount each
        // fail in the DadosEnvioPix constructor, before any QRCodePix exists.
        assertThrows(IllegalArgumentException.class, () -> new DadosEnvioPix(null, "chave", BigDecimal.ONE, "Curitiba", "ID 1"));
        assertThrows(IllegalArgumentException.class, () -> new DadosEnvioPix("Restaurante Exemplo", "chave", BigDecimal.ONE, "", "ID 1"));
        assertThrows(IllegalArgumentException.class, () -> new DadosEnvioPix("Restaurante Exemplo", "chave", new BigDecimal("-1"), "Curitiba", "ID 1"));
    }
}
