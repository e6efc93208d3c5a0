/*
 * Renders one received payment in the advance screen. It looks up the payment form by id for its
 * icon and description, and shows the amount and, when present, the client name with the NSU. The
 * delete button removes any linked contas_receber row and drops the entry from
 * AdiantamentoController's static recebimentos list. It then asks the parent to recalculate
 * differences and refocuses the advance field.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class AdiantamentoRowController implements Initializable {

    @FXML
    public JFXButton btnDelete;
    @FXML
    private Label labelValue;
    @FXML
    private Label labelForma;
    @FXML
    private Label labelNome;
    @FXML
    private ImageView image;
    public AdiantamentoController adiantamentoController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    public void load(Pedido_recebimento pr, AdiantamentoController adiantamentoController){
        // Any lookup or rendering error is printed, leaving the row partly filled and its delete
        // button unwired if the error comes first.
        try {
            Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());

            image.setImage(OUtils.classByForma(forma.getForma()).getImage());
            labelValue.setText(OUtils.formataParaMoeda(pr.getValor_recebido()));
            labelForma.setText(forma.getDescricao());
            // With a null or empty client name the name label keeps its FXML text.
            if (pr.getNome_cliente() != null && !pr.getNome_cliente().isEmpty()) {
                labelNome.setText(pr.getNome_cliente() + " - " + pr.getNsu_tef());
            }
            btnDelete.setOnAction(event -> {

                if(pr.getId_contas_receber() != null){

                    SessaoController.defaultDao.contasReceberService.CustomMerge("delete from contas_receber where id_contas_receber = " + pr.getId_contas_receber());
                }
                AdiantamentoController.recebimentos.remove(pr);


                adiantamentoController.calcularDiferencas();
                adiantamentoController.iptValorAdiantado.requestFocus();
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
