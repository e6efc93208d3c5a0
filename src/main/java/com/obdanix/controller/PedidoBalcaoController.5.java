package com.obdanix.controller;

import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.view.BalcaoView;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.AnchorPane;

public class PedidoBalcaoController implements Initializable{

	private final Type listType = new TypeToken<ArrayList<Pedido_item>>(){}.getType();

	@FXML public TabPane pane;
	@FXML public Tab tabCliente;
	@FXML public TextField iptTelefone;
	@FXML public TableView<Cliente> tblClientes;
	@FXML public TableView<Pedido_item> tblPedido;
	@FXML public TextField iptCep;
	@FXML public TextField iptLogradouro;
	@FXML public TextField iptNumero;
	@FXML public TextField iptBairro;
	@FXML public TextField iptCidade;
	@FXML public TextField iptUF;
	@FXML public TextField iptComplemento;
	@FXML public ToggleButton btnEntrega;
	@FXML public TextArea textObservacoes;

	@FXML public TreeTableView<String> tblViewPedidos;

	@FXML public Label lblSubtotal;
	@FXML public Label lblTotalEntrega;
	@FXML public Label lblTotal;
	@FXML public TextField iptDistancia;
	@FXML public TextField iptRegiao;
	@FXML public TextField iptTaxa;
	@FXML public TextField iptDistanciaMetros;
	@FXML public TextField iptReferencia;
	@FXML public TableView<Pedido_item> tblPagamento;
	@FXML public TextField iptPagamentoReferencia;
	@FXML public CheckBox cbTroco;
	@FXML public JFXTextField iptPagamentoTrocoPara;
	@FXML public ComboBox<String> cbPagamentoFormaRecebimento;
	@FXML public Button btnConfirmarPedido;
	@FXML public TextField iptPagamentoCliente;
	@FXML public CheckBox cbEntregaProgramada;
	@FXML public TextArea iptObservacao;
	@FXML private DatePicker iptDtVencimento;
	@FXML public TextField iptAcrescimo;
	@FXML public TextField iptDesconto;
	@FXML private JFXTextField iptValorTroco;
	@FXML public JFXTextField iptTipoLogradouro;
	@FXML private AnchorPane progress;
	@FXML private AnchorPane conteudoPagamento;
	@FXML private JFXButton btnCancelarPedidoPagamento;
	@FXML public JFXButton btnPesquisarCliente;
	@FXML public JFXButton btnNovoCliente;
	@FXML public JFXButton btnConfirmarTelefone;

	public static Pedido pedidoCorrente;

	public Boolean alterandoDelivery = false;
	public static String historicoAlteracaoDelivery = "";
	
	@FXML
	public TextArea txtCreditoCliente;

	@FXML
	public TableView<Pedido> tblReaproveitar;
	
	public BalcaoView balcaoView;
	
	@FXML public TextField iptAcrescimoPercentual;
	
	@FXML public JFXTextField iptDataProgramada;
	
	/**
	 * Writes an audit record only when a delivery order was being edited and some change history
	 * was gathered; both flags are cleared afterwards in every case, so the next order starts with
	 * a clean history.
	 */
	private void auditoriaSegurancaEmAlteracao() {
		System.out.println("FAZENDO AUDITORIA "+ alterandoDelivery);
		System.out.println("HISTORICO \u00c9STA LIMPO? "+historicoAlteracaoDelivery.isEmpty());

		if(alterandoDelivery && !historicoAlteracaoDelivery.isEmpty()) {
			Auditoria a = new Auditoria();
			a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
			a.setData(new Date());
			a.setHora(new Date());
			a.setData_corrida(new Date());
			a.setDescricao("O usuario "+SessaoController.usuarioCorrente.getUsuario()+" alterou o pedido "
					+ "[#"+pedidoCorrente.getId_pedido()+"] delivery \u00e1s "+OUtils.formataData(new Date(), "dd/MM/yyyy HH:mm:ss")+"\n" + "Segue as altera\u00e7\u00f5es\n" + historicoAlteracaoDelivery);
			a.setAcao("Altera\u00e7\u00e3o do Pedido Delivery");
			a.setIp(SessaoController.ipMaquina);
			SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
		}

		alterandoDelivery = false;
		historicoAlteracaoDelivery = "";
	}
	
