/*
 * Runs a background loop that, every 30 seconds, reloads integration settings, syncs orders for
 * each enabled order channel, and resends status changes queued in fila_integracao whose
 * notified_at is still null. Each channel passes two gates: a per-terminal switch read from the
 * Terminal section of the ini file, and a company-level config that must report itself enabled.
 * Static fields hold the shared configs and service objects, so the loop thread, the JavaFX thread
 * and callers of status all see the same state. status pushes an order's new situation to the
 * channel named by its origin; when that channel is off, it queues the change for the loop to
 * resend. The class also deletes dated log files and assigns sequential numbers to delivery
 * orders.
 */
package com.rallato.services;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.welsalix.anotaai.AnotaAiConfig;
import com.welsalix.exceptions.ServicoForaException;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.garcompop.config.GarcomPopConfig;
import com.welsalix.garcompop.model.Actions;
import com.welsalix.ifood.IfoodConfig;
import com.welsalix.ifood.IfoodUtil;
import com.welsalix.ifood.model.Action;
import com.rallato.integracao.AnotaAiService;
import com.rallato.integracao.IntegracaoDeliveryDiretoService;
import com.rallato.integracao.IntegracaoIfoodService;
import com.rallato.integracao.IntegracaoJimiRoboService;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Fila_integracao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.MainApp;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.PedidoStatus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.application.Platform;

import org.ini4j.Ini;

public class IntegracoesServices {

	public static IntegracaoIfoodService ifoodConfig = new IntegracaoIfoodService();
	public static IntegracaoPopPedidosService pop = new IntegracaoPopPedidosService();
	public static IntegracaoDeliveryDiretoService deliveryDireto = new IntegracaoDeliveryDiretoService();
	/**
	 * Extra pop services handled next to pop. status sends an order to one of these when its
	 * deliveredby matches that service's currentCompany instead of pop's.
	 */
	public static List<IntegracaoPopPedidosService> popDarkKitchen = new ArrayList<>();
	public static GarcomPopConfig garcomPop = new GarcomPopConfig();
	public static IntegracaoJimiRoboService jimiRobo = new IntegracaoJimiRoboService();
	/**
	 * Built once from the company's json_ifood2 column by carregarConfiguracoes, then shared by
	 * validandoIfood2 and status. It stays null until that build succeeds.
	 */
	public static IfoodConfig IfoodConfig2;
	public static AnotaAiConfig anotaAiConfig;
	public static AnotaAiService anotaAiService;
	/**
	 * Set to true by each validator that finds its channel active. No method here resets it to
	 * false, so once any channel has run, every later cycle drains the retry queue and checks for
	 * orders awaiting acceptance.
	 */
	public static Boolean temAlgumaIntegracaoAtiva = false;
	/**
	 * Loop condition of the integration thread. Nothing here sets it to false, so the loop runs
	 * for as long as the thread lives.
	 */
	static Boolean vidaThread = true;
	public static Ini iniIfood = IfoodUtil.carregarIni();
	/**
	 * Each terminal switch is true only when the key exists and equals "1" exactly; a missing key,
	 * "0" or "true" all give false. These values are read once, at class load, so these fields do
	 * not see later edits to the ini file.
	 */
	public static Boolean ifoodLocal = OFile.iniConfig.get("Terminal", "delivery_ifood") == null ? false: OFile.iniConfig.get("Terminal", "delivery_ifood").equals("1") ? true : false;
	/**
	 * Holds the most recently constructed instance. iniciarThreadIntegracoes copies it into
	 * SessaoController, so an instance must be built before the thread starts, or null is copied.
	 */
	public static IntegracoesServices ref;
	public static Boolean deliveryDiretoLocal = OFile.iniConfig.get("Terminal", "delivery_direto") == null ? false : OFile.iniConfig.get("Terminal", "delivery_direto").equals("1") ? true : false;
	public static Boolean popPedidosLocal = OFile.iniConfig.get("Terminal", "delivery_pop_pedidos") == null ? false : OFile.iniConfig.get("Terminal", "delivery_pop_pedidos").equals("1") ? true : false;
	public static Boolean garcomLocal = OFile.iniConfig.get("Terminal", "garcom_digital") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital").equals("1") ? true : false;
	public static Boolean garcomLocalBuscar = OFile.iniConfig.get("Terminal", "garcom_digital_buscar_pedidos") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital_buscar_pedidos").equals("1") ? true : false;
	public static Boolean garcomLocalImprimirAcoes = OFile.iniConfig.get("Terminal", "garcom_digital_imprimir_acoes") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital_imprimir_acoes").equals("1") ? true : false;
	public static Boolean garcomLocalSomenteImprimirAcoes = OFile.iniConfig.get("Terminal", "garcom_digital_somente_imprimir_acoes") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital_somente_imprimir_acoes").equals("1") ? true : false;
	public static Boolean garcomFecharContaAutomatico = OFile.iniConfig.get("Terminal", "garcom_digital_fechar_conta_automatico") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital_fechar_conta_automatico").equals("1") ? true : false;
	public static Boolean garcomLocalAcoes = OFile.iniConfig.get("Terminal", "garcom_digital_buscar_acoes") == null ? false : OFile.iniConfig.get("Terminal", "garcom_digital_buscar_acoes").equals("1") ? true : false;
	public static Boolean jimiLocal = OFile.iniConfig.get("Terminal", "jimi_robo") == null ? false : OFile.iniConfig.get("Terminal", "jimi_robo").equals("1") ? true : false;
	public static Boolean anotaAiLocal = OFile.iniConfig.get("Terminal", "anotaai") == null ? false : OFile.iniConfig.get("Terminal", "anotaai").equals("1") ? true : false;
	private static PedidoDao pedidoDao;
	
