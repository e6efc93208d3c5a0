/*
 * A Delivery Much integration registered under the API name DELIVERY_MUCH. It holds its config
 * only through setConfig and exposes it through getIntegracaoConfig and getConfig. Its loading,
 * token, polling, return and single-order status methods have empty bodies, and the list status
 * update throws UnsupportedOperationException.
 */
package com.rallato.integracao;

import com.rallato.integracao.deliveryMuch.pojo.DeliveryMuchApiConfig;
import com.obdanix.ECF.model.Pedido;

import java.util.List;

public class IntegracaoDeliveryMuchService extends IntegracaoAPI {
    private DeliveryMuchApiConfig config;
    private final String AUTH_URL = "https://devmuch-api.auth0.com/";

    public IntegracaoDeliveryMuchService() {
        this.API_NAME = "DELIVERY_MUCH";
    }

    @Override
    public IntegracaoConfig getIntegracaoConfig() {
        // Returns the config exactly as given to setConfig; carregaConfiguracoes does not fill it.
        return this.config;
    }

    @Override
    public void carregaConfiguracoes() throws Exception {

    }

    public void gerarToken() {

    }

    @Override
    public void validaPedidosNaoSincronizados() throws Exception {

    }

    @Override
    public void retornarPedido(String idOrder) throws Exception {

    }

    @Override
    public void atualizaStatusDoPedidoNaAPI(Pedido pedido) throws Exception {

    }

    @Override
    public void atualizaStatusDoPedidoNaAPI(List<Pedido> pedidos) throws Exception {
        // Batch status updates always throw here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DeliveryMuchApiConfig getConfig() {
        return config;
    }

    public void setConfig(DeliveryMuchApiConfig config) {
        this.config = config;
    }
}
