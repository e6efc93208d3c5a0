/*
 * Sends the items of an order to the printers named by each product's print destination. Each
 * public entry point stores the order and its items in two static fields, then calls a branch
 * chosen by the order type. The branch looks up each product, drops those whose destination is
 * unset or a no-print label, builds Pedido_Impressao rows, and splits them into one list per
 * distinct destination. The company's print mode then decides whether each destination prints as
 * one ticket, one ticket per grouping key, or one ticket per item. Each ticket goes through a text
 * or graphic route, with an optional copy to the secondary printer. The private methods read the
 * shared static fields instead of taking parameters, so they depend on the entry point that set
 * them just before.
 */
package com.rallato.services.impressoes;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ImpressaoCozinha {
	
	private static final Logger logger = Logger.getLogger(ImpressaoCozinha.class.getName());
    private static final String PIX_TEMP_DIR = ControllerUtils.DIR_SISTEMA;
    private static final String PIX_FILE_PREFIX = "PIX_";
    private static final String PIX_FILE_EXTENSION = ".png";
    private static final int MAX_ITEMS_TERMICA = 60;
    /**
     * Replaced by each entry call before its branch runs, and read by the private print methods.
     * It is assigned by reference, so sorting it in imprimirDelivery also reorders the caller's
     * list.
     */
    private static List<Pedido_item> itensAImprimir = new ArrayList<>();
    /**
     * Order being printed, set together with itensAImprimir. The senha, order number, id, client
     * name and total used on tickets are all read from here.
     */
    private static Pedido pedidoAtual;

    /**
     * Dispatches on the order type code. "D" prints only when the local kitchen-delivery setting
     * is on, while "M" and "B" always print. Any other code returns without printing or touching
     * the shared fields. The code is compared with equals called on it, so a null type throws.
     */
    public static void imprimir(Pedido pedido, List<Pedido_item> itensData, Boolean alterandoPedido) {
		if (pedido.getTipo_pedido().equals("D")) {
		    // Returns before the shared fields are assigned, so they keep whatever the previous
		    // call stored.
		    if (!SessaoController.parametrosLocais.getImprimirCozinhaDelivery()) {
		        System.out.println("Impressão de cozinha desativada para delivery.");
		        return;
		    }
		    itensAImprimir = itensData;
		    pedidoAtual = pedido;
		    
		    imprimirDelivery();
		    
		} else if (pedido.getTipo_pedido().equals("M")) {
		    itensAImprimir = itensData;
		    pedidoAtual = pedido;
		    
		    imprimirMesa();
		    
		} else if (pedido.getTipo_pedido().equals("B")) {
		    itensAImprimir = itensData;
		    pedidoAtual = pedido;
		    
		    imprimirBalcao();
		}
	}
    
    /**
     * Entry point with a caller-supplied senha and chamada label. A null item list becomes an
     * empty list, which imprimirBalcaoComParametros then rejects. Only type "B" prints here, but
     * the shared fields are overwritten for any type. Every exception, including the one from a
     * null pedido, is logged and swallowed.
     */
    public static void imprimirCozinha(String senha, List<Pedido_item> itens, String chamada, Pedido pedido) {
        try {
            itensAImprimir = itens != null ? itens : new ArrayList<>();
            pedidoAtual = pedido;
            
			if (pedido.getTipo_pedido().equals("B")) {            
			    imprimirBalcaoComParametros(senha, chamada);
			}
			
        } catch (Exception e) {
            logger.severe("Erro na impressão: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Marks and persists every item first, then builds the destination lists and hands them, with
     * report parameters built from the order, to the printer chosen by the mode.
     */
    private static void imprimirDelivery() {
        Map<String, Object> parametros = new HashMap<>();
        // The helper's returned map replaces the empty one; its pHash entry is the value later
        // stamped on each item.
        parametros = RelatorioUtil.criarParametrosDeImpressao(pedidoAtual, parametros);
        
        List<Pedido_Impressao> produtos = new ArrayList<>();
        List<List<Pedido_Impressao>> listaProdutos = new ArrayList<>();
        
        // Sorts in place by product, so rows inside each destination list keep that order. This is
        // the caller's list too.
        itensAImprimir.sort(Comparator.comparing(Pedido_item::getProduto));
        Collection<String> destinosSeparados = new HashSet<>();
        
        parametros.put("observacao", pedidoAtual.getObservacao());
        
        if (pedidoAtual.getDt_agendamento() != null) {
            parametros.put("SCHEDULED", "Agendado para " + OUtils.formataDataTime(pedidoAtual.getDt_agendamento()));
        }
        
        for (Pedido_item item : itensAImprimir) {
            // Every item gets the pHash value (empty text when absent) and situation Registrado,
            // and is merged. This happens before the altered and destination checks, so items that
            // are not printed are persisted as well.
            item.setHash(parametros.getOrDefault("pHash", "").toString());
            item.setSituacao("Registrado");
            SessaoController.defaultDao.pedidoItemService.merge(item);
            
            Produto produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());
            
            if (item.getEvento().equals("Combo")) {
            }
            
            // Items flagged as altered are persisted above but produce no row.
            if (!item.getAlterado()) {
                String destino = produto.getImpressao_destino();

                // A null destination, or either spelling of the no-print label, skips the item.
                // Only exact case is matched for the accented label here.
                if (destino == null || destino.equals("Não Imprimir") || destino.equalsIgnoreCase("NAO IMPRIMIR")) {
                    continue;
                }
                
                int agrupamento = determinarAgrupamento(produto);
                
                // Double pipe markers are stripped from the message before printing; a null
                // message would throw at this call.
                produtos.add(new Pedido_Impressao(produto.getDescricao(),item.getQuantidade(), produto.getImpressao_destino(), item.getMensagem().replace("||", ""),
                        agrupamento, produto.getImpressora_secundaria()));
                                
                destinosSeparados.add(produto.getImpressao_destino());
            }
        }
        
        // Builds one list per distinct destination; the HashSet gives no fixed order among
        // printers. A destination enters the set only when a row was added for it, so no list is
        // empty, which the get(0) calls in the printers rely on.
        for (String destino : destinosSeparados) {
            List<Pedido_Impressao> produtosSeparados = produtos.stream()
                    .filter(p -> destino.equals(p.getDestino()))
                    .peek(p -> {
                        // Whole quantities are rounded up to scale 0, so 2.000 prints as 2. peek
                        // changes the shared row objects, not copies.
                        if (OUtils.isInteiro(p.getQuantidade())) {
                            p.setQuantidade(p.getQuantidade().setScale(0, RoundingMode.UP));
                        }
                    })
                    .collect(Collectors.toList());
            listaProdutos.add(produtosSeparados);
        }
        
        // Unknown mode codes only write a console message and nothing prints; a null mode makes
        // the String switch throw.
        String modoImpressao = SessaoController.parametroEmpresaLogado.getModo_impressao_pedido();
        switch (modoImpressao) {
	        case "TJ":
	            imprimirTudoJunto(parametros, listaProdutos);
	            break;
	        case "AG":
	        case "FA":
	            imprimirPorGrupoFamilia(parametros, listaProdutos);
	            break;
	        case "IS":
	            imprimirItensSeparados(parametros, listaProdutos);
	            break;
	        default:
	            System.out.println("Modo de impressão não reconhecido: " + modoImpressao);
	            break;
	    }
	}
    
    /**
     * Takes the table number from the session's current table. Keeps only items still in situation
     * Pedido, with quantity above -1, whose hash already has rows in pedido_item. Prints those per
     * destination in the company's mode.
     */
    private static void imprimirMesa() {
        String mesa = SessaoController.mesaCorrente.getNumero_mesa();
        String comanda = "";
        String hash = "";
        
        // The first item's hash stands for the whole batch on graphic tickets; it stays empty when
        // there are no items.
        if (itensAImprimir.size() > 0) {
            hash = itensAImprimir.get(0).getHash();
        }
        
        if (comanda.equals(mesa)) {
            comanda = "";
        }
        
        // The count query runs once per candidate item. Single quotes in the hash are doubled
        // before it is embedded, so O'1 becomes O''1. Quantity 0 passes the test, -1 does not.
        List<Pedido_item> itensParaRegistrar = itensAImprimir.stream()
            .filter(p -> p.getSituacao().equals("Pedido") 
                         && p.getQuantidade().doubleValue() > -1
                         && SessaoController.defaultDao.pedidoItemService.CustomQueryInteger(
                             "Select count(pi.id_pedido_item) qnt from pedido_item pi where pi.hash = '" 
                             + String.valueOf(p.getHash()).replace("'", "''") + "'") > 0)
            .collect(Collectors.toList());
        
        List<Pedido_Impressao> produtos = new ArrayList<>();
        List<List<Pedido_Impressao>> listaProdutos = new ArrayList<>();
		Collection<String> destinosSeparados = new HashSet<>();
		
        for (Pedido_item item : itensParaRegistrar) {
            // Loads only the product columns printing needs, by id, instead of the whole product.
            Produto produto = SessaoController.defaultDao.produtoService.Select(
                "Select descricao, impressao_destino, id_grupo, id_familia, impressora_secundaria, id_subgrupo, evento " +
                "from produto where id_produto = " + item.getId_produto(), new Produto());
            
            String impressaoDestino = produto.getImpressao_destino();
            System.out.println("IMPRESSORA DESTINO " + impressaoDestino);
            
            // Null, empty, or either no-print label in any case skips the item before a row or
            // destination is recorded.
            if (impressaoDestino == null || impressaoDestino.equalsIgnoreCase("Não Imprimir") || impressaoDestino.isEmpty() || 
                impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                continue;
            }
            
            String descricao = produto.getDescricao();
            int agrupamento = determinarAgrupamento(produto);
            
            // The message is kept as stored, without the double-pipe stripping done for delivery.
            produtos.add(new Pedido_Impressao(
                descricao, item.getQuantidade(), impressaoDestino, item.getMensagem(),
                    agrupamento, produto.getImpressora_secundaria()));
            
            destinosSeparados.add(impressaoDestino);
            
        }
        
        // Destination matching here is case-sensitive, so each list holds exactly the rows whose
        // destination equals the set entry.
        for (String destino : destinosSeparados) {
            List<Pedido_Impressao> produtosSeparados = produtos.stream()
                .filter(p -> destino.equals(p.getDestino()))
                .collect(Collectors.toList());
            listaProdutos.add(produtosSeparados);
        }
        
        // Same mode switch as delivery, but table tickets also carry the table, comanda, source
        // items and batch hash.
        String modoImpressao = SessaoController.parametroEmpresaLogado.getModo_impressao_pedido();
        switch (modoImpressao) {
            case "TJ":
                imprimirTudoJuntoMesa(listaProdutos, mesa, comanda, itensParaRegistrar, hash);
                break;
            case "AG":
            case "FA":
                imprimirItensAgrupadosMesa(listaProdutos, mesa, comanda, itensParaRegistrar, hash);
                break;
            case "IS":
                imprimirItensSeparadosMesa(listaProdutos, mesa, comanda, itensParaRegistrar, hash);
                break;
            default:
                System.out.println("Modo de impressão não reconhecido: " + modoImpressao);
                break;
        }
        
        // Clears only local collections. itensParaRegistrar was collected into a new list, so
        // clearing it leaves the shared item list untouched.
        produtos.clear();
        listaProdutos.clear();
        itensParaRegistrar.clear();
        destinosSeparados.clear();
        
    }
    
	/**
	 * An empty or null item list returns early, before the first item's hash is read.
	 */
	private static void imprimirBalcao() {
		
		if (itensAImprimir == null || itensAImprimir.isEmpty()) {
			System.out.println("Nenhum item para imprimir no balcão.");
			return;
		}
		String hash = itensAImprimir.get(0).getHash();
		List<Pedido_Impressao> produtos = new ArrayList<>();
		List<List<Pedido_Impressao>> listaProdutos = new ArrayList<>();

		Collection<String> destinosSeparados = new HashSet<>();
		for (Pedido_item item : itensAImprimir) {

			Produto produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());
			// Items whose destination is null or a no-print label in any case are only logged to
			// the console.
			if (produto.getImpressao_destino() != null && !produto.getImpressao_destino().equalsIgnoreCase("Não Imprimir")
					&& !produto.getImpressao_destino().equalsIgnoreCase("NAO IMPRIMIR")) {

				int agrupamento = determinarAgrupamento(produto);

				// This constructor also carries the item's price and total, which the balcão
				// reports receive.
				produtos.add(new Pedido_Impressao(produto.getDescricao(), item.getQuantidade(),
						produto.getImpressao_destino(), item.getMensagem(), agrupamento, item.getPreco(),
						item.getTotal(), produto.getImpressora_secundaria()));

				destinosSeparados.add(produto.getImpressao_destino());
			} else {
				System.out.println("PRODUTO " + produto.getDescricao() + " MARCADO PARA NÃO IMPRIMIR!");
			}

		}

		for (String destino : destinosSeparados) {
			// Destinations are matched ignoring case when the rows are collected into each list.
			List<Pedido_Impressao> produtosSeparados = produtos.stream().filter(p -> destino.equalsIgnoreCase(p.getDestino()))
					.collect(Collectors.toList());
			listaProdutos.add(produtosSeparados);
		}

		// The lists go straight to the report helpers with the fixed label Balcao and the order's
		// own senha.
		String modoImpressao = SessaoController.parametroEmpresaLogado.getModo_impressao_pedido();
		String senha = pedidoAtual.getSenha();

		switch (modoImpressao) {
		case "TJ":

			RelatorioUtil.impressaoTudoJunto(listaProdutos, senha, "Balcao", hash,  pedidoAtual);
			break;
		case "AG":
		case "FA":
			RelatorioUtil.imprimirSubGrupo(listaProdutos, senha, "Balcao",hash, pedidoAtual);
			break;
		case "IS":
			RelatorioUtil.imprimirItensSeparados(listaProdutos, senha, "Balcao", hash,  pedidoAtual);
			break;
		default:
			System.out.println("Modo de impressão não reconhecido: " + modoImpressao);
			break;
		}

		// The senha ticket comes after the production prints and is skipped when the local ficha
		// setting is on.
		if (itensAImprimir.size() > 0 && !SessaoController.parametrosLocais.getFicha()) {
			RelatorioUtil.imprimirSenha(senha, itensAImprimir, pedidoAtual);
		}

		produtos.clear();
		listaProdutos.clear();
		destinosSeparados.clear();
	}
	
	/**
	 * Same flow as imprimirBalcao, but senha and chamada come from the caller, which passes them
	 * on as the report label.
	 */
	private static void imprimirBalcaoComParametros(String senha, String chamada) {

		if (itensAImprimir == null || itensAImprimir.isEmpty()) {
			System.out.println("Nenhum item para imprimir no balcão.");
			return;
		}
		
		String hash = itensAImprimir.get(0).getHash();
		List<Pedido_Impressao> produtos = new ArrayList<>();
		List<List<Pedido_Impressao>> listaProdutos = new ArrayList<>();

		Collection<String> destinosSeparados = new HashSet<>();
		for (Pedido_item item : itensAImprimir) {

			Produto produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());
			if (produto.getImpressao_destino() != null && !produto.getImpressao_destino().equalsIgnoreCase("Não Imprimir")
					&& !produto.getImpressao_destino().equalsIgnoreCase("NAO IMPRIMIR")) {

				int agrupamento = determinarAgrupamento(produto);

				// Under FA the row gets the product's family id and no price or total. Other modes
				// use determinarAgrupamento with price and total. Under FA both routes yield the
				// family id as grouping key, so only the price columns differ.
				if("FA".equals(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido())) {
					produtos.add(new Pedido_Impressao(produto.getDescricao(), item.getQuantidade(),
							produto.getImpressao_destino(), item.getMensagem(), produto.getId_familia(), 
							produto.getImpressora_secundaria()));
				}else {
					produtos.add(new Pedido_Impressao(produto.getDescricao(), item.getQuantidade(),
							produto.getImpressao_destino(), item.getMensagem(), agrupamento, item.getPreco(),
							item.getTotal(), produto.getImpressora_secundaria()));
				}
				destinosSeparados.add(produto.getImpressao_destino());
			} else {
				System.out.println("PRODUTO " + produto.getDescricao() + " MARCADO PARA NÃO IMPRIMIR!");
			}

		}

		for (String destino : destinosSeparados) {
			List<Pedido_Impressao> produtosSeparados = produtos.stream().filter(p -> destino.equalsIgnoreCase(p.getDestino()))
					.collect(Collectors.toList());
			listaProdutos.add(produtosSeparados);
		}

		String modoImpressao = SessaoController.parametroEmpresaLogado.getModo_impressao_pedido();
		switch (modoImpressao) {
		case "TJ":
			RelatorioUtil.impressaoTudoJunto(listaProdutos, senha, chamada,hash,  pedidoAtual);
			break;
		case "AG":
		case "FA":
			RelatorioUtil.imprimirSubGrupo(listaProdutos, senha, chamada,hash, pedidoAtual);
			break;
		case "IS":
			RelatorioUtil.imprimirItensSeparados(listaProdutos,senha,chamada, hash,  pedidoAtual);
			break;
		// Unknown modes print nothing and, unlike the other branches, write no message.
		default:
			break;
		}
		
		// Any chamada other than Simples follows the same ficha rule as imprimirBalcao for the
		// senha ticket.
		if (!"Simples".equals(chamada)) {
			if (itensAImprimir.size() > 0 && !SessaoController.parametrosLocais.getFicha()) {
				RelatorioUtil.imprimirSenha(senha, itensAImprimir, pedidoAtual);
			}
		}else {
			if(chamada.equalsIgnoreCase("Autoatendimento")) {
				RelatorioUtil.imprimirSenha(senha, itensAImprimir, pedidoAtual);
			}
		}
		produtos.clear();
		listaProdutos.clear();
		destinosSeparados.clear();
	}

    /**
     * Returns the key used to split rows within a destination. AG gives the subgroup id, FA gives
     * the family id, and any other mode gives 1, so all rows share one group. A null mode throws
     * in the switch.
     */
    private static int determinarAgrupamento(Produto produto) {
        String modo = SessaoController.parametroEmpresaLogado.getModo_impressao_pedido();
        switch (modo) {
            case "AG":
                return produto.getId_subgrupo();
            case "FA":
                return produto.getId_familia();
            default:
                return 1;
        }
    }
    
    /**
     * Prints one ticket per destination list, sorted by product. The first row's destination names
     * the printer, which holds because every list is non-empty and has a single destination.
     */
    private static void imprimirTudoJunto(Map<String, Object> parametros, List<List<Pedido_Impressao>> listaProdutos) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                String nomeImpressora = produtos.get(0).getDestino();
                Impressora impressora = buscarImpressora(nomeImpressora);
                
                if (impressora != null) {
                    produtos.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                    
                    // Printer type "1" gets the plain text ticket; any other type, including null,
                    // gets the graphic report.
                    if ("1".equals(impressora.getTipo())) {
                        imprimirTexto(produtos, impressora, parametros);
                    } else {
                        imprimirGrafico(produtos, impressora, parametros);
                    }
                }
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Splits each destination list by the row's subgroup key (filled by determinarAgrupamento),
     * printing one ticket per group. Rows with keys 4, 4 and 7 give two tickets. A null key would
     * make groupingBy throw, which the catch logs.
     */
    private static void imprimirPorGrupoFamilia(Map<String, Object> parametros, List<List<Pedido_Impressao>> listaProdutos) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                Collection<List<Pedido_Impressao>> produtosAgrupados = produtos.stream()
                        .collect(Collectors.groupingBy(Pedido_Impressao::getSubgrupo))
                        .values();
                
                for (List<Pedido_Impressao> grupo : produtosAgrupados) {
                    String nomeImpressora = grupo.get(0).getDestino();
                    Impressora impressora = buscarImpressora(nomeImpressora);
                    
                    if (impressora != null) {
                        if ("1".equals(impressora.getTipo())) {
                            imprimirTexto(grupo, impressora, parametros);
                        } else {
                            imprimirGrafico(grupo, impressora, parametros);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão agrupada: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Prints one ticket per row, in product order. Each row is wrapped as a one-element list so
     * the same text and graphic printers serve it.
     */
    private static void imprimirItensSeparados(Map<String, Object> parametros, List<List<Pedido_Impressao>> listaProdutos) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                String nomeImpressora = produtos.get(0).getDestino();
                Impressora impressora = buscarImpressora(nomeImpressora);
                
                if (impressora != null) {
                    produtos.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                    
                    for (Pedido_Impressao produto : produtos) {
                        List<Pedido_Impressao> itemUnico = Arrays.asList(produto);
                        
                        if ("1".equals(impressora.getTipo())) {
                            imprimirTexto(itemUnico, impressora, parametros);
                        } else {
                            imprimirGrafico(itemUnico, impressora, parametros);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão separada: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Builds lines of the form quantity x product, with a tab-indented message line when the
     * message is non-empty. Prints them with the order number under the fixed label Delivery. The
     * parametros argument is not read here.
     */
    private static void imprimirTexto(List<Pedido_Impressao> produtos, Impressora impressora, Map<String, Object> parametros) {
        StringBuilder sb = new StringBuilder();
        
        produtos.forEach(produto -> {
            sb.append(produto.getQuantidade()).append(" x ").append(produto.getProduto()).append("\n");
            
            if (produto.getMensagem().length() > 0) {
                sb.append("\t").append(produto.getMensagem()).append("\n");
            }
        });
        
        String numeroPedido = obterNumeroPedido();
        ComprovantesFactory.comprovantePedido(sb.toString(), numeroPedido, impressora.getImpressora(), "Delivery", "");
        
        // Replication reads only the first row's secondary destination, so the whole ticket is
        // copied to that one printer.
        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
            String destinoSecundario = produtos.get(0).getDestinoSecundario();
            
            // Only the exact uppercase, unaccented label stops replication; a null secondary
            // destination is passed to the lookup.
            if (!"NAO IMPRIMIR".equals(destinoSecundario)) {
                Impressora impressoraSecundaria = OUtils.procurarImpressora(destinoSecundario);
                
                if (impressoraSecundaria != null) {
                    ComprovantesFactory.comprovantePedido(sb.toString(), numeroPedido, 
                        impressoraSecundaria.getImpressora(), "Delivery", "");
                }
            }
        }
    }
    
    /**
     * Uses the complete delivery report only when the company enables the full production copy and
     * the order is not a pickup. The copy to the secondary printer uses the same parameters and
     * report.
     */
    private static void imprimirGrafico(List<Pedido_Impressao> produtos, Impressora impressora, Map<String, Object> parametros) {
        boolean viaCompleta = SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoAtual.getRetirada();
        String tipoImpressao = viaCompleta ? 
            Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name() : 
            Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name();
        
        RelatorioUtil.imprimirDireto(parametros, produtos, impressora.getImpressora(), tipoImpressao);
        
        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
            String destinoSecundario = produtos.get(0).getDestinoSecundario();
            
            if (!"NAO IMPRIMIR".equals(destinoSecundario)) {
                Impressora impressoraSecundaria = OUtils.procurarImpressora(destinoSecundario);
                
                if (impressoraSecundaria != null) {
                    RelatorioUtil.imprimirDireto(parametros, produtos, 
                        impressoraSecundaria.getImpressora(), tipoImpressao);
                }
            }
        }
    }
    
    /**
     * Resolves a destination name to the first configured printer whose origem matches ignoring
     * case, or null. The accented no-print label returns null before the list is loaded. Callers
     * treat null as "skip without printing".
     */
    private static Impressora buscarImpressora(String nomeImpressora) {

        if ("NÃO IMPRIMIR".equalsIgnoreCase(nomeImpressora)) {
            return null;
        }

        // Loads the session printer list on demand, before the stream reads it.
        SessaoController.ensureImpressorasCarregadas();

        return SessaoController.impressoras.stream()
            .filter(imp -> imp.getOrigem().equalsIgnoreCase(nomeImpressora))
            .findFirst()
            .orElse(null);
    }
    
    /**
     * Picks the sequential order number when the company works with sequential delivery numbering,
     * otherwise the order id.
     */
    private static String obterNumeroPedido() {
        return SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() ?
            pedidoAtual.getNumero_pedido().toString() : 
            pedidoAtual.getId_pedido().toString();
    }
    
    /**
     * Unlike the other table modes, the senha ticket prints after each destination list, even when
     * its printer was not found. Two destinations therefore give two senha tickets.
     */
    private static void imprimirTudoJuntoMesa(List<List<Pedido_Impressao>> listaProdutos, 
        String mesa, String comanda, List<Pedido_item> itens, String hash) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                String nomeImpressora = produtos.get(0).getDestino();
                Impressora impressora = buscarImpressora(nomeImpressora);
                
                if (impressora != null) {
                    if ("1".equals(impressora.getTipo())) {
                        imprimirTextoMesa(produtos, impressora, mesa, comanda);
                    } else {
                        imprimirGraficoMesa(produtos, impressora, mesa, comanda, itens, hash);
                    }
                }
                imprimirSenha(itens); // Imprime senha após cada grupo
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão mesa (tudo junto): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same subgroup split as imprimirPorGrupoFamilia. The senha ticket prints once after
     * all groups, only when at least one destination exists.
     */
    private static void imprimirItensAgrupadosMesa(List<List<Pedido_Impressao>> listaProdutos, 
        String mesa, String comanda, List<Pedido_item> itens, String hash) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                Collection<List<Pedido_Impressao>> produtosAgrupados = produtos.stream()
                        .collect(Collectors.groupingBy(Pedido_Impressao::getSubgrupo))
                        .values();
                
                for (List<Pedido_Impressao> grupo : produtosAgrupados) {
                    String nomeImpressora = grupo.get(0).getDestino();
                    Impressora impressora = buscarImpressora(nomeImpressora);
                    
                    if (impressora != null) {
                        if ("1".equals(impressora.getTipo())) {
                            imprimirTextoMesa(grupo, impressora, mesa, comanda);
                        } else {
                            imprimirGraficoMesa(grupo, impressora, mesa, comanda, itens, hash);
                        }
                    }
                }
            }
            if (listaProdutos.size() > 0) {
                imprimirSenha(itens);
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão mesa (agrupada): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Prints one ticket per row, checking the printer type once per destination. The senha ticket
     * prints once at the end when any destination exists.
     */
    private static void imprimirItensSeparadosMesa(List<List<Pedido_Impressao>> listaProdutos, 
        String mesa, String comanda, List<Pedido_item> itens, String hash) {
        try {
            for (List<Pedido_Impressao> produtos : listaProdutos) {
                String nomeImpressora = produtos.get(0).getDestino();
                Impressora impressora = buscarImpressora(nomeImpressora);
                
                if (impressora != null) {
                    if ("1".equals(impressora.getTipo())) {
                        for (Pedido_Impressao produto : produtos) {
                            List<Pedido_Impressao> itemUnico = Arrays.asList(produto);
                            imprimirTextoMesa(itemUnico, impressora, mesa, comanda);
                        }
                    } else {
                        for (Pedido_Impressao produto : produtos) {
                            List<Pedido_Impressao> itemUnico = Arrays.asList(produto);
                            imprimirGraficoMesa(itemUnico, impressora, mesa, comanda, itens, hash);
                        }
                    }
                }
            }
            if (listaProdutos.size() > 0) {
                imprimirSenha(itens);
            }
        } catch (Exception e) {
            logger.severe("Erro na impressão mesa (separada): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Each line left-pads quantity to 6 characters and product to 25, so quantity 2 becomes "2"
     * plus five spaces. A message follows on its own line after a leading space. The table number
     * fills the number slot with label Conta, while the replica uses label Mesa.
     */
    private static void imprimirTextoMesa(List<Pedido_Impressao> produtos, Impressora impressora, 
        String mesa, String comanda) {
        String format = "%1$-6s %2$-25s\n";
        StringBuilder sb = new StringBuilder();
        
        produtos.forEach(produto -> {
            sb.append(String.format(format, produto.getQuantidade(), produto.getProduto()));
            
            if (produto.getMensagem().length() > 0) {
                sb.append(" ").append(produto.getMensagem()).append("\n");
            }
        });
        
        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impressora.getImpressora(), "Conta", comanda);
        
        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
            String destinoSecundario = produtos.get(0).getDestinoSecundario();
            if (!"NAO IMPRIMIR".equals(destinoSecundario)) {
                Impressora impressoraSecundaria = OUtils.procurarImpressora(destinoSecundario);
                if (impressoraSecundaria != null) {
                    ComprovantesFactory.comprovantePedido(sb.toString(), mesa, 
                        impressoraSecundaria.getImpressora(), "Mesa", comanda);
                }
            }
        }
    }
    
    /**
     * Builds table report parameters from the shared order, the session waiter and the first
     * item's order time. itens is non-empty here because every row came from one of its items.
     */
    private static void imprimirGraficoMesa(List<Pedido_Impressao> produtos, Impressora impressora, 
        String mesa, String comanda, List<Pedido_item> itens, String hash) {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("pedido", pedidoAtual.getId_pedido().toString());
        parametros.put("pMesa", mesa);
        parametros.put("pComanda", comanda);
        parametros.put("hora_registro", itens.get(0).getDt_pedido());
        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
        
        String cliente = pedidoAtual.getNome() == null ? "" : pedidoAtual.getNome();
        parametros.put("pConsumidor", cliente);
        parametros.put("pHash", hash);
        
        // When enabled, the ticket also shows the printer name and the origem used to find it.
        if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
            parametros.put("impressora", "Cadastro: " + impressora.getImpressora() + 
                "\n Config: " + impressora.getOrigem() + "\nImpressora: " + impressora.getImpressora());
        }
        
        // The order's senha appears on the production ticket only when table senhas are enabled;
        // imprimirSenha checks the same flag.
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
            parametros.put("senha", "Senha: " + pedidoAtual.getSenha());
        }
        
        addHeightParam(parametros);
        
        for (Pedido_Impressao produto : produtos) {
            // Whole quantities are reduced to scale 0, so 3.00 prints as 3. The rows are changed
            // in place, so the replica below prints the same values.
            if (OUtils.isInteiro(produto.getQuantidade())) {
                produto.setQuantidade(produto.getQuantidade().setScale(0));
            }
        }
        
        RelatorioUtil.imprimirDireto(parametros, produtos, impressora.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
        
        // Replicas are grouped by each row's own secondary destination, so rows bound for
        // different secondary printers get separate copies. Rows with the no-print label are
        // dropped. A null secondary destination makes groupingBy throw, which the caller's catch
        // logs.
        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
            List<Pedido_Impressao> produtosReplicados = produtos.stream()
                    .filter(pi -> !"NAO IMPRIMIR".equals(pi.getDestinoSecundario()))
                    .collect(Collectors.toList());
            
            Collection<List<Pedido_Impressao>> gruposReplicados = produtosReplicados.stream()
                    .collect(Collectors.groupingBy(Pedido_Impressao::getDestinoSecundario))
                    .values();
            
            for (List<Pedido_Impressao> grupo : gruposReplicados) {
                Impressora impressoraSecundaria = OUtils.procurarImpressora(grupo.get(0).getDestinoSecundario());
                if (impressoraSecundaria != null) {
                    RelatorioUtil.imprimirDireto(parametros, grupo, 
                        impressoraSecundaria.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                }
            }
        }
    }
    
    /**
     * Builds the top padding as one newline per configured top line: 3 gives three newlines, 0
     * gives empty text. It is stored under the key "heigth".
     */
    private static void addHeightParam(Map<String, Object> parametros) {
        StringBuilder height = new StringBuilder("");
        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
            height.append("\n");
        }
        parametros.put("heigth", height.toString());
    }
    
    /**
     * Prints the senha ticket on the session default printer, only when the company generates
     * table senhas. The ticket lists the given items and the order total. Lists of 15 or more
     * items add the IS_IGNORE_PAGINATION parameter.
     */
    private static void imprimirSenha(List<Pedido_item> itens) {
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("pSenha", "Sua senha é " + pedidoAtual.getSenha());
            parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
            parametros.put("fone", SessaoController.empresaLogada.getTelefone());
            parametros.put("total", calcularTotalPedido());
            
            if (itens.size() >= 15) {
                parametros.put("IS_IGNORE_PAGINATION", true);
            }
            
            RelatorioUtil.imprimirDireto(parametros, itens, 
                SessaoController.impressoraPadrao.getImpressora(), "SENHA_PEDIDO_DETALHADO");
        }
    }
    
    /**
     * Falls back to the text 0,00 when no order is set, so the total is either the order's value
     * or a string.
     */
    private static Object calcularTotalPedido() {
        return pedidoAtual != null ? pedidoAtual.getTotal_pedido() : "0,00";
    }
}
