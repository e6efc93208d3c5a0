/*
 * Builds one holder object that gives the rest of the program its data access. The constructor
 * eagerly creates a set of hand-written DAO classes and one generic SqlMap per model type, and
 * nothing is created later or on demand. Each SqlMap gets a fresh instance of its model class and
 * a Sql2o handle from Conexao. Every map uses Conexao.getSql2o() except xmlService, which uses
 * Conexao.getSql2oXML(). Callers construct a DefaultDao and then read its public fields directly,
 * so any field the constructor did not reach stays null.
 */
package com.obdanix.conexao;

import com.obdanix.ECF.Pojo.Slave;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.AliquotaIbs;
import com.obdanix.ECF.model.Ambiente;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Banco;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Bloco_X;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cest;
import com.obdanix.ECF.model.Cfop;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cliente_Produto;
import com.obdanix.ECF.model.Cniee;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Configuracao_couvert;
import com.obdanix.ECF.model.Configuracao_promocao;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.ECF.model.Contas_pagar;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Cupom_fiscal_totalizador;
import com.obdanix.ECF.model.Cupom_item;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Fila_integracao;
import com.obdanix.ECF.model.Firma;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Fornecedor;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Grupo_auto_atendimento;
import com.obdanix.ECF.model.Grupo_auto_atendimento_produto;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Historico_cheque;
import com.obdanix.ECF.model.Historico_pre_pago;
import com.obdanix.ECF.model.Ibpt;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Movimento_ecf;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Notas_inutilizadas;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_cartao;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.ECF.model.Recado;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Regiao;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.ECF.model.Relatorio_Gerencial;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.ECF.model.Setor;
import com.obdanix.ECF.model.Subgrupo;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.ECF.model.Totalizador;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transferencia_Item;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Tributo_reforma;
import com.obdanix.ECF.model.Tributopiscofins;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.Voucher;
import com.obdanix.ECF.model.Xml;
import com.obdanix.conexao.listeners.DeliveryListener;
import com.obdanix.dao.BairroDao;
import com.obdanix.dao.CaixaDao;
import com.obdanix.dao.ClienteDao;
import com.obdanix.dao.ContaCaixaDao;
import com.obdanix.dao.EnderecoDao;
import com.obdanix.dao.FormasQuitacaoDao;
import com.obdanix.dao.GrupoDao;
import com.obdanix.dao.MesaDao;
import com.obdanix.dao.PedidoDao;
import com.obdanix.dao.ProdutoDao;
import com.obdanix.dao.ResultadoDao;
import com.obdanix.dao.UsuarioDao;
import com.obdanix.pojo.ProdutoCount;

/**
 * Has no methods other than the constructor, and all of its state sits in public, non-final
 * fields. Any caller holding an instance can replace a service after construction, and every other
 * holder of that same instance will then see the replacement.
 */
public class DefaultDao {
    
    
    
    //----DaoManager
    public UsuarioDao usuarioDao;
    /**
     * The hand-written DAO fields are assigned first in the constructor, before any SqlMap. If one
     * of those DAO constructors throws, the catch block is entered at once and every SqlMap field
     * below keeps its default null.
     */
    public MesaDao mesaDao;
    public ProdutoDao produtoDao;
    public PedidoDao pedidoDao;
    public ClienteDao clienteDao;
    public EnderecoDao enderecoDao;
    public CaixaDao caixaDao;
    public FormasQuitacaoDao formasQuitacaoDao;
    public ContaCaixaDao contaCaixaDao;
    public GrupoDao grupoDao;
    public ResultadoDao resultadoDao;
    public Recado recadoDao;
    public BairroDao bairroDao;

    /**
     * Each SqlMap field is typed by one model class, and the constructor passes a new instance of
     * that same class. When adding a field, keep the type argument and the constructed instance
     * matched, because the raw-typed construction below will not let the compiler check them
     * against each other.
     */
    public  SqlMap<Grupo_atendimento> grupoAtendimentoService;
    public  SqlMap<Cupom_fiscal_totalizador> cupomFiscalTotalizadorService;

