package com.obdanix.controller;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.Pojo.Consumidor;
import com.obdanix.ECF.Pojo.EmpresaPojo;
import com.obdanix.ECF.Pojo.ImpressaoDestinada;
import com.obdanix.ECF.Pojo.ImpressaoDestino;
import com.obdanix.ECF.Pojo.NFCe.ParametrosNFCe;
import com.obdanix.ECF.Pojo.Parametro;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.ECFUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.controlador.PAF;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Configuracao_couvert;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Ibpt;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.conexao.Conexao;
import com.obdanix.conexao.DefaultDao;
import com.obdanix.conexao.Sessao;
import com.obdanix.factory.TefFactory;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.TipoRelatorio;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.paf.util.balanca.BalancaBackground;
import com.obdanix.paf.util.balanca.ThreadBalancaBackground;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.SenhaBalcao;
import com.obdanix.service.WhatsAppService;
import com.obdanix.socket.MetreCentralWsClient;
import com.rallato.enums.ModuloCorrente;
import com.rallato.integracao.garcom.PedenciaAgrupamento;
import com.rallato.pix.PixConfig;
import com.rallato.pix.ShipayConfig;
import com.rallato.pix.ShipayService;
import com.rallato.pix.ShipayWallet;
import com.rallato.services.IntegracoesServices;
import com.rallato.tef.TEF;
import com.welsalix.garcompop.model.Actions;
import com.welsalix.ifood.model.Merchant;
import com.welsalix.ifood.model.MerchantStatus;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.HostServices;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import javax.websocket.Session;

import org.ini4j.Ini;
import org.ini4j.Profile;
import org.sql2o.Connection;

/**
 * Estado da sessão do programa, compartilhado por todas as telas em campos estáticos.
 * carregarParametros faz a carga inicial sobre a de com.obdanix.conexao.Sessao (Config.ini,
 * ECF.ini, Balanca.ini, conexão, empresa e parâmetros da empresa) e aponta os campos daqui para os
 * mesmos objetos; depois carrega do banco e dos demais arquivos de configuração o que as telas
 * usam (impressoras, NFC-e, TEF, formas de quitação, consumidor final, administradores...).
 * Os demais campos são preenchidos pelas próprias telas durante o uso.
 */
public class SessaoController {

    // ---------------------------------------------------------------- configuração e conexão
    /**
     * Definido em MainApp antes da carga; fora do Windows fica este valor.
     */
    public static String tipoSistema = "Produção";
    public static Parametro parametrosLocais;
    public static com.obdanix.ECF.model.Parametro parametroEmpresaLogado;
    public static Empresa empresaLogada;
    public static Empresa empresa2Logada;
    public static DefaultDao defaultDao;
    public static Connection con;
    public static Ini iniECF;
    public static Ini iniBalancas;
    public static Ini iniTef;
    public static ParametrosNFCe parametroNFCE;
    public static ConfiguracoesNfe configNFCE;
    public static ConfiguracaoTEF configuracaoTEF;
    public static TEF tef;
    public static ECFUtils ecf;
    public static PAF paf;
    public static Identificacao_ecf identificacao_ecf;
    public static Date dataUltDocumentoECF;
    public static List<Ibpt> ibpts = new ArrayList<>();
    public static HostServices hostServices;
    public static boolean conectadoInternet = true;
    public static boolean isServidor;
    public static boolean varejo;
    public static String ipMaquina;
    public static final String MAC_ADDRESS = capturaMacAddress();
    public static WindowsMessage windowsMensagens = new WindowsMessage();
    public static ClassLoader cachingClassLoader = new CachingClassLoader(SessaoController.class.getClassLoader());

    // ---------------------------------------------------------------- usuários
    public static Usuario usuarioCorrente;
    public static Usuario garconCorrente;
    public static Acesso acessoCorrente;
    public static List<Usuario> usuariosAdministradores = new ArrayList<>();
    public static List<String> senhasAdministradores = new ArrayList<>();
    public static List<Colaborador> colaboradores;
    public static List<Button> buttonsGarcons;

