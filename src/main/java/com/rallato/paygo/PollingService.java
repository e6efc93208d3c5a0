/*
 * Polls a sale intent every 2 seconds until its status counts as final. It then fetches the first
 * external payment by id and puts it, as the only entry of a new list, in place of the intent's
 * external-payment list. Waiting longer than 60000 ms, counted from the time field, raises a
 * PayGoException.
 */
package com.rallato.paygo;

import com.rallato.paygo.dto.IntencaoVenda;
import com.rallato.tef.paygo.PagamentoExterno;

import java.util.ArrayList;
import java.util.List;

public class PollingService {

    private PayGoService payGoService;
    /**
     * Set when the PollingService is created; the timeout in aguardarConfirmacao is measured from
     * this moment.
     */
    long time = System.currentTimeMillis();

    public IntencaoVenda aguardarConfirmacao(int id) throws PayGoException, InterruptedException {

        this.payGoService = new PayGoService();

        while (true) {

            IntencaoVenda venda =
                    payGoService.consultarPorId(id);
            if (venda.isFinalizado()){
                PagamentoExterno pagamentoExterno = payGoService.consultarPagamentoExterno(venda.getPagamentosExternos().get(0).getId());
                List<PagamentoExterno> pagamentosExternos = new ArrayList<>();
                pagamentosExternos.add(pagamentoExterno);
                venda.setPagamentosExternos(pagamentosExternos);
                return venda;
            }
            if (System.currentTimeMillis() - time > 60000){
                throw new PayGoException("Tempo de espera excedido");
            }
            Thread.sleep(2000);

        }

    }
}