    /**
     * ProdutoCount is imported from the pojo package rather than the model package. It is still
     * wired exactly like the model maps: a fresh instance plus Conexao.getSql2o().
     */
    public  SqlMap<ProdutoCount> produtoCountService;
    public  SqlMap<Recado> recadoService;
    public  SqlMap<Pedido_item> pedidoItemService;
    public  SqlMap<Transferencia> transferenciaService;
    public  SqlMap<Transferencia_Item> transferenciaItemService;
    /**
     * Slave comes from the ECF.Pojo package but is handled the same way as the model types.
     */
    public  SqlMap<Slave> slaveService;
    public  SqlMap<Auditoria> auditoriaService;
    public  SqlMap<Conta_corrente> contaCorrenteService;
    public  SqlMap<Notas_inutilizadas> notasInutilizadasService;
    public  SqlMap<Transacao_tef> transacaoTefService;
    public  SqlMap<Grupo_auto_atendimento> grupoAutoAtendimentoService;;
    public  SqlMap<Grupo_montagem_produto> grupoMontagemService;;
    public  SqlMap<Grupo_auto_atendimento_produto> grupoAutoAtendimentoProdutoService;
    public  SqlMap<Ambiente> ambienteService;
    /**
     * Several model types can be reached both through a hand-written DAO field above and through a
     * SqlMap field here, for example Produto through produtoDao and produtoService. The two are
     * independent objects built separately, and this class does nothing to coordinate them.
     */
    public  SqlMap<Produto> produtoService;
    public  SqlMap<Empresa> empresaService;
    public  SqlMap<Perfil> perfilService;
    public  SqlMap<Acesso> acessoService;
    public  SqlMap<Parametro> parametroService;
    /**
     * pedidoService is the one map whose construction differs. It receives a DeliveryListener as a
     * third constructor argument; see the assignment in the constructor.
     */
    public  SqlMap<Pedido> pedidoService;
    public  SqlMap<Mesa> mesaService;
    public  SqlMap<Caixa_item> caixaItemService;
    public  SqlMap<Caixa> caixaService;
    public  SqlMap<Cliente> clienteService;
    public  SqlMap<Contas_receber> contasReceberService;
    public  SqlMap<Contas_pagar> contasPagarService;
    public  SqlMap<Cheque> chequeService;
    public  SqlMap<Grupo> grupoService;
    public  SqlMap<Bairro> bairroService;
    public  SqlMap<Cidade> cidadeService;
    public  SqlMap<Estado> estadoService;
    public  SqlMap<Usuario> usuarioService;
    public  SqlMap<Regiao> regiaoService;
    public  SqlMap<Regiao_bairro> regiaoBairroService;
    public  SqlMap<Cniee> cnieeService;
    public  SqlMap<Movimento_ecf> movimentoECFService;
    public  SqlMap<Movimento_bancario> movimentoBancario;
    public SqlMap<Firma> firmaSevice;
    public SqlMap<Fila_integracao> filaIntegracaoService;
    public SqlMap<Relatorio_Gerencial> relatorioGerencialService;
    
