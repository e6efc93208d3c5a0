/*
 * Screen of assorted actions. initialize trims the button set using session parameters, the
 * terminal type and the logged user's permission flags. Most handlers only open another FXML
 * window over the current one through Modulo, while a few do their work in place. Session state is
 * read from SessaoController statics, and validarAcesso may also write usuarioCorrente. Click
 * counters on the title label and on another control open an ICMS rebalancing routine or a
 * reprocessing window. Receipt templates are downloaded on a background thread that reports each
 * file to a loading window through Platform.runLater.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.ProdutoSearch;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class OutrasFuncoesController implements Initializable {
    //RECEBE O LOADINGCONTROLLER
    LoadingController lc = null;
    //ATUALIZAR COMPROVANTES
    int qntRegistros;
    /**
     * Progress counter raised once per processed file; it starts at 1 and nothing shown here
     * resets it, so its value carries over between runs.
     */
    int qntatual = 1;

    //CAMPOS SCENE BUILDER
    @FXML
    private AnchorPane conteudo;
    @FXML
    private Button btn_abrirGaveta;
    @FXML
    private Button btnSincronizar;
    @FXML
    private Region region;
    @FXML
    private JFXButton btnSair;
    @FXML
    private GridPane idGridActions;
    @FXML
    private Button btnVincularRfid;
    @FXML
    private Button btnIntegracoes;
    @FXML
    private Label lblOutrasFuncoes;
    @FXML
    private Button btnEmail;
    @FXML
    private Button btnResumoVendas;
    @FXML
    private Button btnBackup;
    @FXML
    private Button btnControlarCatracas;
    @FXML
    private Button btnConferenciaRecebimento;
    @FXML
    private Button btnExportarBalanca;
    @FXML
    private Button btnTaxaServico;
    @FXML
    private Button btnImpressora;
    @FXML
    private Button btnCONSULTANFCES;
    @FXML
    private Button btnTransacaoTEF;
    @FXML
    private Button btnQueimarFichas;
    
    @FXML
    private HBox boxSearch;
    
    /**
     * Created together with the controller; initialize sets its editor width and its commit
     * listener.
     */
    ProdutoSearch search = new ProdutoSearch();
    
    /**
     * Clicks on lblOutrasFuncoes since the last ICMS run; the label handler raises it up to 10 and
     * sets it back to 0 when the adjustment fires.
     */
    public  Integer count = 0;
    /**
     * Clicks counted by clickin; nothing resets it.
     */
    int countx = 0;
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	  
        search.getEditor().setPrefColumnCount(30);
        
        // Commit only prints the chosen product's id to standard output.
        search.setOnCommit(produto -> 
        System.out.println("on commit listener in demo was invoked, country = " + produto.getId_produto()));
		
        search.setCellFactory(listView -> {
			
			return null;
		});
       
        disableBotoesByImpressora();
        // The RFID link button stays visible only when the company parameters enable an NFC
        // reader.
        if (!SessaoController.parametroEmpresaLogado.getNfc_reader()) {
            btnVincularRfid.setVisible(false);
        }
        validarAcesso();
        //DEZ CLIQUES NO TITULO DISPARAM O AJUSTE DE ICMS
        lblOutrasFuncoes.setOnMouseClicked(event ->{
            // Trace: clicks one to ten raise count from 0 to 10; the eleventh click finds it at
            // 10, shows the notice, resets it to 0 and runs the adjustment, so each run takes
            // eleven clicks.
            if (this.count < 10) {
                this.count = count + 1;
            } else {
                SessaoController.windowsMensagens.info("Atenção", "Ajustando ICMS de NFC-es");
                this.count = 0;
                ajustandoICMS();
            }

        });
        
        Platform.runLater(()->{
            if (SessaoController.varejo) {
                btnTaxaServico.setVisible(false);
                btnImpressora.setVisible(false);
                btnQueimarFichas.setVisible(false);
                btnTaxaServico.setVisible(false);
            }
        });
    }
    /**
     * Spreads each selected note's header discount over its items again, recomputes item ICMS and
     * merges every item of those notes back through notaSaidaItemService.
     */
    private void ajustandoICMS(){
        // A null answer keeps the query over every mismatched note; a number narrows it to that
        // note id.
        BigDecimal val = MetreMessage.dialogNumber("Informe o id da nota ", null);
        String qry="SELECT * FROM nota_saida n WHERE n.desconto != (SELECT SUM(nsi.desconto) FROM nota_saida_item nsi WHERE nsi.id_nota_saida = n.id_nota_saida)";
        if(val!=null){
            // The id is truncated, not rounded, before it is appended: 12.7 becomes 12.
            qry="SELECT * FROM nota_saida n WHERE n.desconto != (SELECT SUM(nsi.desconto) FROM nota_saida_item nsi WHERE nsi.id_nota_saida = n.id_nota_saida) and n.id_nota_saida = "+val.setScale(0,RoundingMode.DOWN).toString();
        }
        System.out.println(qry);
        // Only notes whose header discount differs from the sum of their item discounts are
        // selected; a note with no items has a null sum, and in SQL a comparison with null is not
        // true, so that note is left out.
        List<Nota_saida> notas = SessaoController.defaultDao.notaSaidaService.customSelect(qry, new Nota_saida());
        System.out.println("|Buscou "+notas.size());
        for (Nota_saida ns : notas) {
            System.out.println("Corrigindo a nota ID: " + ns.getId_nota_saida() + " | NUMERO: " + ns.getNumero() + " | SERIE: " + ns.getSerie());
            List<Nota_saida_item> itens = SessaoController.defaultDao.notaSaidaItemService.customSelect("Select * from nota_saida_item n where n.id_nota_saida = " + ns.getId_nota_saida(), new Nota_saida_item());

            //DISTRIBUINDO DESCONTO DO CABECALHO NOS ITENS==============================================
            BigDecimal descontoCabecalho = ns.getDesconto();
            // Sum of the items' valor_total, which is the base for the discount percentage; it is
            // zero for an empty list.
            BigDecimal totalItens = itens.stream().map(m -> m.getValor_total()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal restante = ns.getDesconto();
            // Percentage truncated to three decimals; discount 10 over items totalling 100 gives
            // 10.000. A zero item total makes divide throw ArithmeticException, which ends the run
            // while notes already processed stay merged.
            BigDecimal percentualDesconto = descontoCabecalho.multiply(new BigDecimal(100)).divide(totalItens, 3, RoundingMode.DOWN);

            // Adds each item's old discount back into its ICMS base, so the base returns to its
            // pre-discount value before the last loop subtracts the new discount; items with a
            // zero base are skipped in both loops.
            for (Nota_saida_item nsi : itens) {
                if (nsi.getBase_calculo_icms().doubleValue() > 0) {
                    nsi.setBase_calculo_icms(nsi.getBase_calculo_icms().add(nsi.getDesconto()));
                }
            }

            // Each item gets valor_total times the percentage, truncated to cents, while some
            // header discount is still left; once restante reaches zero or less, the remaining
            // items keep the discount they were loaded with.
            for (Nota_saida_item i : itens) {
                if (restante.doubleValue() > 0) {
                    i.setDesconto(i.getValor_total().multiply(percentualDesconto).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                    restante = restante.subtract(i.getDesconto());
                }
            }

            // Sum of the new item discounts; orElse only applies to a note with no items.
            BigDecimal descUnit = itens.stream().map(m -> m.getDesconto()).reduce((BigDecimal::add)).orElse(BigDecimal.ZERO);
            //CASO DER DIFERNCA ENTRE A SOMA DOS DESCONTOS DO CABECALHO COM O DOS ITENS
            if (descUnit.doubleValue() != ns.getDesconto().doubleValue()) {
                // Trace: a header discount of 10.00 over items of 33.33 and 66.67 gives 10.000%,
                // then discounts of 3.33 and 6.66 with a sum of 9.99; the 0.01 difference goes to
                // the 66.67 item, which ends at 6.67. A negative difference lowers that item's
                // discount instead.
                BigDecimal diferenca = ns.getDesconto().subtract(descUnit);
                // The item with the largest valor_total is looked up twice; on a sequential list
                // stream both lookups return the same element, so one item is read and written.
                itens.stream().max(Comparator.comparing(Nota_saida_item::getValor_total)).get().setDesconto(itens.stream().max(Comparator.comparing(Nota_saida_item::getValor_total)).get().getDesconto().add(diferenca));
            }
            //========================================================================
            for (Nota_saida_item nsi : itens) {
                if (nsi.getBase_calculo_icms().doubleValue() > 0) {
                    // New ICMS value is base times aliquota divided by 100, truncated to cents: a
                    // base of 66.67 at 18 gives 12.00.
                    nsi.setBase_calculo_icms(nsi.getBase_calculo_icms().subtract(nsi.getDesconto()));
                    nsi.setValor_icms(nsi.getBase_calculo_icms().multiply(nsi.getAliquota_icms()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                }
                // Every item is merged, including those with a zero base, whose only change can be
                // the discount.
                SessaoController.defaultDao.notaSaidaItemService.merge(nsi);
            }
        }
    }

    //VALIDAÇÃO DE USUÁRIOS QUE PODEM FAZER TAIS AÇÕES
    public void validarAcesso() {
        // A waiter session stands in for the user when no user is logged; with both null the
        // getters below throw NullPointerException.
        if (SessaoController.usuarioCorrente != null || SessaoController.garconCorrente == null) {

        } else {
            SessaoController.usuarioCorrente = SessaoController.garconCorrente;
        }

        // Each binding fixes visibility at the flag's current value: the new property is not
        // shared, so later changes to the user object never reach the button, and while it is
        // bound the button's visibility cannot be set directly.
        btnEmail.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getEnviar_email()));
        btnResumoVendas.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getResumo_vendas()));
        btnBackup.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getBackup()));
        btnConferenciaRecebimento.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getConferencia_recebimentos()));
        btnExportarBalanca.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getExportar_balanca()));
        btnTaxaServico.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getTaxa_servico()));
        btnImpressora.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getImpressoras()));
        btnCONSULTANFCES.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getNfce()));
        btnQueimarFichas.visibleProperty().bind(new SimpleBooleanProperty(SessaoController.usuarioCorrente.getQueimar_ficha()));
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.toHome2();
    }

    @FXML
    private void abrirWhatsapp(ActionEvent event) throws MalformedURLException, IOException {
        OUtils.openWebpage("https://api.whatsapp.com/send?1=pt_BR&phone=550000000000");
    }

    @FXML
    private void abreTeamviewer(ActionEvent event) throws MalformedURLException {
        // Starts every .exe in the remote-support folder; any IOException, whether from listing or
        // from a launch, is logged and reported to the user, and the vendor download page is then
        // opened.
        try {
            // Resolved under ControllerUtils.DIR_SISTEMA; listFiles returns null when the folder
            // is missing or unreadable, and that is turned into an IOException so it reaches the
            // same fallback.
            File diretorio = new File(ControllerUtils.DIR_SISTEMA + "Executaveis/Teamviewer/");
            File[] arquivos = diretorio.listFiles();
            if (arquivos == null) {
                throw new IOException("Diretório não encontrado: " + diretorio.getAbsolutePath());
            }
            for (File file : arquivos) {
                if (file.getName().endsWith(".exe")) {
                    new ProcessBuilder(file.getAbsolutePath()).start();
                }
            }
        } catch (IOException e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Não foi encontrado o executável do Team Viewer!");
            OUtils.openWebpage("https://get.teamviewer.com/example");
        }
    }

    @FXML
    private void abrirGaveta(ActionEvent event) {
        // The typed password goes through CriptoUtils.criptografaSenha and the result is compared
        // with the current user's password field and the administrators' list.
        String senha = Mensagem.mensagemPassword("Informar a senha do usuário logado!");
        senha = CriptoUtils.criptografaSenha(senha);
        if (SessaoController.usuarioCorrente.getSenha().equals(senha) || SessaoController.senhasAdministradores.contains(senha)) {
            // NFC-e parameters come first and supply both brand and printer. Otherwise the
            // terminal's ini entries are used: abrirGaveta2 gets only the printer name, and the
            // brand is just checked for presence. With neither source nothing happens and no
            // message is shown.
            if (SessaoController.parametroNFCE != null) {
                GavetaUtils.abrirGaveta(SessaoController.parametroNFCE.getMarca(), SessaoController.parametroNFCE.getImpressora());
            } else if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
                String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta2(impressora);
                }
            }
        } else {
            Mensagem.mensagemAlerta("Senha inválida!");
        }
    }

    /**
     * Opens a loading window and saves every .jasper and .pdf linked from the listing page into
     * DIR_COMPROVANTES on a daemon thread, so the FX thread stays free and the download does not
     * keep the application alive on exit.
     */
    private void atualizarComprovantes(ActionEvent event) throws InterruptedException {
        //INSTANCIAR UM LOADINGCONTROLLER
        lc = (LoadingController) Modulo.novaJanelaAnchorController(getClass().getResource("/fxml/LoadingFXML.fxml"), conteudo.getScene().getWindow());

        //INICIAR THREAD QUE VAI BAIXAR OS COMPROVANTES
        Thread tt = new Thread() {
            @Override
            public void run() {
                try {
                    String url = "http://comprovantes.example:88/Comprovantes/3.3.B /";

                    //JSOUP CONECTA NA PAGINA WEB E PEGA OS ARQUIVOS
                    Document doc = Jsoup.connect(url).get();

                    //FILTRO DE ARQUIVOS .jasper E .pdf
                    qntRegistros = doc.select("tbody tr td a").stream().filter(file -> file.attr("href").endsWith("jasper") || file.attr("href").endsWith("pdf")).collect(Collectors.toList()).size();

                    doc.select("tbody tr td a").stream().filter(file -> file.attr("href").endsWith("jasper") || file.attr("href").endsWith("pdf")).forEachOrdered(file -> {
                        String fileName = file.attr("href");
                        try {
                            String destino = ControllerUtils.DIR_COMPROVANTES + fileName;
                            // Rejects hrefs that resolve outside the receipts folder, for example
                            // ../x.pdf; such a link is logged and skipped.
                            if (!dentroDaPasta(ControllerUtils.DIR_COMPROVANTES, destino)) {
                                throw new IOException("Caminho fora da pasta de comprovantes: " + fileName);
                            }
                            saveUrl(destino, url + fileName);
                        } catch (IOException e) {
                            LogUtils.error(e);
                        }
                        // Runs on the FX thread whether the download succeeded or not: it updates
                        // the label, raises qntatual and closes the loading window once qntatual
                        // equals qntRegistros.
                        Platform.runLater(() -> {
                            lc.changeLabel("Baixando o comprovante " + fileName);
                            qntatual++;
                            if (qntRegistros == qntatual) {
                                Modulo.fecharJanela(lc.lblLoading.getScene());
                                SessaoController.windowsMensagens.info("Aviso", "Comprovantes atualizados!");
                            }
                        });
                    });
                    //PARANDO A THREAD
                    currentThread().interrupt();
                } catch (IOException e) {
                    // A failure to reach the listing page is only logged, and the loading window
                    // stays open.
                    LogUtils.error(e);
                }
            }
        };
        tt.setDaemon(true);
        tt.start();
    }

    /**
     * True only when caminho lies strictly below pasta after both are made absolute and stripped
     * of . and .. segments. Path.startsWith compares whole name elements, so /data/comp2/a.pdf is
     * not inside /data/comp. The folder itself, and any path the platform cannot parse, give
     * false.
     */
    private static boolean dentroDaPasta(String pasta, String caminho) {
        try {
            Path base = Paths.get(pasta).toAbsolutePath().normalize();
            Path alvo = Paths.get(caminho).toAbsolutePath().normalize();
            return alvo.startsWith(base) && !alvo.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Copies the URL's body into filename in 1 KB chunks, replacing any existing file. Both
     * streams are closed in finally, so if the output file cannot be created the open input is
     * still closed; read and write errors propagate to the caller.
     */
    public static void saveUrl(final String filename, final String urlString) throws MalformedURLException, IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            // read returns -1 at the end of the stream; only the bytes actually read are written,
            // so a short last chunk is not padded.
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    @FXML
    private void abreSG(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedResize(getClass().getResource("/fxml/AtalhoSGFXMl.fxml"), btn_abrirGaveta.getScene().getWindow());
    }

    /**
     * Adjusts buttons from company and terminal settings; any exception is logged and the checks
     * after it are skipped, leaving those buttons as loaded from FXML.
     */
    private void disableBotoesByImpressora() {
        try {
            if (SessaoController.empresaLogada.getConfiguracao_json_catraca() == null || SessaoController.empresaLogada.getConfiguracao_json_catraca().trim().isEmpty()) {
                // Without a catraca configuration the button is removed from the grid rather than
                // hidden, so it no longer takes part in the layout.
                idGridActions.getChildren().remove(btnControlarCatracas);
            }
            // All grid actions are hidden unless the terminal type is CAIXA.
            if (!TipoTerminal.CAIXA.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                idGridActions.setVisible(false);
            }
            
            //VALIDAR SE PODE DESABILITAR O BOTÃO DE SINCRONIZAR
            if (SessaoController.tipoSistema.equalsIgnoreCase("Homologação") && SessaoController.empresaLogada.getDados_seguros() 
            		&& SessaoController.empresaLogada.getNome_fantasia().equals(SessaoController.empresa2Logada.getNome_fantasia())) {
                // Sync is offered only in homologation, with dados_seguros set and both logged
                // companies having the same fantasy name.
                btnSincronizar.setVisible(true);
            } else {
                btnSincronizar.setVisible(false);
            }
            
            
            //VALIDAR SE PODE DESABILITAR BOTÃO DE NFC-E
            if (SessaoController.tipoSistema.equals("Produção") && (SessaoController.parametroNFCE == null || SessaoController.parametroNFCE.getAtivo())) {
                // NFC-e lookup is enabled only when tipoSistema equals Produção exactly, case
                // included, and the NFC-e parameters are either absent or active.
                btnCONSULTANFCES.setDisable(false);
            } else {
                btnCONSULTANFCES.setDisable(true);
            }
            //VALIDAR BTN QUEIMAR FICHAS
            if (!SessaoController.parametroEmpresaLogado.getModulo_ficha()) {
                btnQueimarFichas.setVisible(false);
            }

        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    @FXML
    private void enviarEmail(ActionEvent event) {
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/EmailEncerramentoFXML.fxml"), btnSair.getScene().getWindow());
    }

    private void Suporte(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedMinimize(getClass().getResource("/fxml/SuporteFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void abrirResumoDeVendas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ResumoVendasDiarioFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void fazerBackup(ActionEvent event) {
        // The address is the ip plus :8080/, with app added outside production, so in production
        // it is just the ip and :8080/; this check ignores case.
        String link = Conexao.ip + ":8080/" + (SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO") ? "" : "app");
        // The backup window opens only when temInternet succeeds for that address; otherwise an
        // alert is shown over region.
        if (!SessaoController.temInternet(link)) {
            MetreMessage.dialogAlert("Não foi possível fazer o Backup do Banco de Dados pois o Metre SG não está Online!", region, btnSair.getScene().getWindow());
        } else {
            Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/BackupFXML.fxml"), btnSair.getScene().getWindow(), region, false);
        }
    }

    @FXML
    private void conferenciaDeRecebimentos(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedResize(getClass().getResource("/fxml/ConferenciaRecebimentosFXML.fxml"), btn_abrirGaveta.getScene().getWindow());
    }

    @FXML
    private void exportarProdutosBalanca(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ExportarBalancaFXML.fxml"), btnSair.getScene().getWindow());

    }

    @FXML
    private void taxaServico(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TaxaServicoParametroFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void abreImpressoras(ActionEvent event) {
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ImpressoraFXML.fxml"), btnSair.getScene().getWindow(), region);
    }

    @FXML
    private void consultaNFCES(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void abrirIntegracoes(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/RelacaoDePedidosIntegradosFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void sincronizarRegistros(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/SincronizadorFXML.fxml"), btnSair.getScene().getWindow());
    }

    @FXML
    private void abreJanelaTEF(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/TransacaoTEFFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    @FXML
    private void queimarFichas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CheckoutFichasFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    @FXML
    private void abreTelaControlarCatracas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CatracasFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    @FXML
    private void abreTelaVinculacaoRFID(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/VincularRfidUsuarioFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    @FXML
    private void catracaTopData(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TopDataFXML.fxml"), conteudo.getScene().getWindow(), region);

    }

    @FXML
    private void abreJanelaReprocessarEstoque(ActionEvent event) {
    }

    @FXML
    private void abreJanelaTesteIfood(ActionEvent event) {
        System.out.println("Call testar som");
        OUtils.tocarAudio();
    }

    @FXML
    private void clickin(MouseEvent me) {
        System.out.println("CLICK");
        // Clicks one to nine only print; click ten opens the reprocessing window, and from click
        // eleven on countx stays above 10, so the window never opens again for this controller.
        countx++;
        if (countx == 10) {
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ReprocessarResultadoCaixas.fxml"), conteudo.getScene().getWindow(), region);
        }
    }

}
