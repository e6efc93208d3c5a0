/*
 * Tells a remote session when delivery orders change. It sends the text "Delivery Change" through
 * SessaoController.sessionSG only when the changed orders include one of type "D". Both single and
 * list changes are handled, and send failures are printed and swallowed.
 */
package com.obdanix.conexao.listeners;

import com.obdanix.ECF.db.SqlMapListener;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class DeliveryListener implements SqlMapListener<Pedido>{
    @Override
    public void onChage(Pedido obj) {
        // A single order must match "D" exactly, case included, while the list variant below
        // ignores case.
        if(obj == null || obj.getTipo_pedido() == null || !obj.getTipo_pedido().equals("D")) {
            return;
        }
        
        if(SessaoController.sessionSG == null){
            System.out.println("SG OFFLINE");
            return;
        }
        
        try {
            SessaoController.sessionSG.getBasicRemote().sendText("Delivery Change");
        }catch (Exception e){
            e.printStackTrace();
        }
        
        
    }

    @Override
    public <T> void onChageList(List<T> objs) {
        // Each item is cast to Pedido. One order typed "d" or "D" is enough to send one
        // notification for the whole list.
        if(objs == null || objs.size() == 0 || objs.stream().map(m -> (Pedido) m).noneMatch( p -> p.getTipo_pedido().equalsIgnoreCase("D")))
            return;

        try {
            SessaoController.sessionSG.getBasicRemote().sendText("Delivery Change");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