    public  SqlMap<Colaborador> colaboradorService;
    public  SqlMap<Telefone> telefoneService;
    public  SqlMap<Administradora_tipo> administradoraTipoService;
    public  SqlMap<Administradora> administradoraService;
    public  SqlMap<Administradora_bandeira> administradoraBandeiraService;
    public  SqlMap<Bandeira> bandeiraService;
    public  SqlMap<Banco> bancoService;
    public  SqlMap<Pedido_recebimento> pedidoRecebimentoService;
    public  SqlMap<Pedido_recebimento_item> pedidoRecebimentoItemService;
    public  SqlMap<Forma_quitacao> formasQuitacaoService;
    public  SqlMap<Adiantamento> adiantamentoService;
    public  SqlMap<Reducao_z> reducao_ZService;
    public  SqlMap<Totalizador> totalizadorService;
    public  SqlMap<Estoque_produto> estoqueProdutoService;
    public  SqlMap<Estoque> estoqueService;
    public  SqlMap<Setor> SetorService;
    public  SqlMap<Configuracao_couvert> configCouvertService;
    public  SqlMap<Fechamento_caixa> fechamentoCaixaService;
    public  SqlMap<Fornecedor> fornecedorService;
    public  SqlMap<Centro_Custo> centroCustoService;
    public  SqlMap<Plano_contas> planosContaService;
    public  SqlMap<Tributo> tributoService;
    public  SqlMap<Tributopiscofins> tributoPisCofinsService;
    public  SqlMap<Cst> cstService;
    public  SqlMap<Cest> cestService;
    public  SqlMap<Unidade> unidadeService;
    public  SqlMap<Ncm> ncmService;
    public  SqlMap<Identificacao_ecf> identificacaoECFService;
    public  SqlMap<Ibpt> ibptService;
    public  SqlMap<Cupom_fiscal> cupomFiscalService;
    public  SqlMap<Cupom_item> cupomItemService;
    public  SqlMap<Ficha_tecnica> fichaTecnicaService;
    public  SqlMap<Recebimento> recebimentoService;
    public  SqlMap<Produto_montagem> produtoMontagemService;
    public  SqlMap<Resultado> resultadoService;
    public  SqlMap<Historico_cheque> historicoChequeService;
    public SqlMap<Sabor_pizza> Sabor_pizzaService;
    public SqlMap<Subgrupo> subgrupoService;

    /**
     * notaSaidaItemService and itemNotaSaidaService below share the element type Nota_saida_item.
     * The constructor gives each one its own SqlMap object, so they are separate references, and
     * reassigning one leaves the other unchanged.
     */
    public SqlMap<Nota_saida> notaSaidaService;
    public SqlMap<Nota_saida_item> notaSaidaItemService;
    public SqlMap<Nota_saida_item> itemNotaSaidaService;
    public SqlMap<Bloco_X> blocoXService;
    public SqlMap<Cfop> cfopService;
    public SqlMap<Movimento_cartao> movimentoCartaoService;
     public  SqlMap<Pedido_recebimento_pix> pedidoRecebimentoPixService;
     public  SqlMap<Conta_pre_pago> contaPrePagoService; 
     public  SqlMap<Historico_pre_pago> historicoPrePagoService;
    public SqlMap<Configuracao_promocao> configuracaoPromocaoService;
    public SqlMap<Cliente_Produto> clienteProdutoService;
    /**
     * xmlService is the only field bound to Conexao.getSql2oXML() instead of Conexao.getSql2o().
     * Its reads and writes therefore go through whatever handle that method returns, not the one
     * shared by the other maps.
     */
    public SqlMap<Xml> xmlService;
    public SqlMap<Pedido_recebimento_cartao> pedidoRecebimentoCartaoService;
    public SqlMap<Voucher> voucherService;
    public SqlMap<Tributo_reforma> tributoReformaService;
    public SqlMap<AliquotaIbs> aliquotaIbsService;

