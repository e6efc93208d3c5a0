/*
 * Finds closed cash registers of type 'F' within a date range and rebuilds their resultado rows.
 * pesquisar fills listaCaixas, which backs the table. reprocesar then works through that same list
 * after the user confirms, deleting each register's resultado rows before calling
 * ResultadoDao.lancarResultadoByCaixa. All of this runs on the JavaFX thread, so the window stays
 * busy until the loop ends.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.dao.ResultadoDao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

public class ReprocessarResultadoCaixa implements Initializable{
    @FXML
    public DatePicker inicio, fim;
    @FXML
    TableView<Caixa> tabela;
    @FXML
    TableColumn<Caixa, String> caixa, data, turno, usuario;
    /**
     * Bound to the table in initialize, so clearing or adding to it updates the view directly.
     */
    public final ObservableList<Caixa> listaCaixas = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory resolves the "id_caixa" and "periodo" strings to matching property
        // or getter methods on Caixa.
        caixa.setCellValueFactory(new PropertyValueFactory("id_caixa"));
        data.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataData(cellData.getValue().getDt_caixa())));
        turno.setCellValueFactory(new PropertyValueFactory("periodo"));
        // Each time a cell value is requested, this runs one query against the usuario table for
        // that row's user id.
        usuario.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.usuarioService.CustomQueryString("Select nome from usuario where id_usuario = "+cellData.getValue().getId_usuario())));
        tabela.setItems(listaCaixas);
    }
    @FXML
    public void sair(){
        ((Stage)((Stage)inicio.getScene().getWindow())).close();
    }

    @FXML
    public void pesquisar(){
        // Both dates are required, but their order is not checked; with the start after the end,
        // BETWEEN matches no rows and the table is left empty.
        if(inicio.getValue() != null && fim.getValue() != null){
            listaCaixas.clear();
            listaCaixas.addAll(SessaoController.defaultDao.caixaService.customSelect("Select * from caixa c where c.dt_caixa between '"+OUtils.formataDataSQL(OUtils.convertLocalDateToDate(inicio.getValue()))+"' and '"+OUtils.formataDataSQL(OUtils.convertLocalDateToDate(fim.getValue()))+"' and c.tipo = 'F' and c.situacao = 'Fechado' ", new Caixa()));
        }else{
            MetreMessage.dialogAlert("Informe as datas corretamente!", null, null);
        }
    }

    @FXML
    public void reprocesar(){
        // The table's items are listaCaixas, so this checks the result of the last search.
        if(tabela.getItems().size() == 0){
            MetreMessage.dialogAlert("Pesquisa os caixas primeiro!", null, null);
        }else{
            if(MetreMessage.dialogConfirm("Atenção!!", "Tem certeza que deseja reprocessar estes caixas?", null, null)){
                for(Caixa c : listaCaixas){
                    System.out.println("Reprocessando caixa "+c.getId_caixa());
                    // drop the previous results of this cash register before posting them again
                    SessaoController.defaultDao.caixaService.execute("delete from resultado where id_Caixa = "+ c.getId_caixa());
                    ResultadoDao.lancarResultadoByCaixa(c);
                }
                MetreMessage.dialogInformacao("Caixas reprocessados!", null, null);
            }
        }
    }
}
