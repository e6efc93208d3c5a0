/*
 * Registers a new city under a state and fills its official code by looking the typed name up on a
 * public web page. It then saves the city and hands it back to the client registration window held
 * in the static cadastroClienteController. init loads the states, preselects the state already
 * chosen on the client form, and attaches a focus listener that runs consultarCodigoPorCidade when
 * the name field loses focus. confirmarCadastro inserts through the session DAO and, when the
 * logged company has secure data enabled, also through the homologation SqlMap, then reloads the
 * client form's cities. The static controller must be assigned before this view loads, because
 * init reads its txtEstado.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.sql2o.Sql2oException;

public class CadastroCidadeController implements Initializable {

    /**
     * Bound to the homologation connection; confirmarCadastro uses it only as a second insert
     * target for the same city.
     */
    public SqlMap<Cidade> cidadeService = new SqlMap<>(new Cidade(), Conexao.getSql2oHomologacao());

    @FXML
    public ComboBox<Estado> iptEstado;
    @FXML
    private TextField iptNome;
    @FXML
    private TextField iptCodigoIBGE;
    @FXML
    private Hyperlink linkIBGE;
    private Cidade cidade;
    @FXML
    private Button btnConfirmar;

    /**
     * Assigned by whoever opens this window; init reads its selected state, and confirmarCadastro
     * passes it the saved city.
     */
    public static CadastroClienteController cadastroClienteController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    private void init() {


        iptEstado.setItems(SessaoController.defaultDao.enderecoDao.getEstadosObervableList());

        // Starts with the state the client form already has, so the user usually only types the
        // name.
        iptEstado.setValue(cadastroClienteController.txtEstado.getValue());

        iptNome.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // An oldValue of true means the field just lost focus; an empty name skips the lookup.
            // The code is cleared first, so a code from the previous name never survives, and
            // confirm stays disabled until the lookup fills it again.
            if (oldValue && !iptNome.getText().isEmpty()) {
                iptCodigoIBGE.setText("");
                try {
                    // The field is disabled while the synchronous web lookup runs and re-enabled
                    // when it returns.
                    iptCodigoIBGE.setDisable(true);
                    consultarCodigoPorCidade();
                    iptCodigoIBGE.setDisable(false);

                } catch (IOException e) {
                    LogUtils.error(e);
                    iptCodigoIBGE.setText("");
                    Mensagem.mensagemAlerta("Não conseguimos achar o código do IBGE de " + iptNome.getText() + ". Clique em não sei o código do IBGE!");
                }
            }
        });


        // Confirm is disabled while the name text, the state's string form or the code text is
        // empty.
        btnConfirmar.disableProperty().bind(
                Bindings.isEmpty(iptNome.textProperty())
                        .or(Bindings.isEmpty(iptEstado.valueProperty().asString())
                                .or(Bindings.isEmpty(iptCodigoIBGE.textProperty())))
        );

    }


    @FXML
    private void cancelarCadastro(MouseEvent event) {
        Modulo.fecharJanela(iptCodigoIBGE.getScene());
    }

    @FXML
    private void confirmarCadastro(MouseEvent event) {

        Cidade c = new Cidade();
        c.setCodigo(iptCodigoIBGE.getText());
        c.setNome(iptNome.getText());
        // The selected state's id becomes the city's foreign key.
        c.setId_estado(FxUtilTest.getComboBoxValue(iptEstado).getId_estado());


        try {


            // Primary insert; the returned city, not c, is what the client form reloads with.
            Cidade city = SessaoController.defaultDao.cidadeService.insert(c);

            // When the company's secure-data flag is true, the same Cidade object c is also
            // written to the homologation database.
            if (SessaoController.empresaLogada.getDados_seguros())
                this.cidadeService.insert(c);

            cadastroClienteController.carregarCidades(city);
            Modulo.fecharJanela(iptCodigoIBGE.getScene());
        } catch (Sql2oException e) {
            // A Sql2oException from either insert is reported as a duplicate name, and the window
            // stays open.
            LogUtils.error(e);

            Mensagem.mensagemErro(iptNome.getText() + " já se encontra cadastrada!");

        }


    }

    @FXML
    private void abrirBrowser(MouseEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("http://www.ibge.gov.br/home/geociencias/areaterritorial/area.shtm"));
    }

    public void consultarCodigoPorCidade() throws IOException {
        String codigo;
        String uf;
        try {

            if (!iptNome.getText().isEmpty() && iptNome.getText() != null && !"".equals(iptNome.getText())) {
                // Lowercases the name and joins words with '+' for the query parameter, e.g.
                // "Santa Maria" becomes "santa+maria".
                String city = iptNome.getText().toLowerCase().replace(" ", "+");
                Document doc = Jsoup.connect("http://www.ibge.gov.br/home/geociencias/areaterritorial/area.php?nome=" +
                        city + "&codigo=&submit.x=0&submit.y=0").get();
                // Cells of the result table. The eighth cell is read as the code and the seventh
                // as the UF, so this depends on the page's table layout.
                Elements newsHeadlines = doc.select(".v11k tr td");
                try {
                    codigo = newsHeadlines.get(7).toString().replace("<td align=\"center\">", "").replace("</td>", "");
                    uf = newsHeadlines.get(6).toString().replace("<td align=\"center\">", "").replace("</td>", "");
                    iptCodigoIBGE.setText(codigo);

                    iptEstado.setValue(SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(uf));


                } catch (IndexOutOfBoundsException e) {
                    // Fewer than eight cells means nothing matched; this is only logged, the code
                    // stays empty and confirm stays disabled.
                    LogUtils.error(e);
                }


            }
        } catch (Exception e) {
            // Connection and parsing failures end here with a message instead of propagating,
            // leaving the code field empty.
            LogUtils.error(e);
            Mensagem.mensagemErro("Não foi possível consultar o código, verifique sua conexão com a internet!");
        }
    }
}
