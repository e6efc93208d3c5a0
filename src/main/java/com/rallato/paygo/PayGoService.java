/*
 * Wraps four PayGo endpoints: create a sale, fetch a sale intent or an external payment by id, and
 * cancel a sale. Each call goes through one PayGoApiClient and unwraps the response envelope. An
 * IOException becomes a PayGoException with a fixed message, and three of the calls print the
 * returned status name.
 */
package com.rallato.paygo;

import com.rallato.paygo.dto.Cancelamento;
import com.rallato.paygo.dto.IntencaoVenda;
import com.rallato.paygo.dto.PagamentoExternoResponse;
import com.rallato.paygo.dto.Venda;
import com.rallato.paygo.dto.VendaResponse;
import com.rallato.tef.paygo.PagamentoExterno;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayGoService {

    /**
     * Created together with the service, so its PayGoConfig, including key and URL, is read once
     * per PayGoService instance.
     */
    PayGoApiClient client = new PayGoApiClient();


    public IntencaoVenda criarVenda(Venda venda) throws PayGoException {

        VendaResponse response;
        try {
            // Adds no extra query parameters; the client still adds the key.
            response = client.post(
                    "/Venda/Vender/",
                    venda,
                    VendaResponse.class,
                    Collections.emptyMap()
            );
            System.out.println("Status PayGo: " + response.getIntencaoVenda().getIntencaoVendaStatus().getNome());
        } catch (IOException e) {
            e.printStackTrace();
            throw new PayGoException("Erro ao criar venda");
        }


        return response.getIntencaoVenda();
    }

    public IntencaoVenda consultarPorId(int id) throws PayGoException {

        Map<String, String> param = new HashMap<>();
        // The id travels both as the query parameter intencaoVendaId and, through Gson, as the
        // JSON body, e.g. 42 sends ?intencaoVendaId=42 with body 42.
        param.put("intencaoVendaId", String.valueOf(id));
        VendaResponse response;
        try {
            response = client.post("/IntencaoVenda/GetById", id, VendaResponse.class, param);
            System.out.println("Status PayGo: " + response.getIntencaoVenda().getIntencaoVendaStatus().getNome());
        } catch (IOException e) {
            throw new PayGoException("Erro ao consultar venda");
        }

        return response.getIntencaoVenda();
    }

    public PagamentoExterno consultarPagamentoExterno(int id) throws PayGoException {

        Map<String, String> param = new HashMap<>();
        param.put("pagamentoExternoId", String.valueOf(id));
        PagamentoExternoResponse response;
        try {
            // Same pattern of sending the id in both the query and the body, here under the query
            // name pagamentoExternoId.
            response = client.post("/PagamentoExterno/GetById", id, PagamentoExternoResponse.class, param);
        } catch (IOException e) {
            throw new PayGoException("Erro ao consultar pagamento");
        }

        return response.getPagamentoExterno();
    }

    public IntencaoVenda cancelarVenda(Cancelamento cancelamento) throws PayGoException {
        VendaResponse response;
        try {
            // Posts the Cancelamento fields as JSON to the cancel endpoint.
            response = client.post(
                    "/Venda/CancelarVenda",
                    cancelamento,
                    VendaResponse.class,
                    Collections.emptyMap()
            );
            System.out.println("Status PayGo: " + response.getIntencaoVenda().getIntencaoVendaStatus().getNome());
        } catch (IOException e) {
            e.printStackTrace();
            throw new PayGoException("Erro ao cancelar venda");
        }
        return response.getIntencaoVenda();
    }

}