	/**
	 * Each new instance registers itself in ref and in SessaoController, replacing any earlier
	 * one.
	 */
	public IntegracoesServices() {
		ref = this;
		SessaoController.integracoesServices = this;
	}

	/**
	 * The loop thread is created only while SessaoController.threadIfood is null, so repeated
	 * calls don't start a second poller. The old-log cleanup, however, runs on every call.
	 */
	public static void iniciarThreadIntegracoes() {
		SessaoController.integracoesServices = ref;
		deletarLogsAntigos();
		if(SessaoController.threadIfood == null){
		SessaoController.threadIfood = new Thread(()->{
			while(vidaThread) {
				
				// Configs are reloaded first so the validators below see this cycle's settings.
				// For example, a disabled anotaAiConfig turns anotaAiLocal off before
				// validandoAnotaAi reads it.
				carregarConfiguracoes();
				
				validandoPopPedidos(popPedidosLocal);
				
				validandoGarcomPop(garcomLocal);
				
				validandoJimiRobo(jimiLocal);
				
				validandoDelivieryDireto(deliveryDiretoLocal);
				
				validandoAnotaAi(anotaAiLocal);
				
				// Only this validator is wrapped here, because the others catch their own
				// exceptions. An exception escaping here would end the while loop, and the thread
				// with it.
				try {
					validandoIfood2(ifoodLocal);
				} catch (Exception ex) {
					NotifyExceptions.errorNotify(ex, "Integração Ifood");
					ex.printStackTrace();
				}
				
				if(temAlgumaIntegracaoAtiva) {
					System.out.print(ConsoleColors.CYAN);
					System.out.println("\n[[[[[[[[[[[[[[[[[[[[[[[[[[RODANDO INTEGRACOES]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]\n");
					System.out.print(ConsoleColors.RESET);
					// Each row here is a change status could not deliver earlier. Passing the row
					// back lets status set notified_at and merge it, instead of inserting a
					// duplicate row.
					List<Fila_integracao> filas = SessaoController.defaultDao.filaIntegracaoService.customSelect("Select * from fila_integracao where notified_at is null");
					
					for (Fila_integracao fi : filas) {
						Pedido p = SessaoController.defaultDao.pedidoService.getByID(fi.getId_pedido(), new Pedido());
						// For IFOOD orders, the stored acao text is turned back into an Action.
						// When a codigo was stored, it is matched by case-insensitive code against
						// the cancellation reasons loaded from OUtils' JSON list. Other origins
						// need neither value.
						if(p != null && p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
							status(p, Action.byName(fi.getAcao()), fi.getCodigo() != null && !fi.getCodigo().isEmpty() ? OUtils.carregaMotivosCancelamentoJSON().stream().filter(px -> px.getCodigo().equalsIgnoreCase(fi.getCodigo())).findAny().get() : null, fi);
						}else {
							status(p, null, null, fi);
						}
					}
					
					// Runs on the JavaFX thread because it opens a window. Any order in
					// 'Aguardando Aceite' opens the central window once, guarded by
					// telaIntegracaoAberta, but the alert sound plays on every cycle while such
					// orders remain.
					Platform.runLater(()->{
						Integer intPedidos = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from pedido p where p.situcao = 'Aguardando Aceite' order by p.dt_abertura desc");
						if(intPedidos > 0) {
							if(!SessaoController.telaIntegracaoAberta) {
								Modulo.novaJanelaAnchorDecoratedMax(MainApp.class.getResource("/fxml/CentralIntegracaoPedidosFXML.fxml"), null);
								SessaoController.telaIntegracaoAberta = true;
							}
							OUtils.tocarAudio();
						}
					});
				}
				
				// Pauses 30 seconds between cycles; an interrupt is ignored and the loop goes on.
				try { Thread.sleep(30000); } catch (Exception e) {}
			}
		});

		// As a daemon thread, this loop alone does not keep the JVM running when the application
		// exits.
		SessaoController.threadIfood.setDaemon(true);
		SessaoController.threadIfood.setName("Integracao Ifood");
		SessaoController.threadIfood.start();
		}
		
	}

