package com.obdanix.controller;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.pojo.TipoTerminal;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {

	public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
	@FXML
	public AnchorPane ancRight;
	@FXML
	public TableView<Pedido_item> idTableProduto;
	@FXML
	public TextField iptProduto;
	@FXML
	private AnchorPane gridRigth;
	@FXML
	public Region region;
	@FXML
	public Button btnMais, btnMenos, btnCancelar;

	@FXML
	private void goGarcon(ActionEvent event) {
		if (obrigaRegistrarPedido()) {
			if (TipoTerminal.CAIXA.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
				if (SessaoController.parametroEmpresaLogado.getTerminal_caixa_nao_altera_garcon()) {
					MetreMessage.dialogAlert("Este terminal não pode alterar responsável!", region,
							iptProduto.getScene().getWindow());
					return;
				}
			}
			Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
			removerListener();
		}
	}

	public Boolean obrigaRegistrarPedido() {
		boolean pode = itensData.stream().anyMatch(p -> p.getSituacao().equalsIgnoreCase("Pedido"));
		if (pode) {
			MetreMessage.dialogAlert("Por favor registre o pedido primeiro!", region, iptProduto.getScene().getWindow());
			return false;
		}
		return true;
	}

	@FXML
	private void goMesa(ActionEvent event) {
		if (obrigaRegistrarPedido()) {
			SessaoController.goToPesagem = false;
			Modulo.toMesa2();
			removerListener();
		}
	}

	private void sairSistema(ActionEvent event) {
		MainApp.palco.close();
	}

	@FXML
	private void abreMenuCaixa(ActionEvent event) {
		abrirMenuCaixa();
	}

	public void abrirMenuCaixa() {
		if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
			return;
		}
		try {
			SessaoController.itensTemporarios = new ArrayList<>();
			SessaoController.itensTemporarios
					.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
			Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
			removerListener();
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}

	@FXML
	private void adicionarQuantidade(ActionEvent event) {
		adicionarQuantidade();
	}

	public void adicionarQuantidade() {
		if (idTableProduto.getSelectionModel().getSelectedItem() != null) {
			if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada!", region,
						iptProduto.getScene().getWindow());
				return;
			}
			Pedido_item item = idTableProduto.getSelectionModel().getSelectedItem();
			Pedido_item novoPedido = new Pedido_item();
			novoPedido.setId_setor(item.getId_setor());
			novoPedido.setAgrupador(item.getAgrupador());
			novoPedido.setBalanca(item.getBalanca());
			novoPedido.setCusto(item.getCusto());
			novoPedido.setDt_pedido(new Date());
			novoPedido.setEvento(item.getEvento());
			novoPedido.setGarcon(item.getGarcon());
			novoPedido.setId_pedido(item.getId_pedido());
			novoPedido.setId_produto(item.getId_produto());
			novoPedido.setId_usuario(item.getId_usuario());
			novoPedido.setMensagem(item.getMensagem());
			novoPedido.setPreco(item.getPreco());
			novoPedido.setProduto(item.getProduto());
			novoPedido.setQuantidade(BigDecimal.ONE);
			novoPedido.setSabores_pizza(item.getSabores_pizza());
			novoPedido.setSituacao(item.getSituacao());
			novoPedido.setTotal(item.getPreco().multiply(BigDecimal.ONE));
			novoPedido.setTransferido(false);
			novoPedido.setItem_promocional(item.getItem_promocional());
			// accounts in this range are exempt from the service fee
			if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado
					.getConta_inicio_sem_taxa().intValue()
					&& Integer.parseInt(
							SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado
									.getConta_fim_sem_taxa().intValue()) {
				SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
				novoPedido.setIncide_taxa_servico(false);
				novoPedido.setTaxa_servico_valor(BigDecimal.ZERO);
			} else {
				novoPedido.setIncide_taxa_servico(
						SessaoController.defaultDao.produtoDao.isIncideTaxaServico(novoPedido.getId_produto()));
				if (novoPedido.getIncide_taxa_servico()
						&& SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
					novoPedido.setTaxa_servico_valor(
							novoPedido.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(
									new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(),
									ControllerUtils.arredondamentoTaxaServico));
				} else {
					novoPedido.setTaxa_servico_valor(BigDecimal.ZERO);
				}
			}
			itensData.add(novoPedido);
			removeLabels();
			idTableProduto.scrollTo(novoPedido);
		}
	}

	@FXML
	private void diminuiQuantidade(ActionEvent event) {
		diminuirQuantidade();

	}

	public void diminuirQuantidade() {
		if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
			MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada!", region,
					iptProduto.getScene().getWindow());
			return;
		}
		cancelarItemNoRestrict();
	}

	public void cancelarItemNoRestrict() {
		Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
		int sizeAntes = idTableProduto.getItems().size();
		if (pi != null) {
			if (quantidadeRestante(pi).doubleValue() > 0) {
				if (pi.getSituacao().equals("Pedido")) {
					if (pi.getQuantidade().doubleValue() > 1) {
						pi.setQuantidade(pi.getQuantidade().subtract(BigDecimal.ONE));
						pi.setTotal(pi.getPreco().multiply(pi.getQuantidade()));
					} else if (pi.getQuantidade().doubleValue() == 1) {
						itensData.remove(pi);
						removeLabels();
						btnMenos.setDisable(true);
						btnMais.setDisable(true);
						btnCancelar.setDisable(true);
					}
				} else if (pi.getSituacao().equals("Registrado")) {
					if ((SessaoController.parametroEmpresaLogado.getTerminal_garcon_cancela_item())
							|| (SessaoController.parametrosLocais.getTipoECF()
									.equals(TipoTerminal.CAIXA.toString()))) {
						if (SessaoController.acessoCorrente.getCancelar_item_pedido()) {
							if (MetreMessage.dialogConfirm("Exclusão", "Confirma a exclusão do " + pi.getProduto(), region,
									iptProduto.getScene().getWindow())) {
								pi.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
								diminuirItemRegistrado(pi);
								carregaDadosMesaCorrente();
								idTableProduto.getSelectionModel().clearSelection();
							}
						} else {
							// the current user lacks permission; ask for an administrator's password
							String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
							if (senha == null) {
								return;
							}
							try {
								Usuario uu = SessaoController.usuariosAdministradores.stream()
										.filter(u -> senha.equals(u.getSenha())).collect(Collectors.toList())
										.get(0);
								Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(),
										new Perfil());
								Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(),
										new Acesso());
								Boolean podeCancelarItem = aa.getCancelar_item_pedido();
								if (podeCancelarItem) {
									String responsavel = SessaoController.defaultDao.usuarioService
											.CustomQueryString("select ifnull(nome,usuario) from usuario where senha = '"
													+ senha.replace("\\", "\\\\").replace("'", "''") + "' limit 1");
									if (MetreMessage.dialogConfirm("Exclusão", "Você confirma a exclusão do " + pi.getProduto(),
											region, iptProduto.getScene().getWindow())) {
										pi.setResponsavel_cancelamento(responsavel);
										diminuirItemRegistrado(pi);
										carregaDadosMesaCorrente();
										idTableProduto.getSelectionModel().clearSelection();
									}
								} else {
									Mensagem.mensagemAlerta("Este usuário não possui permissão para cancelar itens!");
								}
							} catch (IndexOutOfBoundsException io) {
								Mensagem.mensagemAlerta(
										"A senha digitada não está associada a nenhum usuário com permissões administrativas!");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						MetreMessage.dialogAlert("Vá até o caixa para fazer o cancelamento!", region,
								iptProduto.getScene().getWindow());
					}
				}
			}
		}
		idTableProduto.refresh();
		int sizeDepois = idTableProduto.getItems().size();
		if (sizeDepois == 1) {
			idTableProduto.getSelectionModel().selectFirst();
		} else {
			if (sizeAntes != sizeDepois) {
				idTableProduto.getSelectionModel().selectLast();
			}
		}
	}

	private void diminuirItemRegistrado(Pedido_item pi) {
		BigDecimal qntCancelar;

		List<Pedido_item> itnsNaoCanceladosNaoTransferidos;

		Pedido_item pedido_item_cancelar;
		List<Pedido_item> itnsUser;
		String sql = "select * from pedido_item where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido()
				+ " and produto = '" + pi.getProduto().replace("\\", "\\\\").replace("'", "''")
				+ "' and REPLACE(REPLACE(REPLACE(REPLACE(mensagem, ' ', ''), '\\t', ''), '\\n', ''),\"'\",\"\") = '"
				+ pi.getMensagem().trim().replace(" ", "").replace("\n", "").replace("\t", "").replace("'", "") + "'";
		itnsNaoCanceladosNaoTransferidos = SessaoController.defaultDao.pedidoItemService.customSelect(sql, pi);
		Collection<List<Pedido_item>> agrupamentos = itnsNaoCanceladosNaoTransferidos.stream()
				.collect(Collectors.groupingBy(Pedido_item::getProduto)).values();
		List<Pedido_item> itensNegativos = new ArrayList<>();
		List<Pedido_item> itensPositivos = new ArrayList<>();
		for (List<Pedido_item> list : agrupamentos) {
			Collection<List<Pedido_item>> agrupamentosPorTipo = list.stream()
					.collect(Collectors.groupingBy(Pedido_item::getSituacao)).values();
			for (List<Pedido_item> list1 : agrupamentosPorTipo) {
				if (list1.get(0).getSituacao().equals("Cancelado")
						|| list1.get(0).getSituacao().equals("Transferido")) {
					itensNegativos.addAll(list1);
				} else {
					itensPositivos.addAll(list1);
				}
			}
		}
		itnsUser = new ArrayList<>();
		// net out cancelled/transferred quantities against the item they came from
		for (Pedido_item R : itensPositivos) {
			for (Pedido_item in : itensNegativos) {
				if (R.getId_pedido_item().equals(Integer.parseInt(in.getSolicitante()))) {
					R.setQuantidade(R.getQuantidade().add(in.getQuantidade()));
					R.setTotal(R.getQuantidade().multiply(R.getPreco()));
				}
			}
		}
		itnsUser.addAll(itensPositivos.stream().filter(p -> p.getQuantidade().doubleValue() > 0)
				.collect(Collectors.toList()));
		pedido_item_cancelar = new Pedido_item();
		if (itnsUser.size() > 1) {
			SelecionarPedidoItemController.itemSelecionado = pedido_item_cancelar;
			SelecionarPedidoItemController.itns = FXCollections.observableArrayList();
			SelecionarPedidoItemController.itns.addAll(itnsUser);
			SelecionarPedidoItemController.homeController = this;
			Bounds bounds = gridRigth.getBoundsInLocal();
			Bounds screenBounds = gridRigth.localToScreen(bounds);
			int x = (int) screenBounds.getMinX();
			int y = (int) screenBounds.getMinY();
			Modulo.novaJanelaAnchorWait(getClass().getResource("/fxml/SelecionarPedidoItemFXML.fxml"),
					iptProduto.getScene().getWindow(), x, y, ancRight.getWidth(), ancRight.getHeight());
			if (SelecionarPedidoItemController.itemSelecionado == null) {
				return;
			}
		} else {
			SelecionarPedidoItemController.itemSelecionado = itnsUser.stream().findFirst().orElse(null);
		}
		if ((SelecionarPedidoItemController.itemSelecionado == null)
				|| (SelecionarPedidoItemController.itemSelecionado.getId_produto() == null)) {
			return;
		}

		if ((!SelecionarPedidoItemController.itemSelecionado.getBalanca())
				&& (!SelecionarPedidoItemController.itemSelecionado.getEvento().equals("Pizza"))
				&& (!SelecionarPedidoItemController.itemSelecionado.getEvento().equals("Montagem"))) {
			qntCancelar = new BigDecimal(BigInteger.ZERO);
			pedido_item_cancelar = new Pedido_item(SelecionarPedidoItemController.itemSelecionado.getId_produto(),
					qntCancelar, SessaoController.mesaCorrente, SessaoController.garconCorrente, pi.getId_pedido(),
					SessaoController.defaultDao.produtoService
							.getByID(SelecionarPedidoItemController.itemSelecionado.getId_produto(), new Produto()));
			if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() == 1) {
				qntCancelar = BigDecimal.ONE;
			} else if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() > 1) {
				BigDecimal R = null;
				if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() > 1) {
					R = MetreMessage.dialogNumber("Quantos deseja excluir?", region);
					if (R.doubleValue() <= 0) {
						return;
					}
				} else {
					R = new BigDecimal("1.00");
				}
				if (R.doubleValue() <= SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue()) {
					qntCancelar = R;
				} else if (R.doubleValue() > SelecionarPedidoItemController.itemSelecionado.getQuantidade()
						.doubleValue()) {
					qntCancelar = SelecionarPedidoItemController.itemSelecionado.getQuantidade();
					if (MetreMessage.dialogConfirm("Exclusão", "Você esta removendo " + qntCancelar + " " + pi.getProduto()
							+ ". \n Você tem certeza?", region, iptProduto.getScene().getWindow())) {
						return;
					}
					R = MetreMessage.dialogNumber("Quantos deseja excluir?", region);
					if (R.doubleValue() <= 0) {
						return;
					}
					if (R.doubleValue() > SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue()) {
						qntCancelar = SelecionarPedidoItemController.itemSelecionado.getQuantidade();
					} else {
						qntCancelar = R;
					}
				}
			}
			SelecionarPedidoItemController.itemSelecionado.setQuantidade(
					SelecionarPedidoItemController.itemSelecionado.getQuantidade().subtract(qntCancelar));
			SelecionarPedidoItemController.itemSelecionado.setResponsavel_cancelamento(pi.getResponsavel_cancelamento());
			pi.setResponsavel_cancelamento(null);
			pedido_item_cancelar.setId_usuario(SelecionarPedidoItemController.itemSelecionado.getId_usuario());
			SelecionarPedidoItemController.itemSelecionado
					.setId_usuario(SelecionarPedidoItemController.itemSelecionado.getId_usuario());
			if (qntCancelar.doubleValue() > 0) {
				cancelamentoDoIten(qntCancelar, pedido_item_cancelar,
						SelecionarPedidoItemController.itemSelecionado);
			}
		} else {
			pedido_item_cancelar = new Pedido_item(SelecionarPedidoItemController.itemSelecionado.getId_produto(),
					SelecionarPedidoItemController.itemSelecionado.getQuantidade(), SessaoController.mesaCorrente,
					SessaoController.garconCorrente, idTableProduto.getSelectionModel().getSelectedItem().getId_pedido(),
					SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()));
			if (SelecionarPedidoItemController.itemSelecionado.getBalanca()) {
				pedido_item_cancelar.setBalanca(true);
			}
			SelecionarPedidoItemController.itemSelecionado.setQuantidade(SelecionarPedidoItemController.itemSelecionado
					.getQuantidade().subtract(SelecionarPedidoItemController.itemSelecionado.getQuantidade_cancelada()));
			cancelamentoDoIten(SelecionarPedidoItemController.itemSelecionado.getQuantidade(),
					pedido_item_cancelar, SelecionarPedidoItemController.itemSelecionado);
		}
		carregaDadosMesaCorrente();
	}

}
