/*
 * Backs one row in a list of self-service cash registers. carregar fills the texts from a Caixa,
 * and fecharCaixa closes that register. setCcc must be called with the parent
 * CaixaConferidoController before the button is used, because closing writes into its content
 * pane. When tipoFechamento is "1", closing loads the reconciled-closing screen into that pane and
 * hands it the register id through static setters. Otherwise the register is closed directly
 * through CaixaDao and the parent's list is reloaded.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.app.MainApp;
import com.obdanix.controller.CaixaConferidoController;
import com.obdanix.controller.FechamentoCaixaConferidoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.CaixaDao;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.Resize;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

public class RowCaixaAutoatendimentoFXMLController {
    @FXML
    private Text lblid;
    @FXML
    private Text lblData;
    @FXML
    private Text lblTerminal;
    @FXML
    private Text lblTotalEntradas;
    @FXML
    private Text lblTotalSaidas;
    @FXML
    private Button btnFecharCaixa;

    private CaixaConferidoController ccc;
    private Boolean caixaAuto = false;
    private String idCaixaAuto = null;
    /**
     * Set to true just before a direct close and never reset in this class, so once a row has
     * closed its register every later click on that row returns immediately.
     */
    private Boolean spamming = false;

    public void carregar(Caixa caixa) {
        lblid.setText(caixa.getId_caixa().toString());
        lblData.setText(OUtils.formataData(caixa.getDt_caixa()));
        lblTerminal.setText(caixa.getTerminal());
        lblTotalEntradas.setText(OUtils.formataParaMoeda(caixa.getTotal_entradas()));
        lblTotalSaidas.setText(OUtils.formataParaMoeda(caixa.getTotal_saidas()));
    }

    @FXML
    private void fecharCaixa() {

        if (spamming) {
            return;
        }

        // The id is read back from the text carregar wrote, so carregar must have run first.
        String id = lblid.getText();
        // The query is built by concatenating the displayed id into the SQL.
        Caixa caixa = SessaoController.defaultDao.caixaService.Select("select * from caixa c where c.id_caixa = " + id,
                new Caixa());
        try {
            if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {

                caixaAuto = true;
                idCaixaAuto = id;
                FechamentoCaixaConferidoController controller = new FechamentoCaixaConferidoController();

                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(MainApp.class.getResource("/fxml/FechamentoCaixaConferidoFXML.fxml"));
                controller = loader.getController();
                // The flag and id are stored in static fields before load(), so they are already
                // in place when the FXML creates its controller.
                FechamentoCaixaConferidoController.setCaixaAuto(caixaAuto);
                FechamentoCaixaConferidoController.setIdCaixaAuto(idCaixaAuto);
                AnchorPane pane = (AnchorPane) loader.load();
                Resize.margin(pane, 0.0);
                // Replaces whatever the parent's content pane showed with the closing screen, with
                // zero margins so it fills the pane.
                ccc.conteudo.getChildren().clear();
                ccc.conteudo.getChildren().add(pane);
                Resize.margin(ccc.conteudo, 0.0);
            } else {
                // Set before the DAO call, so a repeated click goes no further even if the close
                // or the reload fails.
                spamming = true;
                CaixaDao.fecharCaixa(caixa);
                ccc.carregaCaixasAuto();
                Mensagem.mesagemInfo("Caixa fechado com sucesso!\n", ccc.conteudo.getScene().getWindow());
            }
        } catch (Exception e) {
            // Any failure, including one from the DAO or the FXML load, is only printed; the row
            // stays as it is.
            e.printStackTrace();
        }

    }

    public void setCcc(CaixaConferidoController ccc) {
        this.ccc = ccc;
    }

    @FXML
    private void onMouseEntered() {
        // The hover style uses a lighter gradient, a stronger shadow and a 1.05 scale;
        // onMouseExited restores the darker gradient, softer shadow and 1.0 scale.
        btnFecharCaixa.setStyle("-fx-background-color: linear-gradient(to bottom, #ef4444, #dc2626); " +
                "-fx-background-radius: 25; -fx-font-weight: bold; -fx-font-size: 14px;" +
                "-fx-cursor: hand;" +
                "-fx-effect: dropshadow(three-pass-box, rgba(220,38,38,0.5), 10, 0, 0, 3);" +
                "-fx-scale-x: 1.05;" +
                "-fx-scale-y: 1.05;");
    }

    @FXML
    private void onMouseExited() {
        btnFecharCaixa.setStyle("-fx-background-color: linear-gradient(to bottom, #dc2626, #b91c1c); " +
                "-fx-background-radius: 25; -fx-font-weight: bold; -fx-font-size: 14px;" +
                "-fx-cursor: hand;" +
                "-fx-effect: dropshadow(three-pass-box, rgba(220,38,38,0.3), 6, 0, 0, 2);" +
                "-fx-scale-x: 1.0;" +
                "-fx-scale-y: 1.0;");
    }

}