	/**
	 * Most steps have their own try, so a failure while loading one channel's config does not stop
	 * the others from loading.
	 */
	private static void carregarConfiguracoes() {
		try {
			pop.carregaConfiguracoes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The IfoodConfig2 query and conversion run only while the field is null. A failed
			// build therefore leaves it null and is retried on the next cycle.
			if(IfoodConfig2 == null) {
				SessaoController.empresaLogada.setJson_ifood2(SessaoController.defaultDao.empresaService.CustomQueryString("Select json_ifood2 from empresa"));
				IfoodConfig2 = new IfoodConfig().converter(SessaoController.empresaLogada.getJson_ifood2());
			}
		} catch (Exception e) {
			NotifyExceptions.errorNotify(e, "Integração Ifood");
			e.printStackTrace();
		}
		
		// Parsed again each cycle from the value already held by empresaLogada. A disabled config
		// sets anotaAiLocal to false, and nothing in this class sets it back to true.
		if(SessaoController.empresaLogada.getJson_anota_ai() != null) {
			anotaAiConfig = new Gson().fromJson(SessaoController.empresaLogada.getJson_anota_ai(), AnotaAiConfig.class);

			if(anotaAiConfig != null) {
				if(!anotaAiConfig.getHabilitado()) {
					anotaAiLocal = false;
				}
			}
		}
		
		try { deliveryDireto.carregaConfiguracoes(); } catch (Exception e) { e.printStackTrace(); }
		
		
	}

