/*
 * Lets the user look up postal addresses by state, city and street name and hand the chosen one to
 * an order or a customer form. initialize fills the state box, preselects the logged company's
 * state, loads that state's cities and preselects the company's city; changing state reloads the
 * cities. A search builds a request to the public ViaCEP web service from the chosen UF, the city
 * and the cleaned street text, parses the JSON list into EnderecoWS rows and shows them in the
 * table. Clicking or arrowing to a row stores it in end, and confirming sends it to whichever
 * static caller controller is set, then closes the window.
 */
package com.obdanix.controller.external;

import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;
import com.obdanix.controller.CadastroClienteController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WSConsumeJson;
import com.obdanix.pojo.EnderecoWS;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import org.json.JSONException;

public class ConsultaPorEnderecoController implements Initializable {

    @FXML
    private TableView<EnderecoWS> tblEndereco;
    @FXML
    private TableColumn<EnderecoWS, String> colEstado;
    @FXML
    private TableColumn<EnderecoWS, String> colTipo;
    @FXML
    private TableColumn<EnderecoWS, String> colLogradouro;
    @FXML
    private TableColumn<EnderecoWS, String> colBairro;
    @FXML
    private TableColumn<EnderecoWS, String> colCidade;
    @FXML
    private TableColumn<EnderecoWS, String> colComplemento;
    @FXML
    private TableColumn<EnderecoWS, String> colCEP;
    @FXML
    private TextField iptRua;
    @FXML
    private Button btnBuscar;
    @FXML
    private Text lblSelecionado;
    @FXML
    private Button btnSelecionar;
    /**
     * Address last picked in the table; utilizaEnderecoPublic reads its CEP, street and other
     * fields when the user confirms.
     */
    private EnderecoWS end;
    @FXML
    private ProgressIndicator pg;
    /**
     * Caller references set from outside this class; utilizaEnderecoPublic checks the order one
     * first, so if both are set the address goes to the order, and only that reference is reset to
     * null after use.
     */
    public static PedidoBalcaoController pedidoBalcaoController;
    public static CadastroClienteController cadastroClienteController;
    @FXML
    private ComboBox<Estado> cbUF;
    private ObservableList<Estado> estados = FXCollections.observableArrayList();

    @FXML
    private ComboBox<Cidade> cbCidade;