    // ---------------------------------------------------------------- caixa e recebimento
    public static Caixa caixaCorrente;
    public static Centro_Custo centroCusto;
    public static Forma_quitacao formaQuitacaoDinheiro;
    public static Forma_quitacao formaQuitacaoBanco;
    public static Forma_quitacao formaQuitacaoPix;
    public static List<Forma_quitacao> formas;
    public static List<Forma_quitacao> formasRapidas;
    public static Cliente consumidorFinal;
    public static Consumidor consumidor;
    public static Contas_receber crNfce;
    public static List<Pedido_item> pagamentoDeItens = new ArrayList<>();
    public static Boolean recebimentoLote;
    public static boolean work;
    public static boolean forcaTransmitirNFce;
    public static boolean reprocessarNFCE;
    public static File qrCode;
    public static PixConfig pixConfig;
    public static ShipayConfig shipayConfig;
    public static ShipayService shipayService;
    public static ShipayWallet walletDefault;
    public static String authShipay;
    public static StringProperty situacaoPagamento = new SimpleStringProperty("");
    public static StringProperty statusTef = new SimpleStringProperty("");
    public static List<String> senhasAleatorias;
    public static String checagemCaixa;

    // ---------------------------------------------------------------- mesas e pedidos
    public static Mesa mesaCorrente;
    public static Mesa mesaDestino;
    public static Mesa mesaTemporaria;
    public static List<Mesa> mesasCorrentes;
    public static Pedido pedidoCorrente;
    public static Pedido pedidoViajante;
    public static Pedido_item pedido_temporario;
    public static Produto produto_temporario;
    public static List<Pedido_item> itensTemporarios = new ArrayList<>();
    public static List<Pedido> pedidosAgendados;
    public static Configuracao_couvert couvertCorrente;
    public static String tipoPedido;
    public static String lembrarEntregaRetirada;
    public static String statusSelecionadoExpedicao;
    public static Boolean ticketSeguro = false;
    public static ModuloCorrente moduloCorrente;
    public static boolean goToDelivery;
    public static boolean goToPesagem;
    public static boolean isSelectedCliente;

    // ---------------------------------------------------------------- produtos
    public static List<Produto> produtos;
    public static List<Produto> produtosPesquisados;
    public static List<Grupo_atendimento> grupoAtendimento;
    public static Grupo_atendimento grupoCorrente;
    public static Map<String, List<Produto>> grupoCarregados;

    // ---------------------------------------------------------------- impressoras e balança
    public static List<Impressora> impressoras = new ArrayList<>();
    public static Impressora impressoraPadrao;
    public static Impressora impressoraExpedicao;
    public static List<ImpressaoDestinada> impressorasDestinadas = new ArrayList<>();
    public static TipoRelatorio relatorioSelecionado;
    public static BalancaBackground balancaBackground;
    public static ThreadBalancaBackground threadBalancaBackground;
    public static StringProperty pesoBalancaBackground = new SimpleStringProperty();
    public static Region regionBalcao;

    // ---------------------------------------------------------------- integrações
    public static IntegracoesServices integracoesServices;
    public static List<String> integracoesAtivas = new ArrayList<>();
    public static Merchant merchant;
    public static MerchantStatus merchantStatus;
    public static com.welsalix.keeta.model.Merchant keetaMerchant;
    public static com.welsalix.keeta.model.MerchantStatus keetaMerchantStatus;
    public static Thread threadIfood;
    public static String jsonIfood;
    public static String tokenPopPedidos;
    public static String tokenGarcomPopPedidos;
    public static Integer idCompanyGarcom;
    public static String idGarcom;
    public static List<Actions> actionsRequireds = new ArrayList<>();
    public static List<Pedido_item> itensNaoIntegradosGarcom = new ArrayList<>();
    public static List<Pedido_item> itensAtualizarGarcom = new ArrayList<>();
    public static List<PedenciaAgrupamento> itensAtualizarAgrupamentoGarcom = new ArrayList<>();
    public static List<Map> openOrdersMaps = new ArrayList<>();
    public static WhatsAppService wApp;
    public static Session sessionSG;
    public static MetreCentralWsClient clientSocket;

    // ---------------------------------------------------------------- telas abertas
    public static HomeController homeController;
    public static Initializable mesaController;
    public static FechamentoContaController fechamentoContaController;
    public static ExpedicaoController expedicaoController;
    public static RecebimentoItemController recebimentoItemController;
    public static AdiantamentoController adiantamentoController;
    public static CentralIntegracaoPedidosController controllerNovos;
    public static Stage defaultStageAutoAtendimento;
    public static boolean acoesWindowsOpen;
    public static boolean janelapedidosAgendados;
    public static boolean telaIntegracaoAberta;
    public static boolean keyboardIsOpen;

    private static final String IMPRESSORA_PADRAO = "Impressora Padrão";
    private static final String IMPRESSORA_EXPEDICAO = "Expedição";

