package com.rallato.services.interfaces;

/**
 * Reports printed by RelatorioUtil. getPath is the report's name, the file Comprovantes\NAME.jasper
 * of the system folder; PREFIX is the extension, for calls that take the file name.
 */
public enum Impressoes {

    IMPRESSAO_PEDIDO("IMPRESSAO_PEDIDO"),
    IMPRESSAO_PEDIDO_BALCAO("IMPRESSAO_PEDIDO_BALCAO"),
    IMPRESSAO_PEDIDO_DELIVERY("IMPRESSAO_PEDIDO_DELIVERY"),
    IMPRESSAO_PEDIDO_DELIVERY_COMPLETO("IMPRESSAO_PEDIDO_DELIVERY_COMPLETO"),
    IMPRESSAO_BALANCA("IMPRESSAO_BALANCA"),
    IMPRESSAO_SANGRIA("IMPRESSAO_SANGRIA"),
    IMPRESSAO_SUPRIMENTO("IMPRESSAO_SUPRIMENTO"),
    IMPRESSAO_RECIBO_RECEBIMENTO_CLIENTE("IMPRESSAO_RECIBO_RECEBIMENTO_CLIENTE"),
    IMPRESSAO_RECIBO_PAGAMENTO_FORNECEDOR("IMPRESSAO_RECIBO_PAGAMENTO_FORNECEDOR"),
    IMPRESSAO_COMPROVANTE_CREDITO("IMPRESSAO_COMPROVANTE_CREDITO"),
    PREFIX(".jasper");

    private final String path;

    Impressoes(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