	/**
	 * The parameter shadows the static field; the loop passes the field in. The service is created
	 * on the first enabled cycle with the config of that moment and then reused, so later config
	 * changes do not reach it.
	 */
	private static void validandoAnotaAi(Boolean anotaAiLocal) {
		if(anotaAiLocal == null || !anotaAiLocal) {
			return;
		}
			if(anotaAiConfig != null && anotaAiConfig.getHabilitado()) {
				System.out.print(ConsoleColors.BLUE_BOLD);
				System.out.println("---------------------->INTEGRACAO ANOTA AI!<----------------------");
				System.out.print(ConsoleColors.RESET);

				try {
					if(anotaAiService == null) {
						anotaAiService = new AnotaAiService(anotaAiConfig);
					}
					anotaAiService.validaPedidosNaoSincronizados();
					
					temAlgumaIntegracaoAtiva = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	/**
	 * Unsynced orders are pulled first, then status changes are pushed. If the first call throws,
	 * the second is skipped for this cycle and temAlgumaIntegracaoAtiva is left unchanged.
	 */
	private static void validandoDelivieryDireto(Boolean deliveryDiretoLocal) {
		if(deliveryDiretoLocal == null || !deliveryDiretoLocal || deliveryDireto == null) {
			return;
		}
		if(deliveryDireto.getConfig() != null && deliveryDireto.getConfig().getHabilitado()) {
			System.out.print(ConsoleColors.RED_UNDERLINED);
			System.out.println("---------------------->INTEGRACAO DELIVERY DIRETO!<----------------------");
			System.out.print(ConsoleColors.RESET);

			try {
				
				deliveryDireto.validaPedidosNaoSincronizados();
				deliveryDireto.validaAlteracaoStatusPedidoList();
				
				temAlgumaIntegracaoAtiva = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * garcomPop is rebuilt from the company JSON on every cycle. This validator never sets
	 * temAlgumaIntegracaoAtiva, so this channel alone does not start the retry-queue processing.
	 */
	private static void validandoGarcomPop(Boolean garcomLocal) {
		if(SessaoController.empresaLogada.getJson_garcom_pop() != null && garcomLocal) {
			garcomPop = new GarcomPopConfig(SessaoController.empresaLogada.getJson_garcom_pop());
			if(garcomPop != null && garcomPop.getHabilitado()) {
				System.out.print(ConsoleColors.GREEN_UNDERLINED);
				System.out.println("---------------------->INTEGRACAO GARCOM DIGITAL!<----------------------");
				System.out.print(ConsoleColors.RESET);
				try {
					garcomPop.iniciarIntegracao();
					
					garcomPop.buscarAcoes();
					
					// The actions fetched by buscarAcoes are read from the shared
					// SessaoController.actionsRequireds list.
					if(SessaoController.actionsRequireds.size() > 0) {
						
						// Fecha automaticamente a conta das mesas que pediram a conta
						if(garcomFecharContaAutomatico) {
							// Each table number that asked for the bill has its current order
							// closed for receiving: values are pre-processed, the order gets
							// status Recebendo and a closing time, the table is set to Recebendo,
							// both are merged, and the bill is printed. Tables that are not found,
							// or that have no pedido_corrente, are skipped.
							if(SessaoController.actionsRequireds.stream().filter(p -> p.getRequire_bill()).count() > 0) {
								for (String number : SessaoController.actionsRequireds.stream().filter(p -> p.getRequire_bill()).map(m -> m.getTable_number()).collect(Collectors.toList())) {
									System.out.println("Cliente solicitando fechametno da conta " + number);
									Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(number);
									if(mesa != null && mesa.getId_mesa() != null && mesa.getPedido_corrente() != null) {
										Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
										SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, pedido);
										pedido.setSitucao(PedidoStatus.Recebendo.getStatus());
										pedido.setDt_fechamento(new Date());
										SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
										mesa.setSituacao("Recebendo");
										SessaoController.defaultDao.mesaService.mergenoreturn(mesa);
										SessaoController.defaultDao.pedidoDao.imprimirConta(pedido, mesa, SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()));
									}
								}
							}
						}
					

						
						// Print-only mode needs both garcomLocalImprimirAcoes and
						// garcomLocalSomenteImprimirAcoes. Each action is printed as its own
						// one-row COMPROVANTE_ACOES report and removed from the shared list, so it
						// is not printed again. Looping over a copy allows that removal without a
						// ConcurrentModificationException.
						Platform.runLater(()->{
							if(SessaoController.integracoesServices != null && garcomLocalAcoes != null && garcomLocalImprimirAcoes && garcomLocalSomenteImprimirAcoes) {
								List<Actions> actsPrint = new ArrayList<>(SessaoController.actionsRequireds);
								for (Actions a : actsPrint) {
									List l = new ArrayList();
									l.add(a);
									RelatorioUtil.imprimir(new HashMap(), l,
											"COMPROVANTE_ACOES.jasper",
											SessaoController.impressoraPadrao.getImpressora());
									SessaoController.actionsRequireds.remove(a);
								}
								return;
							}
							// Otherwise the actions stay in the list for the CentralAcoes window,
							// which is opened only once, guarded by acoesWindowsOpen.
							if(!SessaoController.acoesWindowsOpen) {
								Modulo.novaJanelaAnchorDecoratedLeft(MainApp.class.getResource("/fxml/CentralAcoes.fxml"), null);
								SessaoController.acoesWindowsOpen = true;
							}
						});
					}
					
					// Reached whether or not any actions arrived in this cycle.
					garcomPop.atualizarPedidosNaoSincronizadosMetre();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Only the terminal switch gates this channel; no company config is checked, and
	 * temAlgumaIntegracaoAtiva is not set.
	 */
	private static void validandoJimiRobo(Boolean jimiLocal) {
		if(jimiLocal) {
			System.out.println("---------------------->INTEGRACAO JIMI ROBO!<----------------------");
			try {
				System.out.println("Verificando Pedidos...");
				jimiRobo.BuscarPedidosJimi();
				System.out.println("Verificado com Sucesso");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Requires the config's api to be exactly "POP_PEDIDOS". Dark-kitchen services are handled
	 * after the main one, so an exception from the main pop skips them, along with the flag, for
	 * this cycle.
	 */
	private static void validandoPopPedidos(Boolean popPedidosLocal) {
		if(pop != null && pop.getConfig() != null && pop.getConfig().getHabilitado() && pop.getConfig().getApi().equals("POP_PEDIDOS") && popPedidosLocal) {
			System.out.print(ConsoleColors.GREEN);
			System.out.println("---------------------->INTEGRACAO POP PEDIDOS<----------------------");
			System.out.print(ConsoleColors.RESET);
			try {
				pop.validaPedidosNaoSincronizados();
				pop.validaAlteracaoStatusPedidoList();
								
				for (IntegracaoPopPedidosService ipps : popDarkKitchen) {
					ipps.validaPedidosNaoSincronizados();
					ipps.validaAlteracaoStatusPedidoList();
				}
				
				temAlgumaIntegracaoAtiva = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries the code typed into the JavaFX dialog over to the integration thread.
	 */
	private static CompletableFuture<String> codigoFuture = new CompletableFuture<>();
	private static void validandoIfood2(Boolean ifoodLocal) {
		if (IfoodConfig2 != null && IfoodConfig2.getAtivo() && ifoodLocal) {
			
			System.out.print(ConsoleColors.RED);
			System.out.println("---------------------->INTEGRACAO IFOOD<----------------------");
			System.out.print(ConsoleColors.RESET);
			// Every active cycle switches on delivery control in the company parameters.
			SessaoController.parametroEmpresaLogado.setExpedicao_controla_entrega(true);
			temAlgumaIntegracaoAtiva = true;
			
			// The token and user code saved in the ini file are reused only while firstAccess is
			// true. A TokenExpiredException clears firstAccess, so the stale saved token is not
			// loaded again.
			if(iniIfood != null && iniIfood.get("config", "tokenaccess") != null && iniIfood.get("config", "codeuser") != null && IfoodConfig2.getFirstAccess()) {
				IfoodConfig2.setAntenticado(true);
				IfoodConfig2.setCurrentToken(iniIfood.get("config", "tokenaccess"));
				IfoodConfig2.setCurrentUserCode(iniIfood.get("config", "codeuser"));
			}
			
			if(IfoodConfig2.getAntenticado() != null && IfoodConfig2.getAntenticado()) {
				try {
					IfoodConfig2.polling();
				} catch (IOException e) {
					e.printStackTrace();
					NotifyExceptions.errorNotify(e, "Integração Ifood");
				} catch (TokenExpiredException e) {
					// Example trace: polling throws TokenExpiredException, so authenticated and
					// firstAccess both become false. The recursive call then skips the ini branch
					// and goes straight to codeUser, asking for a new code in the same cycle.
					IfoodConfig2.setAntenticado(false);
					IfoodConfig2.setFirstAccess(false);
					validandoIfood2(ifoodLocal);
				}
			}else {
				// If codeUser returns false or the service is down, nothing more happens this
				// cycle; the next cycle tries again.
				Boolean temUserCode = false;
				
				try {
					temUserCode = IfoodConfig2.codeUser();
				} catch (ServicoForaException e) {
					e.printStackTrace();
					SessaoController.windowsMensagens.warn("Atenção", "Serviço do Ifood se encontra fora de serviço!");
				}
				
				if(temUserCode) {
					try {
						OUtils.openWebpage(IfoodConfig2.getVerificationUrlComplete());
						// A fresh future is needed because a completed one would return the
						// previous code at once. It is assigned before runLater, so the dialog
						// completes this new future.
						codigoFuture = new CompletableFuture<>();
						
						// O código de autorização é pedido ao usuário na thread do JavaFX
						Platform.runLater(()->{
							String codigo = MetreMessage.dialogIfood(IfoodConfig2.getVerificationUrlComplete());
							codigoFuture.complete(codigo);
						});
						
						try {
							// Blocks the integration thread until the dialog closes, so no other
							// channel is polled meanwhile. An empty or null code ends the attempt;
							// a successful autenticar recurses so polling starts at once.
							String codigo = codigoFuture.get();
							if(codigo != null && !codigo.isEmpty()) {
								IfoodConfig2.setCurrentUserCode(codigo);
								if(IfoodConfig2.autenticar()) {
									IfoodConfig2.setAntenticado(true);
									validandoIfood2(ifoodLocal);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Uses the ifoodConfig service, not IfoodConfig2. It rereads the delivery_ifood switch on each
	 * call, so it follows the current ini file rather than the static ifoodLocal. Failures are
	 * only printed; nothing is queued.
	 */
	public static void cancelarIfood(Pedido pedio) {
		Boolean ifoodLocal = OFile.iniConfig.get("Terminal", "delivery_ifood") == null ? false : OFile.iniConfig.get("Terminal", "delivery_ifood").equals("1") ? true : false;
			if (ifoodConfig != null && ifoodConfig.getConfig() != null && ifoodConfig.getConfig().getHabilitado() && pedio.getOrigem() != null && pedio.getOrigem().equalsIgnoreCase("IFOOD") && ifoodLocal) {
				try {
					ifoodConfig.enviarCancelamento(pedio);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Runs one block per origin, and only the block matching pedido's origin can act. fila is
	 * either the loop's queue row or null when called from elsewhere, and the two writes at the
	 * end decide what is persisted.
	 */
	public static void status(Pedido pedido, Action action, MotivoCancelamento mc, Fila_integracao f) {
		Fila_integracao fila = f;
		System.out.println("ATUALIZANDO STATUS!");
		if(mc != null && mc.getMotivo() != null) pedido.setMotivo_cancelamento_integrado(mc.getMotivo());
		// notified_at is set as soon as statusOrder returns.
		if (IfoodConfig2 != null && IfoodConfig2.getAtivo() && pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("IFOOD") && ifoodLocal) {
			System.out.println("NOTIFICANDO IFOOD!");
			IfoodConfig2.statusOrder(pedido.getOrderid(), action, mc);
			if(fila != null) {
				fila.setNotified_at(new Date());
			}
		}else {
			// When the channel is off, a new queue row is built only if no row exists for this
			// pedido with the same situacao, so repeated calls for one status don't queue
			// duplicates. When the loop passed its row in, that row is kept as it is.
			if(pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("IFOOD")&& SessaoController.defaultDao.filaIntegracaoService.CustomQueryInteger("select count(*) from fila_integracao where id_pedido = " + pedido.getId_pedido() + " and situacao = '"+literalSql(pedido.getSitucao())+"'") == 0) {
				fila = new Fila_integracao(pedido, action.toString(), mc == null ? "" : mc.getCodigo());
			}
		}
		
		if(pop != null && pop.getConfig() != null && pop.getConfig().getHabilitado() && pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS") && popPedidosLocal) {
			try {
				// Orders with no deliveredby, or whose deliveredby matches pop's currentCompany
				// ignoring case, go to the main pop. Others go to the dark kitchen whose
				// currentCompany matches. If none matches, this is only logged, and fila is still
				// marked notified.
				if(pedido.getDeliveredby() == null || pop.currentCompany.equalsIgnoreCase(pedido.getDeliveredby())) {
					System.out.println("NOTIFICANDO POP!");
					pop.atualizaStatusDoPedidoNaAPI(pedido);
				}else {
					Optional<IntegracaoPopPedidosService> opt = popDarkKitchen.stream().filter(px->px.currentCompany.equalsIgnoreCase(pedido.getDeliveredby())).findFirst();
					
					if(opt.isPresent()) {
						opt.get().atualizaStatusDoPedidoNaAPI(pedido);
					}else {
						System.out.println("Não foi encontrado a loja " + pedido.getDeliveredby() + " na lista de Dark Kitchen!");
					}
					
				}
				
				
				if(fila != null) {
					fila.setNotified_at(new Date());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// The same duplicate check as the IFOOD branch, but the queued row has an empty action
			// and an empty code.
			if(pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS") && SessaoController.defaultDao.filaIntegracaoService.CustomQueryInteger("select count(*) from fila_integracao where id_pedido = " + pedido.getId_pedido() + " and situacao = '"+literalSql(pedido.getSitucao())+"'") == 0) {
				fila = new Fila_integracao(pedido, "", "");
			}
		}
		if(deliveryDireto != null && deliveryDireto.getConfig() != null && deliveryDireto.getConfig().getHabilitado() && pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO") && deliveryDiretoLocal) {
			try {
				System.out.println("NOTIFICANDO DELIVERY DIRETO!");
				deliveryDireto.atualizaStatusDoPedidoNaAPI(pedido);
				
				if(fila != null) {
					fila.setNotified_at(new Date());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// The same duplicate check, with an empty action and an empty code.
			if(pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO") && SessaoController.defaultDao.filaIntegracaoService.CustomQueryInteger("select count(*) from fila_integracao where id_pedido = " + pedido.getId_pedido() + " and situacao = '"+literalSql(pedido.getSitucao())+"'") == 0) {
				fila = new Fila_integracao(pedido, "", "");
			}
		}
		if(anotaAiConfig != null && anotaAiConfig.getHabilitado() && pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("ANOTAAI") && anotaAiLocal) {
			try {
				System.out.println("AnotaAI!");
				anotaAiService.atualizaStatusDoPedidoNaAPI(pedido);
				
				if(fila != null) {
					fila.setNotified_at(new Date());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// The same duplicate check, with an empty action and an empty code.
			if(pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("ANOTAAI") && SessaoController.defaultDao.filaIntegracaoService.CustomQueryInteger("select count(*) from fila_integracao where id_pedido = " + pedido.getId_pedido() + " and situacao = '"+literalSql(pedido.getSitucao())+"'") == 0) {
				fila = new Fila_integracao(pedido, "", "");
			}
		}
		
		// Example traces: with the channel off and f null, a new row is inserted without
		// notified_at, so the loop retries it. If the loop passes row f with an id and the channel
		// is on, notified_at is set and the row is merged, leaving the queue. With the channel
		// still off, nothing is written and the row waits. With f null and the channel on, fila
		// stays null and nothing is stored.
		if(fila != null && fila.getId_fila_integracao() == null) {
			SessaoController.defaultDao.filaIntegracaoService.insert(fila);
		}
		
		if(fila != null && fila.getId_fila_integracao() != null & fila.getNotified_at() != null) {
			SessaoController.defaultDao.filaIntegracaoService.merge(fila);
		}
	}
	
	/**
	 * Doubles backslashes and single quotes so the value stays inside a quoted SQL literal: a'b
	 * becomes a''b, and a\b becomes a\\b. null is returned as null.
	 */
	private static String literalSql(String valor) {
		return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static void tocarAudio() {
		OUtils.tocarAudio();
	}
	
	/**
	 * Cleanup runs only when the IFOOD integrations folder exists.
	 */
	private static void deletarLogsAntigos() {
		if(new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD").exists()) {
			new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD").list();
			deletarLogsIntegracao();
		}
	}

	
	// Apaga os logs da integração com mais de 7 dias
	private static void deletarLogsIntegracao() {
		// The LOGS folder is created first because File.list returns null for a path that is not a
		// directory, and the loop below needs an array.
		if(!new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\LOGS").exists()) 
			new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\LOGS").mkdirs();
		
		String[] roots = new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\LOGS").list();
		DateFormat df = new SimpleDateFormat("dd-MM-yy", new Locale("pt", "BR"));
		for (String files : roots) {
			Date dia;
			try {
				// Example: Log_DIA_dd_MM_yy.log loses its prefix and extension, leaving dd_MM_yy,
				// which becomes dd-MM-yy for the parser. Names that don't parse throw, are printed
				// and skipped. A file is deleted once its day plus 7 days is before now, using a
				// name rebuilt from the parsed text.
				String textDay = files.replace("Log_DIA_", "").replace(".log ", "");
				textDay =  textDay.replace(".log", "").replace("_", "-");
				dia = df.parse(textDay);
				if(OUtils.addDia(dia, 7).before(new Date())){
					textDay = "Log_DIA_"+textDay.replace("-", "_")+".log";
					System.out.println("DELETANDO LOG DO DIA " + textDay);
					new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\LOGS" + "\\" + textDay).delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Only names starting with "2" are treated as year-first dates; DateFormat.parse reads the
	 * leading yyyy-MM-dd and ignores any trailing text. Entries more than 7 days old are deleted
	 * from the IFOOD folder, and the delete result is printed.
	 */
	private static void deletarJsonsIntegracao(String[] roots) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("pt", "BR"));
		List<String> jsons = Arrays.asList(roots).stream().filter(p -> p.startsWith("2")).collect(Collectors.toList());
		for (String json : jsons) {
			Date dia;
			try {
				dia = df.parse(json);
				if(OUtils.addDia(dia, 7).before(new Date())){
					System.out.println("DELETANDO JSON DO DIA " + json + " = " + new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\"+json).delete());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: with an initial number of 1 and a final of 50, a stored last number of null or 0
	 * gives 1, 20 gives 21, and 50 (at or past the final) resets to 0 and gives 1. So the range
	 * runs from the initial number to the final one, both included. The new number is checked
	 * against open deliveries before use.
	 */
	public static void setarNumeroPedidoSequencial(Pedido pedidoCorrente) {
		if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
			String sql = "select ultimo_pedido_delivery_lancado from parametro";
			Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);

			if (numUltPedidoDelivery == null) {
				numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
			}
			if (numUltPedidoDelivery != null && ((numUltPedidoDelivery >= SessaoController.parametroEmpresaLogado.getNum_pedido_final_delivery())
					|| (numUltPedidoDelivery < SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery()))) {
				// Clears the cached last number on the in-memory parameter; the parametro row
				// itself is updated only by atualizarUltimoPedidoDeliveryLancado.
				SessaoController.parametroEmpresaLogado.setUltimo_pedido_delivery_lancado(null);
				numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
			}
			
			pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
			validarNumeroPedido(pedidoCorrente);
		}
}

	// Se o número já está em uso por um delivery em aberto, usa o maior número recente + 1
	private static void validarNumeroPedido(Pedido pedidoCorrente) {
		// A clash is an open delivery order with the same number whose opening time is at least
		// one whole hour after NOW() minus three hours, meaning it was opened within roughly the
		// last two hours. The replacement is one more than the highest number over all order types
		// in that same window.
		Pedido p = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("SELECT * FROM pedido p WHERE p.tipo_pedido = 'D' and p.situcao not in ('Finalizado', 'Cancelado') and p.numero_pedido = '"+pedidoCorrente.getNumero_pedido()+"' AND  TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;", new Pedido());
		
		if(p != null && p.getId_pedido() != null) {
			String sql = "SELECT MAX(numero_pedido) FROM pedido p WHERE   TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;";
			Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
			pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
		}
	}
	
	/**
	 * Saves the number assigned to the order, so the next setarNumeroPedidoSequencial continues
	 * from it. It does nothing when sequential delivery numbering is off.
	 */
	public static void atualizarUltimoPedidoDeliveryLancado(Pedido pedidoCorrente){
		if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
			SessaoController.defaultDao.pedidoService.execute("update parametro set ultimo_pedido_delivery_lancado = " + pedidoCorrente.getNumero_pedido());
		}
	}
	
}
