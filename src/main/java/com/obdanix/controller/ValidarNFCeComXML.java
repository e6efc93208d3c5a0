/*
 * A JavaFX screen that sets a parsed NF-e XML beside the stored `Nota_saida` record and its items,
 * so the user can correct the stored values and save them. The caller fills the static `xmlString`
 * and `notaSaida` fields. `initialize` then parses the XML, loads the items from the database and
 * builds two grids of rows, each with a read-only XML value and a stored value. Each editable
 * stored-value field is registered by key, either in `camposNota` for the header or in
 * `camposItens` per item index. `salvar` reads those same maps back into the model objects and
 * merges them. A stored value is tinted red when it differs from a non-empty XML value after
 * numeric normalization.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;

import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Each instance keeps its own field registries, but the input it works on comes from the two
 * static fields, so only one note can be handed over at a time.
 */
public class ValidarNFCeComXML implements Initializable {

    /**
     * Raw XML for the screen to parse. It must be set before the runnable queued by `initialize`
     * runs, or the screen only shows an error in `lblStatus`.
     */
    public static String xmlString;
    /**
     * Stored note to compare and edit. The same instance is mutated by `salvar` and passed to
     * `merge`, so the caller's reference sees the edits.
     */
    public static Nota_saida notaSaida;

    @FXML
    private Label lblNumero;
    @FXML
    private Label lblChave;
    @FXML
    private ScrollPane scrollCabecalho;
    @FXML
    private ScrollPane scrollItens;
    @FXML
    private Label lblStatus;

    /**
     * Parsed once in `initialize`. `construirItens` and `aplicarAlteracoesItens` both walk its
     * `det` list, and they rely on getting the same order each time to line up indexes.
     */
    private  TNfeProc nfeProc;
    /**
     * Never null after `carregarItens`, because a null query result is replaced by an empty list.
     */
    private  List<Nota_saida_item> itensNota;