	/**
	 * Order of steps: promissory notes (for "Notinha" only), kitchen print, marking items as
	 * Registrado, optional dispatch, then delivery slips. A kitchen print failure is logged and
	 * the rest still runs.
	 */
	private void impressoesDelivery(Pedido pedido) {
		if(((String)cbPagamentoFormaRecebimento.getValue()).equals("Notinha")){
			Map m = new HashMap(); Cliente cliente = 
					SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
			m.put("vencimento", OUtils.getDateByLocalDate(iptDtVencimento.getValue()));
			// Sequential delivery numbering shows the order's number instead of its database id,
			// the same rule used for the other slips.
			if(pedido.getTipo_pedido().equalsIgnoreCase("D") && SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
				m.put("pedido", pedido.getNumero_pedido().toString());
			}else{m.put("pedido", pedido.getId_pedido().toString());}
			
			m.put("valor", pedido.getTotal_pedido());
			
			String nomeCliente = pedido.getNome().trim().toUpperCase();
			
			if(SessaoController.parametroEmpresaLogado.getImprime_codigo_cliente_entrega()){
				nomeCliente ="("+pedido.getId_cliente()+") "+nomeCliente;
			}
			
			m.put("cliente", nomeCliente);
			m.put("fone", pedido.getNumero_telefone());
			m.put("emitente", SessaoController.empresaLogada.getNome_fantasia());
			m.put("cnpj", SessaoController.empresaLogada.getCnpj());
			m.put("via", "1\u00aa");
			// Two copies of the same note go to the dispatch printer; only the "via" label differs
			// between them.
			RelatorioUtil.imprimir(m, new ArrayList(), "COMPROVANTE_PROMISSORIA_DELIVERY.jasper", SessaoController.impressoraExpedicao.getImpressora());


			m.replace("via", "2\u00aa");
			RelatorioUtil.imprimir(m, new ArrayList(), "COMPROVANTE_PROMISSORIA_DELIVERY.jasper", SessaoController.impressoraExpedicao.getImpressora());

		}
		
		try {


				imprimirDeliveryCozinha(pedido);
				System.out.println("IMPRIMIU NA COZINHA");

		} catch (Exception e) {

			e.printStackTrace();
			System.err.println("Erro ao imprimir::: " + e.getCause());
		}

		// Only items still in 'Pedido' are moved to 'Registrado', so items registered before keep
		// their state.
		SessaoController.defaultDao.pedidoItemService.customSelect(
				"update pedido_item set situacao = 'Registrado' where id_pedido = "
				+pedido.getId_pedido()
				+ " and situacao = 'Pedido'"
				, new Pedido_item()
				);


		// When dispatch does not control delivery, a delivery order (not a pick-up) is marked as
		// out for delivery as soon as it is printed.
		if(!SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() && !pedidoCorrente.getRetirada()) {
			pedidoCorrente.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
			pedidoCorrente.setDt_saiu_entrega(new Date());
			SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
			System.out.println("IMPRIMINDO VIAS DE ENTREGA");
		}

		Boolean imprimeCompeltaDelivery = SessaoController.parametrosLocais.getViaCompletaDelivery();
		Boolean imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDelivery();
		
		// Delivery slips are printed either when dispatch does not control delivery, or when the
		// company prints them on order opening.
		if(SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() == false || SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
			if(imprimeSimplesDelivery) {
				imprimeViaSimples(pedidoCorrente);
			}
			
			if(imprimeCompeltaDelivery) {
				imprimeComprovanteDeEntrega(pedidoCorrente);
			}
		}
		
	}
	
	
	/**
	 * Resets the delivery screen for a new order: it leaves edit mode, clears every field, goes
	 * back to the customer tab and enables input again before caller-ID listening starts.
	 */
	public void habilitaComponentesDelivery() {
		alterandoDelivery = false; 
		
		conteudoPagamento.setVisible(true);
		progress.setVisible(false);
		
		resetComponentsDelivery("delivery");
		limparComponentsDelivery();

		pane.getSelectionModel().select(tabCliente);

		btnConfirmarPedido.setDisable(false);
		btnCancelarPedidoPagamento.setDisable(false);
		iptTelefone.setDisable(false);
		tblClientes.setDisable(false);
		btnPesquisarCliente.setDisable(false);
		btnNovoCliente.setDisable(false);
		btnConfirmarTelefone.setDisable(false);
		
		cbPagamentoFormaRecebimento.getSelectionModel().select(0);
		
		ativaComunicacaoBina();
		
		
	}

