/*
 * Shows the logged-in company's settlement forms flagged for ECF use in an editable table, where
 * each row's checkbox toggles its usado_ecf flag. initialize loads the rows into the shared formas
 * list. salvar requires at least one checked row, then writes every row to both the session
 * service and the homologation SqlMap and clears the content pane.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.conexao.Conexao;
import com.obdanix.conexao.Sessao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class RecebimentoController implements Initializable {

    /**
     * Filled by carregaFormas and bound as the table's items; checkbox edits change its elements
     * in place, so salvar sees the current choices.
     */
    ObservableList<Forma_quitacao> formas;
    /**
     * Second store: every save is merged here as well as through the session's default service.
     */
    SqlMap<Forma_quitacao> formaServiceHomologacao = new SqlMap(Forma_quitacao.class, Conexao.getSql2oHomologacao());

    @FXML
    private AnchorPane pnl_conteudo;
    @FXML
    private Button btn_salvar;
    @FXML
    private Button btn_cancelar;
    @FXML
    private VBox vBoxProducao;
    @FXML
    private TableView<Forma_quitacao> tb_formasProducao;
    @FXML
    private TableColumn<Forma_quitacao, CheckBox> col_usado;
    @FXML
    private TableColumn<Forma_quitacao, String> col_descricao;
    @FXML
    private HBox hBox;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Must run before any save, since formas stays null until it is filled here.
        carregaFormas();

    }

    @FXML
    private void salvar(ActionEvent event) {
        try {
            // If every row is unchecked, only a message is shown and nothing is written.
            if (formas.stream().filter(f -> f.getUsado_ecf()).count() == 0) {
                MetreMessage.dialogInformacao("Selecione pelo menos uma forma de pagamento!", null, null);
            } else {
                // Merges every row, checked or not, so an unchecked row is stored with usado_ecf
                // false; an exception on any row skips the remaining rows and the success message,
                // while rows already merged stay written.
                formas.stream().forEach(f -> {
                    Sessao.defaultDAO.formasQuitacaoService.merge(f);
                    formaServiceHomologacao.merge(f);
                });//fim lambda

                MetreMessage.dialogInformacao("Formas de Recebimento atualizadas com sucesso!", null, null);
                // Clearing the pane removes this screen from view once saved.
                pnl_conteudo.getChildren().clear();
            }//fim if formas

        } catch (Exception e) {
            // Errors are only logged; the user sees no dialog.
            LogUtils.error(e);
        }//fim do try/catch salvar
    }//fim do salvar

    @FXML
    private void cancelar(ActionEvent event) {
        pnl_conteudo.getChildren().clear();
    }//fim do cancelar

    /**
     * Filters by the logged company's id and usado_ECF = 1, and sorts by forma.
     */
    private void carregaFormas() {
        //Carregando as formas de pagamento para a tabela
        String sql = "select * from forma_quitacao f            where f.id_empresa = "
                + Sessao.empresaLogada.getId_empresa()
                + "              and f.usar in ('A' or 'R')  and usado_ECF = 1                   order by f.forma";

        formas = FXCollections.observableArrayList(Sessao.defaultDAO.formasQuitacaoService.customSelect(sql, new Forma_quitacao()));

        tb_formasProducao.setEditable(true);
        // Each call builds a new CheckBox seeded from the row's flag, and its listener writes
        // every toggle back onto that same row object.
        col_usado.setCellValueFactory(cellData -> {
            Forma_quitacao fq = cellData.getValue();
            CheckBox cb = new CheckBox();
            cb.selectedProperty().setValue(fq.getUsado_ecf());
            cb.selectedProperty().addListener((observable, oldValue, newValue) -> {
                fq.setUsado_ecf(newValue);
            });//fim listener da CheckBox
            return new SimpleObjectProperty(cb);
        });//fim col_cellFac

        // Reads the row's descricao property for the text column.
        col_descricao.setCellValueFactory(new PropertyValueFactory<>("descricao"));
        tb_formasProducao.setItems(formas);
    }//fim do carregaFormas()
}