    private ObservableList<Cidade> cidades = FXCollections.observableArrayList();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: the states must be loaded and one selected before carregarCidades reads
        // cbUF.getValue(), and the cities must be loaded before the company's city can be selected
        // in cbCidade.
        createUF();
        cbUF.setItems(estados);
        cbUF.getSelectionModel().select(SessaoController.defaultDao.estadoService.getByID(SessaoController.empresaLogada.getId_estado(), new Estado()));
        carregarCidades(cbUF.getValue().getId_estado());
        cbCidade.getSelectionModel().select(SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()));
    }

    @FXML
    private void buscar(ActionEvent event) throws IOException {
        buscarPublic();
    }

    public void buscarPublic() {
        // Uppercases the street text, turns spaces into %20 and strips street-type words wherever
        // they appear, e.g. "rua das flores" becomes "%20DAS%20FLORES", so mainly the name part
        // goes into the URL path.
        String endereco = iptRua.getText().toUpperCase().replace(" ", "%20").replace("RUA", "").replace("AV.", "").replace("AVENIDA", "").replace("TRAVESSA", "");
        // Table stays hidden and the spinner visible until the results are placed on screen.
        tblEndereco.setVisible(false);
        pg.setVisible(true);

        // Background thread waits one second, then hands the request, parsing and table update to
        // the JavaFX application thread through runLater, so all control reads and writes happen
        // there.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtils.error(e);
            } finally {
                Platform.runLater(() -> {
                    String json = null;
                    try {
                        // URL path is UF / city name / street text / json, with accents removed
                        // and spaces in the city name escaped as %20.
                        json = WSConsumeJson.get("https://viacep.com.br/ws/" + cbUF.getValue().getUf() + "/" + OUtils.removeAcentos(cbCidade.getValue().getNome().replace(" ", "%20")) + "/" + OUtils.removeAcentos(endereco.replace(" ", "+")) + "/json/");
                    } catch (JSONException e) {
                        LogUtils.error(e);
                        tblEndereco.setVisible(false);
                        pg.setVisible(false);
                        lblSelecionado.setText("Não foi possível encontrar o endereço!");
                    } finally {
                        List<EnderecoWS> ends = OUtils.gson.fromJson(json, new TypeToken<List<EnderecoWS>>() {
                        }.getType());
                        for (EnderecoWS e : ends) {
                            // City is taken from the combo box for every row; the first word of
                            // the returned street becomes its type and is cut off the name, e.g.
                            // "Rua das Flores" gives type "Rua" and street "das Flores".
                            e.setCidade(cbCidade.getValue().getNome());
                            e.setTipo_logradouro(e.getLogradouro().split(" ")[0]);
                            e.setLogradouro(e.getLogradouro().replace(e.getTipo_logradouro() + " ", ""));
                        }
                        ObservableList<EnderecoWS> tblList = FXCollections.observableArrayList(ends);

                        tblEndereco.setVisible(true);
                        pg.setVisible(false);
                        // PropertyValueFactory looks up getters on EnderecoWS by these property
                        // names to fill each column.
                        colEstado.setCellValueFactory(new PropertyValueFactory<>("uf"));
                        colTipo.setCellValueFactory(new PropertyValueFactory<>("tipo_logradouro"));
                        colLogradouro.setCellValueFactory(new PropertyValueFactory<>("logradouro"));
                        colBairro.setCellValueFactory(new PropertyValueFactory<>("bairro"));
                        colCidade.setCellValueFactory(new PropertyValueFactory<>("cidade"));
                        colComplemento.setCellValueFactory(new PropertyValueFactory<>("complemento"));
                        colCEP.setCellValueFactory(new PropertyValueFactory<>("cep"));
                        tblEndereco.setItems(tblList);
                    }
                });
            }
        });
        // Daemon, so a pending search does not keep the JVM running when the application exits.
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    private void utilizarEndereco(ActionEvent event) {

        utilizaEnderecoPublic();
    }

    public void utilizaEnderecoPublic() {
        if (pedidoBalcaoController != null) {            
            // Formats the eight-digit CEP with a hyphen after the fifth digit, e.g. "12345678"
            // becomes "12345-678"; the value needs at least eight characters.
            String cepC = end.getCep().substring(0, 5) + "-" + end.getCep().substring(5, 8);
            try {
                // Window is closed before the address is pushed into the order's delivery view; an
                // exception from either step is logged and the reference is still cleared.
                Modulo.fecharJanela(iptRua.getScene());
                pedidoBalcaoController.deliveryView.carregarDadosEndereco(end.getLogradouro(), "", end.getBairro(), end.getCidade(), end.getUf(), end.getComplemento(), cepC, end.getTipo_logradouro());

            } catch (Exception e) {
                LogUtils.error(e);
            }
            pedidoBalcaoController = null;
        } else if (cadastroClienteController != null) {
            Modulo.fecharJanela(iptRua.getScene());
            String cepC = end.getCep().substring(0, 5) + "-" + end.getCep().substring(5, 8);
            // Customer form receives CEP, street, type, district, city and UF, without the
            // complement the order view gets.
            cadastroClienteController.utilizarEndereco(cepC, end.getLogradouro(), end.getTipo_logradouro(), end.getBairro(), end.getCidade(), end.getUf());
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(btnBuscar.getScene());
    }

    @FXML
    private void SelecionaEnderecoNaTabela(MouseEvent event) {
        // A click that leaves no row selected disables the select button.
        if (tblEndereco.getSelectionModel().getSelectedItem() != null) {
            selecionarClientePUblic((EnderecoWS) tblEndereco.getSelectionModel().getSelectedItem());
        } else {
            btnSelecionar.setDisable(true);
        }
    }

    /**
     * Shows a two-line summary of the address, enables confirming and remembers the row as end; a
     * null argument changes nothing.
     */
    public void selecionarClientePUblic(EnderecoWS end) {
        if (end != null) {

            lblSelecionado.setText("Endereço Selecionado: " + end.getTipo_logradouro() + " " + end.getLogradouro() + " \n " + end.getBairro() + " - " + end.getCidade() + " - " + end.getUf() + ", " + end.getCep());
            btnSelecionar.setDisable(false);
            this.end = end;

        }
    }

    @FXML
    private void onDigitEndereco(KeyEvent event) {
        // Search needs at least two characters, both for the button and for the Enter key.
        if (iptRua.getText().length() >= 2) {
            btnBuscar.setDisable(false);
        } else {
            btnBuscar.setDisable(true);
        }
        if (event.getCode() == KeyCode.ENTER) {
            if (iptRua.getText().length() >= 2) {
                buscarPublic();
            }
        }
        // With results on screen, Down moves focus into the table and selects the first row so
        // keyboard navigation continues there.
        if (tblEndereco.getItems().size() > 0) {
            if (event.getCode() == KeyCode.DOWN) {
                tblEndereco.requestFocus();
                tblEndereco.getSelectionModel().select(tblEndereco.getItems().get(0));
                this.selecionarClientePUblic((EnderecoWS) tblEndereco.getSelectionModel().getSelectedItem());
            }
        }
    }

    @FXML
    private void onChangeDown(KeyEvent event) {
        if (tblEndereco.getItems().size() > 0) {
            if (event.getCode() == KeyCode.DOWN) {
                tblEndereco.requestFocus();
                // Down while the table has focus records the current selection; Enter confirms the
                // current selection as the address to use.
                end = (EnderecoWS) tblEndereco.getSelectionModel().getSelectedItem();
                this.selecionarClientePUblic((EnderecoWS) tblEndereco.getSelectionModel().getSelectedItem());
            }
        }
        if (event.getCode() == KeyCode.ENTER) {
            end = (EnderecoWS) tblEndereco.getSelectionModel().getSelectedItem();
            this.utilizaEnderecoPublic();
        }
    }

    public void createUF() {
        // Appends every state from the service without clearing estados, so each call adds the
        // full list again; initialize calls it once.
        SessaoController.defaultDao.estadoService.list().stream().forEach((e) -> { 
            estados.add(e);            
        });        
    }

    public void carregarCidades(Integer idEstado){        
        // setAll replaces the previous state's cities in the list the combo box shows.
        cidades.setAll(SessaoController.defaultDao.enderecoDao.listarCidades(idEstado));
        cbCidade.setItems(cidades);
    }

    @FXML
    private void changeEstado(ActionEvent event) {
        carregarCidades(cbUF.getValue().getId_estado());
    }

    @FXML
    private void changeCidade(ActionEvent event) {
        // Picking a city clears the street, focuses it and keeps search disabled until two
        // characters are typed again.
        iptRua.setText("");
        iptRua.requestFocus();
        btnBuscar.setDisable(true);
    }

}
