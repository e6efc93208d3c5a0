package com.obdanix.nfce;

/**
 * Bandeira do cartão no grupo de pagamento da NFC-e (campo tBand), com o código da tabela da
 * SEFAZ. fromString reconhece a bandeira pelo nome devolvido pelo TEF.
 */
public enum TBand {

    VISA(1, "VISA"),
    MASTERCARD(2, "MASTER", "MAESTRO"),
    AMERICAN_EXPRESS(3, "AMERICAN", "AMEX"),
    SOROCRED(4, "SOROCRED"),
    DINERS_CLUB(5, "DINERS"),
    ELO(6, "ELO"),
    HIPERCARD(7, "HIPERCARD"),
    AURA(8, "AURA"),
    CABAL(9, "CABAL"),
    ALELO(10, "ALELO"),
    BANES_CARD(11, "BANES"),
    CALCARD(12, "CALCARD"),
    CREDZ(13, "CREDZ"),
    DISCOVER(14, "DISCOVER"),
    GOODCARD(15, "GOODCARD"),
    GREENCARD(16, "GREENCARD"),
    HIPER(17, "HIPER"),
    JCB(18, "JCB"),
    MAIS(19, "MAIS"),
    MAXVAN(20, "MAXVAN"),
    POLICARD(21, "POLICARD"),
    REDECOMPRAS(22, "REDECOMPRAS"),
    SODEXO(23, "SODEXO"),
    VALECARD(24, "VALECARD"),
    VEROCHEQUE(25, "VEROCHEQUE"),
    VR(26, "VR"),
    TICKET(27, "TICKET"),
    OUTROS(99);

    private final int code;
    private final String[] nomes;

    TBand(int code, String... nomes) {
        this.code = code;
        this.nomes = nomes;
    }

    public int getCode() {
        return code;
    }

    /**
     * A bandeira cujo nome aparece no texto (sem diferenciar maiúsculas), na ordem acima, ou
     * OUTROS quando nenhuma aparece. Ex.: "VISA ELECTRON" dá VISA e "MAESTRO" dá MASTERCARD.
     */
    public static TBand fromString(String bandeira) {
        String texto = bandeira == null ? "" : bandeira.toUpperCase();
        for (TBand tBand : values()) {
            for (String nome : tBand.nomes) {
                if (texto.matches(".*\\b" + nome + "\\b.*") || texto.startsWith(nome)) {
                    return tBand;
                }
            }
        }
        return OUTROS;
    }
}