    /**
     * Runs every assignment in one try block. A failure in Conexao or in any model or DAO
     * constructor that surfaces as an Exception is printed and then swallowed. The constructor
     * still returns normally, so the caller gets a partly built object with no signal of the
     * failure. Fields assigned before the failing statement are usable, and all later fields stay
     * null, so the NullPointerException appears only when one of them is first used. Errors that
     * are not Exceptions are not caught and propagate out of the constructor.
     */
    public DefaultDao(){
        try {        	
            // The DAO constructors are called with no arguments, so this class passes them no
            // Sql2o handle. Whatever connection they use is set up in their own code.
            usuarioDao=new UsuarioDao();
            mesaDao=new MesaDao();
            produtoDao=new ProdutoDao();
            pedidoDao=new PedidoDao();
            clienteDao=new ClienteDao();
            enderecoDao =new EnderecoDao();
            caixaDao = new CaixaDao();
            formasQuitacaoDao = new FormasQuitacaoDao();
            contaCaixaDao =new ContaCaixaDao();
            grupoDao = new GrupoDao();
            resultadoDao =new ResultadoDao();
            bairroDao = new BairroDao();
            // Each right-hand side builds a raw SqlMap, and assigning it to a parameterised field
            // compiles with only an unchecked warning. Passing a model class that does not match
            // the field's type argument would therefore not be rejected at compile time.
            notaSaidaService = new SqlMap(new Nota_saida(), Conexao.getSql2o());
            itemNotaSaidaService = new SqlMap(new Nota_saida_item(), Conexao.getSql2o());
            movimentoECFService = new SqlMap(new Movimento_ecf(), Conexao.getSql2o());
            // Conexao.getSql2o() is called afresh for each map rather than once into a local
            // variable. Any cost or failure of that call recurs at every assignment, and the first
            // failure ends the whole sequence.
            cnieeService = new SqlMap(new Cniee(), Conexao.getSql2o()); 
            grupoAtendimentoService = new SqlMap(new Grupo_atendimento(), Conexao.getSql2o());
            cupomFiscalTotalizadorService = new SqlMap(new Cupom_fiscal_totalizador(), Conexao.getSql2o());            
            recadoService = new SqlMap(new Recado(), Conexao.getSql2o());            
            transferenciaService = new SqlMap(new Transferencia(), Conexao.getSql2o());
            transferenciaItemService = new SqlMap(new Transferencia_Item(), Conexao.getSql2o());
            pedidoItemService = new SqlMap(new Pedido_item(), Conexao.getSql2o());
            ambienteService = new SqlMap(new Ambiente(), Conexao.getSql2o());
            // Worked example of partial failure: if Conexao.getSql2o() throws while building
            // produtoService here, the DAOs and the maps assigned from notaSaidaService through
            // ambienteService are set. produtoService and every field assigned after it, down to
            // aliquotaIbsService, remain null.
            produtoService = new SqlMap(new Produto(), Conexao.getSql2o());
            empresaService = new SqlMap(new Empresa(), Conexao.getSql2o());
            perfilService = new SqlMap(new Perfil(), Conexao.getSql2o());
            parametroService = new SqlMap(new Parametro(), Conexao.getSql2o());
            // The DeliveryListener is created here and passed as the third argument, so each
            // DefaultDao instance gets its own listener object for pedidoService. No other map in
            // this constructor receives a listener.
            pedidoService = new SqlMap(new Pedido(), Conexao.getSql2o(), new DeliveryListener());           
            mesaService = new SqlMap(new Mesa(), Conexao.getSql2o());
            caixaItemService = new SqlMap(new Caixa_item(), Conexao.getSql2o()); 
            caixaService = new SqlMap(new Caixa(), Conexao.getSql2o());                                                                                                                                                                                                     
            clienteService = new SqlMap(new Cliente(), Conexao.getSql2o());
            contasReceberService = new SqlMap(new Contas_receber(), Conexao.getSql2o());
            chequeService = new SqlMap(new Cheque(), Conexao.getSql2o());
            // grupoService and grupoDao both exist for Grupo. Code that switches from one to the
            // other should check that they read and write the same data, because this class does
            // not link them.
            grupoService = new SqlMap(new Grupo(), Conexao.getSql2o());                        
            contaCorrenteService = new SqlMap(new Conta_corrente(), Conexao.getSql2o());
            notasInutilizadasService = new SqlMap(new Notas_inutilizadas(), Conexao.getSql2o());
            notaSaidaService = new SqlMap(new Nota_saida(), Conexao.getSql2o());
            notaSaidaItemService = new SqlMap(new Nota_saida_item(), Conexao.getSql2o());
            cestService = new SqlMap(new Cest(), Conexao.getSql2o());
            cstService = new SqlMap(new Cst(), Conexao.getSql2o());                
            blocoXService = new SqlMap(new Bloco_X(), Conexao.getSql2o());
            bairroService = new SqlMap(new Bairro(), Conexao.getSql2o());
            slaveService = new SqlMap(new Slave(), Conexao.getSql2o());
            cidadeService = new SqlMap(new Cidade(), Conexao.getSql2o());
            estadoService = new SqlMap(new Estado(), Conexao.getSql2o());
            usuarioService= new SqlMap(new Usuario(), Conexao.getSql2o());
            regiaoService = new SqlMap(new Regiao(), Conexao.getSql2o());
            // The constructor assigns fields in an order that differs from the field declarations.
            // When inserting a new field, where its assignment sits in this list decides how many
            // other fields are lost if its construction fails.
            colaboradorService = new SqlMap(new Colaborador(), Conexao.getSql2o());                
            telefoneService = new SqlMap(new Telefone(), Conexao.getSql2o());
            administradoraTipoService = new SqlMap(new Administradora_tipo(), Conexao.getSql2o());
            administradoraService = new SqlMap(new Administradora(), Conexao.getSql2o());
            administradoraBandeiraService = new SqlMap(new Administradora_bandeira(), Conexao.getSql2o());
            bandeiraService = new SqlMap(new Bandeira(), Conexao.getSql2o());
            bancoService = new SqlMap(new Banco(), Conexao.getSql2o());
            pedidoRecebimentoService = new SqlMap(new Pedido_recebimento(), Conexao.getSql2o());
            pedidoRecebimentoItemService = new SqlMap(new Pedido_recebimento_item(), Conexao.getSql2o());
            formasQuitacaoService = new SqlMap(new Forma_quitacao(), Conexao.getSql2o());
            adiantamentoService = new SqlMap(new Adiantamento(), Conexao.getSql2o());
            reducao_ZService = new SqlMap(new Reducao_z(), Conexao.getSql2o());
            totalizadorService= new SqlMap(new Totalizador(), Conexao.getSql2o());
            estoqueProdutoService = new SqlMap(new Estoque_produto(), Conexao.getSql2o());                
            estoqueService = new SqlMap(new Estoque(), Conexao.getSql2o());
            // SetorService is initialised like the others; its capitalised name must be used
            // exactly as declared wherever callers read it.
            SetorService= new SqlMap(new Setor(), Conexao.getSql2o());
            configCouvertService = new SqlMap(new Configuracao_couvert(), Conexao.getSql2o());
            fechamentoCaixaService = new SqlMap(new Fechamento_caixa(), Conexao.getSql2o());
            fornecedorService= new SqlMap(new Fornecedor(), Conexao.getSql2o());
            centroCustoService = new SqlMap(new Centro_Custo(), Conexao.getSql2o()); 
            planosContaService = new SqlMap(new Plano_contas(), Conexao.getSql2o());
            tributoService = new SqlMap(new Tributo(), Conexao.getSql2o());
            tributoPisCofinsService = new SqlMap(new Tributopiscofins(), Conexao.getSql2o());
            unidadeService= new SqlMap(new Unidade(), Conexao.getSql2o());
            ncmService = new SqlMap(new Ncm(), Conexao.getSql2o());
            identificacaoECFService= new SqlMap(new Identificacao_ecf(), Conexao.getSql2o());
            ibptService = new SqlMap(new Ibpt(), Conexao.getSql2o());
            cupomFiscalService= new SqlMap(new Cupom_fiscal(), Conexao.getSql2o());
            cupomItemService = new SqlMap(new Cupom_item(), Conexao.getSql2o());
            fichaTecnicaService= new SqlMap(new Ficha_tecnica(), Conexao.getSql2o());
            recebimentoService = new SqlMap(new Recebimento(), Conexao.getSql2o());
            produtoMontagemService= new SqlMap(new Produto_montagem(), Conexao.getSql2o());
            resultadoService = new SqlMap(new Resultado(), Conexao.getSql2o());
            historicoChequeService = new SqlMap(new Historico_cheque(), Conexao.getSql2o()); 
            // auditoriaService is built late in the sequence, so an earlier failure leaves it
            // null. Anything that relies on it to record events cannot assume it exists just
            // because a DefaultDao was constructed.
            auditoriaService = new SqlMap(new Auditoria(), Conexao.getSql2o());
            relatorioGerencialService = new SqlMap(new Relatorio_Gerencial(), Conexao.getSql2o());
            Sabor_pizzaService = new SqlMap(new Sabor_pizza(), Conexao.getSql2o());
            subgrupoService = new SqlMap(new Subgrupo(), Conexao.getSql2o());
            acessoService = new SqlMap(new Acesso(), Conexao.getSql2o()); 
            cfopService = new SqlMap(new Cfop(), Conexao.getSql2o());
            // produtoCountService is constructed exactly like the model maps even though its type
            // comes from a different package.
            produtoCountService = new SqlMap(new ProdutoCount(), Conexao.getSql2o());
            contasPagarService = new SqlMap(new Contas_pagar(), Conexao.getSql2o());
            regiaoBairroService  = new SqlMap(new Regiao_bairro(), Conexao.getSql2o()); 
            movimentoBancario = new SqlMap(new Movimento_bancario(), Conexao.getSql2o());
            transacaoTefService = new SqlMap(new Transacao_tef(), Conexao.getSql2o());
            grupoAutoAtendimentoService = new SqlMap(new Grupo_auto_atendimento(), Conexao.getSql2o());
            grupoAutoAtendimentoProdutoService = new SqlMap(new Grupo_auto_atendimento_produto(), Conexao.getSql2o());
            movimentoCartaoService = new SqlMap(new Movimento_cartao(), Conexao.getSql2o()); 
            grupoMontagemService = new SqlMap(new Grupo_montagem_produto(), Conexao.getSql2o());           
            pedidoRecebimentoPixService = new SqlMap(new Pedido_recebimento_pix(), Conexao.getSql2o());
            contaPrePagoService  = new SqlMap(new Conta_pre_pago(), Conexao.getSql2o()); 
            historicoPrePagoService = new SqlMap(new Historico_pre_pago(), Conexao.getSql2o()); 
            configuracaoPromocaoService = new SqlMap(new Configuracao_promocao(), Conexao.getSql2o()); 
            clienteProdutoService = new SqlMap(new Cliente_Produto(), Conexao.getSql2o()); 
            // firmaSevice and filaIntegracaoService are assigned near the end, so most earlier
            // failures leave them null as well.
            firmaSevice = new SqlMap(new Firma(), Conexao.getSql2o()); 
            filaIntegracaoService = new SqlMap(new Fila_integracao(), Conexao.getSql2o());  
            // Uses Conexao.getSql2oXML(). If that call throws, xmlService and the four assignments
            // after it stay null even though the main Sql2o handle worked for every earlier map.
            xmlService = new SqlMap(new Xml(), Conexao.getSql2oXML());  
            pedidoRecebimentoCartaoService = new SqlMap(new Pedido_recebimento_cartao(), Conexao.getSql2o());
            voucherService = new SqlMap(new Voucher(), Conexao.getSql2o());
            tributoReformaService = new SqlMap(new Tributo_reforma(), Conexao.getSql2o());
            // Last assignment in the block. A field appended after this line will be skipped by
            // any failure above it, so placing it earlier keeps it available in more failure
            // cases.
            aliquotaIbsService = new SqlMap(new AliquotaIbs(), Conexao.getSql2o());
        } catch (Exception e) {
            // Only prints the stack trace to standard error. There is no rethrow and no flag, so
            // this constructor gives callers no way to detect that initialisation stopped early.
            e.printStackTrace();
        }
    }
                  
}
