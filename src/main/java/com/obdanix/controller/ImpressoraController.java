/*
 * Builds and runs a printer settings window in which each print destination gets one row holding a
 * printer combo, a line-break count field, a graphic/text toggle and a test button. At start, init
 * loads the INI file and creates the rows: the fixed default row, a dispatch row when the delivery
 * flag is "1", and one row per destination found on sold products. The system's print services are
 * then loaded into a list shared by every combo, and saved values are read back from the INI.
 * Saving and loading find controls by id prefix ("hBox", "cbx", "txt", "tgl") followed by the
 * destination name, so those ids tie the two paths together. Save writes three INI sections,
 * refreshes the session's printer parameters and closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.Util.PrinterUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.ini4j.Ini;

public class ImpressoraController implements Initializable {

    @FXML
    private AnchorPane pnl_conteudo;

    @FXML
    private Button btn_salvar;

    @FXML
    private Button btn_cancelar;

    @FXML
    private VBox vBox;

    /**
     * Loaded in init from the printer INI file; if loading throws IOException it stays null and
     * later reads and writes fail inside their own try blocks.
     */
    Ini ini;
    /**
     * The same list instance is the item list of every combo, so filling it after the rows exist
     * still updates all of them.
     */
    ObservableList<String> impressorasConectadas = FXCollections.observableArrayList();

    /**
     * The order matters: rows must exist and the INI must be loaded before carregaParametros can
     * look them up and read values into them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
        carregaImpressorasConectadas();
        carregaParametros();
    }

    @FXML
    private void salvar(ActionEvent event) {
        try {
            // Clearing first means the stored file ends up holding only the destinations currently
            // shown as rows.
            ini.clear();
            vBox.getChildren().stream().filter(v -> v.getId() != null).forEach(v -> {
                if (v.getId().startsWith("hBox")) {
                    HBox hBox = (HBox) v;
                    hBox.getChildren().filtered(h -> h.getId() != null).forEach(h -> {
                        if (h.getId().startsWith("cbx")) {
                            ComboBox combo = (ComboBox) h;
                            String impressoraSelecionado = combo.getSelectionModel().getSelectedItem() == null
                                    ? "" : combo.getSelectionModel().getSelectedItem().toString();
                            // Key is the destination name; backslashes become forward slashes, so
                            // a selected "\\srv\lp1" is stored as "//srv/lp1" and turned back when
                            // loaded.
                            ini.put("Termicas", h.getId().replace("cbx", ""), impressoraSelecionado.replace("\\", "/"));
                        } if (h.getId().startsWith("tgl")) {
                            ToggleButton toggle = (ToggleButton) h;                          
                            // A selected toggle (graphic mode) is stored as "0", an unselected one
                            // (text mode) as "1".
                            ini.put("TipoImpressao", "tipoImpressao"+h.getId().replace("tgl", ""), toggle.isSelected() ? "0" : "1");
                        } if (h.getId().startsWith("txt")) {
                            TextField texto = (TextField) h;                          
                            ini.put("Configuracoes", "quebraDeLinha"+h.getId().replace("txt", ""), texto.getText() == null ? "0" : texto.getText());
                        }
                    });
                }
            });
            ini.store();
            SessaoController.carregaParametrosImpressoras();
            Mensagem.mesagemInfo("Configurações das impressoras salvas com sucesso!");
            Modulo.fecharJanela(pnl_conteudo.getScene());
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao salvar os parâmetros das impressoras!");
        }

    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(pnl_conteudo.getScene());
    }
    
    /**
     * Reads the three INI sections back into the rows, reversing the conversions done in salvar.
     */
    private void carregaParametros() {
        try {
            vBox.getChildren().stream().filter(v -> v.getId() != null).forEach(v -> {
                if (v.getId().startsWith("hBox")) {
                    HBox hBox = (HBox) v;
                    hBox.getChildren().filtered(h -> h.getId() != null).forEach(h -> {
                        if (h.getId().startsWith("cbx")) {
                            ComboBox combo = (ComboBox) h;
                            // A destination with no saved printer yields null here, and the
                            // replace below throws NullPointerException. That exception is
                            // swallowed by the empty catch and ends the whole traversal, so later
                            // rows keep their defaults.
                            String impressora = ini.get("Termicas", h.getId().replace("cbx", ""));
                            combo.getSelectionModel().select(impressora.replace("/", "\\"));
                        } if (h.getId().startsWith("tgl")) {
                            String nomeImpressora = ini.get("TipoImpressao", "tipoImpressao"+h.getId().replace("tgl", ""));                          
                            if(nomeImpressora != null) {
                                ToggleButton toggle = (ToggleButton) h;
                                // Calling setSelected in code does not fire the toggle's action
                                // handler, so trataClickToggle is called by hand to sync the
                                // label, colour and line-break field.
                                toggle.setSelected(nomeImpressora.equals("0"));
                                trataClickToggle(toggle);
                            }
                        }  if (h.getId().startsWith("txt")) {
                            // The text field comes before the toggle in each row, so for a graphic
                            // row the value set here is replaced with "0" when the toggle is
                            // handled next.
                            TextField texto = (TextField) h;
                            String valor = ini.get("Configuracoes", "quebraDeLinha"+h.getId().replace("txt", ""));
                            texto.setText(valor == null ? "0" : valor);   
                        }
                    });
                }
            });
        } catch (NullPointerException ex) {

        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro não foi possivel localizar a impressora selecionada!");
        }
    }

    private void carregaImpressorasConectadas() {
        // With null flavor and attributes the lookup returns every print service installed on the
        // machine.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            impressorasConectadas.add(printService.getName());
        }
    }

    private void init() {
            try {
                this.ini = new Ini(Util.verificaSeExiste(ControllerUtils.INI_IMPRESSORAS));
            } catch (IOException e) {
                LogUtils.error(e);
            }
        criaConjuntoImpressora("Impressora Padrão");
        
        // A missing delivery key counts as "0", so the dispatch row appears only when the flag is
        // exactly "1".
        String impressoraDelivery = OFile.iniConfig.get("Mesa/Comanda", "delivery") == null ? "0"
                        : OFile.iniConfig.get("Mesa/Comanda", "delivery");
        
        if(impressoraDelivery.equals("1")) {
            criaConjuntoImpressora("Expedição");
        }
        
        // Collects the main and secondary print destinations of sold products from both schemas
        // and drops values starting with "NAO". The unions and the GROUP BY remove duplicates, and
        // HAVING removes empty names, so each name gives one row.
        String sql = "select * from (\n" +
                    "select p.impressao_destino imp from chef.produto p where p.vende = 1 and p.impressao_destino not like 'NAO%'\n" +
                    "union\n" +
                    "select p.impressao_destino imp from mydata.produto p where p.vende = 1 and p.impressao_destino not like 'NAO%'\n" +
                    "union\n" +
                    "select p.impressora_secundaria imp from chef.produto p where p.vende = 1 and p.impressora_secundaria not like 'NAO%'\n" +
                    "union\n" +
                    "select p.impressora_secundaria imp from mydata.produto p where p.vende = 1 and p.impressora_secundaria not like 'NAO%'\n" +
                ") as a\n" +
                "group by 1 HAVING imp != '';";
        
        System.out.println("SQL: "+sql);
        
        SessaoController.defaultDao.produtoService.CustomQueryListString(sql).forEach(f -> criaConjuntoImpressora(f));
    }

    
    /**
     * Builds a label plus a row for destination f. The child ids carry f after their prefix, which
     * is how salvar, carregaParametros and trataClickToggle find the controls.
     */
    private void criaConjuntoImpressora(String f) {
        HBox hBox = new HBox();
        hBox.setId("hBox" + f);
        hBox.setSpacing(5);
        
        Label label = criaLblImpressora(f);
        ComboBox combo = criaCbxImpressora(f);
        Button button = criaBtnTestar(f);
        TextField txt = criaTextField(f);
        // The integer mask plus a two-character limit keep the line-break count between 0 and 99.
        MaskFieldUtil.mascaraNumeroInteiro(txt);
        MaskFieldUtil.maxField(txt, 2);
        ToggleButton toggle = criaBtnTipoImpressao(f);;
        // The lambda captures this row's combo and toggle, so each test button tests its own row.
        button.setOnAction(event -> testarImpressora(combo, toggle));

        hBox.getChildren().add(combo);
        hBox.getChildren().add(txt);
        hBox.getChildren().add(toggle);
        hBox.getChildren().add(button);   
        // The label sits in vBox above its row; its "lbl" id does not match the "hBox" filter, so
        // save and load skip it.
        vBox.getChildren().add(label);
        vBox.getChildren().add(hBox);
    }
    
    private Label criaLblImpressora(String f) {
        Label rotulo = new Label(f.toUpperCase());
        rotulo.setId("lbl" + f);
        rotulo.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: #03a9f4");
        rotulo.setPrefHeight(32);
        return rotulo;
    }

    private Button criaBtnTestar(String f) {
        Button button = new Button("Testar");
        button.setId("btn" + f);
        button.setPrefSize(90, 32);
        button.setAlignment(Pos.CENTER);
        button.getStyleClass().clear();
        button.setStyle("-fx-background-color:  #03a9f4; -fx-text-fill: white;");
        return button;
    }

    private ComboBox criaCbxImpressora(String f) {
        ComboBox combo = new ComboBox(impressorasConectadas);
        combo.setId("cbx" + f);
        combo.setPrefSize(406, 32);
        return combo;
    }

    private ToggleButton criaBtnTipoImpressao(String f) {
        ToggleButton toggleButon = new ToggleButton();
        toggleButon.setId("tgl" + f);
        toggleButon.setPrefSize(90, 32);        
        // New rows start in graphic mode.
        toggleButon.setSelected(true);
       
        // The row is not yet in vBox at this point, so this call only sets the toggle's text and
        // colour. The matching text field is reached only by later calls.
        trataClickToggle(toggleButon);
        toggleButon.setOnAction(event -> {
            trataClickToggle(toggleButon);
        });
        return toggleButon;
    }
    
    /**
     * Graphic mode disables the row's line-break field and resets it to "0"; text mode only
     * re-enables it. The field is found by scanning every row for the id "txt" plus the toggle's
     * destination name, compared case-insensitively.
     */
    private void trataClickToggle(ToggleButton toggleButon) {
        if (toggleButon.isSelected()) {
            toggleButon.setText("Gráfico");
            toggleButon.getStyleClass().clear();
            toggleButon.setStyle("-fx-background-color: #03a9f4");
            vBox.getChildren().forEach(component -> {
                if(component.getId().startsWith("hBox")) {
                    HBox hBox = (HBox) component;
                    hBox.getChildren().forEach(c -> {
                        if(c.getId().equalsIgnoreCase("txt"+toggleButon.getId().replace("tgl", ""))) {
                            TextField txt = (TextField) c;
                            txt.setDisable(true);   
                            txt.setText("0");
                        }
                    });
                }
            });
        } else {
            toggleButon.setText("Texto");
            toggleButon.getStyleClass().clear();
            toggleButon.setStyle("-fx-background-color:  #bbb");
            vBox.getChildren().forEach(component -> {
                if(component.getId().startsWith("hBox")) {
                    HBox hBox = (HBox) component;
                    hBox.getChildren().forEach(c -> {
                        if(c.getId().equalsIgnoreCase("txt"+toggleButon.getId().replace("tgl", ""))) {
                            TextField txt = (TextField) c;
                            txt.setDisable(false);                         
                        }
                    });
                }
            });
        }
    }

    /**
     * A printer must already be selected, because the name is read before the try. The mode is
     * chosen from the toggle's label, which trataClickToggle keeps in step with its state.
     */
    private void testarImpressora(ComboBox combo, ToggleButton type) {
        String nomeImpressora = combo.getSelectionModel().getSelectedItem().toString();
        try {
            if(type.getText().equals("Gráfico")) {
                PrinterUtils.testarImpressora(nomeImpressora);
            } else {
                printDestination("Testando a impressora \n\n\n\n MODO TEXT \n\n", nomeImpressora);
                // The second job sends blank lines ending with an escape sequence.
                printDestination("\n\n\n\n\n\u001Bm", nomeImpressora);
            }
        } catch (PrinterException e) {
            LogUtils.error(e);
            Mensagem.mensagemAlerta("Impressora " + nomeImpressora + "  não localizada!");
        } catch (IOException e) {
            LogUtils.error(e);
            Mensagem.mensagemAlerta("Arquivo COMPROVANTE_TESTE.pdf não localizado!");
        }

    }

    /**
     * Sends the text as raw bytes in the platform default charset and lets the AUTOSENSE flavor
     * have the service detect the format. Print failures are logged and shown to the user. The
     * printer name must match an installed service, since findPrintService can return null and
     * createPrintJob is called outside the try.
     */
    public static void printDestination(String conteudo, String printer) {
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        PrintService defaultService = findPrintService(printer);
        byte[] bytes = conteudo.getBytes();
        Doc doc = new SimpleDoc(bytes, flavor, null);
        DocPrintJob job;
        job = defaultService.createPrintJob();
        try {
            job.print(doc, null);
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao imprimir!");
        }
        job = null;
        flavor = null;
        pras = null;
        defaultService = null;
    }

    /**
     * Returns the first service whose trimmed name equals printerName ignoring case, or null when
     * none matches. Only the service name is trimmed, not the argument.
     */
    private static PrintService findPrintService(String printerName) {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            if (printService.getName().trim().equalsIgnoreCase(printerName)) {
                return printService;
            }
        }
        return null;
    }

    private TextField criaTextField(String f) {
        TextField txt = new TextField("0");
        txt.setId("txt"+f);
        txt.setPrefSize(40, 32);
        return txt;
    }

}
