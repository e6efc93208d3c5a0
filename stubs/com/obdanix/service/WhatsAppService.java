package com.obdanix.service;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.rallato.integracao.popsales.pojo.PopPedidosApiConfig;

import okhttp3.MediaType;

/**
 * A stand-in for the WhatsApp sender of the POP Pedidos integration, whose messaging gateway is an
 * outside server this build cannot reach. It writes to the program's log the status message each
 * customer would receive, and nothing is sent.
 */
public class WhatsAppService {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final IntegracaoPopPedidosService integracao;

    public WhatsAppService(PopPedidosApiConfig config, IntegracaoPopPedidosService integracao) {
        this.integracao = integracao;
    }

    /**
     * The customer's notice that the order was accepted with the given status.
     */
    public void sendConfirmation(Pedido pedido, String status) {
        registrar(pedido.getNumero_comanda(), pedido, status);
    }

    /**
     * The customer's notice of the order's current status.
     */
    public void sendMessageNew(String numeroPedido, Pedido pedido) {
        registrar(numeroPedido, pedido, pedido.getSitucao());
    }

    /**
     * The customer's notice that the order was cancelled.
     */
    public void cancelarPedido(Pedido pedido) {
        registrar(pedido.getNumero_comanda(), pedido, "Cancelado");
    }

    private void registrar(String numeroPedido, Pedido pedido, String status) {
        String loja = integracao == null || integracao.currentCompany == null ? "" : integracao.currentCompany + ": ";
        LogUtils.info("WhatsApp (não enviado) para " + pedido.getNumero_telefone() + " - " + loja
                + "Olá " + (pedido.getNome() == null ? "" : pedido.getNome()) + ", seu pedido " + numeroPedido + " está " + status + ".");
    }

}
