/*
 * Finds open table accounts (Mesa rows in 'Aberta' or 'Recebendo') and delivery orders through
 * SqlMap services built on Conexao.getSql2oHomologacao. It copies the chosen ones, with their
 * order, items, receipts, receivables and cash entries, through the SessaoController.defaultDao
 * services. The static expedicaoController and mesaController decide which tab is shown; after an
 * import they are refreshed and then set to null, so whoever opens the window must set them first.
 * The static contasAbertas holds the last table search, which the Enter key and importarTodas act
 * on. The FXML loader calls initialize, which binds the buttons and then runs startComponents
 * before startData, because startData fills views that startComponents configures.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTabPane;
import com.rallato.services.ClientMetre;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoExpedicao;
import com.obdanix.pojo.PedidoStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class LocalizarContaController implements Initializable {

	/**
	 * Set by the opening screen before loading the view: startData shows only the delivery tab
	 * when expedicaoController is non-null, and table imports call back into mesaController, so it
	 * must be non-null on those paths.
	 */
	public static ExpedicaoController expedicaoController;
	public static MesaController mesaController;
	public ObservableList<PedidoExpedicao> itensDelivery;
	/**
	 * Static and shared between openings; pesquisarContas clears and refills it, so the Enter key
	 * and importarTodas always act on the most recent search result.
	 */
	public static List<Mesa> contasAbertas = new ArrayList<>();
	/**
	 * These stay null until startData runs, so calling pesquisarContas or importarConta before
	 * initialize would fail on a null service.
	 */
	SqlMap<Mesa> mesaService = null;
	SqlMap<Pedido> pedidoService = null;
	SqlMap<Pedido_item> pedidoItemService = null;
	SqlMap<Pedido_recebimento> pedidoRecebimentoService = null;
	SqlMap<Caixa> caixaService = null;
	SqlMap<Contas_receber> contasReceberService = null;
	public static String tipo;
	@FXML
	private TextField iptNumero;
	@FXML
	private GridPane gridContas;
	@FXML
	private Tab tabOne;
	@FXML
	private Tab tabTwo;
	@FXML
	private TableColumn<PedidoExpedicao,CheckBox> colSelection;
	@FXML
	private TableColumn<PedidoExpedicao,Integer> colPedido;
	@FXML
	private TableColumn<PedidoExpedicao,String> colData;
	@FXML
	private TableColumn<PedidoExpedicao,BigDecimal> colTotal;
	@FXML
	private TableColumn<PedidoExpedicao,String> colCliente;
	@FXML
	private TableColumn<PedidoExpedicao,String> colEndereco;
	@FXML
	private TableView<PedidoExpedicao> tblDelivery;
	@FXML
	private TableColumn<PedidoExpedicao,String> colForma;
	@FXML
	private Button btnPesquisarContas;
	@FXML
	private DatePicker iptPeriodoInicio;
	@FXML
	private DatePicker iptPeriodoFim;
	@FXML
	private JFXButton btnPesquisarDelivery;
	@FXML
	private Label lblContasSelecionadas;
	@FXML
	private Label lblValorSelecionar;
	@FXML
	private TextField iptPedidos;
	@FXML
	private JFXButton btnCarregarContas;
	@FXML
	private BorderPane gridDelivery;
	@FXML
	private AnchorPane pesquisaDelivery;
	@FXML
	private JFXTabPane tabPanel;
	@FXML
	private JFXButton btnSair;
	
	public static Region region;	
	@FXML
	private AnchorPane conteudo;
	/**
	 * Built when the field is initialised, unlike the services in startData, and used only to look
	 * up the payment form behind each copied receipt.
	 */
	SqlMap<Forma_quitacao> formaService = new SqlMap<>(new Forma_quitacao(),Conexao.getSql2oHomologacao());
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Registers this instance in a static field on AppControllerController so that other
		// screens can reach it.
		AppControllerController.localizarContaController = this;
		// Bindings.isEmpty treats a null string as empty, so the button stays disabled after
		// startComponents sets the text to null.
		btnPesquisarContas.disableProperty().bind(
				Bindings.isEmpty(iptNumero.textProperty())
				);
	    btnPesquisarDelivery.disableProperty().bind(
	    		Bindings.isNull(iptPeriodoInicio.valueProperty()).or(Bindings.isNull(iptPeriodoFim.valueProperty()))
	    );
		// Must exist before startComponents, which hands this list to tblDelivery.
		itensDelivery = FXCollections.observableArrayList();
		startComponents();
		startData();
	}	
	public void startComponents() {
		// A new checkbox is built each time a row's value is requested, so its state comes from
		// the row model. The listener is attached before setSelected, so setting true fires it
		// once: it writes the flag back and retotals the labels. Setting false on a new box fires
		// nothing.
		colSelection.setCellValueFactory(cellData ->{
				CheckBox cb = new JFXCheckBox();
				cb.selectedProperty().addListener((ChangeListener) (observable,
						oldValue, newValue) -> {
					cellData.getValue().setSelecionado((Boolean) newValue);
					totalizarItensSelecionadosDelivery();
				});
				if(cellData.getValue().getSelecionado()){
					cb.setSelected(true);
				}else {
					cb.setSelected(false);
				}
				
				return new SimpleObjectProperty(cb);
			
		});
		// Chooses the number shown in the order column: the sequential delivery number or the
		// order id, using the same company parameter that pesquisarDelivery uses to pick its
		// filter column.
		if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
			colPedido.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, Integer>("numPedido"));
		}else {
			colPedido.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, Integer>("idPedido"));			
		}

		colData.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataData(cellData.getValue().getData())));
		colTotal.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, BigDecimal>("total"));
		colCliente.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, String>("cliente"));
		colEndereco.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, String>("enderecoEntrega"));
		colForma.setCellValueFactory(new PropertyValueFactory<PedidoExpedicao, String>("forma"));
		tblDelivery.setItems(itensDelivery);
		// The field accepts digits only, then it is cleared; focus is requested later on the FX
		// thread so it lands once the window is showing.
		MaskFieldUtil.numericField(iptNumero);
		iptNumero.setText(null);
		Platform.runLater(() -> {
			iptNumero.requestFocus();
			iptNumero.selectAll();
		});		
	}
	public void startData() {
		mesaService = new SqlMap<>(  new Mesa() , Conexao.getSql2oHomologacao() );
		pedidoService = new SqlMap<>(new Pedido(),Conexao.getSql2oHomologacao());
		pedidoItemService = new SqlMap<>(new Pedido_item(),Conexao.getSql2oHomologacao());
		pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(),Conexao.getSql2oHomologacao());
		caixaService = new SqlMap<>(new Caixa(),Conexao.getSql2oHomologacao());
		contasReceberService = new SqlMap<>(new Contas_receber(),Conexao.getSql2oHomologacao());
		// The table grid is filled only when the window was opened from the table screen, with
		// every open or receiving table of the logged company.
		if (mesaController != null) {		
			pesquisarContas("select * from mesa  where situacao in ('Aberta','Recebendo') "
					+ "and id_empresa ="+SessaoController.empresaLogada.getId_empresa());	
		}		
		lblContasSelecionadas.setText("0");
		lblValorSelecionar.setText("R$ 0,00");	
		// The two tabs are mutually exclusive: without an expedicaoController only tabOne remains,
		// otherwise only tabTwo. The indexOf checks stop a tab from being added twice when the
		// view is reused.
		if (expedicaoController == null) {
			if(tabPanel.getTabs().indexOf(tabTwo)!=-1){
				tabPanel.getTabs().remove(tabTwo);	
			}
			if(tabPanel.getTabs().indexOf(tabOne)==-1){	
				tabPanel.getTabs().add(tabOne);
			}
		}else {

			if(tabPanel.getTabs().indexOf(tabOne)!=-1){
				tabPanel.getTabs().remove(tabOne);
			
			}
			if(tabPanel.getTabs().indexOf(tabTwo)==-1){	
				tabPanel.getTabs().add(tabTwo);
			}
		}
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());
				caixaService.CustomQueryInteger("select count(*) from caixa c where c.id_usuario = "+SessaoController.usuarioCorrente.getId_usuario()+" and c.situacao = 'Aberto'").intValue();
			}
		});
		
			
			
	}
	/**
	 * Replaces contasAbertas with the query result, sorts it by table number and rebuilds the grid
	 * with one button per table.
	 */
	public void pesquisarContas(String sql) {	
		if (contasAbertas==null) {
			contasAbertas = new ArrayList<>();
		}
		contasAbertas.clear();
		contasAbertas.addAll(mesaService.customSelect(sql,new Mesa()));
		// Sorts numerically through toInt, so "9" comes before "10". A table number that is not
		// numeric throws NumberFormatException, and the grid is not rebuilt.
		contasAbertas.sort((o1,o2) -> toInt(o1.getNumero_mesa()).compareTo(toInt(o2.getNumero_mesa())));		
		gridContas.getChildren().clear();		
		int row =  0;
		// Columns run from 0 to qntidadeColunas inclusive, so each row holds 8 buttons.
		int coluna = 0, qntidadeColunas = 7;
		Button button = null;
		for (Mesa m : contasAbertas) {			
			button = new Button();
			VBox box = new VBox();
			box.setAlignment(Pos.CENTER);				
			Label numero = new Label(m.getNumero_mesa());		
			numero.setStyle("-fx-font-weight: bold; -fx-fill: white; -fx-text-fill: white;-fx-font-size: 15px");			
			Label valor = new Label(OUtils.formataParaMoeda(m.getValor_total()));	
			valor.setStyle("-fx-opacity: 0.6; -fx-fill: white; -fx-text-fill: white; -fx-font-size: 11px; -fx-font-weight: THIN");			
			box.getChildren().addAll(numero,valor);
			button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			button.setGraphic(box);
			button.getStyleClass().add("btn-info");			
			button.setPrefSize(500, 500);
			button.setFocusTraversable(false);
			button.setWrapText(true);	
			if (SessaoController.parametroEmpresaLogado.getPre_fechamento_modo_seguro() ) {
				if (m.getSituacao().equals("Aberta")) {
					button.setDisable(true);
					button.getStyleClass().add("btn-info");
					button.getStyleClass().remove("btn-danger");																
				}else {
					button.setDisable(false);
					button.getStyleClass().remove("btn-info");
					button.getStyleClass().add("btn-danger");
				}				
			}
			// This check runs after the safe-mode block and sets the button's final state:
			// 'Recebendo' gets btn-primary-j, any other situation gets btn-danger, and both
			// branches enable the button.
			if (m.getSituacao().equals("Recebendo")) {			
				button.setDisable(false);
				button.getStyleClass().remove("btn-info");
				button.getStyleClass().add("btn-primary-j");				
			}else {
				button.setDisable(false);
				button.getStyleClass().remove("btn-info");
				button.getStyleClass().add("btn-danger");
			}			
			button.setOnAction(event ->{
				// Importing requires at least one cash session ('Aberto') for the current user,
				// because receipts are booked into SessaoController.caixaCorrente.
				Integer addCaixa = caixaService.CustomQueryInteger("select COUNT(*) from caixa where situacao = 'Aberto' and id_usuario = "+SessaoController.usuarioCorrente.getId_usuario());
				if (addCaixa==0) {
					Mensagem.mesagemAlerta("Não existe aberto na outra ponta para o usuário "+SessaoController.usuarioCorrente.getUsuario()+" !", btnSair.getScene().getWindow());
					return;
				}
				// In safe mode only a 'Recebendo' table may be imported; any other table shows the
				// alert and the window closes.
				if (SessaoController.parametroEmpresaLogado.getPre_fechamento_modo_seguro() ) {
					if (m.getSituacao().equals("Recebendo")) {					
					}else {
						Mensagem.mesagemAlerta("Faça o pré-fechamento em homologação.\nApós o pré-fechamento localize-a novamente!", btnSair.getScene().getWindow());
						Modulo.fecharJanela(btnSair.getScene());
						return;
					}
				}				
				if (Mensagem.mensagemConfirm("Deseja importar a conta "+m.getNumero_mesa()+" ?", "Confirma")) {					
					try {						
						// A result of 1 means the copy finished: the window closes, the table
						// screen reloads and its reference is cleared. A result of 0 means a local
						// table with that number is in use.
						if (importarConta(m) == 1) {
							fecharJanela();
							mesaController.pesquisarTodasMesas(new ActionEvent());
							mesaController = null;
						}else {
							Mensagem.mesagemAlerta("A mesa com nº "+ m.getNumero_mesa()+" encontra-se em uso.\nFaça-a liberação primeiramente para poder localizá-la!", gridContas.getScene().getWindow());
						}						
					} catch (Exception e) {
						LogUtils.error(e);
						Mensagem.mesagemAlerta("Erro ao importar a conta!", btnSair.getScene().getWindow());
						fecharJanela();
					}
				}				
			});
			if (row < 0)
                 continue;
            gridContas.add(button, coluna, row);
            // The pre-increment moves the column before the test: after the button at column 7,
            // coluna becomes 8, goes back to 0 and the row advances. Ten tables give row 0 columns
            // 0 to 7 and row 1 columns 0 to 1.
            if (++coluna > qntidadeColunas) {
            	coluna = 0;
            	row++;
            }
		}
	}
	@FXML
	private void sair(ActionEvent event)  {
		// Clears the selection flags before closing, so no row comes back selected.
		tblDelivery.getItems().forEach(p -> p.setSelecionado(false));
		Modulo.fecharJanela(btnSair.getScene());
	}
	
	/**
	 * Copies one table account. It finds or creates a local table with the same number, returning
	 * 0 if that table is open or receiving. It copies the order, links the source order to the
	 * copy, copies the items and pairs the cancellations, copies the 'Recebido' receipts with
	 * their cash entries, and updates the local table. It then selects that table in
	 * mesaController, which must be non-null, and opens the closing screen.
	 */
	public Integer importarConta(Mesa m) {
		Mesa mesaLivre = ((Mesa) SessaoController.defaultDao.mesaService.getByIDCustomQuery("select * from mesa  m where m.numero_mesa = "+m.getNumero_mesa()+" "
				+ "and m.id_empresa = "+SessaoController.empresaLogada.getId_empresa()   ,m));		
		try {
			// A lookup result with a null id counts as no match. Any exception here, including a
			// null result, leads to the same path: m itself gets a null id and is inserted, so the
			// caller's Mesa object is changed too.
			if (mesaLivre.getId_mesa() == null) {
				mesaLivre = m;
				mesaLivre.setId_mesa( null );
				mesaLivre = SessaoController.defaultDao.mesaService.insert(mesaLivre);				
			}else {				
				// An existing free table only takes the name and the inactive flag from the
				// source; its situation and total are set further down.
				mesaLivre.setNome(m.getNome());
				mesaLivre.setInativo(m.getInativo());
				if (mesaLivre.getSituacao().equals("Aberta") || mesaLivre.getSituacao().equals("Recebendo")) {
					Mensagem.mesagemAlerta("A mesa com nº "+ m.getNumero_mesa()+" encontra-se em uso.\nFaça-a liberação primeiramente para poder localizá-la!", gridContas.getScene().getWindow());
					return 0;
				}
			}
		} catch (Exception e) {
			mesaLivre = m;
			mesaLivre.setId_mesa( null );
			mesaLivre = SessaoController.defaultDao.mesaService.insert(mesaLivre);
		}
		// The source order is found through m's current order id, and its items and receipts are
		// read before the order object is reused for the insert.
		Pedido pedido = pedidoService.getByID(m.getPedido_corrente(),new Pedido());
		List<Pedido_item> itensDoPedido = pedidoItemService.customSelect(
				"select * from pedido_item where id_pedido = "+pedido.getId_pedido(), new Pedido_item());
		
		List<Pedido_recebimento> recebimentos = pedidoRecebimentoService.customSelect(
				"select * from pedido_recebimento where id_pedido = "+pedido.getId_pedido(), new Pedido_recebimento());
		
		
		// Clearing the id makes the insert create a new row, while num_pedido keeps the source
		// order id as a back reference.
		pedido.setId_pedido(null);
		pedido.setNum_pedido(m.getPedido_corrente());
		pedido.setId_mesa(mesaLivre.getId_mesa());			
		Pedido ped2 = SessaoController.defaultDao.pedidoService.insert(pedido);
		// When the copy carries an id_order_garcom, a ClientMetre is created with a "bloquear"
		// action for the source order id.
		if (ped2.getId_order_garcom() != null) {
			new ClientMetre("{\"action\": \"bloquear\" , \"id_order\": "+m.getPedido_corrente()+"}");	
		}
		
		// The source order is read again because pedido was changed for the insert. Its num_pedido
		// is pointed at the new copy and its localisation time is stamped.
		Pedido p3 = pedidoService.getByID(m.getPedido_corrente(), new Pedido());
		p3.setNum_pedido(ped2.getId_pedido());
		p3.setDt_localizacao(new Date());
		pedidoService.merge(p3);
		List<Pedido_item> itensCanceladosTRansferidos = new ArrayList<>();
		// Each item is inserted as a new row under the new order, attributed to the current user
		// and with solicitante cleared. The returned rows are kept for pairing.
		for (Pedido_item pedido_item : itensDoPedido) {			
			pedido_item.setId_pedido_item(null);
			pedido_item.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());					
			pedido_item.setId_pedido(ped2.getId_pedido());
			pedido_item.setSolicitante(null);			
			Pedido_item pi = SessaoController.defaultDao.pedidoItemService.insert(pedido_item);
			itensCanceladosTRansferidos.add(pi);									
		}
		for (Pedido_item pi : itensCanceladosTRansferidos) {
			// A cancelled or transferred item is paired with the first unpaired 'Registrado' item
			// that has the same product, message and price and the opposite quantity. For example,
			// a Cancelado line of -2 pairs with a Registrado line of 2, and its solicitante gets
			// that item's id. BigDecimal.equals also compares scale, so 2 and 2.00 do not match.
			if ((pi.getSituacao().equals("Cancelado") || pi.getSituacao().equals("Transferido")) && pi.getSolicitante() == null) {
				// Recomputed for each item, so rows already marked localizado in earlier passes
				// cannot be paired again.
				List<Pedido_item> pies = itensCanceladosTRansferidos.stream().filter(p -> !p.getLocalizado()).collect(Collectors.toList());			
				for (Pedido_item pai : pies) {				
					if (pai.getSituacao().equals("Registrado") && pai.getProduto().equals(pi.getProduto()) && pai.getMensagem().equals(pi.getMensagem()) && pai.getPreco().equals(pi.getPreco())) {
						if ((pi.getQuantidade().negate().equals(pai.getQuantidade()))) {	
							System.out.println("PI QUANTIDADE  "+pi.getQuantidade());
							System.out.println("PAI QUANTIDADE "+pai.getQuantidade());
							System.out.println("SOLICITANTE "+pai.getId_pedido_item().toString());					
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
		// Only receipts with status 'Recebido' are copied. A linked receivable is copied and
		// repointed to the new order first, so the new receipt can reference the copy.
		for (Pedido_recebimento pr : recebimentos) {
			if (pr.getStatus().equals("Recebido")) {	
				pr.setId_pedido(ped2.getId_pedido());
				pr.setId_pedido_recebimento(null);
				Contas_receber cr = null;
				if (pr.getId_contas_receber() != null) {
					cr = contasReceberService.getByID(pr.getId_contas_receber(), new Contas_receber());	
					cr.setId_conta(pr.getId_pedido());
					Contas_receber cr3 = SessaoController.defaultDao.contasReceberService.insert(cr);
					pr.setId_contas_receber(cr3.getId_contas_receber());
				}else {
					pr.setId_contas_receber(null);
				}
				pr = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
				// Each copied receipt also creates a credit ("C") cash item in the current cash
				// session. Its ledger account comes from the payment form, and the session totals
				// are recomputed after every insert.
				Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
				Caixa_item cii = new Caixa_item();		
				cii.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
				cii.setId_plano_contas(fq.getId_plano_contas());
				cii.setHistorico("Recebimento da conta/mesa "+m.getNumero_mesa()+" recebido na forma de "+fq.getDescricao()+ " no valor de "+OUtils.formataParaMoeda(pr.getValor_recebido()));
				cii.setValor(pr.getValor_recebido());
				cii.setTipo_movimento("C");
				cii.setForma_quitacao(fq.getDescricao());
				cii.setData(pr.getDt_recebimento());
				cii.setHora(pr.getDt_recebimento());
				cii.setId_forma_quitacao(pr.getId_forma_quitacao());
				cii.setId_pedido(pr.getId_pedido());	
				cii.setId_pedido_recebimento(pr.getId_pedido_recebimento());
				cii.setTipo("Recebimento");
				cii.setEstornado(false);
				cii.setRecebimento_encerramento_conta(false);									
				SessaoController.defaultDao.caixaItemService.insert(cii);					
				SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
			}
		}	
		
								
		mesaLivre.setSituacao(m.getSituacao());		
		// The open balance is the total minus the amount received, rounded away from zero: 57.301
		// - 20 = 37.301 becomes 37.31.
		mesaLivre.setValor_total(ped2.getTotal_pedido().subtract(ped2.getValor_recebido()).setScale(2, RoundingMode.UP));
		mesaLivre.setPedido_corrente(ped2.getId_pedido());
		ped2.setUsuario_responsavel(SessaoController.usuarioCorrente.getId_usuario());		
		SessaoController.defaultDao.pedidoService.merge(ped2);
		SessaoController.defaultDao.mesaService.merge(mesaLivre);			
		// mesaController must still be set here; when opening the closing screen fails, the error
		// is logged and the copy still counts as done.
		mesaController.selecionarMesa(mesaLivre.getNumero_mesa());	
		tblDelivery.getItems().forEach(p -> p.setSelecionado(false));
		try {
			Modulo.toFechamentoConta();
		} catch (IOException ex) {
			LogUtils.error(ex);
		}
		return 1;
	}
	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text, which makes the
	 * sort in pesquisarContas fail.
	 */
	public Integer toInt(String s) {
		return Integer.parseInt(s);
	}
	@FXML
	private void localizarContas(ActionEvent event) {		
		localizarContasSelecionadas();
	}
	@FXML
	private void pesquisarContas(ActionEvent event) {
		// Parsing to Long drops leading zeros, so "007" searches for table 7. The button binding
		// and the numeric mask keep the text non-empty and made of digits.
		Long numero = Long.parseLong(iptNumero.getText().trim());
		pesquisarContas("select * from mesa  where situacao in ('Aberta','Recebendo') and numero_mesa = "+numero.toString()+" "
				+ "and id_empresa = "+SessaoController.empresaLogada.getId_empresa());		
	}
	@FXML
	private void pesquisarContasAbertas(ActionEvent event) {
		pesquisarContas("select * from mesa  where situacao in ('Aberta','Recebendo') "
				+ "and id_empresa = "+SessaoController.empresaLogada.getId_empresa());		
	}
	
	
	@FXML
	private void selecionouDelivery(Event event) {
		// Runs on every tab selection event but loads data only when the delivery tab is chosen.
		// It fills the date pickers with yesterday and tomorrow and lists only 'Aguardando
		// Conferência' orders with no num_pedido, which is narrower than pesquisarDelivery's
		// filter.
		if (tabTwo.isSelected()) {
			itensDelivery = FXCollections.observableArrayList();	
			iptPeriodoInicio.setValue(DataUtil.asLocalDate(DataUtil.addDia(new Date(), -1)));
			iptPeriodoFim.setValue(DataUtil.asLocalDate(DataUtil.addDia(new Date(), 1)));										
			Date ini = DataUtil.addDia(new Date(),-1);
			String sql = "select * from pedido  p where p.tipo_pedido = 'D' and convert(p.dt_abertura,date) >= '"+OUtils.formataDataSQL(ini)+"' "
					+ "and convert(p.dt_abertura,date) <= '"+OUtils.formataDataSQL(DataUtil.addDia(new Date(),1))+"'"
					+ "and p.situcao = 'Aguardando Conferência'and p.num_pedido is null";
			List<Pedido> pedidosDelivery = pedidoService.customSelect(sql, new Pedido());		
			for (Pedido pedido : pedidosDelivery) {
				itensDelivery.add(new PedidoExpedicao(pedido));
			}
			tblDelivery.setItems(itensDelivery);
		}
	}
	/**
	 * Counts and sums the selected rows: two rows of 10.50 and 4.50 give "2" and the formatted
	 * 15.00. The load button is enabled only while at least one row is selected.
	 */
	public void totalizarItensSelecionadosDelivery() {			
		lblContasSelecionadas.setText(tblDelivery.getItems().stream().filter( p -> p.getSelecionado()).count()+"");
		lblValorSelecionar.setText(
				OUtils.formataParaMoeda(
					tblDelivery.getItems().stream().filter( p -> p.getSelecionado())
					.map(PedidoExpedicao::getTotal)
				    .reduce(BigDecimal.ZERO, BigDecimal::add))
				);
		if (tblDelivery.getItems().stream().filter( p -> p.getSelecionado()).count() > 0) {
			btnCarregarContas.setDisable(false);
		}else {
			btnCarregarContas.setDisable(true);
		}		
	}
	@FXML
	private void pesquisarDelivery(ActionEvent event) {
		// Lists delivery orders opened within the chosen dates, excluding finished, cancelled and
		// grouped ones, newest first. An id list such as "12, a, 15" becomes "12,15"; if nothing
		// valid remains, no id filter is applied.
		itensDelivery = FXCollections.observableArrayList();	
		Date ini = DataUtil.asDate(iptPeriodoInicio.getValue());
		Date fim = DataUtil.asDate(iptPeriodoFim.getValue());	
		String append = "";
		if (!iptPedidos.getText().isEmpty()) {
			// only numeric order ids are passed on to the query
			String pedidosInformados = Arrays.stream(iptPedidos.getText().split(","))
					.map(String::trim).filter(s -> s.matches("\\d+"))
					.collect(Collectors.joining(","));
			if (!pedidosInformados.isEmpty()) {
				if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
					append = " and numero_pedido in ("+pedidosInformados+")";
				}else {
					append = " and id_pedido in ("+pedidosInformados+")";
				}
			}
		}
		String sql = "select * from pedido  p where p.tipo_pedido = 'D' and date(p.dt_abertura) >= '"+OUtils.formataDataSQL(ini)+"' "
				+ "and date(p.dt_abertura) <= '"+OUtils.formataDataSQL(fim)+"'"+append
				+ " and p.situcao not in ('Finalizado','Cancelado','Agrupado') order by id_pedido desc";				
		List<Pedido> pedidosDelivery = pedidoService.customSelect(sql, new Pedido());		
		for (Pedido pedido : pedidosDelivery) {
			itensDelivery.add(new PedidoExpedicao(pedido));
		}	
		tblDelivery.setItems(itensDelivery);
	}
	@FXML 
	private void carregarContasDelivery(ActionEvent event) {
		// For each selected row, the order is read again by id before copying.
		if (Mensagem.mensagemConfirm("Confirma o carregamento dos pedidos?", btnSair.getScene().getWindow()) == true) {
			List<Pedido> pedidos = new ArrayList<>();
			tblDelivery.getItems().stream().filter( pe -> pe.getSelecionado())
			.map(pe -> pedidoService.getByID(pe.getIdPedido(), new Pedido()))
			.map(ped -> ped)
			.forEachOrdered(ped -> {
				pedidos.add(ped);
			});
			
			List<String> pedErro = new ArrayList<>();
			
			for (Pedido p : pedidos) {
				// An order counts as already imported when the session DAO holds a non-cancelled,
				// non-finished, non-grouped order whose num_pedido is this order's id; such orders
				// are skipped with an alert.
				Integer count = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from pedido p where p.num_pedido = "+p.getId_pedido()+" and p.situcao not in ('Cancelado','Finalizado','Agrupado')");				
				if (count == 0) {
					try {
						List<Pedido_item> itensPedido = pedidoItemService.customSelect("select * from pedido_item where id_pedido = "+p.getId_pedido(), new Pedido_item());
						List<Pedido_recebimento> recebimentos = pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = "+p.getId_pedido(), new Pedido_recebimento());
						// The copy keeps the source id in num_pedido, is attached to the table
						// that mesaPorNumeroSemPedido returns for 999999999, and restarts as
						// awaiting conference with no closing date.
						p.setNum_pedido(p.getId_pedido());					
						p.setId_pedido(null);
						p.setId_mesa(SessaoController.defaultDao.mesaDao.mesaPorNumeroSemPedido(999999999).getId_mesa());
						p.setDt_fechamento(null);
						p.setDt_localizacao(new Date());
						p.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());									
						Pedido p2 = SessaoController.defaultDao.pedidoService.insert(p);									
						// After the insert, the source row's num_pedido is set to the new id,
						// which links the two rows in both directions.
						pedidoService.CustomMerge("update pedido p set p.num_pedido = "+p2.getId_pedido()+" where id_pedido = "+p.getNum_pedido());
						p.setNum_pedido(p2.getId_pedido());
						for (Pedido_item pi : itensPedido) {
							pi.setId_pedido(p2.getId_pedido());
							SessaoController.defaultDao.pedidoItemService.insert(pi);
						}
						// Receipts are copied the same way as in importarConta, with the cash
						// history naming the new order id.
						for (Pedido_recebimento pr : recebimentos) {
							if (pr.getStatus().equals("Recebido")) {	
								pr.setId_pedido(p2.getId_pedido());
								pr.setId_pedido_recebimento(null);
								Contas_receber cr = null;
								if (pr.getId_contas_receber() != null) {
									cr = contasReceberService.getByID(pr.getId_contas_receber(), new Contas_receber());	
									cr.setId_conta(pr.getId_pedido());
									Contas_receber cr3 = SessaoController.defaultDao.contasReceberService.insert(cr);
									pr.setId_contas_receber(cr3.getId_contas_receber());
								}else {
									pr.setId_contas_receber(null);
								}
								pr = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
								Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
								Caixa_item cii = new Caixa_item();		
								cii.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
								cii.setId_plano_contas(fq.getId_plano_contas());
								cii.setHistorico("Recebimento do pedido deleivery "+p2.getId_pedido()+" recebido na forma de "+fq.getDescricao()+ " no valor de "+OUtils.formataParaMoeda(pr.getValor_recebido()));
								cii.setValor(pr.getValor_recebido());
								cii.setTipo_movimento("C");
								cii.setForma_quitacao(fq.getDescricao());
								cii.setData(pr.getDt_recebimento());
								cii.setHora(pr.getDt_recebimento());
								cii.setId_forma_quitacao(pr.getId_forma_quitacao());
								cii.setId_pedido(pr.getId_pedido());	
								cii.setId_pedido_recebimento(pr.getId_pedido_recebimento());
								cii.setTipo("Recebimento");
								cii.setEstornado(false);
								cii.setRecebimento_encerramento_conta(false);									
								SessaoController.defaultDao.caixaItemService.insert(cii);					
								SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
							}
						}
						SessaoController.defaultDao.pedidoService.mergenoreturn(p);	
					} catch (Exception e) {
						e.printStackTrace();
						pedErro.add(p.getId_pedido().toString());						
					}								
				}else {
					Mensagem.mesagemAlerta("O pedido "+p.getId_pedido()+" já tem uma importação!");
				}				
			}
			// The expedition table is reloaded and released only when every order copied. In
			// either case the selections are cleared, the window closes and mesaController is
			// released.
			if (pedErro.size() > 0) {
				Mensagem.mesagemAlerta("Não foi possível carregar o pedido(s) "+pedErro.stream().collect(Collectors.joining(","))+"", btnSair.getScene().getWindow());
			}else {
				expedicaoController.loadTableExpedicao(false);
				expedicaoController = null;	
			}
			tblDelivery.getItems().forEach(p1 -> p1.setSelecionado(false));
			tblDelivery.refresh();
			Modulo.fecharJanela(btnSair.getScene());
			mesaController = null;			
		}		
	}
	public void localizarContasSelecionadas() {
		// Nothing happens on a blank password. Otherwise the stored password is compared, ignoring
		// case, with CriptoUtils.criptografaSenha of the entry before every listed account is
		// imported.
		String pass = Mensagem.mensagemPassword("Informe sua senha para\n confirmar o carregamento das contas!");		
		if (!pass.trim().isEmpty()) {	
			if (SessaoController.usuarioCorrente.getSenha().equalsIgnoreCase(CriptoUtils.criptografaSenha(pass))) {
				importarTodas();
				Mensagem.mesagemInfo("Contas carregamento com sucesso!");
			}else {
				Mensagem.mesagemAlerta("Senha informada é incorreta ou inválida!", btnSair.getScene().getWindow());
			}			
		}
	}
	@FXML
	private void enterLocalizaConta(KeyEvent event) {
		if (event.getCode() == KeyCode.ENTER) {
			if (iptNumero.getText() != null && !iptNumero.getText().isEmpty()) {				
				Long numero = Long.parseLong(iptNumero.getText().trim());
				// Matches against the last search list, not the database. The Long round trip
				// means the text "07" matches numero_mesa "7" but not "07".
				contasAbertas.stream().filter(m -> m.getNumero_mesa().equalsIgnoreCase(numero.toString())).forEach(c -> {					
					if (SessaoController.parametroEmpresaLogado.getPre_fechamento_modo_seguro() && !c.getSituacao().equalsIgnoreCase("Recebendo")) {
						Mensagem.mensagemAlerta("Não é possivel importar uma Conta/Mesa "+numero.toString()+" \n sem antes fazer o pre-fechamento!");
						// Returning inside the lambda skips only this entry.
						return;
					}
					if (importarConta(c)==1) {						
						fecharJanela();
						mesaController.pesquisarTodasMesas(new ActionEvent());
						mesaController = null;
					}else {
						Mensagem.mesagemAlerta("A mesa com nº "+ numero.toString()+" encontra-se em uso.\nFaça-a liberação primeiramente para poder localizá-la!", gridContas.getScene().getWindow());
						iptNumero.setText(null);
					}
				});			
			}else {
				Mensagem.mensagemAlerta("Preencha o número da Conta/Mesa!");
	            iptNumero.requestFocus();
			}
		}		
	}
	/**
	 * Closes the window through its Window, while sair and the safe-mode path close it through the
	 * Scene.
	 */
	public void fecharJanela() {
		Modulo.fecharJanela(btnSair.getScene().getWindow());
	}
	@FXML
	private void selecionarTodos(ActionEvent event) {
		tblDelivery.getItems().forEach(p ->{
			p.setSelecionado(true);
		});
		// Changing the model flags does not update the checkboxes already built, so the table is
		// refreshed to rebuild them and the totals are recomputed directly.
		tblDelivery.refresh();
		totalizarItensSelecionadosDelivery();
	}
	@FXML
	private void deselecionarTodos(ActionEvent event) {
		tblDelivery.getItems().forEach(p ->{
			p.setSelecionado(false);
		});
		tblDelivery.refresh();
		totalizarItensSelecionadosDelivery();
	}
	/**
	 * Imports every table in contasAbertas in turn. A failure is logged and the loop moves on to
	 * the next table, and a result of 0 is ignored. mesaController is released only after the
	 * loop, because each importarConta call uses it.
	 */
	public void importarTodas() {		
		contasAbertas.forEach(m -> {			
			try {
				importarConta(m);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		});
		mesaController = null;			
	}				
}