	/**
	 * Stores the current order number as the last sequential delivery number; it does nothing when
	 * sequential numbering is off.
	 */
	public void atualizarUltimoPedidoDeliveryLancado() {

		if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
			SessaoController.defaultDao.pedidoService.execute(
					"update parametro set ultimo_pedido_delivery_lancado = " + pedidoCorrente.getNumero_pedido()
					);
		}
	}

	
	public void limparComponentsCliente() {
		iptTipoLogradouro.clear();
		iptLogradouro.clear();
		iptNumero.clear();
		iptBairro.clear();
		iptCidade.clear();
		iptUF.clear();
		iptComplemento.clear();
		iptCep.clear();
		iptReferencia.clear();
		iptDistancia.clear();
		iptDistanciaMetros.clear();
		iptRegiao.clear();
		iptTaxa.clear();
	}

	public void limparComponentsDelivery() {

		limparComponentsCliente();
		iptTelefone.clear();

		tblClientes.getItems().clear();
		textObservacoes.clear();
		tblViewPedidos.setRoot(null);

		tblReaproveitar.setItems(null);
		tblPedido.setItems(FXCollections.observableArrayList());
		tblPagamento.setItems(FXCollections.observableArrayList());

		lblSubtotal.setText("R$ 0,00");
		lblTotalEntrega.setText("R$ 0,00");

		iptAcrescimo.setText("R$ 0,00");
		iptAcrescimoPercentual.setText("0,00");

		lblTotal.setText("R$ 0,00");
		iptDesconto.setText("0,00");

		iptPagamentoCliente.clear();
		
		balcaoView.itensPedido.clear();
		
		
		cbTroco.setSelected(false);
		iptPagamentoTrocoPara.setText("");
		iptPagamentoReferencia.setText("");

		iptObservacao.setText("");
		
		txtCreditoCliente.setText("");
		iptValorTroco.setText("");
		
		cbEntregaProgramada.setSelected(false);

		iptDataProgramada.setText("");
		btnEntrega.setSelected(false);

		iptTelefone.setText("");
	}

	/**
	 * Registers every item of the order with a shared print hash, groups printable items by
	 * destination, and sends them using the company's print mode (TJ, AG/FA or IS).
	 */
	public void imprimirDeliveryIntegracao(Pedido pedidoCorrente) {

		try {

			Map map2 = new HashMap();

			List<Pedido_item> itensParaRegistrar = SessaoController.defaultDao.pedidoItemService.customSelect(
					"Select * from pedido_item where id_pedido = " + pedidoCorrente.getId_pedido());

			map2 = RelatorioUtil.criarParametrosDeImpressao(pedidoCorrente, map2);

			List<Pedido_Impressao> prods = new ArrayList<Pedido_Impressao>();

			List<List<Pedido_Impressao>> Lprods = new ArrayList();
			Collection<String> destinosSeparados = new HashSet<>();
			Produto produto = null;
			String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());
			map2.put("pHash", hash);
			for (Pedido_item pi : itensParaRegistrar) {

				pi.setHash(hash);
				pi.setSituacao("Registrado");
				SessaoController.defaultDao.pedidoItemService.merge(pi);

				// A combo keeps its parts as JSON; they are listed by product name with whole
				// quantities, e.g. 2.5 becomes "2 x Coke", ahead of the item's own message.
				if (pi.getEvento().equals("Combo")) {
					List<Pedido_item> itensDoCombo = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
					itensDoCombo.sort(Comparator.comparing(Pedido_item::getProduto));
					pi.setMensagem(
							itensDoCombo.stream()
							.map(c -> c.getQuantidade().setScale(0, RoundingMode.DOWN) + " x " + c.getProduto())
							.collect(Collectors.joining("\n")) + "\n" + pi.getMensagem());
				}

				produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());

				// Items flagged as altered are registered but not printed again.
				if (!pi.getAlterado()) {

					String destino = produto.getImpressao_destino();

					if (destino == null || destino.equals("N\u00e3o Imprimir") || destino.equalsIgnoreCase("NAO IMPRIMIR") ) {
					} else {

						// The fifth argument is the grouping key: 1 for TJ and IS (one group), the
						// subgroup id for AG, the family id for FA. Any other mode adds nothing.
						if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), produto.getId_familia(), produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
						}
					}

					if(destino == null || destino.equals("N\u00e3o Imprimir") || destino.equalsIgnoreCase("NAO IMPRIMIR")){
					}else{
						destinosSeparados.add(produto.getImpressao_destino());
					}
					produto = null;
				}

			}

			List<Pedido_Impressao> produtosSeparados = null;
			for(String s : destinosSeparados) {
				produtosSeparados = new ArrayList<>();
				for(Pedido_Impressao prod: prods) {

					// Quantities with no fractional part are shown with scale 0, e.g. 3.000
					// becomes 3.
					if(OUtils.isInteiro(prod.getQuantidade())){
						prod.setQuantidade(prod.getQuantidade().setScale(0, RoundingMode.UP));
					}

					if(s.equals(prod.getDestino())) {
						produtosSeparados.add(prod);
					}
				}
				Lprods.add(produtosSeparados);

			}

			
			if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
				
				imprimirTudoJunto(Lprods, pedidoCorrente, map2);
				
			}else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG") ||
					 SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
				
				imprimirAgrupadoPorSugGrupoOuFamilia(Lprods, pedidoCorrente, map2);
				
			}else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
				
				imprimindoItensSeparados(Lprods, pedidoCorrente, map2);
				
			}else {
				System.out.println("CAIU EM NENHUM IF");
			}
			
			for (Pedido_item i : itensParaRegistrar) {
				if (OUtils.isInteiro(i.getQuantidade())) {
					i.setQuantidade(i.getQuantidade().setScale(0, RoundingMode.UP));
				}

			}

			// The && binds first: this prints when (dispatch does not control delivery and the
			// order is not a pick-up) or when printing on order opening is on.
			if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() == false && pedidoCorrente.getRetirada() == false || SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()==true) {
				imprimeComprovanteDeEntrega(pedidoCorrente);
				System.out.println("IMPRIMINDO VIAS DE ENTREGA");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Prints one slip per item in every destination group, so no two items share a slip; any
	 * failure stops all later groups.
	 */
	private void imprimindoItensSeparados(List<List<Pedido_Impressao>> Lprods, Pedido pedidoCorrente1, Map map2) {
		System.out.println("IMPRIMINDO ITENS SEPARADOS");
		List<Pedido_Impressao> ptempo = null;
		// Set before each group is printed so the error message in the catch names the destination
		// that was being handled when the failure happened.
		String printerCur = "";
		Impressora impre = null;
		
	    try {
	    	for(List<Pedido_Impressao> lp : Lprods){ 
	    		// Each destination group in Lprods holds at least one item, because groups come
	    		// only from destinations that some item carries; so lp.get(0) always has an
	    		// element, and its destination stands for the whole group.
	    		ptempo = new ArrayList<>();
	    		printerCur = lp.get(0).getDestino();
	    		// If no configured printer has an origin matching the destination, impre stays an
	    		// empty Impressora and getTipo() or getImpressora() will throw; the catch below
	    		// then reports printerCur as not configured.
	    		impre = new Impressora();
	    		for(Impressora imp :SessaoController.impressoras) {
	    			if(imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
	    				impre = imp;
	    				break;
	    			}
	    		}
	    		
	    		// Type "1" prints each item as a separate plain-text receipt; any other type
	    		// prints each item as its own graphical report.
	    		if(impre.getTipo().equals("1")) {
	    			System.out.println("\tIMPRIMINDO MODO TEXTO");
	    			for(Pedido_Impressao pp : lp) {
	    				StringBuilder sb = new StringBuilder();
						sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
						if (pp.getMensagem().length()>0) {
							sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
						}
						String numPedido = pedidoCorrente1.getId_pedido().toString();
						if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
							numPedido = pedidoCorrente1.getNumero_pedido().toString();
						}

						ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
						
						// Replicated printing sends the same slip to the product's secondary
						// printer unless that printer is set to the exact string "NAO IMPRIMIR".
						if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							if(!lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
								var impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
								ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
							}
						}
	    			}
	    		}else {
	    			System.out.println("\tIMPRIMINDO MODO GRAFICO");
	    			for(Pedido_Impressao pi : lp){
	    				ptempo = new ArrayList<>();
	    				ptempo.add(pi);
	    				
	    				// The complete production slip is used only when the company parameter
	    				// asks for it and the order is a delivery, not a pick-up; this checks the
	    				// field pedidoCorrente, not the parameter pedidoCorrente1.
	    				if(SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && pedidoCorrente.getRetirada() == false){
	    					RelatorioUtil.imprimirDireto(map2, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
	    					
	    					if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
	    						if(!pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
	    							var impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
	    							RelatorioUtil.imprimirDireto(map2, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
	    						}
	    					}
	    				}else{
	    					RelatorioUtil.imprimirDireto(map2, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
	    					if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
	    						if(!pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
	    							var impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
	    							RelatorioUtil.imprimirDireto(map2, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
	    						}
	    					}
	    				}
	    			}
	    			// Only clears the last single-item list; slips that were already sent are not
	    			// affected.
	    			ptempo.clear();
	    		}
	    		
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error(e);
			SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora "+printerCur+" n\u00e3o est\u00e1 configurada!");
		}
	}

}