    /**
     * Carrega a sessão. Devolve false quando os arquivos de configuração, a conexão ou a empresa
     * não puderam ser carregados; as telas então pedem a configuração.
     */
    public static Boolean carregarParametros() {
        try {
            Sessao.carregou = true;
            if (!Sessao.carregarArqParametros() || Sessao.defaultDAO == null || Sessao.empresaLogada == null
                    || Sessao.parametroEmpresaLogado == null) {
                return false;
            }
        } catch (Exception | ExceptionInInitializerError e) {
            // Conexao monta os pools quando o DAO é criado pela primeira vez; um servidor
            // inacessível chega aqui como erro de inicialização da classe.
            LogUtils.error(e);
            return false;
        }
        parametrosLocais = Sessao.parametroLogado;
        defaultDao = Sessao.defaultDAO;
        empresaLogada = Sessao.empresaLogada;
        empresa2Logada = Sessao.empresa2Logada;
        parametroEmpresaLogado = Sessao.parametroEmpresaLogado;
        iniECF = Sessao.iniECF;
        iniBalancas = Sessao.iniBalancas;
        try {
            // Metre.ini guarda os nomes da empresa que a tela de abertura mostra na próxima vez.
            Sessao.gravaDadosSistema();
            if (con != null) {
                con.close();
            }
            con = getCon();

            consumidorFinal = defaultDao.clienteDao.selecionarConsumidorFinal();
            mesaTemporaria = defaultDao.mesaDao.getMesaTemporaria();
            formaQuitacaoDinheiro = defaultDao.formasQuitacaoDao.formaDinheiroDefault();
            formaQuitacaoBanco = defaultDao.formasQuitacaoDao.formaBancoDefault();
            formaQuitacaoPix = defaultDao.formasQuitacaoDao.formaPixDefault();
            carregaAdministradores();
            ibpts = defaultDao.ibptService.customSelect("select codigo from ibpt", new Ibpt());
            String jsonShipay = empresaLogada.getJson_shipay_dinamico();
            shipayConfig = jsonShipay == null || jsonShipay.trim().isEmpty() ? null : new ShipayConfig(jsonShipay);
        } catch (Exception e) {
            LogUtils.error(e);
            return false;
        }
        carregaBalancaBackground();
        carregaParametrosImpressoras();
        carregaImpressorasDestinadas();
        carregaParametrosNFCe();
        carregarTEF();
        couvertLoad();
        return true;
    }

    /**
     * Uma conexão nova do pool; quem a recebe a fecha.
     */
    public static Connection getCon() {
        return Conexao.getSql2o().open();
    }

