/*
 * Drives a JavaFX dialog that collects the parameters for the fiscal report held in
 * SessaoController.relatorioSelecionado and then generates it through MenuFiscalUtil. On load,
 * initialize strips the optional panels, prefills the dates from the latest movimento_ecf date,
 * and trataTela rebuilds the layout for the chosen report: date, COO or CRZ ranges, a reading-type
 * combo, a month/year pair with CPF/CNPJ, or a stock-type combo with a product picker. Typing in
 * one range disables the others. On Gerar, carregaParametroTipo sets the shared tipo field,
 * validaCamposObrigatorios checks the inputs, and gerar() dispatches on the report, passing tipo
 * with the joined start and end strings.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.controlador.PAF;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MenuFiscalUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.JOptionPane;

public class ParametrosGeracaoController implements Initializable {

    /**
     * Range kind chosen by carregaParametroTipo, one of "COO", "CRZ" or "DATAM"; it stays null
     * until that method finds a complete pair, and both validaCamposObrigatorios and gerar() read
     * it.
     */
    String tipo;
    String[] retorno;
    PAF paf;
    /**
     * Products available for picking; trataTipoEstoque replaces this list with a query result,
     * move takes items out of it, and the filtered and sorted views shown in tbProdutos are built
     * on top of it.
     */
    ObservableList<Produto> produtos = FXCollections.observableArrayList();
    /**
     * Products the user picked by double-click; it is the list behind tb_produtosSelecionados and
     * the source for getIdProdutos.
     */
    ObservableList<Produto> produtosSelecionados = FXCollections.observableArrayList();

    /**
     * Rows for the date, COO and CRZ ranges inside vBoxParamECF; trataTelaParametros removes the
     * rows a report does not use.
     */
    @FXML
    private HBox hBox_datas;
    @FXML
    private DatePicker txtDataInicial;
    @FXML
    private DatePicker txtDataFinal;
    @FXML
    private VBox vBoxTipoEstoque;
    @FXML
    private HBox hBox_coo;
    @FXML
    private TextField txtCooInicial;
    @FXML
    private TextField txtCooFinal;
    @FXML
    private HBox hBox_crz;
    @FXML
    private TextField txtCrzInicial;
    @FXML
    private TextField txtCrzFinal;
    @FXML
    private HBox hBox_produtos;
    @FXML
    private TableView<Produto> tbProdutos;
    @FXML
    private TableColumn<Produto, String> colCodigoProduto;
    @FXML
    private TableColumn<Produto, String> colDescricaoProduto;
    @FXML
    private TableView<Produto> tb_produtosSelecionados;
    @FXML
    private TableColumn<Produto, String> colCodigoProdutoSelecionado;
    @FXML
    private TableColumn<Produto, String> colDescricaoProdutoSelecionado;
    @FXML
    private VBox vBox;
    @FXML
    private Button btn_fechar;
    @FXML
    private Button btn_gerar;
    @FXML
    private ComboBox<String> cbx_tipoEstoque;
    @FXML
    private HBox hBoxMesAno;
    @FXML
    private ComboBox<String> cbx_mes;
    @FXML
    private ComboBox<String> cbx_ano;
    /**
     * Holds the optional stock-type, reading-type and month/year boxes; initialize removes all
     * three and trataTela adds back only the one the report needs.
     */
    @FXML
    private VBox vBoxOutros;
    @FXML
    private HBox hBoxParametros;
    @FXML
    private VBox vBoxParamECF;
    @FXML
    private VBox hBoxBotoes;
    @FXML
    private TextField txtFiltroProduto;
    @FXML
    private TextField txtCPF;
    @FXML
    private VBox vBoxTipoLeitura;
    @FXML
    private ComboBox<String> cbx_tipoLeitura;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        //DEFININDO DATAS DO RELATORIO COM A DATA DO ULTIMO MOVIMENTO DO ECF
        vBoxOutros.getChildren().remove(vBoxTipoEstoque);
        // The optional boxes are taken out before trataTela runs so it can add back just the one
        // it wants; adding a node that is already a child of the same parent makes JavaFX throw an
        // exception.
        vBoxOutros.getChildren().remove(vBoxTipoLeitura);
        vBoxOutros.getChildren().remove(hBoxMesAno);
        // Latest movement date for the current ECF identification, with the id concatenated into
        // the SQL text. A null result, meaning there are no movements, leaves both pickers
        // untouched.
        String sql = "select max(m.dt_movimento) data from movimento_ecf m "
                + "          where m.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
        Date dt_movimento = SessaoController.defaultDao.movimentoECFService.CustomQueryDate(sql);

        if (dt_movimento != null) {
            // Both pickers start at that date, and the same date is passed to
            // Util.setarDataMaximaDatePicker as the maximum for each picker.
            txtDataInicial.setValue(Util.getLocalDateByString(Util.getData(dt_movimento), "dd/MM/yyyy"));
            txtDataFinal.setValue(Util.getLocalDateByString(Util.getData(dt_movimento), "dd/MM/yyyy"));
            Util.setarDataMaximaDatePicker(txtDataInicial, Util.getLocalDateByString(Util.getData(dt_movimento), "dd/MM/yyyy"));
            Util.setarDataMaximaDatePicker(txtDataFinal, Util.getLocalDateByString(Util.getData(dt_movimento), "dd/MM/yyyy"));
        }

        // trataTela must run before trataTipoEstoque: only its Registros_ECF branch fills
        // cbx_tipoEstoque, and trataTipoEstoque hides the product panel whenever that combo has no
        // selection.
        trataTela();

        setFieldsCase();
        trataTipoEstoque();
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btn_fechar.getScene());
    }

    @FXML
    private void gerar(ActionEvent event) {
        btn_gerar.setDisable(true);
        // tipo must be set before validation because validaCamposObrigatorios compares it against
        // the range kinds.
        carregaParametroTipo();
        if (validaCamposObrigatorios()) {
            gerar();
        }
    }

    /**
     * Applies numeric masks, passing 6 for the COO fields and 4 for the CRZ fields;
     * validaCamposObrigatorios relies on that text being numeric when it calls Integer.parseInt.
     */
    public void setFieldsCase() {
        MaskFieldUtil.numericField(txtCooInicial, 6);
        MaskFieldUtil.numericField(txtCooFinal, 6);
        MaskFieldUtil.numericField(txtCrzInicial, 4);
        MaskFieldUtil.numericField(txtCrzFinal, 4);
    }

    private void setFieldsEnabled(String tipo) {
        switch (tipo) {
            case "TODOS":
                txtDataInicial.setDisable(false);
                txtDataFinal.setDisable(false);
                txtCooInicial.setDisable(false);
                txtCooFinal.setDisable(false);
                txtCrzInicial.setDisable(false);
                txtCrzFinal.setDisable(false);
                break;
            case "DATAM":
                txtDataInicial.setDisable(false);
                txtDataFinal.setDisable(false);
                txtCooInicial.setDisable(true);
                txtCooFinal.setDisable(true);
                txtCrzInicial.setDisable(true);
                txtCrzFinal.setDisable(true);
                break;
          
            case "COO":
                txtDataInicial.setDisable(true);
                txtDataFinal.setDisable(true);
                txtCooInicial.setDisable(false);
                txtCooFinal.setDisable(false);
                txtCrzInicial.setDisable(true);
                txtCrzFinal.setDisable(true);
                break;
            case "CRZ":
                txtDataInicial.setDisable(true);
                txtDataFinal.setDisable(true);
                txtCooInicial.setDisable(true);
                txtCooFinal.setDisable(true);
                txtCrzInicial.setDisable(false);
                txtCrzFinal.setDisable(false);

                break;
            default:
                txtDataInicial.setDisable(true);
                txtDataFinal.setDisable(true);
                txtCooInicial.setDisable(true);
                txtCooFinal.setDisable(true);
                txtCrzInicial.setDisable(true);
                txtCrzFinal.setDisable(true);
                break;
        }

    }

    /**
     * Picks the range kind by priority: a complete COO pair wins over a complete CRZ pair, which
     * wins over two chosen dates. With COO "1" / "" and CRZ "3" / "7" the result is "CRZ". When no
     * pair is complete, tipo keeps whatever value it had before, which is null on the first click.
     */
    private void carregaParametroTipo() {
        if (!txtCooInicial.getText().trim().isEmpty() && !txtCooFinal.getText().trim().isEmpty()) {
            tipo = "COO";
        } else if (!txtCrzInicial.getText().trim().isEmpty() && !txtCrzFinal.getText().trim().isEmpty()) {
            tipo = "CRZ";
        } else if (txtDataInicial.getValue() != null && txtDataFinal.getValue() != null) {
            tipo = "DATAM";
        }
    }

    private void gerar() {
        // Locks all range inputs while generating; getParamIni and getParamFim still read their
        // values.
        setFieldsEnabled("");

        long startTime = System.nanoTime();

        MenuFiscalUtil rel = new MenuFiscalUtil();
        // diferenca is fixed at 5, so in each confirm branch below the test depends only on tipo
        // being "DATA".
        Integer diferenca = 5;
        try {
            // Switching on the enum throws NullPointerException if relatorioSelecionado is null;
            // it is reset to null only after a report finishes without an exception.
            switch (SessaoController.relatorioSelecionado) {
                case Arq_LMF:
                    // The report code is "LMF" plus the first letter of the reading type, so
                    // "Completa" gives "LMFC" and "Simplificada" gives "LMFS".
                    MenuFiscalUtil.getLMF("LMF" + cbx_tipoLeitura.getSelectionModel().getSelectedItem().charAt(0), tipo, getParamIni(), getParamFim());
                    break;

                case Arq_MFD:
                    // A yes in the confirm dialog generates the file, while a no skips generation
                    // and moves focus back to the start date. The MF, Espelho MFD and AC branches
                    // repeat this pattern with a Swing JOptionPane, where a return of 0 is
                    // YES_OPTION.
                    if (tipo.equals("DATA") && diferenca > 3) {
                        if (MetreMessage.dialogConfirm("Atenção",
                                 "O intervalo entre a data inicial e a data final é maior que 3 dias,\n isso pode demorar um pouco!\n\n Deseja Continuar?", null, null)) {
                            System.out.println("ARQ_MFD");
                            rel.getArqMFD(tipo, getParamIni(), getParamFim());
                        } else {
                            txtDataInicial.requestFocus();
                        }
                    } else {
                        System.out.println("ARQ_MFD"); 
                        rel.getArqMFD(tipo, getParamIni(), getParamFim());
                    }
                    break;

                case Arq_MF:
                    if (tipo.equals("DATA") && diferenca > 3) {
                        if (JOptionPane.showConfirmDialog(null, "O intervalo entre a data inicial e a data final é maior que 3 dias,\n isso pode demorar um pouco!\n\n Deseja Continuar?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == 0) {
                            System.out.println("ARQ_MF");
                            rel.getArqMF(tipo, getParamIni(), getParamFim());
                        } else {
                            txtDataInicial.requestFocus();
                        }
                    } else {
                        System.out.println("ARQ_MF");
                        rel.getArqMF(tipo, getParamIni(), getParamFim());
                    }
                    break;

                case Espelho_MFD:
                    if (tipo.equals("DATA") && diferenca > 3) {
                        if (JOptionPane.showConfirmDialog(null, "O intervalo entre a data inicial e a data final é maior que 3 dias,\n isso pode demorar um pouco!\n\n Deseja Continuar?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == 0) {
                            System.out.println("ESP_MFD");
                            MenuFiscalUtil.getEspelhoMFD(tipo, getParamIni(), getParamFim());
                        } else {
                            txtDataInicial.requestFocus();
                        }
                    } else {
                        System.out.println("ESP_MFD");
                        MenuFiscalUtil.getEspelhoMFD(tipo, getParamIni(), getParamFim());
                    }
                    break;
                case Arq_AC:
                    if (tipo.equals("DATA") && diferenca > 3) {
                        if (JOptionPane.showConfirmDialog(null, "O intervalo entre a data inicial e a data final é maior que 3 dias,\n isso pode demorar um pouco!\n\n Deseja Continuar?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == 0) {
                            System.out.println("ARQ_AC");
                            MenuFiscalUtil.getAtoCotepe(tipo, getParamIni(), getParamFim());
                        } else {
                            txtDataInicial.requestFocus();
                        }
                    } else {
                        System.out.println("ARQ_AC");
                        MenuFiscalUtil.getAtoCotepe(tipo, getParamIni(), getParamFim());
                    }
                    break;
                case Tab_Indice_Tec_Producao:
                    System.out.println("INDICEPROD");
                    // This report reads the date pickers directly and ignores tipo and the COO/CRZ
                    // fields.
                    MenuFiscalUtil.getRelatorioTabIndiceTecProducao(Util.asDate(txtDataInicial.getValue()), Util.asDate(txtDataFinal.getValue()));
                    break;

                case VendasIdentCPFCNPJ:
                    System.out.println("VENDEAS CNPJ");
                    String cpf = txtCPF.getText().trim();
                    // Builds the first day of the chosen month. The combo index is zero-based, so
                    // index 2 becomes Month.of(3), March, on day 1 of the year parsed from the
                    // cbx_ano item.
                    LocalDate data = LocalDate.of(Integer.parseInt(cbx_ano.getSelectionModel().getSelectedItem()), Month.of(cbx_mes.getSelectionModel().getSelectedIndex() + 1), 1);
                    // The conversions pass the first and last day of that month, so the report
                    // covers one whole month for the typed CPF or CNPJ.
                    rel.getRelatorioVendasByCPFeCNPJ(Util.asDate(Util.primeiroDiaDoMes(Util.asDate(data))), Util.asDate(Util.ultimoDiaDoMes(Util.asDate(data))), cpf);
                    break;
                case Registros_ECF:
                    System.out.println("RECGISTROS ECF");
                    // Product ids arrive as a comma-separated string from getIdProdutos, which is
                    // empty when no product was picked.
                    rel.getAnexoIV(Util.asDate(txtDataInicial.getValue()), Util.asDate(txtDataFinal.getValue()), "%%", getIdProdutos(), true);
                    break;
                default:
                    break;
            }

            // Dividing by 1,000,000 turns the nanosecond difference into milliseconds; for
            // example, 2,500,000,000 ns becomes 2500.
            long endTime = System.nanoTime();
            long duration = (endTime - startTime);
            duration /= 1000000;
            System.out.println("Duração: " + duration + " segundos.");
            // The selection is cleared only after a report finishes without an exception; after a
            // failure the report stays selected.
            SessaoController.relatorioSelecionado = null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Erro ao gerar o relatório!\nVerifique o log do CONSOLE.", "Erro", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Builds the start parameter by joining the start date with its slashes removed, then the COO
     * start text, then the CRZ start text. For example, COO "000010" with an empty CRZ appends
     * "000010" after the date digits. Every part that has text is included, so only tipo tells
     * them apart.
     */
    private String getParamIni() {

        String dataIni = Util.formataLocalDate(txtDataInicial.getValue()).replace("/", "");
        String cooIni = txtCooInicial.getText() == null ? "" : txtCooInicial.getText();
        String crzIni = txtCrzInicial.getText() == null ? "" : txtCrzInicial.getText();

        return dataIni + cooIni + crzIni;

    }

    /**
     * Same layout as getParamIni, built from the end fields.
     */
    private String getParamFim() {

        String dataFim = Util.formataLocalDate(txtDataFinal.getValue()).replace("/", "");
        String cooFim = txtCooFinal.getText() == null ? "" : txtCooFinal.getText();
        String crzFim = txtCrzFinal.getText() == null ? "" : txtCrzFinal.getText();

        return dataFim + cooFim + crzFim;

    }

    /**
     * Empties every range input and moves focus to the start date.
     */
    private void limpaCampos() {
        txtDataInicial.setValue(null);
        txtDataFinal.setValue(null);
        txtCooInicial.setText("");
        txtCooFinal.setText("");
        txtCrzInicial.setText("");
        txtCrzFinal.setText("");
        
        txtDataInicial.requestFocus();
    }

    /**
     * Enables and clears all range inputs, then drops the rows a report does not use from
     * vBoxParamECF. Rows are only removed here and never added back, so the layout stays fixed for
     * this controller instance.
     */
    private void trataTelaParametros(boolean showDatas, boolean showCOO, boolean showCRZ) {
        setFieldsEnabled("TODOS");
        limpaCampos();

        if (!showDatas) {
            vBoxParamECF.getChildren().remove(hBox_datas);
        }
        if (!showCOO) {
            vBoxParamECF.getChildren().remove(hBox_coo);
        }
        if (!showCRZ) {
            vBoxParamECF.getChildren().remove(hBox_crz);
        }
    }

    /**
     * Shapes the dialog for the selected report. LMF uses dates and CRZ plus a reading-type combo.
     * MFD, MF, Espelho MFD and AC use dates and COO. The production-index report uses dates only,
     * and so does Registros_ECF, which also adds the stock-type combo. The CPF/CNPJ sales report
     * drops the ECF parameter box in favour of month, year and document. Any other report hides
     * all three range rows.
     */
    private void trataTela() {
        switch (SessaoController.relatorioSelecionado) {
            case Arq_LMF:
                vBoxOutros.getChildren().add(vBoxTipoLeitura);
                cbx_tipoLeitura.getItems().addAll("Completa", "Simplificada");
                cbx_tipoLeitura.getSelectionModel().select(0);
                trataTelaParametros(true, false, true);
                break;
            case Arq_MFD:
                trataTelaParametros(true, true, false);
                break;
            case Arq_MF:
                trataTelaParametros(true, true, false);
                break;
            case Espelho_MFD:
                trataTelaParametros(true, true, false);
                break;
            case Arq_AC:
                trataTelaParametros(true, true, false);
                break;
            case Tab_Indice_Tec_Producao:
                trataTelaParametros(true, false, false);
                break;
            case VendasIdentCPFCNPJ:
                hBoxParametros.getChildren().remove(vBoxParamECF);
                vBoxOutros.getChildren().add(hBoxMesAno);
                cbx_mes.getItems().addAll(Util.getMeses());
                cbx_ano.getItems().addAll(Util.getAnos(2000, 2049));
                Date hoje = new Date();
                // Date.getMonth is zero-based, which matches the index in the month list; the year
                // is selected by its four-digit text.
                cbx_mes.getSelectionModel().select(hoje.getMonth());
                cbx_ano.getSelectionModel().select(Util.formataData(hoje, "yyyy"));
                MaskFieldUtil.cpfCnpjField(txtCPF);
                break;
            case Registros_ECF:
                vBoxOutros.getChildren().add(vBoxTipoEstoque);
                cbx_tipoEstoque.getItems().addAll("Total", "Parcial");
                cbx_tipoEstoque.getSelectionModel().select(0);
                trataTelaParametros(true, false, false);
                break;
            default:
                trataTelaParametros(false, false, false);
                break;
        }
    }

    /**
     * Key handler for both COO fields: text in either field locks the date and CRZ inputs, and
     * clearing both fields unlocks everything.
     */
    @FXML
    private void usaCOO(KeyEvent event) {
        if (txtCooInicial.getText().trim().isEmpty() && txtCooFinal.getText().trim().isEmpty()) {
            setFieldsEnabled("TODOS");
        } else {
            setFieldsEnabled("COO");
        }
    }

    /**
     * Action handler for the date pickers: a date in either picker switches to "DATAM" mode, and
     * clearing both enables everything again.
     */
    @FXML
    private void usaDatas(ActionEvent event) {
        if (txtDataInicial.getValue() == null && txtDataFinal.getValue() == null) {
            setFieldsEnabled("TODOS");
        } else {
            setFieldsEnabled("DATAM");
        }
    }

    /**
     * Key handler for both CRZ fields, following the same rule as usaCOO.
     */
    @FXML
    private void usaCRZ(KeyEvent event) {
        if (txtCrzInicial.getText().trim().isEmpty() && txtCrzFinal.getText().trim().isEmpty()) {
            setFieldsEnabled("TODOS");
        } else {
            setFieldsEnabled("CRZ");
        }
    }

    @FXML
    private void eventoTipoEstoque(ActionEvent event) {
        trataTipoEstoque();
    }

    /**
     * Shows or hides the product picker. With no stock type chosen, or with "Total", hBox_products
     * is removed; with "Parcial" the catalogue is loaded and the picker is inserted.
     */
    private void trataTipoEstoque() {
        if (cbx_tipoEstoque.getSelectionModel().getSelectedItem() == null) {
            vBox.getChildren().remove(hBox_produtos);
        } else if (cbx_tipoEstoque.getSelectionModel().getSelectedItem().contains("Total")) {
            vBox.getChildren().remove(hBox_produtos);
        } else {
            // hBoxBotoes is removed and added back after hBox_products so the buttons stay at the
            // bottom of vBox.
            vBox.getChildren().remove(hBoxBotoes);
            vBox.getChildren().add(hBox_produtos);
            vBox.getChildren().add(hBoxBotoes);
            // Loads products flagged vende = 1 for the logged company, leaving out the Pizza,
            // Combo and Montagem events, ordered by description. This replaces produtos, so
            // listaProdutos and addFiltroNaTabela rebuild the table views right after.
            String sql = "select * from produto p "
                    + "           where p.vende = 1 "
                    + "              and p.evento not in ('Pizza','Combo','Montagem')"
                    + "              and id_empresa = " + SessaoController.empresaLogada.getId_empresa()
                    + " order by p.descricao";
            produtos = FXCollections.observableArrayList(SessaoController.defaultDao.produtoService.customSelect(sql, new Produto()));
            tbProdutos.setItems(produtos);
            tb_produtosSelecionados.setItems(produtosSelecionados);

            listaProdutos();
            addFiltroNaTabela();
        }
    }

    /**
     * Turns the picked products into a comma-separated id string through List.toString: ids 3, 7
     * and 12 give "[3, 7, 12]", which becomes "3, 7, 12"; with no picks the result is "".
     */
    private String getIdProdutos() {
        return ((List) tb_produtosSelecionados.getItems().stream()
                .map(Produto::getId_produto)
                .collect(Collectors.toList())).toString().replace("[", "").replace("]", "").trim();
    }

    /**
     * Wraps produtos in a FilteredList whose predicate follows txtFiltroProduto. A null or empty
     * filter shows everything; otherwise a product stays when its description contains the text,
     * ignoring case.
     */
    private void addFiltroNaTabela() {
        FilteredList<Produto> produtosFiltrados = new FilteredList<>(produtos, p -> true);

        txtFiltroProduto.textProperty().addListener((observable, oldValue, newValue) -> {
            String filtro = newValue;
            produtosFiltrados.setPredicate(p -> {
                if (filtro == null || filtro.isEmpty()) {
                    return true;
                }
                String lowerCaseFilter = filtro.toLowerCase();

                if (p.getDescricao().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                if (p.getDescricao().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }

                return false;
            });
        });
        filtrar(produtosFiltrados);
    }

    /**
     * The table ends up showing produtosOrdenados.sorted(...), a further view ordered by descricao
     * with String.compareTo. That comparison is case-sensitive, so "Zinco" sorts before "arroz".
     */
    private void filtrar(FilteredList produtosFiltrados) {
        SortedList<Produto> produtosOrdenados = new SortedList<>(produtosFiltrados);
        produtosOrdenados.comparatorProperty().bind(tbProdutos.comparatorProperty());
        tbProdutos.setItems(produtosOrdenados.sorted((c1, c2) -> c1.getDescricao().compareTo(c2.getDescricao())));
    }

    @FXML
    private void dobleClickTbProdutos(MouseEvent event) {
        // A double-click on a selected row moves that product into the picked list; single clicks
        // only select.
        if (event.getClickCount() > 1) {
            if (tbProdutos.getSelectionModel().getSelectedItem() != null) {
                move(tbProdutos.getSelectionModel().getSelectedItem(), produtos, produtosSelecionados);
            }
        }
    }

    /**
     * Adds the product to the destination before removing it from the source, then refreshes both
     * tables. The predicate treats the null filter text as show-all, and addFiltroNaTabela
     * rebuilds the filtered view because listaProdutos has just set the table back to a plain
     * sorted view of produtos.
     */
    public void move(Produto produto, List<Produto> listaOrigem, List<Produto> listaDestino) {
        listaDestino.add(produto);
        listaOrigem.remove(produto);
        listaProdutos();
        listaProdutosSelecionados();
        txtFiltroProduto.setText(null);
        addFiltroNaTabela();
    }

    /**
     * Binds the columns through PropertyValueFactory, which looks up the id_produto and descricao
     * properties or getters on Produto by name, and shows produtos sorted by description with
     * single-row selection.
     */
    private void listaProdutos() {
        colCodigoProduto.setCellValueFactory(new PropertyValueFactory<>("id_produto"));
        colDescricaoProduto.setCellValueFactory(new PropertyValueFactory<>("descricao"));

        tbProdutos.setItems(produtos.sorted((c1, c2) -> c1.getDescricao().compareTo(c2.getDescricao())));

        tbProdutos.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    /**
     * Same set-up for the picked table, which shows produtosSelecionados unsorted, in the order
     * the products were picked.
     */
    private void listaProdutosSelecionados() {
        colCodigoProdutoSelecionado.setCellValueFactory(new PropertyValueFactory<>("id_produto"));
        colDescricaoProdutoSelecionado.setCellValueFactory(new PropertyValueFactory<>("descricao"));

        tb_produtosSelecionados.setItems(produtosSelecionados);

        tb_produtosSelecionados.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    /**
     * Runs the checks in order and stops at the first failure, showing one alert and focusing the
     * field concerned; it returns true only when every applicable check passes. A selected month
     * means the CPF/CNPJ sales report, since only that branch of trataTela fills cbx_mes, and in
     * that case only month and year are checked.
     */
    private boolean validaCamposObrigatorios() {
        boolean ret = false;
        if (cbx_mes.getSelectionModel().getSelectedItem() != null) {
            if (cbx_mes.getSelectionModel().getSelectedItem() == null) {
                Mensagem.mensagemAlerta("Selecione o MÊS!");
            } else if (cbx_ano.getSelectionModel().getSelectedItem() == null) {
                Mensagem.mensagemAlerta("Selecione o ANO!");
            } else {
                ret = true;
            }
        } else if (!txtDataInicial.isDisable() && txtDataInicial.getValue() == null) {
            Mensagem.mensagemAlerta("Data Inicial é obrigatória!");
            txtDataInicial.requestFocus();
        } else if (!txtDataFinal.isDisable() && txtDataFinal.getValue() == null) {
            Mensagem.mensagemAlerta("Data Final é obrigatória!");
            txtDataFinal.requestFocus();
        } else if (tipo.equals("DATAM") && Util.asDate(txtDataInicial.getValue()).after(Util.asDate(txtDataFinal.getValue()))) {
            Mensagem.mensagemAlerta("Data Inicial deve ser menor ou igual a Data Final!");
            txtDataInicial.requestFocus();
        } else if (!txtCooInicial.isDisable() && txtCooInicial.getText() == null) {
            Mensagem.mensagemAlerta("COO Inicial é obrigatório!");
            txtCooInicial.requestFocus();
        } else if (!txtCooFinal.isDisable() && txtCooFinal.getText() == null) {
            Mensagem.mensagemAlerta("COO Final é obrigatório!");
            txtCooFinal.requestFocus();
        } else if (tipo.equals("COO") && Integer.parseInt(txtCooInicial.getText()) > Integer.parseInt(txtCooFinal.getText())) {
            Mensagem.mensagemAlerta("COO Inicial deve ser menor ou igual o COO Final!");
            txtCooInicial.requestFocus();
        } else if (!txtCrzInicial.isDisable() && txtCrzInicial.getText() == null) {
            Mensagem.mensagemAlerta("CRZ Inicial é obrigatório!");
            txtCrzInicial.requestFocus();
        } else if (!txtCrzFinal.isDisable() && txtCrzFinal.getText() == null) {
            Mensagem.mensagemAlerta("CRZ Final é obrigatório!");
            txtCrzFinal.requestFocus();
        } else if (tipo.equals("CRZ") && Integer.parseInt(txtCrzInicial.getText()) > Integer.parseInt(txtCrzFinal.getText())) {
            Mensagem.mensagemAlerta("CRZ Inicial deve ser menor ou igual o CRZ Final!");
            txtCrzInicial.requestFocus();
        } else if (cbx_tipoEstoque.getSelectionModel().getSelectedItem() != null) {
            if (cbx_tipoEstoque.getSelectionModel().getSelectedItem().equals("Parcial") && tb_produtosSelecionados.getItems().isEmpty()) {
                Mensagem.mensagemAlerta("A lista de produtos está vazia, dê um clique duplo nos produtos na tabela para adicionar a lista!");
                txtFiltroProduto.requestFocus();
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }
}
