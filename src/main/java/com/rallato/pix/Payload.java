package com.rallato.pix;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * Text of a static PIX charge (the BR Code read from the QR code or pasted as "copia e cola"),
 * laid out as in the Banco Central's manual: fields of two-digit id, two-digit size and value,
 * closed by field 63 holding the CRC16 of all the text before it. For example key
 * "123e4567-e12b-12d1-a456-426655440000", name "Fulano de Tal" and city "BRASILIA", with no
 * amount, give
 * 00020126580014br.gov.bcb.pix0136123e4567-e12b-12d1-a456-4266554400005204000053039865802BR5913Fulano de Tal6008BRASILIA62070503***63041D3D
 */
public class Payload {

    private static final String GUI_PIX = "br.gov.bcb.pix";
    private static final int NOME_MAXIMO = 25;
    private static final int CIDADE_MAXIMO = 15;

    public final Params params;

    public Payload(Params params) {
        this.params = params;
    }

    /**
     * Accents are dropped from name, city and description, and name and city are cut to the 25
     * and 15 characters the manual allows. A field longer than 99 characters cannot be written
     * and is refused.
     */
    public String gerar() {
        StringBuilder contaRecebedor = new StringBuilder()
                .append(campo("00", GUI_PIX))
                .append(campo("01", params.getChave()));
        if (params.getDescricao() != null && !params.getDescricao().trim().isEmpty()) {
            contaRecebedor.append(campo("02", semAcento(params.getDescricao().trim())));
        }

        StringBuilder sb = new StringBuilder()
                .append(campo("00", "01"))
                .append(campo("26", contaRecebedor.toString()))
                .append(campo("52", "0000"))
                .append(campo("53", "986"));
        if (params.getAmount() != null) {
            sb.append(campo("54", params.getAmount()));
        }
        sb.append(campo("58", "BR"))
                .append(campo("59", limitar(semAcento(params.getNome().trim()), NOME_MAXIMO)))
                .append(campo("60", limitar(semAcento(params.getCidade().trim()), CIDADE_MAXIMO)))
                .append(campo("62", campo("05", params.getTxid() == null ? "***" : params.getTxid())))
                .append("6304");
        return sb.append(crc16(sb.toString())).toString();
    }

    static String campo(String id, String valor) {
        if (valor.length() > 99) {
            throw new IllegalArgumentException("Campo " + id + " do PIX excede 99 caracteres: " + valor);
        }
        return id + String.format("%02d", valor.length()) + valor;
    }

    /**
     * CRC16-CCITT (polynomial 0x1021, start 0xFFFF) of the text's bytes, as four uppercase hex
     * digits; "123456789" gives 29B1.
     */
    public static String crc16(String texto) {
        int crc = 0xFFFF;
        for (byte b : texto.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return String.format("%04X", crc);
    }

    private static String semAcento(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static String limitar(String texto, int tamanho) {
        return texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
    }

    /**
     * Data of the charge. amount is the value as the field carries it, with a point and two
     * decimals ("10.50"), or null for a charge where the payer types the value; txid null means
     * none ("***").
     */
    public static class Params {
        private final String chave;
        private final String descricao;
        private final String nome;
        private final String cidade;
        private final String txid;
        private final String amount;

        public Params(String chave, String descricao, String nome, String cidade, String txid, String amount) {
            this.chave = chave;
            this.descricao = descricao;
            this.nome = nome;
            this.cidade = cidade;
            this.txid = txid;
            this.amount = amount;
        }

        public String getChave() {
            return chave;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getNome() {
            return nome;
        }

        public String getCidade() {
            return cidade;
        }

        public String getTxid() {
            return txid;
        }

        public String getAmount() {
            return amount;
        }
    }
}
