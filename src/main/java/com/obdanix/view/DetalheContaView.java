/*
 * Fills the account detail screen from the order and table held in static fields of
 * DetalheContaController. The constructor first writes the header labels from the order, then
 * binds the item and payment tables. Both steps read DetalheContaController.mesa and
 * DetalheContaController.pedido, so these must be set before construction. Customer, table, user
 * and payment-method names are looked up through the services on SessaoController.defaultDao.
 * startTables stores freshly loaded lists back into the controller's static fields and gives each
 * column a cell value factory, with getTransferenciaInfo supplying the transfer column's text.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.DetalheContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.OUtils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class DetalheContaView {
    public DetalheContaController	detalheContaController;


	/**
	 * The label, button and table fields of dConta are used directly by init and startTables, so
	 * they must be non-null before this runs.
	 */
	public DetalheContaView(DetalheContaController dConta) {
		detalheContaController = dConta;
		init();
		startTables();
	}


	public void init() {
		detalheContaController.lblTituloConta.setText(DetalheContaController.mesa.getNumero_mesa().toString());
		detalheContaController.lblConta.setText(DetalheContaController.mesa.getNumero_mesa().toString() + " - #" +DetalheContaController.pedido.getId_pedido() );
		detalheContaController.lblAbertura.setText( DataUtil.toDateYYYYMMDDHHMMSS(DetalheContaController.pedido.getDt_abertura()));
		detalheContaController.lblFechamento.setText(DataUtil.toDateYYYYMMDDHHMMSS(DetalheContaController.pedido.getDt_fechamento()));
		// The customer is fetched by the order's id_cliente, with a new Cliente as the template,
		// and cast before its name is read.
		detalheContaController.lblCliente.setText( ((Cliente) SessaoController.defaultDao.clienteService.getByID(DetalheContaController.pedido.getId_cliente(), new Cliente())).getNome());
		detalheContaController.lblTotal.setText( OUtils.formataParaMoeda(DetalheContaController.pedido.getTotal_pedido()));
		detalheContaController.lblCouvert.setText( OUtils.formataParaMoeda(DetalheContaController.pedido.getCouvert()));
		// The service fee is shown as a percentage with " %" appended, not formatted as currency
		// like the other amounts.
		detalheContaController.lblTaxaServico.setText(DetalheContaController.pedido.getTaxa_servico() + " %");
		detalheContaController.lblTaxaEntrega.setText( OUtils.formataParaMoeda(DetalheContaController.pedido.getTaxa_entrega()));
		detalheContaController.lblDesconto.setText( OUtils.formataParaMoeda(DetalheContaController.pedido.getDesconto()));
		detalheContaController.lblDescontoCliente.setText(OUtils.formataParaMoeda( DetalheContaController.pedido.getDesconto_cliente()));
		detalheContaController.lblAcrescimo.setText(OUtils.formataParaMoeda( DetalheContaController.pedido.getAcrescimo()));
		detalheContaController.lblRecebido.setText( OUtils.formataParaMoeda(DetalheContaController.pedido.getValor_recebido()));
		detalheContaController.lblSituacao.setText(DetalheContaController.pedido.getSitucao());

		Pedido p = DetalheContaController.pedido;
		detalheContaController.lblTelefone.setText(DetalheContaController.pedido.getNumero_telefone());
		// An address appears only for type "D" (case-insensitive). When retirada is false it reads
		// "logradouro, numero. bairro", e.g. "Rua A, 10. Centro". When retirada is true it shows
		// the counter-pickup text, and any other order type gets an empty string.
		detalheContaController.lblEndereco.setText(p.getTipo_pedido().equalsIgnoreCase("D") ? p.getRetirada() == false ? p.getLogradouro_entrega() + ", " + p.getNumero_entrega() + ". " + p.getBairro_entrega() : "Retirada em Balc\u00e3o" : "");
		detalheContaController.lblOrigem.setText(DetalheContaController.pedido.getOrigem());
		// The type code "D" maps to Delivery, "B" to Balcão, and any other code to Mesa.
		detalheContaController.lblTipoConta.setText(DetalheContaController.pedido.getTipo_pedido().equalsIgnoreCase("D") ? "Delivery" : (DetalheContaController.pedido.getTipo_pedido().equalsIgnoreCase("B") ? "Balc\u00e3o" : "Mesa"));
		detalheContaController.lblTelefone.setText(DetalheContaController.pedido.getNumero_telefone());
		detalheContaController.lblForma.setText(DetalheContaController.pedido.getForma_pagamento());
	
		
		// With tasting mode off for the company the button is hidden. Otherwise the table's
		// current degustacao_ativa flag decides the button: active offers leaving with the
		// BELL_SLASH icon, inactive offers entering with BELL.
		if(!SessaoController.parametroEmpresaLogado.getModo_degustacao()) {
			detalheContaController.btnDegustacao.setVisible(false);
		}else {
			Mesa m =  SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
			
			if(m.getDegustacao_ativa()) {
				
				detalheContaController.btnDegustacao.setText("Sair da Degusta\u00e7\u00e3o");
				detalheContaController.iconDegustacao.setGlyphName("BELL_SLASH");
				
			}else {
				
				detalheContaController.btnDegustacao.setText("Entrar em Degusta\u00e7\u00e3o");
				detalheContaController.iconDegustacao.setGlyphName("BELL");
				
			}
		}
		
		
	}


	public void startTables() {


		// A new list replaces whatever the static field held before. It is filled with the order's
		// items and then bound to tblMovimentacao.
		DetalheContaController.itens = FXCollections.observableArrayList();
		DetalheContaController.itens.clear();
		DetalheContaController.itens.addAll(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(DetalheContaController.pedido.getId_pedido()));
		detalheContaController.tblMovimentacao.setItems(DetalheContaController.itens);

		detalheContaController.colSituacao.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cellData.getValue().getSituacao());
		});

		// This column yields a VBox node rather than text. It shows the product name, a "quantity
		// x price" line, and a smaller faded message line only when the message is non-null and
		// non-empty.
		detalheContaController.colProduto.setCellValueFactory(cellData -> {
			VBox vb = new VBox();
			Label produto = new Label(cellData.getValue().getProduto());
			Label qntPreco = new Label(cellData.getValue().getQuantidade() + " x " + OUtils.formataParaMoeda(cellData.getValue().getPreco()));
			vb.getChildren().addAll(produto, qntPreco);
			if (cellData.getValue().getMensagem() != null && cellData.getValue().getMensagem().length() > 0) {
				Label recado = new Label(cellData.getValue().getMensagem());
				recado.setStyle("-fx-font-size: 10px; -fx-opacity: 0.6");
				vb.getChildren().add(recado);
			}
			return new SimpleObjectProperty(vb);
		});

		detalheContaController.colHora.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(DataUtil.toDateYYYYMMDDHHMMSS( cellData.getValue().getDt_pedido()));
		});

		detalheContaController.colAtendente.setCellValueFactory(cellData -> {
		// The attendant name is looked up by id_usuario each time a cell value is produced, so
		// rendering rows queries the user service.
		return new SimpleStringProperty(SessaoController.defaultDao.usuarioService.getByID( cellData.getValue().getId_usuario(), new Usuario()).getNome());
		});

		detalheContaController.colTerminal.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cellData.getValue().getIp_registro());
		});

		detalheContaController.colTotal.setCellValueFactory(cellData -> {
			return new SimpleStringProperty( OUtils.formataParaMoeda(cellData.getValue().getTotal()));
		});

		detalheContaController.colTransferido.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(getTransferenciaInfo(cellData.getValue()));
		});



		//AbaPagamento

		DetalheContaController.recebimentos = FXCollections.observableArrayList();
		DetalheContaController.recebimentos.clear();
		// Receipts are selected by the order's id, which is concatenated into the query text, and
		// are bound to tblRecebimentos through another new list.
		DetalheContaController.recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + DetalheContaController.pedido.getId_pedido(), new Pedido_recebimento()));
		detalheContaController.tblRecebimentos.setItems(DetalheContaController.recebimentos);

		detalheContaController.colRecebimentoHora.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(DataUtil.toDateYYYYMMDDHHMMSS(cellData.getValue().getDt_recebimento()));
		});

		detalheContaController.colRecebimentoValor.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getValor_recebido()));
		});

		detalheContaController.colRecebimentoNome.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cellData.getValue().getNome_cliente());
		});

		detalheContaController.colRecebimentoForma.setCellValueFactory(cellData -> {

			// The payment method's description is fetched by id_forma_quitacao for each cell.
			return new SimpleStringProperty(SessaoController.defaultDao.formasQuitacaoService.getByID(cellData.getValue().getId_forma_quitacao(), new Forma_quitacao()).getDescricao());

		});

		detalheContaController.colStatus.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cellData.getValue().getStatus());
		});

	}

	
	/**
	 * Returns text only when transferido is TRUE; null or false gives "". The null test comes
	 * first because unboxing a null Boolean would throw NullPointerException. With situacao
	 * "Transferido" the item left for transferencia_destino, e.g. "Transferido para a conta 5".
	 * With "Registrado" it came from transferencia_origem, and any other situacao gives "".
	 */
	public String getTransferenciaInfo(Pedido_item pi) {
		
		if (pi.getTransferido() != null) {
			if(pi.getTransferido()) {
				
				if(pi.getSituacao().equals("Transferido")) {
					
					return "Transferido para a conta " +  pi.getTransferencia_destino();
				}else if(pi.getSituacao().equals("Registrado")) {
					return "Veio da conta " + pi.getTransferencia_origem();
				}else {
				return "";
				}
			}else {
				return "";
			}
		}else {
			return "";
		}
		
	}

	
}
