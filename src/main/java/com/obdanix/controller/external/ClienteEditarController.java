/*
 * Loads a web form for one client inside a WebView. On exit it reloads that client and selects it
 * in the delivery view of the calling order screen.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class ClienteEditarController implements Initializable {     

    public static PedidoBalcaoController pedidoBalcaoController ;
    public static Cliente cliente;

    @FXML
    private WebView webView;       
       
    @Override
    public void initialize(URL url, ResourceBundle rb) {             
     
        WebEngine webEngine = webView.getEngine();    
        String link = "http://"+Conexao.ip+":"+SessaoController.parametrosLocais.getPort_sg()+"/"+(SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")?"":"app")+"/cliente/index.xhtml?id="+cliente.getId_cliente();    
       webEngine.load(link);
    }  
    
   
       
    @FXML
    private void sair(ActionEvent event){    
        // The client is fetched again by id, so edits saved through the web form reach the
        // delivery view and the refreshed table.
        pedidoBalcaoController.deliveryView.selecionarCliente(SessaoController.defaultDao.clienteService.getByID(cliente.getId_cliente(), new Cliente()));
        pedidoBalcaoController.tblClientes.refresh();
       
        Modulo.fecharJanela(webView.getScene().getWindow());
    }


}
