/*
 * Shows the details of one NFC-e held in the static field ns. Initialization defers load to a
 * later run on the FX thread. load fills the header labels from the note and a client-name query,
 * then reads the note's stored XML, parses it into TNfeProc and passes it to loadTable. loadTable
 * binds the product table columns to the parsed item entries; getLabelTable and getCST build the
 * product cell and the CST text.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.model.Nota_saida;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.xml.bind.JAXBException;

public class NFCEInfoController implements Initializable {

    /**
     * Must be assigned before this view loads, because load reads it directly to fill every label
     * and build both queries.
     */
    public static Nota_saida ns;

    @FXML
    private Label lblNumero;
    @FXML
    private Label lblSerie;
    @FXML
    private Label lblCliente;
    @FXML
    private Label lblChave;
    @FXML
    private Label lblNumPedido;
    @FXML
    private Label lblSituacao;
    @FXML
    private Label lblDataEmissao;
    @FXML
    private Label lblDataContingencia;
    @FXML
    private Label lblAmbiente;
    @FXML
    private Label lblTotal;
    @FXML
    private Label lblProdutos;
    @FXML
    private Label lblDescontos;
    @FXML
    private Label lblAcrescimos;
    @FXML
    private TableView<TNFe.InfNFe.Det> tblProdutos;
    @FXML
    private TableColumn<TNFe.InfNFe.Det, VBox> colProduto;
    public final ObservableList<TNFe.InfNFe.Det> itens = FXCollections.observableArrayList();
    @FXML
    private TableColumn<TNFe.InfNFe.Det, String> colCFOP;
    @FXML
    private TableColumn<TNFe.InfNFe.Det, String> colNCM;
    @FXML
    private TableColumn<TNFe.InfNFe.Det, String> colCST;
    @FXML
    private TableColumn<TNFe.InfNFe.Det, String> colCEST;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The load runs later on the FX application thread, after initialize has returned.
        Platform.runLater(() -> {
            this.load();
        });
    }

    public void load() {
        try {
            
              this.lblNumero.setText(ns.getNumero());
              this.lblSerie.setText(ns.getSerie());
              // The client name comes from a separate query by id_cliente rather than from the
              // note object.
              this.lblCliente.setText(SessaoController.defaultDao.clienteService.CustomQueryString("Select nome from cliente where id_cliente = " + ns.getId_cliente()));
              this.lblChave.setText(ns.getChave_acesso());
              this.lblNumPedido.setText(ns.getNum_pedido());
              this.lblSituacao.setText(ns.getSituacao());
              this.lblDataEmissao.setText(OUtils.formataData(ns.getDt_emissao()));
              this.lblDataContingencia.setText(OUtils.formataData(ns.getData_contigencia()));
              // Only the value "2" shows "Homologação"; any other value, null included, shows
              // "Produção".
              this.lblAmbiente.setText("2".equals(ns.getAmbiente())?"Homologação":"Produção");
              this.lblTotal.setText(OUtils.formataParaMoeda(ns.getValor_total_nota()));
              this.lblProdutos.setText(OUtils.formataParaMoeda(ns.getValor_total_produtos()));
              this.lblDescontos.setText(OUtils.formataParaMoeda(ns.getDesconto()));
              this.lblAcrescimos.setText(OUtils.formataParaMoeda(ns.getOutras_despesas()));
              // The XML is read by id_nota_saida; if parsing throws JAXBException it is logged,
              // the labels already set stay, and the table is left unfilled.
              String xmll = SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = " + ns.getId_nota_saida());
              TNfeProc nfe = XmlNfeUtil.xmlToObject(xmll, TNfeProc.class);
              loadTable(nfe);

        } catch (JAXBException ex) {
            Logger.getLogger(NFCEInfoController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void loadTable(TNfeProc nfe) {
        // Each product cell is a VBox with the product name at 12px over a row with "quantity x
        // unit price" at 11px on the left and the item total in parentheses on the right.
        colProduto.setCellValueFactory((TableColumn.CellDataFeatures<TNFe.InfNFe.Det, VBox> cellData) -> {              
            VBox vb = new VBox();
            VBox prod = new VBox();
            Label produto = getLabelTable("12", cellData.getValue().getProd().getXProd());
            prod.getChildren().add(produto);
            HBox boxProd = new HBox();
            // Unit price and total arrive as strings and are turned into BigDecimal before
            // currency formatting; quantity is shown as received.
            Label qntPreco = getLabelTable("11", cellData.getValue().getProd().getQCom() + " x " + OUtils.formataParaMoeda(new BigDecimal(cellData.getValue().getProd().getVUnTrib())));
            Label total = getLabelTable("11", "(" + OUtils.formataParaMoeda(new BigDecimal(cellData.getValue().getProd().getVProd())) + ")");
            HBox bx = new HBox();
            bx.getChildren().add(qntPreco);
            // Letting bx grow takes up the free width, which pushes the total label to the right
            // edge of the row.
            HBox.setHgrow(bx, Priority.ALWAYS);
            boxProd.getChildren().add(bx);//Injetando espaço entre os labels
            boxProd.getChildren().add(total);
            prod.getChildren().add(boxProd);
            vb.getChildren().add(prod);
            return new SimpleObjectProperty(vb);
        });
        colCFOP.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getProd().getCFOP()));
        colNCM.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getProd().getNCM()));
        // The CST comes from the first ICMS element in the item's tax content; when there is none,
        // null reaches getCST, which returns an empty string.
        colCST.setCellValueFactory(cellData -> new SimpleStringProperty((getCST((TNFe.InfNFe.Det.Imposto.ICMS) cellData.getValue().getImposto().getContent().stream().map(element -> element.getValue()).
                        filter(value -> value instanceof TNFe.InfNFe.Det.Imposto.ICMS).findFirst().orElse(null)))));
        colCEST.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getProd().getCEST()));
        // Items are appended to the list already bound to the table, not put in its place.
        itens.addAll(nfe.getNFe().getInfNFe().getDet());
        tblProdutos.setItems(itens);
    }

    /**
     * size is inserted as-is into a pixel font-size style, so "12" gives "-fx-font-size: 12px".
     */
    public Label getLabelTable(String size, String text) {
        Label l = new Label();
        l.setStyle("-fx-font-size: " + size + "px");
        l.setText(text);
        return l;
    }
   
    /**
     * The ICMS groups are checked in a fixed order and the code of the first non-null one is
     * returned: ICMSxx groups give "0" plus their digits (ICMS40 → "040"), ICMSSN groups give
     * their three digits (ICMSSN102 → "102"). A null argument or any group not in this list gives
     * an empty string.
     */
    private String getCST(br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS icms) {

        if (icms == null) {

            return "";

        } else if (icms.getICMS00() != null) {

            return "000";

        } else if (icms.getICMS10() != null) {

            return "010";

        } else if (icms.getICMS20() != null) {

            return "020";

        } else if (icms.getICMS30() != null) {

            return "030";

        } else if (icms.getICMS40() != null) {

            return "040";

        } else if (icms.getICMS51() != null) {

            return "051";

        } else if (icms.getICMS60() != null) {

            return "060";

        } else if (icms.getICMS70() != null) {

            return "070";

        } else if (icms.getICMS90() != null) {

            return "090";

        } else if (icms.getICMSSN101() != null) {

            return "101";

        } else if (icms.getICMSSN102() != null) {

            return "102";

        } else if (icms.getICMSSN201() != null) {

            return "201";

        } else if (icms.getICMSSN202() != null) {

            return "202";

        } else if (icms.getICMSSN500() != null) {

            return "500";

        } else if (icms.getICMSSN900() != null) {

            return "900";

        }
        return "";

    }

}
