/*
 * Sets a table button's look from the table's state. Tasting mode overrides everything; otherwise
 * the situation string picks a colour. An open table is recoloured dark when its last order item
 * is older than the configured minutes. That age check runs one database query per open table
 * unless the "slowPC" ini option is "1".
 */
package com.obdanix.controller.mesa.util;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.util.Date;

public class MesaStyleUtil {
    
    public static void montaEstiloDaMesa(Mesa mesa, JFXButton button) {
        
        // Tasting mode is checked first, so the situation is ignored while it is active.
        if(mesa.getDegustacao_ativa() == true){
            button.setStyle("-fx-background-color:#f3d525;-fx-text-fill:white;-fx-padding: 0px;");  
        }else{                
            switch(mesa.getSituacao()) {
                case "Bloqueada" : button.setStyle("-fx-background-color:#E8623A;-fx-text-fill:white;-fx-padding: 0px;");break;//Bloqueada
                case "Aberta" : 
                    button.setStyle("-fx-background-color:#03A9F4;-fx-text-fill:white;-fx-padding: 0px;");
                    checkMesaSemAtendimento(mesa, button);
                    break;//Aberta
                case "Livre" : button.setStyle("-fx-background-color:#4CAF50;-fx-text-fill:white;-fx-padding: 0px;");break;//Livre
                // Unlike the other cases, this one adds a stylesheet class instead of setting an
                // inline style.
                case "Sem Pedido" : button.getStyleClass().add("mesa-aberta-sem-pedido");break;
                // Any situation not listed above falls here and turns red.
                default : button.setStyle("-fx-background-color: #F44336;-fx-text-fill:white;-fx-padding: 0px;");
            }
        }
        
    }
    
    private static void checkMesaSemAtendimento(Mesa mesa, JFXButton button){
        if(!shouldUseFastMode()){
            Date ultimoPedido = SessaoController.defaultDao.pedidoService.CustomQueryDate("select dt_pedido from pedido_item where id_pedido = "+mesa.getPedido_corrente()+" order by id_pedido_item desc limit 1;");
            if(ultimoPedido != null){
                Integer diferenca = SessaoController.parametroEmpresaLogado.getMesa_sem_atendimento_minutos();
                // Example: with 30 minutes configured at 20:00 the cutoff is 19:30. A last item at
                // 19:20 is before it, so the button turns dark; one at 19:45 keeps the blue set
                // just before.
                if(OUtils.addMinute(new Date(), -diferenca).after(ultimoPedido)){
                   button.setStyle("-fx-background-color: #37474f;-fx-text-fill:white;-fx-padding: 0px;");
                }
            }
        }
    }
    
    /**
     * Returns true only when the value is exactly "1"; a missing key gives false, so the age check
     * runs by default.
     */
    private static boolean shouldUseFastMode() {
        return OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1");
    }
    
}
