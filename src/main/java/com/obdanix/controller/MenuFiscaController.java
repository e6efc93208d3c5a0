/*
 * Drives the fiscal menu screen: each button handler stores a TipoRelatorio in
 * SessaoController.relatorioSelecionado and then either runs the report at once through
 * MenuFiscalUtil or the ECF, or opens a parameter or transmission window through Modulo. Most
 * handlers act only when FiscalUtil.validaECFLivre returns true. On load, the ECF fields are
 * filled, or the ECF-bound buttons are disabled when no ECF is free. The open-tables handler can
 * first copy open tables, with their orders, items and receipts, from the homologation connection
 * into the default database through importarConta, which then posts received payments to the
 * current cash register.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.MenuFiscalUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.TipoRelatorio;

import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class MenuFiscaController implements Initializable
{
    /**
     * Static so other classes can reach them; initialize and each window opening replace the
     * reference with a fresh Stage before Modulo is called.
     */
    public static Stage telaParametros;
    public static Stage telaTransmissao;
    public static Stage stage;

    /**
     * Services bound to the homologation connection stay null until botaoMesasAbertas creates
     * them, and importarConta uses three of them, so it may only run after that method has set
     * them.
     */
    SqlMap<Mesa> mesaService = null;
    SqlMap<Pedido> pedidoService = null;
    SqlMap<Pedido_item> pedidoItemService = null;
    SqlMap<Pedido_recebimento> pedidoRecebimentoService = null;
    //*************************************************************************************
    //Objetos da tela.
    @FXML
    private Button btn_leituraX;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private Button btn_arqMFD;
    @FXML
    private Button btn_espelhoMFD;
    @FXML
    private Button btn_identPafECF;
    @FXML
    private Button btn_tabIndTecProducao;
    @FXML
    private Button btn_mesasAbertas;
    @FXML
    private Button btn_transfMesas;
    @FXML
    private Button btn_paramConfig;
    @FXML
    private TextField txt_numSerie;
    @FXML
    private TextField txt_dtHoraECF;
    @FXML
    private TextField txt_ultCRZ;
    @FXML
    private TextField txt_ultCOO;
    @FXML
    private TextField txt_ultDataMov;
    @FXML
    private TextField txt_statusECF;
    @FXML
    private Button btn_arqMF;
    @FXML
    private Button btn_registrosPAF;
    @FXML
    private Button btn_arqAtoCotepe;
    @FXML
    private Button btn_LMF;
    @FXML
    private Button btn_vendasIdentCPFCNPJ;
    @FXML
    private Button btn_BlocoX;
    @FXML
    private Button btn_BlocoX1;
    //*************************************************************************************

    public MenuFiscaController()
    {

    }

    /**
     * The stages are built before carregaInformacoesECF runs, so they exist even when that method
     * fails and only logs the error.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        telaParametros = new Stage();
        telaTransmissao = new Stage();
        carregaInformacoesECF();
    }

    /**
     * The report type is stored before the ECF is asked to print, so the session already reads
     * LeituraX while emiteLeituraX runs.
     */
    @FXML
    private void emitirLeituraX(ActionEvent event) {
        //Realiza a leitura X do ECF.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.LeituraX;
            SessaoController.ecf.emiteLeituraX();
        }

    }

    /**
     * The selected type is stored before Modulo.abreParametrosGeracao runs, so the session value
     * is already set when the parameter window opens; the MF, espelho, LMF and Ato Cotepe handlers
     * follow the same order.
     */
    @FXML
    private void botaoArqMFD(ActionEvent event) {
        //Gera o arquivo da MFD.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Arq_MFD;
            showTelaParameros();
        }
    }

    @FXML
    private void botaoArqMF(ActionEvent event) {
        //Gera o arquivo da Memória Fiscal do ECF.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Arq_MF;
            showTelaParameros();
        }
    }

    @FXML
    private void botaoEspelhoMFD(ActionEvent event) {
        //Gera o espelho da MFD.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Espelho_MFD;
            showTelaParameros();
        }
    }

    @FXML
    private void botaoIdentificacaoPafECF(ActionEvent event) {
        //Gera a Identificação do PAF e ECF.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Ident_PAF_ECF;
            MenuFiscalUtil rel = new MenuFiscalUtil();
            rel.getIdentificacaoECF();
        }
    }

    /**
     * Unlike most handlers, this one has no validaECFLivre check, and carregaInformacoesECF never
     * disables its button, so it works with no ECF; the same holds for the PAF records and
     * identified-sales handlers.
     */
    @FXML
    private void botaoTabIndiceTecProd(ActionEvent event) {
        //Gera o arquivo da Tabela do Índice de Técnica de Produção.
        SessaoController.relatorioSelecionado = TipoRelatorio.Tab_Indice_Tec_Producao;
        showTelaParameros();
    }

    @FXML
    private void botaoMesasAbertas(ActionEvent event) {


        // Import runs only when the company flag getDados_seguros is true and the default database
        // holds no 'Aberta' or 'Recebendo' table for the logged company; for example, a count of 2
        // gives 2.0, which is not 0, so the import is skipped and only the report below is
        // considered.
        if (SessaoController.empresaLogada.getDados_seguros() &&
                SessaoController.defaultDao.mesaService.CustomQueryBigdecimal("select count(*) from mesa where situacao in ('Aberta','Recebendo') and id_empresa = " + SessaoController.empresaLogada.getId_empresa()).doubleValue() == 0) {
            mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
            pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
            pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
            pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
            // contasAbertas is a shared static list; it is created if null and cleared so it holds
            // only the tables just read from the homologation connection.
            if (LocalizarContaController.contasAbertas == null) {
                LocalizarContaController.contasAbertas = new ArrayList<>();
            }
            LocalizarContaController.contasAbertas.clear();
            String sql = "select * from mesa  where situacao in ('Aberta','Recebendo') and id_empresa = " + SessaoController.empresaLogada.getId_empresa();
            LocalizarContaController.contasAbertas.addAll(mesaService.customSelect(sql,new Mesa()));
            // Tables are imported one by one in query order, each with its own order, items and
            // receipts.
            for (Mesa contasAberta : LocalizarContaController.contasAbertas) {
                importarConta(contasAberta);
            }
        }

        // The report runs under its own ECF check, independent of whether the import above
        // happened.
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Mesas_Abertas;
            MenuFiscalUtil.getMesasAbertas();
        }
    }

    @FXML
    private void botaoTransfMesas(ActionEvent event) {
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Trans_Mesas;
            MenuFiscalUtil.getTransferenciaMesas();
        }
    }

    @FXML
    private void botaoRegistrosPAF(ActionEvent event) {
        SessaoController.relatorioSelecionado = TipoRelatorio.Registros_ECF;
        showTelaParameros();
    }

    @FXML
    private void botaoParamConfig(ActionEvent event) {
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Param_Configuracao;
            MenuFiscalUtil.gerarRelatorioConfig();
        }
    }

    @FXML
    private void botaoLMF(ActionEvent event) {
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Arq_LMF;
            showTelaParameros();
        }
    }

    @FXML
    private void botaoAtoCotepe(ActionEvent event) {
        if (FiscalUtil.validaECFLivre()) {
            SessaoController.relatorioSelecionado = TipoRelatorio.Arq_AC;
            showTelaParameros();
        }
    }

    @FXML
    private void botaoVendasIdentificadas(ActionEvent event) {
        SessaoController.relatorioSelecionado = TipoRelatorio.VendasIdentCPFCNPJ;
        showTelaParameros();
    }

    /**
     * The fields are filled only when an ECF object exists and validaECFLivre accepts it;
     * otherwise ten ECF-bound buttons are disabled, while the table of production technique, PAF
     * records, identified sales and Bloco X buttons stay enabled.
     */
    private void carregaInformacoesECF() {
        try {

            if (SessaoController.ecf != null && FiscalUtil.validaECFLivre()) {
                // The last Z reduction is read first; if this call or any later one throws, the
                // exception is only logged, and any field set before the failing call keeps its
                // value.
                Reducao_z redz = SessaoController.ecf.getDadosUltimaReducaoZ();
                txt_numSerie.setText(SessaoController.ecf.getNumeroSerie());
                // The status shown is the value stored under the key "Estado" in the map that
                // getStatusECF returns.
                txt_statusECF.setText(SessaoController.ecf.getStatusECF().get("Estado").toString());
                txt_dtHoraECF.setText(SessaoController.ecf.getDataHoraImpressora());
                txt_ultCRZ.setText(redz.getCrz());
                txt_ultCOO.setText(SessaoController.ecf.getNumUltimoCupom());
                txt_ultDataMov.setText(Util.formataData(redz.getDt_movimento(), "dd/MM/yyyy"));
            } else {
                btn_leituraX.setDisable(true);
                btn_LMF.setDisable(true);
                btn_arqMF.setDisable(true);
                btn_arqMFD.setDisable(true);
                btn_arqAtoCotepe.setDisable(true);
                btn_transfMesas.setDisable(true);
                btn_mesasAbertas.setDisable(true);
                btn_identPafECF.setDisable(true);
                btn_paramConfig.setDisable(true);
                btn_espelhoMFD.setDisable(true);

            }
        } catch (Exception e) 
		{
            LogUtils.error(e);
        }
    }

    /**
     * A new Stage replaces telaParametros on every call, so each opening starts from a fresh
     * window object.
     */
    private void showTelaParameros() {
        telaParametros = new Stage();
        Modulo.abreParametrosGeracao();

    }

    /**
     * nome is the FXML file that Modulo.abreTransmissaoAoFisco loads for the transmission window.
     */
    private void showTelaTransmicao(String nome) {
        telaTransmissao = new Stage();
        Modulo.abreTransmissaoAoFisco(nome);

    }

    /**
     * Both Bloco X handlers set the same BlocoX type and differ only in the FXML name they pass to
     * showTelaTransmicao.
     */
    @FXML
    private void botaoFiscoReducaoZ(ActionEvent event) {
        SessaoController.relatorioSelecionado = TipoRelatorio.BlocoX;
        showTelaTransmicao("FiscoRZFXML.fxml");
    }

    @FXML
    private void botaoFiscoEstoque(ActionEvent event) {
        SessaoController.relatorioSelecionado = TipoRelatorio.BlocoX;
        showTelaTransmicao("FiscoEstoque.fxml");

    }

    //**************************************************************************
    //Métodos internos desta classe.
    private void importarConta(Mesa m) {
        // Copies one homologation table into the default database: it finds or creates the
        // matching table, inserts a copy of its current order, reinserts its items, pairs
        // cancelled or transferred items with registered ones, posts received payments to the
        // current cash register, and finally updates the table header.
        SqlMap<Forma_quitacao> formaService= new SqlMap<>(new Forma_quitacao(), Conexao.getSql2oHomologacao());
        // The lookup matches by table number and logged company; if no id comes back, a copy of m
        // with its id cleared is inserted, otherwise only name and inactive flag are copied in
        // memory and saved by the merge at the end.
        Mesa mesaLivre = SessaoController.defaultDao.mesaService.getByIDCustomQuery("select * from mesa  m where m.numero_mesa = " + m.getNumero_mesa() + " and m.id_empresa = " + SessaoController.empresaLogada.getId_empresa(), m);

        try {
            if (mesaLivre.getId_mesa() == null) {
                mesaLivre = m;
                mesaLivre.setId_mesa(null);
                mesaLivre = SessaoController.defaultDao.mesaService.insert(mesaLivre);
            } else {
                mesaLivre.setNome(m.getNome());
                mesaLivre.setInativo(m.getInativo());
            }
        } catch (Exception e) {
            // Any exception in the check above, including a null lookup result, takes the same
            // insert path as a missing table.
            mesaLivre = m;
            mesaLivre.setId_mesa(null);
            mesaLivre = SessaoController.defaultDao.mesaService.insert(mesaLivre);
        }

        // Order, items and receipts are all read from homologation before the order object is
        // changed, because the next lines clear its id.
        Pedido pedido = pedidoService.getByID(m.getPedido_corrente(),new Pedido());
        List<Pedido_item> itensDoPedido = pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + pedido.getId_pedido(),new Pedido_item());
        List<Pedido_recebimento> recebimentos = pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido(),new Pedido_recebimento());
        //Cria um novo pedido para inserir.
        pedido.setId_pedido(null);
        // The new order keeps the homologation order id in num_pedido, while the insert below
        // gives it a new id in the default database.
        pedido.setNum_pedido(m.getPedido_corrente());
        //Seta a nova mesa ao pedido.
        pedido.setId_mesa(mesaLivre.getId_mesa());
        Pedido ped2 = SessaoController.defaultDao.pedidoService.insert(pedido);
        //Aqui faz atualização do pedido antigo para setar o novo número.
        Pedido p3 = pedidoService.getByID(m.getPedido_corrente(),new Pedido());
        p3.setNum_pedido(ped2.getId_pedido());
        pedidoService.merge(p3);

        //Processa os itens do pedido.
        List<Pedido_item> itensCanceladosTRansferidos = new ArrayList<>();
        new ArrayList<>();
        // Each item is reinserted under the new order with the current user and a cleared
        // solicitante, so after this loop every copied item has a null solicitante.
        for (Pedido_item pedido_item : itensDoPedido) {
            //Insere o novo vinculando ao novo pedido.
            pedido_item.setId_pedido_item(null);
            pedido_item.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            pedido_item.setId_pedido(ped2.getId_pedido());
            pedido_item.setSolicitante(null);
            Pedido_item pi = SessaoController.defaultDao.pedidoItemService.insert(pedido_item);
            
            //Guarda todos os itens inseridos para a conciliação.
            itensCanceladosTRansferidos.add(pi);
        }

        //Faz a conciliação dos cancelados.
        for (Pedido_item pi : itensCanceladosTRansferidos) {
            // Each cancelled or transferred item takes the first unlocated 'Registrado' item with
            // the same product, message and price; that item's new id becomes its solicitante and
            // both are marked located, so with two matching registered items and one cancelled
            // item, only the first registered one is paired.
            if (pi.getSituacao().equals("Cancelado") || pi.getSituacao().equals("Transferido")) {
                //Se não tem solicitante, ele está cancelado ou transferido.
                if (pi.getSolicitante() == null) {
                    //Pega os itens que ainda não foram localizados.
                    List<Pedido_item> pies = itensCanceladosTRansferidos.stream().filter(p -> p.getLocalizado() == false).collect(Collectors.toList());
                    // pies is a new list holding the same objects, so the located marks set here
                    // are seen by the filter in later passes; only the cancelled or transferred
                    // item is merged.
                    for (Pedido_item pai : pies) {
                        if (pai.getSituacao().equals("Registrado") && pai.getProduto().equals(pi.getProduto())
                                && pai.getMensagem().equals(pi.getMensagem()) && pai.getPreco().equals(pi.getPreco())) {
                            pi.setSolicitante(pai.getId_pedido_item().toString());
                            pi.setLocalizado(true);
                            pai.setLocalizado(true);
                            SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
                            break;
                        }
                    }
                }
            }
        }

        //Processa os recebimento do pedido.
        for (Pedido_recebimento pr : recebimentos) {
            //Faz a contabilização no caixa corrente dos recebimentos já efetuados.
            if (pr.getStatus().equals("Recebido")) {
                pr.setId_pedido(ped2.getId_pedido());
                pr.setId_pedido_recebimento(null);
                // pr is replaced by the inserted receipt so that the cash item below links to its
                // new id.
                pr = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
                // The payment method supplies both the chart-of-accounts id and the description
                // used in the history text and forma_quitacao field.
                Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(),new Forma_quitacao());
                Caixa_item cii = new Caixa_item();
                cii.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                cii.setId_plano_contas(fq.getId_plano_contas());
                cii.setHistorico("Recebimento da conta/mesa " + m.getNumero_mesa() + " recebido na forma de " + fq.getDescricao() + " no valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()));
                cii.setValor(pr.getValor_recebido());
                cii.setTipo_movimento("C");
                cii.setForma_quitacao(fq.getDescricao());
                // Date and time both come from the same receipt timestamp.
                cii.setData(pr.getDt_recebimento());
                cii.setHora(pr.getDt_recebimento());
                cii.setId_forma_quitacao(pr.getId_forma_quitacao());
                cii.setId_pedido(pr.getId_pedido());
                cii.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                cii.setTipo("Recebimento");
                cii.setEstornado(false);
                cii.setRecebimento_encerramento_conta(false);
                // The cash totals are recalculated after each inserted credit ('C') entry, not
                // once after the loop.
                SessaoController.defaultDao.caixaItemService.insert(cii);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
            }
        }

        //Faz o processamento do cabeçalho da mesa.
        mesaLivre.setSituacao(m.getSituacao());
            // The open value is the order total minus the amount received, rounded up to two
            // decimals, so 100.00 − 40.005 = 59.995 becomes 60.00; the table then points to the
            // new order.
            mesaLivre.setValor_total(ped2.getTotal_pedido().subtract(ped2.getValor_recebido()).setScale(2, RoundingMode.UP));
            mesaLivre.setPedido_corrente(ped2.getId_pedido());
        //Faz a atualização do pedido com o usuário corrente como responsável.
        ped2.setUsuario_responsavel(SessaoController.usuarioCorrente.getId_usuario());
        // The order is saved with the current user as responsible before the table header, which
        // now points to that order, is saved.
        SessaoController.defaultDao.pedidoService.merge(ped2);
        SessaoController.defaultDao.mesaService.merge(mesaLivre);

    }

}