    /**
     * Usuários ativos da empresa com perfil "Administrador" e as senhas (já criptografadas, como
     * gravadas) com que as telas liberam operações restritas.
     */
    private static void carregaAdministradores() {
        try (Connection c = getCon()) {
            usuariosAdministradores = c.createQuery("select u.* from usuario u inner join perfil p on p.id_perfil = u.id_perfil"
                    + " where p.descricao = 'Administrador' and u.inativo = 0 and u.id_empresa = :ide")
                    .addParameter("ide", empresaLogada.getId_empresa())
                    .throwOnMappingFailure(false)
                    .executeAndFetch(Usuario.class);
        }
        senhasAdministradores = usuariosAdministradores.stream().map(Usuario::getSenha).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * A leitura da balança em segundo plano só existe quando Balanca.ini indica uma balança física.
     */
    private static void carregaBalancaBackground() {
        try {
            if (iniBalancas != null && "1".equals(iniBalancas.get("Balancas1", "balancaFisica"))) {
                balancaBackground = new BalancaBackground();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Lê Impressoras.ini (gravado pela tela de impressoras): em [Termicas] cada destino aponta a
     * impressora ("/" no lugar de "\"), em [TipoImpressao] o tipo ("0" gráfico, "1" texto) e em
     * [Configuracoes] a quebra de linha. "Impressora Padrão" e "Expedição" são destinos fixos.
     */
    public static void carregaParametrosImpressoras() {
        List<Impressora> lista = new ArrayList<>();
        try {
            Ini ini = new Ini(Util.verificaSeExiste(ControllerUtils.INI_IMPRESSORAS));
            Profile.Section termicas = ini.get("Termicas");
            if (termicas != null) {
                for (String origem : termicas.keySet()) {
                    String nome = termicas.get(origem);
                    if (nome == null || nome.trim().isEmpty()) {
                        continue;
                    }
                    String tipo = ini.get("TipoImpressao", "tipoImpressao" + origem);
                    String quebraDeLinha = ini.get("Configuracoes", "quebraDeLinha" + origem);
                    lista.add(new Impressora(nome.replace("/", "\\"), tipo == null ? "0" : tipo, origem,
                            quebraDeLinha == null || quebraDeLinha.trim().isEmpty() ? 0 : Integer.valueOf(quebraDeLinha.trim())));
                }
            }
        } catch (IOException | NumberFormatException e) {
            LogUtils.error(e);
        }
        impressoras = lista;
        atualizaImpressorasFixas();
    }

    private static void atualizaImpressorasFixas() {
        impressoraPadrao = impressoraPorOrigem(IMPRESSORA_PADRAO);
        impressoraExpedicao = impressoraPorOrigem(IMPRESSORA_EXPEDICAO);
    }

    private static Impressora impressoraPorOrigem(String origem) {
        return impressoras.stream().filter(i -> i.getOrigem().equalsIgnoreCase(origem)).findFirst().orElse(null);
    }

    public static void ensureImpressorasCarregadas() {
        if (impressoras == null || impressoras.isEmpty()) {
            carregaParametrosImpressoras();
        }
    }

    /**
     * As regiões de impressão ficam em ImpressoraDestinadas.xml (uma lista em JSON), o mesmo
     * arquivo que a tela de impressões destinadas lê.
     */
    private static void carregaImpressorasDestinadas() {
        List<ImpressaoDestinada> lista = new ArrayList<>();
        File arquivo = new File(ControllerUtils.DIR_SISTEMA + "ImpressoraDestinadas.xml");
        if (Boolean.TRUE.equals(parametrosLocais.getImpressaoDestinada()) && arquivo.exists()) {
            try {
                List<ImpressaoDestinada> lidas = new Gson().fromJson(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<ArrayList<ImpressaoDestinada>>() {
                        }.getType());
                if (lidas != null) {
                    lista = lidas;
                }
            } catch (IOException | JsonSyntaxException e) {
                LogUtils.error(e);
            }
        }
        impressorasDestinadas = lista;
    }

    /**
     * Volta às impressoras configuradas e, para a região escolhida, manda cada destino de produto
     * da região para a impressora indicada nela. Sem região (null), ficam as configuradas.
     */
    public static void recarregarImpressorasDeDestino(String destino) {
        carregaParametrosImpressoras();
        if (destino == null) {
            return;
        }
        impressorasDestinadas.stream().filter(d -> destino.equals(d.getDestino())).findFirst().ifPresent(regiao -> {
            for (ImpressaoDestino impressao : regiao.getImpressoes()) {
                impressoras.replaceAll(i -> i.getOrigem().equalsIgnoreCase(impressao.getImpressoraProduto())
                        ? new Impressora(impressao.getImpressoraWindows(), String.valueOf(impressao.getTipoImpressao()), i.getOrigem(), i.getQuebraDeLinha())
                        : i);
            }
        });
        atualizaImpressorasFixas();
    }

    /**
     * NFCe.ini existe quando o terminal emite NFC-e. Com a emissão ativa, monta também a
     * configuração da biblioteca de NF-e com o certificado A1 indicado no arquivo.
     */
    private static void carregaParametrosNFCe() {
        parametroNFCE = null;
        configNFCE = null;
        if (!new File(ControllerUtils.INI_NFCE).exists()) {
            return;
        }
        try {
            parametroNFCE = new ParametrosNFCe(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
            if (Boolean.TRUE.equals(parametroNFCE.getAtivo())) {
                Certificado certificado = CertificadoService.certificadoPfx(parametroNFCE.getCertificado(), parametroNFCE.getSenha());
                configNFCE = ConfiguracoesNfe.criarConfiguracoes(parametroNFCE.getEstado(),
                        AmbienteEnum.getByCodigo(parametroNFCE.getAmbiente().getCodigo()), certificado, ControllerUtils.DIR_SCHEMAS_NFCE);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Lê TEF.ini e, com o TEF ativo e ainda não criado, cria o cliente do tipo configurado.
     */
    public static void carregarTEF() {
        try {
            iniTef = new Ini(Util.verificaSeExiste(ControllerUtils.INI_TEF));
            configuracaoTEF = new ConfiguracaoTEF(iniTef);
            if (tef == null && configuracaoTEF.getAtivo()) {
                tef = TefFactory.criarTef(configuracaoTEF);
            }
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

    /**
     * Couvert em vigor: com tem_couvert no Config.ini, a configuração de couvert cadastrada; com
     * couvert_programado, só a do dia da semana e horário atuais. Sem couvert, fica null.
     */
    public static void couvertLoad() {
        couvertCorrente = null;
        if (parametrosLocais == null || !Boolean.TRUE.equals(parametrosLocais.getTem_couvert())) {
            return;
        }
        try (Connection c = getCon()) {
            if (Boolean.TRUE.equals(parametrosLocais.getCouvert_programado())) {
                couvertCorrente = c.createQuery("select * from configuracao_couvert where dia = :dia"
                        + " and time(:agora) between time(hora_inicio) and time(hora_fim) limit 1")
                        .addParameter("dia", DataUtil.DiaDaSemana(new Date()))
                        .addParameter("agora", new Date())
                        .throwOnMappingFailure(false)
                        .executeAndFetchFirst(Configuracao_couvert.class);
            } else {
                couvertCorrente = c.createQuery("select * from configuracao_couvert limit 1")
                        .throwOnMappingFailure(false)
                        .executeAndFetchFirst(Configuracao_couvert.class);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Marca de um envio de itens para impressão: o pedido e o instante do envio, em base 36. Os
     * itens enviados juntos recebem a mesma marca, que sai no ticket.
     */
    public static String getHashImpressao(Integer idPedido) {
        return idPedido + "-" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
    }

    // ---------------------------------------------------------------- senhas de balcão

    /**
     * Próxima senha aleatória: a primeira da lista corrente, que então é gravada sem ela em
     * parametro.senha_balcao_corrente. Lista vazia gera outra, com qnt_casas_senha dígitos.
     */
    public static synchronized String getProximaSenhaAleatoria() {
        List<String> lista = senhasAleatorias == null || senhasAleatorias.isEmpty()
                ? new ArrayList<>(OUtils.geraListaSenhasRandomica(parametroEmpresaLogado.getQnt_casas_senha()))
                : new ArrayList<>(senhasAleatorias);
        String senha = lista.remove(0);
        senhasAleatorias = lista;
        gravaSenhaBalcaoCorrente(new Gson().toJson(lista));
        return senha;
    }

    /**
     * Senha para pedidos de mesa/autoatendimento: só quando a empresa gera senha para eles; senão
     * null, e o pedido segue sem senha da lista.
     */
    public static String getProximaSenhaAleatoriaMesa() {
        return Boolean.TRUE.equals(parametroEmpresaLogado.getGerar_senha_pedido_mesa()) ? getProximaSenhaAleatoria() : null;
    }

    /**
     * Próxima senha sequencial, guardada como {caixa, data, senha} em
     * parametro.senha_balcao_corrente (lida de novo do banco, pois vários terminais a usam). A
     * sequência recomeça após inicio_senha_sequencial quando muda o caixa (regra "C") ou o dia
     * (demais regras).
     */
    public static synchronized String getProximaSenhaSequencial() {
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Integer idCaixa = caixaCorrente == null ? null : caixaCorrente.getId_caixa();
        SenhaBalcao atual;
        try (Connection c = getCon()) {
            String gravada = c.createQuery("select senha_balcao_corrente from parametro where id_parametro = :idp")
                    .addParameter("idp", parametroEmpresaLogado.getId_parametro())
                    .executeScalar(String.class);
            atual = new Gson().fromJson(gravada, SenhaBalcao.class);
        } catch (JsonSyntaxException e) {
            atual = null;
        }
        boolean reinicia = atual == null || atual.getSenha() == null
                || ("C".equals(parametroEmpresaLogado.getRegra_senha_balcao_sequencial())
                        ? !Objects.equals(idCaixa, atual.getCaixa())
                        : !hoje.equals(atual.getData()));
        int senha = (reinicia ? parametroEmpresaLogado.getInicio_senha_sequencial() : atual.getSenha()) + 1;
        gravaSenhaBalcaoCorrente(new Gson().toJson(new SenhaBalcao(idCaixa, hoje, senha)));
        return String.valueOf(senha);
    }

    /**
     * Na abertura do caixa a sequência recomeça: a próxima senha é inicio_senha_sequencial + 1.
     */
    public static synchronized void iniciaSenhaSequencialByCaixa() {
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        gravaSenhaBalcaoCorrente(new Gson().toJson(new SenhaBalcao(caixaCorrente.getId_caixa(), hoje,
                parametroEmpresaLogado.getInicio_senha_sequencial())));
    }

    private static void gravaSenhaBalcaoCorrente(String valor) {
        try (Connection c = getCon()) {
            c.createQuery("update parametro set senha_balcao_corrente = :valor where id_parametro = :idp")
                    .addParameter("valor", valor)
                    .addParameter("idp", parametroEmpresaLogado.getId_parametro())
                    .executeUpdate();
        }
        parametroEmpresaLogado.setSenha_balcao_corrente(valor);
    }

    // ---------------------------------------------------------------- estoque

    /**
     * Estoque livre de cada produto pesquisado: o estoque menos o que está lançado em mesas não
     * livres (a mesma conta da validação de estoque ao lançar).
     */
    public static void carregarEstoqueTemporario() {
        if (produtosPesquisados == null) {
            return;
        }
        Map<Long, BigDecimal> emUso = defaultDao.pedidoItemService.CustomQueryMap("select pi.id_produto, cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi"
                + " where pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre') group by pi.id_produto", "id_produto");
        for (Produto p : produtosPesquisados) {
            BigDecimal estoque = p.getEstoque() == null ? BigDecimal.ZERO : p.getEstoque();
            BigDecimal usado = emUso.get(p.getId_produto().longValue());
            p.setEstoqueReal(usado == null ? estoque : estoque.subtract(usado));
        }
    }

    // ---------------------------------------------------------------- empresa

    public static void atualizaLicencaNoBanco(String chave) {
        try (Connection c = getCon()) {
            c.createQuery("update empresa set licenca = :chave where id_empresa = :ide")
                    .addParameter("chave", chave)
                    .addParameter("ide", empresaLogada.getId_empresa())
                    .executeUpdate();
        }
    }

    /**
     * Grava a versão do sistema na empresa, guardando a versão anterior.
     */
    public static void atualizaVersaoNoBanco(String versao, String versaoAnterior) {
        try (Connection c = getCon()) {
            c.createQuery("update empresa set versao = :versao, versao_anterior = :anterior where id_empresa = :ide")
                    .addParameter("versao", versao)
                    .addParameter("anterior", versaoAnterior)
                    .addParameter("ide", empresaLogada.getId_empresa())
                    .executeUpdate();
        }
        empresaLogada.setVersao(versao);
        empresaLogada.setVersao_anterior(versaoAnterior);
    }

    /**
     * Envia o cadastro da empresa ao serviço de gestão (url_webservice_gestao dos parâmetros).
     * Sem internet nada é enviado; falhas de envio ficam no log.
     */
    public static void enviaDadosEmpresaWS(EmpresaPojo empresa) {
        if (!conectadoInternet) {
            return;
        }
        try {
            String json = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().toJson(empresa);
            OUtils.POST(parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/empresa", OUtils.removeAcentos(json));
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    // ---------------------------------------------------------------- rede

    /**
     * Há internet quando o programa não foi aberto com "internetoff" e um site externo responde.
     */
    public static boolean temInternet() {
        return conectadoInternet && temInternet("https://www.google.com");
    }

    /**
     * O endereço responde a uma requisição HTTP (qualquer status) em até 5 segundos. Sem esquema,
     * usa http://.
     */
    public static boolean temInternet(String link) {
        HttpURLConnection conexao = null;
        try {
            String endereco = link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link;
            conexao = (HttpURLConnection) new URL(endereco).openConnection();
            conexao.setConnectTimeout(5000);
            conexao.setReadTimeout(5000);
            conexao.setRequestMethod("HEAD");
            return conexao.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (conexao != null) {
                conexao.disconnect();
            }
        }
    }

    /**
     * MAC da interface de rede do endereço local, em hexadecimal separado por "-"; vazio quando
     * não há.
     */
    private static String capturaMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * ClassLoader para os FXMLLoader das listas de cartões: guarda cada classe já resolvida (e os
     * nomes não encontrados), evitando que o FXMLLoader procure as mesmas classes a cada cartão.
     */
    private static final class CachingClassLoader extends ClassLoader {

        private final Map<String, Class<?>> classes = new HashMap<>();
        private final ClassLoader pai;

        private CachingClassLoader(ClassLoader pai) {
            super(pai);
            this.pai = pai;
        }

        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            Class<?> c = findClass(name);
            if (c == null) {
                throw new ClassNotFoundException(name);
            }
            return c;
        }

        @Override
        protected synchronized Class<?> findClass(String name) {
            if (classes.containsKey(name)) {
                return classes.get(name);
            }
            Class<?> c;
            try {
                c = pai.loadClass(name);
            } catch (ClassNotFoundException e) {
                c = null;
            }
            classes.put(name, c);
            return c;
        }
    }
}
