/*
 * Imports NFC-e XML files, either one authorized XML tied to a finished order picked from a table
 * (first tab), or every file in a folder on a background thread (second tab). The order table is
 * filtered by closing date, the chosen client and the order number. A change to any of these
 * fields reruns carregarPedidosFinalizados, which rebuilds the SQL from the conditions list. The
 * client is chosen in a separate window, which finds this controller through
 * AppControllerController.importarNFCEController and calls carregaClienteSelecionado. The mutable
 * fields conditions, clienteSelecionado and current are state shared between these methods and the
 * import thread.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;

public class ImportarNFCEController implements Initializable {

    /**
     * Filter fragments for the order query, rebuilt from scratch on every reload.
     */
    List<String> conditions = new ArrayList<>();
    /**
     * Set only through carregaClienteSelecionado and kept until another client is chosen.
     */
    Cliente clienteSelecionado;
    @FXML
    public AnchorPane conteudo;
    @FXML
    private DatePicker iptDataEmissao;
    @FXML
    private TextField iptNomeCliente;
    @FXML
    private JFXButton btnGerar;
    @FXML
    private TableColumn<Pedido, String> colOrigem;
    @FXML
    private TableColumn<Pedido, Date> colData;
    @FXML
    private TableColumn<Pedido, Cliente> colCliente;
    @FXML
    private TableColumn<Pedido, BigDecimal> colTotal;
    @FXML
    private TextField iptXmlNota;
    @FXML
    private TableView<Pedido> tbPedidos;
    @FXML
    private TextField iptNumero;
    @FXML
    private TableColumn<Pedido, Integer> colNumero;
    @FXML
    private JFXButton btnProcessar;
    @FXML
    private TextField iptXmlsAutorizados;
    @FXML
    private TabPane abas;
    @FXML
    private Tab aba1;
    @FXML
    private Tab aba2;
    @FXML
    private JFXButton btnGerar1;
    @FXML
    private JFXCheckBox ckEMContigencia;
    @FXML
    private Label lblStatus;

    /**
     * Progress counter written by the import thread; the runLater lambdas read its value when they
     * run on the UI thread, not when they are queued.
     */
    int current = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
        carregarPedidosFinalizados();
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnGerar.getScene().getWindow());
    }

    /**
     * Tab index 0 means a single-file import into the selected order; any other tab imports the
     * folder. Failures are only printed to the console, with no dialog shown.
     */
    @FXML
    private void confirmar() {
        try {
            if (abas.getSelectionModel().getSelectedIndex() == 0) {
                Pedido pedido = tbPedidos.getSelectionModel().getSelectedItem();
                String xml = FileUtils.readFileToString(new File(iptXmlNota.getText().trim()), "UTF-8");
                TNfeProc nfce = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
                String cnpjEmitente = nfce.getNFe().getInfNFe().getEmit().getCNPJ();
                // The emitter CNPJ from the XML must equal the logged company's CNPJ after
                // retiraCaracteresEspeciais; otherwise the import stops with an alert.
                if (!cnpjEmitente.equals(OUtils.retiraCaracteresEspeciais(SessaoController.empresaLogada.getCnpj()))) {
                    Mensagem.mensagemAlerta("Importação não autorizada, pois o XML não foi emitido pelo seu CNPJ!");
                    return;
                }
                String numero = nfce.getNFe().getInfNFe().getIde().getNNF();
                String serie = nfce.getNFe().getInfNFe().getIde().getSerie();
                System.out.println("Importando nota: " + numero + " / " + serie);
                NFCEUtil.importaXML(nfce, pedido, xml);
                MetreMessage.dialogInformacao("NFC-e " + numero + " / " + serie + " importada com sucesso!", null, btnGerar.getScene().getWindow());
            } else {
                importaPasta();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void pesquisarClientes(ActionEvent event) {
        consultaCliente();
    }

    @FXML
    private void enterCliente(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) consultaCliente();
    }

    @FXML
    private void buscarXML(ActionEvent event) {
        List<String> extensoes = new ArrayList<>();
        extensoes.add("*.xml");
        // A null result means the chooser was cancelled, so the previous path is kept.
        String diretorio = FileChooserUtils.getFile(extensoes);
        if (diretorio != null) iptXmlNota.setText(diretorio);
    }

    private void carregarPedidosPorValor() {
        try {
            String xml = FileUtils.readFileToString(new File(iptXmlNota.getText().trim()), "UTF-8");
            TNfeProc proc = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
        } catch (Exception e) {

        }
    }

    /**
     * Builds, e.g. with client 7 and number "15": "select * from pedido p where p.situcao =
     * 'Finalizado' and p.id_cliente = 7 and p.id_pedido = 15". A date condition is added when a
     * date is set, and with no conditions only the status filter applies.
     */
    private void carregarPedidosFinalizados() {
        conditions.clear();
        if (iptDataEmissao.getValue() != null) {
            conditions.add("date(p.dt_fechamento) = '" + iptDataEmissao.getValue().toString() + "'");
        }
        if (clienteSelecionado != null) {
            conditions.add("p.id_cliente = " + clienteSelecionado.getId_cliente());
        }
        // only numeric order numbers go into the query
        if (iptNumero.getText() != null && iptNumero.getText().trim().matches("\\d+")) {
            conditions.add("p.id_pedido = " + iptNumero.getText().trim());
        }
        final StringBuilder sql = new StringBuilder("select * from pedido p");
        sql.append(" where p.situcao = 'Finalizado'");
        if (!conditions.isEmpty()) {
            sql.append(" and ").append(conditions.stream().collect(Collectors.joining(" and ")));
        }
        System.out.println("SQL: " + sql.toString());
        try {
            List<Pedido> pedidosListados = SessaoController.defaultDao.pedidoService.customSelect(sql.toString());
            for (Pedido pedido : pedidosListados) {
                // Attaches the full Cliente to each order so colCliente has an object to display.
                pedido.setCliente(SessaoController.defaultDao.clienteDao.clientePorID(pedido.getId_cliente()));
            }
            // The table is cleared only after the query succeeds, so on failure it keeps its
            // previous rows.
            tbPedidos.getItems().clear();
            tbPedidos.getItems().addAll(pedidosListados);
        } catch (Exception e) {

        }
    }

    /**
     * Disables and tints every day before minDate or after maxDate; init passes LocalDate.MIN and
     * today, which blocks only future days.
     */
    public void restrictDatePicker(DatePicker datePicker, final LocalDate minDate, final LocalDate maxDate) {
        final Callback<DatePicker, DateCell> dayCellFactory = new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(final DatePicker datePicker) {
                return new DateCell() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item.isBefore(minDate)) {
                            setDisable(true);
                            setStyle("-fx-background-color: #e6ffff;");
                        } else if (item.isAfter(maxDate)) {
                            setDisable(true);
                            setStyle("-fx-background-color: #e6ffff;");
                        }
                    }
                };
            }
        };
        datePicker.setDayCellFactory(dayCellFactory);
    }

    public void carregaClienteSelecionado(Cliente cliente) {
        this.clienteSelecionado = cliente;
        // A null name is shown as empty. Changing this text fires the listener in init, which
        // reloads the orders with the new client filter.
        this.iptNomeCliente.setText(cliente.getNome() == null ? "" : cliente.getNome().trim());
    }

    private void consultaCliente() {
        // Registers this instance so the client window can call carregaClienteSelecionado on it.
        AppControllerController.importarNFCEController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"), this.iptNomeCliente.getScene().getWindow());
    }

    private void init() {
        // Read-only, so the path can come only from buscarXML.
        iptXmlNota.setEditable(false);
        // The process and link buttons stay disabled until an XML path is set; btnGerar1 stays
        // disabled until a folder is set.
        btnProcessar.disableProperty().bind(iptXmlNota.textProperty().isEmpty());
        btnGerar.disableProperty().bind(iptXmlNota.textProperty().isEmpty().
                or(tbPedidos.getSelectionModel().getTableView().selectionModelProperty().isNull()));
        btnGerar1.disableProperty().bind(iptXmlsAutorizados.textProperty().isEmpty());
        iptNumero.textProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Change Código");
            carregarPedidosFinalizados();
        });
        // The restriction and the default date are set before the value listener is attached, so
        // the default does not trigger a query; initialize runs the first load itself.
        restrictDatePicker(iptDataEmissao, LocalDate.MIN, LocalDate.now());
        iptDataEmissao.setValue(LocalDate.now());
        iptDataEmissao.valueProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Change Data EMissao");
            carregarPedidosFinalizados();
        });
        iptNomeCliente.textProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Change Cliente");
            carregarPedidosFinalizados();
        });
        colNumero.setCellValueFactory(new PropertyValueFactory("id_pedido"));
        colOrigem.setCellValueFactory(new PropertyValueFactory("tipo_pedido"));
        colData.setCellValueFactory(new PropertyValueFactory("dt_fechamento"));
        colCliente.setCellValueFactory(new PropertyValueFactory("cliente"));
        colTotal.setCellValueFactory(new PropertyValueFactory("total_pedido"));
        colData.setCellFactory(column -> {
            TableCell<Pedido, Date> cell = new TableCell<Pedido, Date>() {
                @Override
                protected void updateItem(Date item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setText(null);
                    } else {
                        this.setText(OUtils.formataDataTime(item));
                    }
                }
            };
            return cell;
        });
        colTotal.setCellFactory(column -> {
            TableCell<Pedido, BigDecimal> cell = new TableCell<Pedido, BigDecimal>() {
                @Override
                protected void updateItem(BigDecimal item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setText(null);
                    } else {
                        this.setText(OUtils.formataParaMoeda(item));
                    }
                }
            };
            return cell;
        });
        colOrigem.setCellFactory(column -> {
            TableCell<Pedido, String> cell = new TableCell<Pedido, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setText(null);
                    } else {
                        // Maps the origin code case-insensitively: "M" shows Mesa, "B" shows
                        // Balcão, and any other value shows Delivery.
                        String origem = item.equalsIgnoreCase("M") ? "Mesa" : item.equalsIgnoreCase("B") ? "Balcão" : "Delivery";
                        this.setText(origem);
                    }
                }
            };
            return cell;
        });
    }

    @FXML
    private void close(ActionEvent event) {
        Modulo.fecharJanela(btnGerar.getScene().getWindow());
    }

    /**
     * When the protocol reason is the authorized text, the emission date parsed with "yyyy-MM-dd"
     * becomes the date filter. The value listener reloads the table synchronously, so the first
     * row selected afterwards comes from the new list.
     */
    @FXML
    private void processarXML(ActionEvent event) {
        try {
            final File arquivoXML = new File(iptXmlNota.getText().trim());
            String xml = FileUtils.readFileToString(arquivoXML, "UTF-8");
            System.out.println(xml);
            TNfeProc nfce = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
            System.out.println(nfce);
            System.out.println(nfce.getProtNFe().getInfProt().getXMotivo());
            if (nfce.getProtNFe().getInfProt().getXMotivo().equalsIgnoreCase("Autorizado o uso da NF-e")) {
                String dtEmissao = nfce.getNFe().getInfNFe().getIde().getDhEmi();
                nfce.getNFe().getInfNFe().getIde().getNNF();
                Date date = Util.formataData(dtEmissao, "yyyy-MM-dd");
                iptDataEmissao.setValue(OUtils.toLocalDate(date));
            }
            if (!tbPedidos.getItems().isEmpty()) tbPedidos.getSelectionModel().select(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread so the window stays responsive, and every label or dialog update goes
     * through Platform.runLater. With contingency checked, each parsed file is imported with
     * importaXMLContigencia; otherwise only files whose protocol says authorized are imported,
     * with no order linked. An error on one file is logged and skipped, and the batch continues.
     */
    private void importaPasta() throws IOException, ParseException, JAXBException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File folder = new File(iptXmlsAutorizados.getText().trim());
                current = 0;
                // Counts every entry in the folder, subdirectories and non-XML files included;
                // those fail inside the loop and are skipped, yet still advance the counter.
                final int total = folder.listFiles().length;
                for (final File file : folder.listFiles()) {
                    try {
                        current++;
                        System.out.println("IMPORTANDO O ARQUIVO: " + file);
                        Platform.runLater(() -> {
                            lblStatus.setText("Importando XML\n" + current + " de " + total);
                        });
                        String xml = FileUtils.readFileToString(file, "UTF-8");
                        final TNfeProc nfce = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
                        if (ckEMContigencia.isSelected()) {
                            NFCEUtil.importaXMLContigencia(nfce, xml);
                        } else if (nfce.getProtNFe().getInfProt().getXMotivo().equalsIgnoreCase("Autorizado o uso da NF-e")) {
                            NFCEUtil.importaXML(nfce, null, xml);
                        }
                    } catch (Exception e) {
                        System.out.println("Arquivo não importado: " + file.getName());
                    }
                }
                Platform.runLater(() -> {
                    MetreMessage.dialogInformacao("Arquivos importados!", null, null);
                });
            }
        }).start();
    }

    @FXML
    private void buscarPastaXML(ActionEvent event) {
        // A null result means no folder was chosen, so the field keeps its value.
        String diretorio = FileChooserUtils.getDiretory();
        if (diretorio != null) iptXmlsAutorizados.setText(diretorio);
    }
}
