/*
 * Drives the cash-register closing screen where the operator types the amount counted for each
 * payment method. initialize loads one zeroed Fechamento_caixa per ECF payment method into formas,
 * then builds a grid of colored cards. Each card's text field writes back into its own entry and
 * refreshes the running saldo label. Confirmar closes the register in the database and stores the
 * entries once per register. It then posts results, prints reports, optionally emails and opens a
 * backup window, clears the register from the shared SessaoController state and returns to the
 * home screen.
 */
package com.obdanix.controller;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.dao.ResultadoDao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.ConferenciaFechamentoCaixaCego;
import com.obdanix.pojo.EmailCaixa;
import com.obdanix.pojo.EmailPojo;
import com.obdanix.service.EmailService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class FechamentoCaixaCegoController implements Initializable {

    /**
     * Shared by the cards, the saldo calculation, validation, persistence and printing; each
     * card's listener mutates its own entry in place.
     */
    public ObservableList<Fechamento_caixa> formas = FXCollections.observableArrayList();
    /**
     * Cards and their text fields alternate between these two colors in a checkerboard, see
     * createNewCard.
     */
    private String primary = "#03A9F4";
    private String secondary = "#005275";
    /**
     * Sum of all informed values, rebuilt from zero by calcularValores after every field edit.
     */
    public BigDecimal saldo;
    @FXML
    private Button btnSair;
    @FXML
    private Button btnConfirmar;
    @FXML
    private Label lblResponsavelCaixa;
    @FXML
    private Label lblAbertura;
    @FXML
    private Label lblSaldo;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private TextArea iptObservacoes;
    @FXML
    private Label lblQntCaracteres;
    @FXML
    private VBox scrollNew;
    @FXML
    private Region region;

    /**
     * Makes Confirmar ignore repeated clicks; it is set back to false only when validation fails.
     */
    Boolean hasClicked = false;

    /**
     * loadData must run first because startComponents builds the cards from formas.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        loadData();
        startComponents();
    }

    public void startComponents() {
        // Looks up the login name of the session user for display.
        lblResponsavelCaixa.setText(SessaoController.defaultDao.usuarioService
                .CustomQueryString("select usuario from usuario where id_usuario = " + SessaoController.usuarioCorrente.getId_usuario()));
        lblAbertura.setText(OUtils.formataDataTime(SessaoController.caixaCorrente.getDt_caixa()));
        // The counter label mirrors the current text length on every change.
        iptObservacoes.textProperty().addListener((observable, oldValue, newValue) -> {
            lblQntCaracteres.setText(newValue.length() + "");
        });
        MaskFieldUtil.maxField(iptObservacoes, 255);
        createNewFechamento();
    }

    public void loadData() {
        // Resets both saldo and the list, so a repeated call starts clean instead of appending
        // duplicate entries.
        saldo = new BigDecimal(BigInteger.ZERO);
        formas.clear();
        // Only payment methods of company 1 flagged usado_ecf = 1 become entries. Each one starts
        // with zero calculated, informed and difference values and is tied to the current
        // register.
        for (Forma_quitacao fq : SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where id_empresa = 1 and usado_ecf = 1", new Forma_quitacao())) {
            Fechamento_caixa fc = new Fechamento_caixa();
            fc.setForma_quitacao(fq.getDescricao());
            fc.setId_forma_quitacao(fq.getId_forma_quitacao());
            fc.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            fc.setValor_calculado(BigDecimal.ZERO);
            fc.setValor_informado(BigDecimal.ZERO);
            fc.setDiferenca(BigDecimal.ZERO);
            formas.add(fc);
        }
    }

    public void calcularValores() {
        // Rebuilds the total from zero on each call instead of adjusting it, so one edited field
        // cannot leave a stale sum. Null informed values become zero, which the later sums and
        // comparisons rely on. Example: 50.00 and 20.00 give a saldo of 70.00.
        saldo = new BigDecimal(BigInteger.ZERO);
        for (Fechamento_caixa f : formas) {
            if (f.getValor_informado() == null) {
                f.setValor_informado(BigDecimal.ZERO);
            }
            saldo = saldo.add(f.getValor_informado());
        }
        lblSaldo.setText(OUtils.formataParaMoeda(saldo));
    }

    @FXML
    private void sair(ActionEvent event) throws IOException {
        // Only closes the window; nothing is persisted.
        Modulo.fecharJanela(btnConfirmar.getScene().getWindow());

    }

    @FXML
    private void Confirmar(ActionEvent event) {
        // A second click while a close is in progress is ignored.
        if (hasClicked) {
            return;
        }
        hasClicked = true;
        // For each row of cards, every entry is checked again. One entry with no informed value
        // aborts with an alert naming its method and re-enables the button.
        for (Node n : scrollNew.getChildren()) {
            HBox linha = (HBox) n;
            for (Fechamento_caixa f : formas) {
                if (f.getValor_informado() == null) {
                    MetreMessage.dialogAlert("Informe o valor da forma " + f.getForma_quitacao(), null, null);
                    hasClicked = false;
                    return;
                }
            }

        }

        LogUtils.info("Clicou para fechar o caixa cego em " + OUtils.formataData(new Date(), "dd/MM/yyyy HH:mm:ss"));
        try {
            // The database close runs first. The register is then marked as awaiting review,
            // stamped with the closing time and the typed notes, and merged.
            SessaoController.defaultDao.caixaDao.processarEncerrarmentoCaixa(SessaoController.caixaCorrente.getId_caixa());
            SessaoController.caixaCorrente.getDt_caixa();
            SessaoController.caixaCorrente.setSituacao("Aguardando Conferência");
            SessaoController.caixaCorrente.setDt_fechamento(new Date());
            SessaoController.caixaCorrente.setObservacoes(iptObservacoes.getText());

            SessaoController.defaultDao.caixaService.merge(SessaoController.caixaCorrente);
            SessaoController.defaultDao.caixaDao.corrigirContasSemEncerramentoConta(SessaoController.caixaCorrente.getId_caixa());
            // These local references feed result posting, printing and email, independent of the
            // session fields that are nulled later in this method.
            Caixa caixaFechado = SessaoController.caixaCorrente;
            Usuario usuarioCaixa = SessaoController.usuarioCorrente;

            // Copying into a set drops entries that compare equal before insertion.
            Set<Fechamento_caixa> fechamentos = new HashSet<>();

            fechamentos.addAll(formas);
            // Entries are inserted only when the register has no fechamento_caixa rows yet, so
            // closing again does not duplicate them. A failed insert is logged and the remaining
            // entries are still inserted.
            if (!validaFechamento(SessaoController.caixaCorrente.getId_caixa())) {
                for (Fechamento_caixa fc : fechamentos) {
                    try {
                        fc.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                        SessaoController.defaultDao.fechamentoCaixaService.insert(fc);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }
            }
            // Result posting, printing and the backup window each have their own catch, so a
            // failure there does not stop the close from finishing.
            try {
                ResultadoDao.lancarResultadoByCaixa(caixaFechado);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EmailService emailService = new EmailService();
            emailService.enviarEmailEncerramentoCaixa(caixaFechado);
            //Imprimir o Formulario de Fechamento Cego
            try {
                imprimeFechamentoCego(caixaFechado, usuarioCaixa);
                imprimeResumoDeVedas(caixaFechado);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The daily summary email is offered only when the company parameter enables it and
            // the user confirms this is the day's last register. caixaCorrente is still set at
            // this point.
            if (SessaoController.parametroEmpresaLogado.getEnvia_email_encerramento_caixa()) {
                if (MetreMessage.dialogConfirm("Atenção", "Este caixa é o ultimo do dia?", region, btnConfirmar.getScene().getWindow(), "Sim", "Não")) {
                    enviarEmailDiario(SessaoController.caixaCorrente);
                }
            }
            // Clears the user's current register in the database and in memory, then drops the
            // session register, so code after this line must use caixaFechado.
            SessaoController.defaultDao.usuarioService.CustomMerge("update usuario set caixa_corrente = null where id_usuario = " + SessaoController.usuarioCorrente.getId_usuario());
            SessaoController.usuarioCorrente.setCaixa_corrente(null);
            SessaoController.caixaCorrente = null;

            if (SessaoController.parametroEmpresaLogado.getFaz_backup_fechamento_caixa()) {
                try {
                    Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/BackupFXML.fxml"), btnConfirmar.getScene().getWindow(), null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Mensagem.mesagemInfo("Caixa encerrado com sucesso!", btnConfirmar.getScene().getWindow());
            Modulo.fecharJanela(btnConfirmar.getScene());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the home screen is shown even when the close failed
        // with an exception.
        Modulo.toHome2();

    }

    private void enviarEmailDiario(Caixa c) {
        // The recipient list is parsed from the company's JSON parameter. Malformed JSON is logged
        // and replaced by an empty list.
        List<EmailPojo> emails = new ArrayList<>();
        try {
            Type tipoLista = new TypeToken<ArrayList<EmailPojo>>() {
            }.getType();
            emails = new ArrayList<>();
            emails = OUtils.gson.fromJson(SessaoController.parametroEmpresaLogado.getJson_email_remetente(), tipoLista);
        } catch (JsonSyntaxException e) {
            LogUtils.error(e);
            emails = new ArrayList<>();
            LogUtils.info("Email recebedores não estão configurados!");
        }
        Date dtEnvio = c.getDt_caixa();
        try {
            // Email content is built from the register's opening date. When conteudo2 is null,
            // nothing is sent and no message is shown. Otherwise the result of OUtils.enviarEmail
            // picks the success or the error dialog, and any exception also shows the error
            // dialog.
            EmailCaixa emm = new EmailCaixa(dtEnvio);
            if (emm.getConteudo2() == null) {
                return;
            } else {
                EmailService emailService = new EmailService();
                if (OUtils.enviarEmail(emm.getConteudo2().toString(), "ENCERRAMENTO DO DIA " + OUtils.formataData(dtEnvio))) {
                    Mensagem.mesagemInfo("Email enviado!", btnConfirmar.getScene().getWindow());
                } else {
                    Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", btnConfirmar.getScene().getWindow());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", btnConfirmar.getScene().getWindow());
        }

    }

    /**
     * Returns true when fechamento_caixa already holds rows for the register id. For example, 0
     * rows gives false, which lets Confirmar insert the entries.
     */
    private Boolean validaFechamento(Integer id) {
        List<Fechamento_caixa> fc = SessaoController.defaultDao.fechamentoCaixaService.customSelect("SELECT * FROM fechamento_caixa c WHERE c.id_caixa = " + id);
        if (fc.size() == 0) {
            return false;
        }
        return true;
    }

    private void imprimeFechamentoCego(Caixa caixaFechado, Usuario usuarioLogado) {
        try {

            List<ConferenciaFechamentoCaixaCego> listFechamento = new ArrayList<>();

            // Only methods with an informed value above zero are printed, so a card left at R$
            // 0,00 is left out of both the report and the text totals.
            formas.forEach(item -> {
                if (item.getValor_informado().doubleValue() > 0) {
                    listFechamento.add(new ConferenciaFechamentoCaixaCego(item.getForma_quitacao(), item.getValor_informado()));
                }
            });

            try {
                // Parameters for the Jasper report; the text layout reuses only operador from this
                // map.
                Map map = new HashMap<>();

                map.put("terminal", "CAIXA " + caixaFechado.getTerminal());
                map.put("operador", SessaoController.usuarioCorrente.getNome());
                map.put("abertura", OUtils.formataData(caixaFechado.getDt_caixa()) + " " + caixaFechado.getHora_abertura());
                map.put("fechamento", new Date());

                // Printer type "0" prints the compiled Jasper layout, and any other type prints
                // the fixed-width text receipt. Any exception here, including a missing default
                // printer, is reported as the printer not being configured.
                if (SessaoController.impressoraPadrao.getTipo().equals("0")) {
                    RelatorioUtil.imprimir(map, listFechamento, "FECHAMENTO_CAIXA_CEGO.jasper");
                } else {
                    imprimirCaixaTexto(caixaFechado, map, listFechamento);
                }
            } catch (Exception e) {
                Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", btnConfirmar.getScene().getWindow());
            }

        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    private void imprimeResumoDeVedas(Caixa caixa) {
        // Does nothing unless the company enables the daily summary.
        if (SessaoController.parametroEmpresaLogado.getImprime_resumo_diario()) {
            try {
                ResumoVendasDiarioController resumoVenda = new ResumoVendasDiarioController();
                // Type "C" limits the summary to this register's user and period; otherwise both
                // are passed as null. The same date is used as start and end, and the user's
                // answer to the dialog is passed as the last argument.
                Boolean porCaixa = SessaoController.parametroEmpresaLogado.getTipo_relatorio_resumo_de_vendas().equalsIgnoreCase("C");
                Boolean imprimir = MetreMessage.dialogConfirm("Deseja imprimir o Resumo de Vendas?", "Se clicar em SIM o relatório será impresso direto sem Pre-Vizualizar!", null, btnConfirmar.getScene().getWindow());

                resumoVenda.gerarResumoDeVendas(caixa.getDt_caixa(), caixa.getDt_caixa(), porCaixa ? caixa.getId_usuario() : null, porCaixa ? caixa.getPeriodo() : null,
                        SessaoController.parametroEmpresaLogado.getImprime_produtos_mais_vendidos(), SessaoController.parametroEmpresaLogado.getImprime_resumo_de_vendas(),
                        SessaoController.parametroEmpresaLogado.getImprime_vendas_por_atendente(), SessaoController.parametroEmpresaLogado.getImprime_totalizador_formas(),
                        SessaoController.parametroEmpresaLogado.getImprime_vendas_por_grupo(), SessaoController.parametroEmpresaLogado.getImprime_vendas_por_subgrupo(),
                        SessaoController.parametroEmpresaLogado.getImprime_detalhamento_vales(), imprimir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void imprimirCaixaTexto(Caixa caixaFechado, Map map, List<ConferenciaFechamentoCaixaCego> listFechamento) {
        // Builds a plain-text receipt padded to fixed widths with Util.completaComEspacos, sends
        // it to the default printer, then cuts the paper.
        StringBuilder sb = new StringBuilder();

        sb.append("==========================================").append("\n\n");
        sb.append(Util.completaComEspacos("FECHAMENTO DE CAIXA", 30, 'E')).append("\n");
        sb.append(Util.completaComEspacos("CAIXA " + caixaFechado.getTerminal(), 24, 'E')).append("\n\n");
        sb.append("==========================================").append("\n");

        String dtAbertura = OUtils.formataData(caixaFechado.getDt_caixa()) + " " + caixaFechado.getHora_abertura();
        String dtFechamento = OUtils.formataDataTime(new Date());
        String operador = map.get("operador").toString().toUpperCase();
        // Keeps the period text from index 4 onward, with accents removed, so the period must have
        // at least four characters.
        String turno = Util.retiraAcentos(caixaFechado.getPeriodo().substring(4, caixaFechado.getPeriodo().length()));

        sb.append("Operador: ").append(operador).append(Util.completaComEspacos("Turno: " + turno, 24, 'E')).append("\n");
        sb.append("Abertura: ").append(Util.completaComEspacos(dtAbertura, 32, 'E')).append("\n");
        sb.append("Fechamento: ").append(Util.completaComEspacos(dtFechamento, 30, 'E')).append("\n");

        sb.append("==========================================").append("\n");
        sb.append(Util.completaComEspacos("TOTALIZADORES DO CAIXA", 32, 'E')).append("\n");
        sb.append("==========================================").append("\n");

        sb.append(" FORMA                          INFORMADO").append("\n");
        sb.append("------------------------------------------").append("\n");

        // Each item row is a 31-column method name plus an 11-column amount, 42 columns in total.
        for (ConferenciaFechamentoCaixaCego c : listFechamento) {
            sb.append(Util.completaComEspacos(Util.retiraAcentos(c.getForma()), 31, 'D'));
            sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(c.getValorInformado()), 11, 'E'));
            sb.append("\n");
        }

        sb.append("==========================================").append("\n");
        sb.append(Util.completaComEspacos("TOTAIS", 31, 'D'));
        // The total covers the printed items only; for example, 50.00 and 20.00 give 70.00.
        sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(listFechamento.stream().map(m -> m.getValorInformado()).reduce(BigDecimal.ZERO, BigDecimal::add)), 11, 'E'));
        sb.append("\n");

        // Nine trailing line feeds advance the paper before the cut command is sent.
        RelatorioUtil.printDestination(sb.toString() + "\n\n\n\n\n\n\n\n\n", SessaoController.impressoraPadrao.getImpressora());
        RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
    }

    public void createNewFechamento() {
        // Rebuilds from scratch, so repeated calls do not stack cards.
        scrollNew.getChildren().clear();
        HBox linha = new HBox();

        // Agrupa os cards em linhas de 3
        for (Fechamento_caixa fc : formas) {
            VBox box = createNewCard(fc, linha);
            HBox.setHgrow(box, Priority.ALWAYS);
            linha.getChildren().add(box);
            // A full row of three is committed and a fresh row is started.
            if (linha.getChildren().size() == 3) {
                scrollNew.getChildren().add(linha);
                linha = new HBox();
            }
        }
        // The last row is always appended, even when empty. For example, 6 methods give two full
        // rows plus an empty one, and 7 give a third row with one card.
        scrollNew.getChildren().add(linha);
    }

    /**
     * Reads the row index (rows already in scrollNew) and the card's position in linha before the
     * card is added, and uses them to pick colors. Even rows start with primary and odd rows with
     * secondary, alternating along the row, and the text field takes the opposite color of its
     * card. Example: second row (sz 1), third card (inLine 2) gets a secondary card with a primary
     * field.
     */
    public VBox createNewCard(Fechamento_caixa fc, HBox linha) {
        VBox saida = new VBox();
        saida.setAlignment(Pos.CENTER);
        saida.setSpacing(10);
        saida.setMinHeight(150);
        saida.setMaxHeight(150);
        saida.setPadding(new Insets(0, 10, 0, 10));
        int sz = scrollNew.getChildren().size();
        int inLine = linha.getChildren().size();

        if ((sz % 2) == 0) {
            saida.setStyle("-fx-background-color:  " + ((inLine % 2) == 0 ? primary : secondary));
        } else {
            saida.setStyle("-fx-background-color:  " + ((inLine % 2) == 0 ? secondary : primary));
        }

        Label descricao = new Label(fc.getForma_quitacao());
        descricao.setStyle("-fx-font-size: 13px; "
                + "-fx-font-weight: bold; "
                + "-fx-text-fill: white;");

        TextField tf = new TextField();
        MaskFieldUtil.monetaryField(tf);
        if ((sz % 2) == 0) {
            tf.setStyle("-fx-border-radius: 10px; "
                    + "-fx-border-color: " + ((inLine % 2) == 0 ? secondary : primary) + "; "
                    + "-fx-border-width: 1; "
                    + "-fx-background-color: " + ((inLine % 2) == 0 ? secondary : primary) + "; "
                    + "-fx-text-fill: white; "
                    + "-fx-font-weight: bolder;");
        } else {
            tf.setStyle("-fx-border-radius: 10px;"
                    + "-fx-border-color: " + ((inLine % 2) == 0 ? primary : secondary) + "; "
                    + "-fx-border-width: 1; "
                    + "-fx-background-color: " + ((inLine % 2) == 0 ? primary : secondary) + "; "
                    + "-fx-text-fill: white; "
                    + "-fx-font-weight: bolder;");
        }
        tf.setAlignment(Pos.CENTER);
        // The initial text is set before the listener exists, so it does not fire; the entry
        // already holds zero from loadData.
        tf.setText("R$ 0,00");
        // Every edit writes the parsed amount into this card's entry and recomputes the total.
        tf.textProperty().addListener((observable, oldValue, newValue) -> {
            fc.setValor_informado(MaskFieldUtil.monetaryValueFromString(newValue));
            calcularValores();
        });

        saida.getChildren().addAll(descricao, tf);
        return saida;
    }

}