    /**
     * Maps a field key to its editable text field, for header rows only. Rows with a null key are
     * not stored here, so they are never saved. Insertion order keeps saving in display order.
     */
    private  final Map<String, TextField> camposNota  = new LinkedHashMap<>();
    /**
     * Keyed by the 0-based position of the item in the XML `det` list. Each value is that item's
     * own key-to-field map.
     */
    private  final Map<Integer, Map<String, TextField>> camposItens = new LinkedHashMap<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The work is queued for a later FX pulse, so the static fields are read after
        // `initialize` returns, not during FXML loading. The null check stops the parse and
        // lookups from failing when nothing was handed over.
        Platform.runLater(() -> {
            if (xmlString == null || notaSaida == null) {
                lblStatus.setText("Erro: dados não foram carregados.");
                return;
            }
            // Any failure here is only printed and shown in `lblStatus`. Sections built before the
            // failure stay visible, and later ones are never built.
            try {
                nfeProc = XmlNfeUtil.xmlToObject(xmlString, TNfeProc.class);
                // This must run before `construirItens`, which matches XML items against
                // `itensNota` by sequence.
                carregarItens();
                construirCabecalho();
                construirItens();
                lblNumero.setText("NF-e " + notaSaida.getNumero() + " | Série " + notaSaida.getSerie());
                lblChave.setText(safe(notaSaida.getChave_acesso()));
            } catch (Exception e) {
                e.printStackTrace();
                lblStatus.setText("Erro ao carregar comparação: " + e.getMessage());
            }
        });
    }

    private void carregarItens() {
        // Fetches the stored items of this note by id, ordered by `sequencia`. The empty
        // `Nota_saida_item` is passed in as the result prototype.
        List<Nota_saida_item> result = SessaoController.defaultDao.notaSaidaItemService.customSelect(
                "SELECT * FROM nota_saida_item WHERE id_nota_saida = "
                        + notaSaida.getId_nota_saida() + " ORDER BY sequencia",
                new Nota_saida_item());
        itensNota = result != null ? result : new ArrayList<>();
    }

    private void construirCabecalho() {
        VBox vbox = new VBox(3);
        vbox.setPadding(new Insets(8));

        // A missing `NFe` or `infNFe` throws here, and the exception is caught and reported by
        // `initialize`.
        TNFe.InfNFe infNFe = nfeProc.getNFe().getInfNFe();
        TNFe.InfNFe.Ide ide = infNFe.getIde();
        TNFe.InfNFe.Total total = infNFe.getTotal();
        // This stays null when the XML has no `total` group, so every total and tax row then shows
        // an empty XML value and is never highlighted.
        TNFe.InfNFe.Total.ICMSTot icmsTot = total != null ? total.getICMSTot() : null;
        TNFe.InfNFe.InfAdic infAdic = infNFe.getInfAdic();

        String chaveXml = infNFe.getId();
        // The `Id` attribute carries an `NFe` prefix. Dropping its first three characters leaves
        // only the access key, which can be compared with the stored `chave_acesso`.
        if (chaveXml != null && chaveXml.startsWith("NFe")) chaveXml = chaveXml.substring(3);

        // This stays empty when there is no protocol group, so the protocol row is then never
        // flagged as different.
        String nProt = "";
        if (nfeProc.getProtNFe() != null && nfeProc.getProtNFe().getInfProt() != null) {
            nProt = safe(nfeProc.getProtNFe().getInfProt().getNProt());
        }

        // Identificação
        vbox.getChildren().add(criarLinhaHeader());
        vbox.getChildren().add(criarTituloSecao("Identificação"));
        addRow(vbox, "Número",              ide != null ? safe(ide.getNNF()) : "",   safe(notaSaida.getNumero()),                "numero");
        addRow(vbox, "Série",               ide != null ? safe(ide.getSerie()) : "", safe(notaSaida.getSerie()),                  "serie");
        addRow(vbox, "Modelo",              ide != null ? safe(ide.getMod()) : "",   safe(notaSaida.getModelo()),                 "modelo");
        addRow(vbox, "Tipo Emissão",        ide != null ? safe(ide.getTpEmis()) : "",safe(notaSaida.getTipo_emissao()),           "tipo_emissao");
        // A null key makes the row read-only and keeps it out of `camposNota`, so the XML emission
        // date is shown but never saved.
        addRow(vbox, "Data Emissão (XML)",  ide != null ? safe(ide.getDhEmi()) : "", "",                                          null);   // somente leitura
        addRow(vbox, "Chave Acesso",        safe(chaveXml),                           safe(notaSaida.getChave_acesso()),           "chave_acesso");
        addRow(vbox, "Protocolo Autorização", nProt,                                  safe(notaSaida.getProtocolo_autorizacao()),  "protocolo_autorizacao");
        // The XML column is empty here, so this row is editable but can never be highlighted.
        addRow(vbox, "Situação",            "",                                        safe(notaSaida.getSituacao()),               "situacao");
        addRow(vbox, "Inf. Complementares", infAdic != null ? safe(infAdic.getInfCpl()) : "", safe(notaSaida.getInformacoes_complementares()), "informacoes_complementares");

        // Totais
        vbox.getChildren().add(criarTituloSecao("Totais"));
        // Totals are compared after normalization, so an XML value of "150.00" and a stored value
        // of 150 both reduce to "150" and are not flagged.
        addRow(vbox, "Valor Total NF-e",   icmsTot != null ? safe(icmsTot.getVNF())    : "", bdStr(notaSaida.getValor_total_nota()),       "valor_total_nota");
        addRow(vbox, "Total Produtos",     icmsTot != null ? safe(icmsTot.getVProd())  : "", bdStr(notaSaida.getValor_total_produtos()),   "valor_total_produtos");
        addRow(vbox, "Desconto",           icmsTot != null ? safe(icmsTot.getVDesc())  : "", bdStr(notaSaida.getDesconto()),               "desconto");
        addRow(vbox, "Outras Despesas",    icmsTot != null ? safe(icmsTot.getVOutro()) : "", bdStr(notaSaida.getOutras_despesas()),        "outras_despesas");
        addRow(vbox, "Frete",              icmsTot != null ? safe(icmsTot.getVFrete()) : "", bdStr(notaSaida.getValor_frete()),            "valor_frete");
        addRow(vbox, "Seguro",             icmsTot != null ? safe(icmsTot.getVSeg())   : "", bdStr(notaSaida.getValor_seguro()),           "valor_seguro");

        // Impostos
        vbox.getChildren().add(criarTituloSecao("Impostos"));
        addRow(vbox, "Base Cálculo ICMS",    icmsTot != null ? safe(icmsTot.getVBC()) : "",   bdStr(notaSaida.getBase_calculo_icms()),    "base_calculo_icms");
        addRow(vbox, "Valor ICMS",           icmsTot != null ? safe(icmsTot.getVICMS()) : "", bdStr(notaSaida.getValor_icms()),            "valor_icms");
        addRow(vbox, "Base Cálculo ICMS ST", icmsTot != null ? safe(icmsTot.getVBCST()) : "", bdStr(notaSaida.getBase_calculo_icms_st()),   "base_calculo_icms_st");
        addRow(vbox, "Valor IPI",            icmsTot != null ? safe(icmsTot.getVIPI()) : "",  bdStr(notaSaida.getValor_total_ipi()),       "valor_total_ipi");
        addRow(vbox, "Total PIS",            icmsTot != null ? safe(icmsTot.getVPIS()) : "",  bdStr(notaSaida.getTotal_pis()),             "total_pis");
        addRow(vbox, "Total COFINS",         icmsTot != null ? safe(icmsTot.getVCOFINS()) : "",bdStr(notaSaida.getTotal_cofins()),         "total_cofins");

        scrollCabecalho.setContent(vbox);
    }

    // =========================================================
    // ITENS
    // =========================================================

    private void construirItens() {
        VBox vboxPrincipal = new VBox(12);
        vboxPrincipal.setPadding(new Insets(8));

        // Builds one bordered section per XML item. The index `i` is also the key under which the
        // item's fields are kept for saving.
        List<TNFe.InfNFe.Det> dets = nfeProc.getNFe().getInfNFe().getDet();

        for (int i = 0; i < dets.size(); i++) {
            TNFe.InfNFe.Det det = dets.get(i);
            // Matching is by position, not by `nItem`. The third `det` (i=2) is paired with the
            // stored item whose `sequencia` is 3.
            int seq = i + 1;

            // The null check guards against the unboxing of a null `sequencia`. If several rows
            // share a sequence, the first one in query order is taken.
            Nota_saida_item nsItem = itensNota.stream()
                    .filter(it -> it.getSequencia() != null && it.getSequencia() == seq)
                    .findFirst().orElse(null);

            VBox secaoItem = new VBox(3);
            secaoItem.setPadding(new Insets(8));
            secaoItem.setStyle("-fx-border-color: #cccccc; -fx-border-radius: 4; -fx-background-color: #fafafa;");

            TNFe.InfNFe.Det.Prod prod = det.getProd();
            String descProd = prod != null ? safe(prod.getXProd()) : "(sem descrição)";

            Label lblItem = new Label("Item " + det.getNItem() + " — " + descProd);
            lblItem.setFont(Font.font(null, FontWeight.BOLD, 13));
            lblItem.setPadding(new Insets(0, 0, 6, 0));
            secaoItem.getChildren().add(lblItem);
            secaoItem.getChildren().add(criarLinhaHeader());

            Map<String, TextField> campos = new LinkedHashMap<>();
            // This map is registered even when no stored item matches. `aplicarAlteracoesItens`
            // skips such items, so their edits are discarded.
            camposItens.put(i, campos);

            if (prod != null) {
                // Product identity fields are shown read-only from the XML. A null key keeps them
                // out of `campos`.
                addRowItem(secaoItem, campos, "Cód. Produto",  safe(prod.getCProd()),    "",                             null);
                addRowItem(secaoItem, campos, "Descrição",     safe(prod.getXProd()),    "",                             null);
                addRowItem(secaoItem, campos, "NCM",           safe(prod.getNCM()),      "",                             null);
                addRowItem(secaoItem, campos, "CFOP",          safe(prod.getCFOP()),     "",                             null);
                addRowItem(secaoItem, campos, "Unidade",       safe(prod.getUCom()),     "",                             null);
                // editáveis do prod — com valor atual da nota
                addRowItem(secaoItem, campos, "Quantidade",    safe(prod.getQCom()),   nsItem != null ? bdStr(nsItem.getQuantidade())   : "", "quantidade");
                addRowItem(secaoItem, campos, "Valor Unit.",   safe(prod.getVUnCom()), nsItem != null ? bdStr(nsItem.getValor_unitario()): "", "valor_unitario");
                addRowItem(secaoItem, campos, "Valor Total",   safe(prod.getVProd()),  nsItem != null ? bdStr(nsItem.getValor_total())   : "", "valor_total");
                addRowItem(secaoItem, campos, "Desconto",      safe(prod.getVDesc()),  nsItem != null ? bdStr(nsItem.getDesconto())      : "", "desconto");
            }

            // Impostos — campos editáveis
            addRowItem(secaoItem, campos, "Base Cálc. ICMS",   "", nsItem != null ? bdStr(nsItem.getBase_calculo_icms())    : "", "base_calculo_icms");
            addRowItem(secaoItem, campos, "Valor ICMS",        "", nsItem != null ? bdStr(nsItem.getValor_icms())           : "", "valor_icms");
            addRowItem(secaoItem, campos, "Valor ICMS ST",     "", nsItem != null ? bdStr(nsItem.getValor_icms_st())        : "", "valor_icms_st");
            addRowItem(secaoItem, campos, "Base ICMS ST",      "", nsItem != null ? bdStr(nsItem.getBase_calculo_icms_st()) : "", "base_calculo_icms_st");
            addRowItem(secaoItem, campos, "Valor IPI",         "", nsItem != null ? bdStr(nsItem.getValor_ipi())            : "", "valor_ipi");
            addRowItem(secaoItem, campos, "Valor PIS",         "", nsItem != null ? bdStr(nsItem.getValor_pis())            : "", "valor_pis");
            addRowItem(secaoItem, campos, "Valor COFINS",      "", nsItem != null ? bdStr(nsItem.getValor_cofins())         : "", "valor_cofins");

            // A warning is shown when no stored item has this sequence. The rows are still built,
            // but with empty stored values.
            if (nsItem == null) {
                Label lblAviso = new Label("⚠ Item não encontrado na nota_saida_item (seq=" + seq + ")");
                lblAviso.setStyle("-fx-text-fill: #cc0000; -fx-font-style: italic;");
                secaoItem.getChildren().add(lblAviso);
            }

            vboxPrincipal.getChildren().add(secaoItem);
        }

        // When the XML has no items, only this message appears, and `camposItens` stays empty.
        if (dets.isEmpty()) {
            Label lblVazio = new Label("Nenhum item encontrado no XML.");
            lblVazio.setStyle("-fx-text-fill: #888;");
            vboxPrincipal.getChildren().add(lblVazio);
        }

        scrollItens.setContent(vboxPrincipal);
    }

    // =========================================================
    // HELPERS DE UI
    // =========================================================

    private void addRow(VBox parent, String campo, String xmlVal, String notaVal, String fieldKey) {
        // Builds one header row: a label, a read-only XML field and a stored-value field. Only
        // rows with a key become editable and are recorded in `camposNota` for saving.
        HBox row = new HBox(5);
        row.setPadding(new Insets(2, 4, 2, 4));
        row.setAlignment(Pos.CENTER_LEFT);

        Label lbCampo = new Label(campo);
        lbCampo.setPrefWidth(190); lbCampo.setMinWidth(190);
        lbCampo.setStyle("-fx-font-size: 12px;");

        TextField tfXml = new TextField(xmlVal);
        tfXml.setEditable(false);
        tfXml.setPrefWidth(290);
        tfXml.setStyle("-fx-background-color: #f0f0f0; -fx-border-color: #dddddd; -fx-text-fill: #444444;");

        boolean somenteLeitura = (fieldKey == null);
        TextField tfNota = new TextField(notaVal);
        tfNota.setEditable(!somenteLeitura);
        tfNota.setPrefWidth(290);
        HBox.setHgrow(tfNota, Priority.ALWAYS);

        if (!somenteLeitura) {
            // The XML value must be non-empty for a row to count as different. For example, XML
            // "12,50" and stored "12.5" both normalize to "12.5", so the field is not tinted. XML
            // "12.50" against a stored "13" is tinted.
            boolean diferente = !xmlVal.isEmpty() && !normalizar(xmlVal).equals(normalizar(notaVal));
            if (diferente) tfNota.setStyle("-fx-background-color: #ffcccc;");
            // A repeated key would replace the earlier field, so only the later row's text would
            // be saved.
            camposNota.put(fieldKey, tfNota);
        } else {
            tfNota.setEditable(false);
            // Read-only stored fields take the grey XML style, so they read as reference-only.
            tfNota.setStyle("-fx-background-color: #f0f0f0; -fx-border-color: #dddddd; -fx-text-fill: #444444;");
        }

        row.getChildren().addAll(new Node[]{lbCampo, tfXml, tfNota});
        parent.getChildren().add(row);
    }

    private void addRowItem(VBox parent, Map<String, TextField> campos, String campo,
                            String xmlVal, String notaVal, String fieldKey) {
        // Works like `addRow`, but with narrower columns, and it registers fields in the map of
        // the given item instead of `camposNota`. Keyed fields keep the default editable state of
        // `TextField`.
        HBox row = new HBox(5);
        row.setPadding(new Insets(2, 4, 2, 4));
        row.setAlignment(Pos.CENTER_LEFT);

        Label lbCampo = new Label(campo);
        lbCampo.setPrefWidth(150); lbCampo.setMinWidth(150);
        lbCampo.setStyle("-fx-font-size: 12px;");

        TextField tfXml = new TextField(xmlVal);
        tfXml.setEditable(false);
        tfXml.setPrefWidth(270);
        tfXml.setStyle("-fx-background-color: #f0f0f0; -fx-border-color: #dddddd; -fx-text-fill: #444444;");

        boolean somenteLeitura = (fieldKey == null);
        TextField tfNota = new TextField(notaVal);
        tfNota.setPrefWidth(270);
        HBox.setHgrow(tfNota, Priority.ALWAYS);

        if (!somenteLeitura) {
            boolean diferente = !xmlVal.isEmpty() && !normalizar(xmlVal).equals(normalizar(notaVal));
            if (diferente) tfNota.setStyle("-fx-background-color: #ffcccc;");
            campos.put(fieldKey, tfNota);
        } else {
            tfNota.setEditable(false);
            tfNota.setStyle("-fx-background-color: #f0f0f0; -fx-border-color: #dddddd; -fx-text-fill: #444444;");
        }

        row.getChildren().addAll(new Node[]{lbCampo, tfXml, tfNota});
        parent.getChildren().add(row);
    }

    private HBox criarLinhaHeader() {
        // A column caption row. Its 190 and 290 widths line up with the columns built by `addRow`.
        HBox row = new HBox(5);
        row.setPadding(new Insets(4, 4, 4, 4));
        row.setStyle("-fx-background-color: #e0e0e0;");
        row.setAlignment(Pos.CENTER_LEFT);
        Label l1 = new Label("Campo");            l1.setPrefWidth(190); l1.setFont(Font.font(null, FontWeight.BOLD, 12));
        Label l2 = new Label("Valor no XML");     l2.setPrefWidth(290); l2.setFont(Font.font(null, FontWeight.BOLD, 12));
        Label l3 = new Label("Valor na Nota (editável)");                l3.setFont(Font.font(null, FontWeight.BOLD, 12));
        row.getChildren().addAll(new Node[]{l1, l2, l3});
        return row;
    }

    private Label criarTituloSecao(String titulo) {
        // A full-width section title in upper case. The top margin separates it from the rows of
        // the previous section.
        Label lb = new Label("  " + titulo.toUpperCase());
        lb.setMaxWidth(Double.MAX_VALUE);
        lb.setPadding(new Insets(6, 8, 4, 8));
        lb.setFont(Font.font(null, FontWeight.BOLD, 12));
        lb.setStyle("-fx-background-color: #d5d5d5; -fx-text-fill: #333333;");
        VBox.setMargin(lb, new Insets(6, 0, 0, 0));
        return lb;
    }

    // =========================================================
    // AÇÕES
    // =========================================================

    @FXML
    private void salvar() {
        // The header is applied and merged before any item. If an item merge throws, the header
        // and any earlier items are already merged, and only the error alert reports the failure.
        try {
            aplicarAlteracoesNota();
            SessaoController.defaultDao.notaSaidaService.merge(notaSaida);

            aplicarAlteracoesItens();

            // On success, the save time is shown as hours, minutes and seconds.
            lblStatus.setText("Salvo em " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
            new Alert(Alert.AlertType.INFORMATION, "Alterações salvas com sucesso!",
                    ButtonType.OK).showAndWait();
        } catch (Exception e) {
            e.printStackTrace();
            new Alert(Alert.AlertType.ERROR, "Erro ao salvar: " + e.getMessage(),
                    ButtonType.OK).showAndWait();
        }
    }

    @FXML
    private void fechar() {
        // The window is reached through an injected node's scene. This needs `scrollCabecalho` to
        // still be attached to a showing scene.
        scrollCabecalho.getScene().getWindow().hide();
    }

    // =========================================================
    // APLICAR VALORES NOS OBJETOS
    // =========================================================

    private void aplicarAlteracoesNota() {
        // Each registered header field is trimmed and written to `notaSaida` in insertion order.
        camposNota.forEach((campo, tf) -> aplicarCampoNota(campo, tf.getText().trim()));
    }

    /**
     * Text fields are copied as they are. Money fields go through `toBD`, so a cleared field is
     * stored as zero, not null. Unknown keys are ignored.
     */
    private void aplicarCampoNota(String campo, String valor) {
        switch (campo) {
            case "numero":                     notaSaida.setNumero(valor); break;
            case "serie":                      notaSaida.setSerie(valor); break;
            case "modelo":                     notaSaida.setModelo(valor); break;
            case "tipo_emissao":               notaSaida.setTipo_emissao(valor); break;
            case "chave_acesso":               notaSaida.setChave_acesso(valor); break;
            case "protocolo_autorizacao":      notaSaida.setProtocolo_autorizacao(valor); break;
            case "situacao":                   notaSaida.setSituacao(valor); break;
            case "informacoes_complementares": notaSaida.setInformacoes_complementares(valor); break;
            case "valor_total_nota":           notaSaida.setValor_total_nota(toBD(valor)); break;
            case "valor_total_produtos":       notaSaida.setValor_total_produtos(toBD(valor)); break;
            case "desconto":                   notaSaida.setDesconto(toBD(valor)); break;
            case "outras_despesas":            notaSaida.setOutras_despesas(toBD(valor)); break;
            case "valor_frete":                notaSaida.setValor_frete(toBD(valor)); break;
            case "valor_seguro":               notaSaida.setValor_seguro(toBD(valor)); break;
            case "base_calculo_icms":          notaSaida.setBase_calculo_icms(toBD(valor)); break;
            case "valor_icms":                 notaSaida.setValor_icms(toBD(valor)); break;
            case "base_calculo_icms_st":       notaSaida.setBase_calculo_icms_st(toBD(valor)); break;
            case "valor_icms_st":              notaSaida.setValor_icms_st(toBD(valor)); break;
            case "valor_total_ipi":            notaSaida.setValor_total_ipi(toBD(valor)); break;
            case "total_pis":                  notaSaida.setTotal_pis(toBD(valor)); break;
            case "total_cofins":               notaSaida.setTotal_cofins(toBD(valor)); break;
            default: break;
        }
    }

    /**
     * Items are walked in XML order again and re-matched by the same position-to-sequence rule
     * used when building the screen.
     */
    private void aplicarAlteracoesItens() {
        List<TNFe.InfNFe.Det> dets = nfeProc.getNFe().getInfNFe().getDet();

        for (int i = 0; i < dets.size(); i++) {
            Map<String, TextField> campos = camposItens.get(i);
            // An index with no registered map is skipped.
            if (campos == null) continue;

            int seq = i + 1;
            Nota_saida_item nsItem = itensNota.stream()
                    .filter(it -> it.getSequencia() != null && it.getSequencia() == seq)
                    .findFirst().orElse(null);
            // An XML item with no stored counterpart is skipped, so nothing is merged for it.
            if (nsItem == null) continue;

            // Each setter runs only if its key was registered, so fields absent from the screen
            // keep their stored values.
            aplicarCampoItem(campos, "quantidade",         v -> nsItem.setQuantidade(toBD(v)));
            aplicarCampoItem(campos, "valor_unitario",     v -> nsItem.setValor_unitario(toBD(v)));
            aplicarCampoItem(campos, "valor_total",        v -> nsItem.setValor_total(toBD(v)));
            aplicarCampoItem(campos, "desconto",           v -> nsItem.setDesconto(toBD(v)));
            aplicarCampoItem(campos, "base_calculo_icms",  v -> nsItem.setBase_calculo_icms(toBD(v)));
            aplicarCampoItem(campos, "valor_icms",         v -> nsItem.setValor_icms(toBD(v)));
            aplicarCampoItem(campos, "valor_icms_st",      v -> nsItem.setValor_icms_st(toBD(v)));
            aplicarCampoItem(campos, "base_calculo_icms_st", v -> nsItem.setBase_calculo_icms_st(toBD(v)));
            aplicarCampoItem(campos, "valor_ipi",          v -> nsItem.setValor_ipi(toBD(v)));
            aplicarCampoItem(campos, "valor_pis",          v -> nsItem.setValor_pis(toBD(v)));
            aplicarCampoItem(campos, "valor_cofins",       v -> nsItem.setValor_cofins(toBD(v)));

            // Each item is merged on its own, right after its fields are applied.
            SessaoController.defaultDao.notaSaidaItemService.merge(nsItem);
        }
    }

    private void aplicarCampoItem(Map<String, TextField> campos, String key, Consumer<String> setter) {
        // A missing key, such as `quantidade` when the XML item had no `prod`, leaves the setter
        // uncalled.
        TextField tf = campos.get(key);
        if (tf != null) setter.accept(tf.getText().trim());
    }

    // =========================================================
    // UTILITÁRIOS
    // =========================================================

    private String normalizar(String s) {
        // Numeric text is reduced to a canonical plain form for comparison. For example, "1,500"
        // gives "1.5" and "100.00" gives "100". Text that does not parse is compared only after
        // trimming.
        if (s == null || s.trim().isEmpty()) return "";
        try { return new BigDecimal(s.trim().replace(",", ".")).stripTrailingZeros().toPlainString(); }
        catch (NumberFormatException e) { return s.trim(); }
    }

    /**
     * Turns null into an empty string, so that rows and labels never show "null".
     */
    private String safe(String s) { return s != null ? s : ""; }
    /**
     * Plain notation avoids exponent output, so a stored 1E+2 is shown as "100". Null becomes an
     * empty field.
     */
    private String bdStr(BigDecimal bd) { return bd != null ? bd.toPlainString() : ""; }

    private BigDecimal toBD(String s) {
        // Blank input becomes zero. A decimal comma is accepted, so "12,34" gives 12.34. Input
        // that does not parse, such as "1.234,56", which becomes "1.234.56", also yields zero.
        if (s == null || s.trim().isEmpty()) return BigDecimal.ZERO;
        try { return new BigDecimal(s.trim().replace(",", ".")); }
        catch (NumberFormatException e) { return BigDecimal.ZERO; }
    }

}
