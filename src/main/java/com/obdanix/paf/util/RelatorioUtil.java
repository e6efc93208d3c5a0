/*
 * Sends the point of sale's receipts to a printer by one of three routes: raw text through
 * ImpressoraController, Jasper reports through RelatorioUtilV2, or production and self-checkout
 * printing handed to ImpressaoCozinha, SelfCheckoutUtil and GarcomDigitalService. Most methods
 * build a parameter map from the order, table or user and from SessaoController's company and
 * terminal settings. They then call imprimir with a ".jasper" file name, which strips the
 * extension and prints on the session's default printer. Session state is read throughout, so
 * impressoraPadrao, empresaLogada, parametroEmpresaLogado and parametrosLocais must be loaded
 * before these methods run. The delivery receipts share criarParametrosDeImpressao and
 * getParametrosComprovanteEntrega.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.ImpressoraController;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.integracao.garcom.GarcomDigitalService;
import com.rallato.services.CatracaService;
import com.rallato.services.impressoes.ImpressaoCozinha;

import java.awt.Desktop;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Impressão dos comprovantes: texto cru enviado direto à impressora e relatórios da pasta de
 * comprovantes, que passam pelo caminho de impressão de RelatorioUtilV2.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RelatorioUtil {

    // Raw escape sequence that cortarPapel sends through the same text path as receipt content, so
    // the printer itself must act on it.
    private static final String ESC_CORTE = "\u001Bm";
    // Five line feeds; avancaPapel feeds paper by printing them as blank lines.
    private static final String AVANCO = "\n\n\n\n\n";

    // ===== Texto direto na impressora =====
    public static void printDestination(String conteudo, String impressora) {
        ImpressoraController.printDestination(conteudo, impressora);
    }

    public static void printDefault(String conteudo) {
        // Requires SessaoController.impressoraPadrao to be set, because its printer name is read
        // here without a null check.
        printDestination(conteudo, SessaoController.impressoraPadrao.getImpressora());
    }

    public static void avancaPapel(String impressora) {
        printDestination(AVANCO, impressora);
    }

    public static void cortarPapel(String impressora) {
        printDestination(ESC_CORTE, impressora);
    }

    // ===== Relatórios da pasta de comprovantes =====
    public static void imprimirDireto(Map parametros, List<?> dados, String impressora, String relatorio) {
        // The list overload; RelatorioUtilV2 receives the beans as they are and builds the
        // report's data from them.
        RelatorioUtilV2.imprimirDireto(parametros, dados, impressora, relatorio);
    }

    public static void imprimirDireto(Map parametros, JRDataSource dados, String impressora, String relatorio) {
        // Overload for callers that already hold a JRDataSource, which is passed through without
        // wrapping.
        RelatorioUtilV2.imprimirDireto(parametros, dados, impressora, relatorio);
    }

    /**
     * arquivo é o nome do relatório com a extensão, por exemplo "FECHAMENTO_CAIXA.jasper".
     */
    public static void imprimir(Map parametros, List<?> dados, String arquivo) {
        imprimir(parametros, dados, arquivo, SessaoController.impressoraPadrao.getImpressora());
    }

    public static void imprimir(Map parametros, List<?> dados, String arquivo, String impressora) {
        // RelatorioUtilV2 expects the bare report name, so "FECHAMENTO_CAIXA.jasper" becomes
        // "FECHAMENTO_CAIXA" before printing on the given printer.
        imprimirDireto(parametros, dados, impressora, arquivo.replace(".jasper", ""));
    }

    public static void imprimirDestino(Map parametros, String impressora, String relatorio) throws JRException, IOException, PrinterException {
        // An empty list means the report has no detail rows and renders from the parameters alone.
        imprimirDireto(parametros, new ArrayList<>(), impressora, relatorio);
    }

    public static void imprimirDestino(Map parametros, List<?> dados, String impressora, String relatorio) {
        imprimirDireto(parametros, dados, impressora, relatorio);
    }

    public static void imprimirDestino2(Map parametros, List<?> dados, String impressora, String relatorio) {
        // Behaves exactly like the four-argument imprimirDestino.
        imprimirDireto(parametros, dados, impressora, relatorio);
    }

    /**
     * Gera o relatório em PDF na pasta temporária e o abre no visualizador do sistema.
     */
    public static void visualizarArquivoPDF(Map parametros, List<?> dados, String relatorio) throws JRException, IOException {
        // Fills the compiled report found by RelatorioUtilV2.caminhoJasper, wrapping the beans in
        // a JRBeanCollectionDataSource.
        JasperPrint jasperPrint = JasperFillManager.fillReport(RelatorioUtilV2.caminhoJasper(relatorio), parametros, new JRBeanCollectionDataSource(dados));
        // The PDF is named after the report, so viewing the same report again overwrites the
        // earlier file in the temporary folder.
        File pdf = new File(ControllerUtils.dirTemp, relatorio + ".pdf");
        JasperExportManager.exportReportToPdfFile(jasperPrint, pdf.getPath());
        // Opens the file with the desktop's associated application; this needs java.awt.Desktop
        // support on the machine.
        Desktop.getDesktop().open(pdf);
    }

    // ===== Conta e caixa =====
    /**
     * Pré-conta da mesa. O QR Code PIX gerado para o saldo da conta, quando houver, vai junto.
     */
    public static void imprimirComprovateFechamento(Map parametros, List<Pedido_item> itens) throws JRException, IOException, PrinterException {
        // The QR code file is attached only if it still exists on disk; a path to a deleted file
        // is neither printed nor cleared.
        if (SessaoController.qrCode != null && SessaoController.qrCode.exists()) {
            parametros.put("qrcode", SessaoController.qrCode.getPath());
            // Cleared after attaching so the next pre-bill does not reuse a QR code generated for
            // a different balance.
            SessaoController.qrCode = null;
        }
        imprimir(parametros, itens, "FECHAMENTO_CONTA.jasper");
    }

    public static void imprimirComprovateRecebimento(Map parametros, List<Pedido_item> itens) throws JRException, IOException, PrinterException {
        imprimir(parametros, itens, "COMPROVANTE_RECEBIMENTO.jasper");
    }

    public static void imprimirTransferenciaDeFundos(Map parametros) {
        imprimir(parametros, new ArrayList<>(), "COMPROVANTE_TRANSFERENCIA_FUNDOS.jasper");
    }

    /**
     * Libera a conta na catraca e, se a empresa emite o comprovante de liberação, imprime-o.
     */
    public static void emitirComprovanteLiberacao(Pedido pedido) {
        // Orders without a table have nothing to release, so neither the turnstile call nor the
        // receipt happens.
        if (pedido.getId_mesa() == null) {
            return;
        }
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        // The release runs even when no receipt is issued; its returned text is printed as the
        // "catraca" field.
        String retorno = CatracaService.liberarConta(mesa.getNumero_mesa(), true);
        // Only the receipt depends on this company flag, not the release above.
        if (SessaoController.parametroEmpresaLogado.getEmite_comprovante_liberacao()) {
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
            parametros.put("conta", mesa.getNumero_mesa());
            parametros.put("pedido", pedido.getId_pedido().toString());
            parametros.put("valor", pedido.getTotal_pedido());
            parametros.put("data", new Date());
            parametros.put("catraca", retorno);
            imprimir(parametros, new ArrayList<>(), "COMPROVANTE_LIBERACAO.jasper");
        }
    }

    /**
     * Uma ficha por unidade de cada item do pedido, quando o terminal e a empresa trabalham com
     * fichas. A validade conta qnt_dia_vencimento_ficha dias a partir de hoje.
     */
    public static void imprimirFichas(Pedido pedido, String formaPagamento) {
        // Both the terminal's local setting and the company's ticket module must be on, otherwise
        // nothing prints.
        if (!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()) {
            return;
        }
        List<Pedido_item> fichas = new ArrayList<>();
        for (Pedido_item pi : SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido())) {
            // Cancelled items and items with zero or negative quantity produce no tickets.
            if (!"Cancelado".equals(pi.getSituacao()) && pi.getQuantidade().signum() > 0) {
                // The quantity is truncated, with a minimum of one: 0.5 gives one ticket, 2.7
                // gives two. The same item object is added once per ticket.
                for (int i = 0; i < Math.max(1, pi.getQuantidade().intValue()); i++) {
                    fichas.add(pi);
                }
            }
        }
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("pedido", pedido.getId_pedido().toString());
        parametros.put("forma", formaPagamento);
        parametros.put("data", new Date());
        // Days are turned into milliseconds; the long literal keeps the product long, so 3 days
        // add 259200000 ms to the current time.
        parametros.put("validade", new Date(System.currentTimeMillis() + SessaoController.parametroEmpresaLogado.getQnt_dia_vencimento_ficha() * 86400000L));
        parametros.put("mostraNumero", SessaoController.parametroEmpresaLogado.getFicha_mostra_numero());
        imprimir(parametros, fichas, "COMPROVANTE_FICHA.jasper");
    }

    // ===== Cancelamentos e estornos =====
    /**
     * Via de controle do cancelamento de um item, na impressora de destino do produto.
     */
    public static void imprimirComprovanteCancelamento(Pedido_item item, Pedido pedido, Mesa mesa, Usuario garcon) {
        // The product is loaded for its description and for the production printer it is routed
        // to.
        Produto produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("produto", produto.getDescricao());
        // The magnitude is printed, so a quantity of -2 appears as 2.
        parametros.put("quantidade", item.getQuantidade().abs());
        parametros.put("motivo", item.getMotivo_cancelamento());
        parametros.put("garcon", garcon.getNome());
        parametros.put("mesa", mesa.getNumero_mesa());
        parametros.put("pedido", pedido.getId_pedido().toString());
        parametros.put("data", new Date());
        // Prints on the printer found for the product's impressao_destino, not on the default
        // printer.
        imprimirDireto(parametros, new ArrayList<>(), OUtils.procurarImpressora(produto.getImpressao_destino()).getImpressora(), "COMPROVANTE_CANCELAMENTO");
    }

    public static void imprimirComprovanteCancelamentoBalcao(Pedido pedido, Usuario usuario, String motivo) {
        // The account label reads "Balcão" followed by the order id, e.g. "Balcão 123".
        imprimirCancelamentoCozinha(pedido, "Balcão " + pedido.getId_pedido(), usuario, motivo);
    }

    public static void imprimirCancelamentoDeliveryCozinha(Pedido pedido, Usuario usuario) {
        // Uses the sequential delivery number when the company works with it, and a fixed reason
        // text.
        imprimirCancelamentoCozinha(pedido, "Delivery " + numeroDelivery(pedido), usuario, "Pedido cancelado");
    }

    /**
     * Avisa cada impressora de produção que os itens do pedido foram cancelados.
     */
    private static void imprimirCancelamentoCozinha(Pedido pedido, String conta, Usuario usuario, String motivo) {
        // Groups items by destination; LinkedHashMap keeps destinations in the order their first
        // item appears, which sets the printing order.
        Map<String, List<Pedido_Impressao>> porDestino = new LinkedHashMap<>();
        for (Pedido_item pi : SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido())) {
            Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            String destino = produto.getImpressao_destino();
            // Products without a destination, or marked "Não Imprimir"/"NAO IMPRIMIR" in any
            // letter case, are left out of the notice.
            if (destino != null && !destino.equalsIgnoreCase("Não Imprimir") && !destino.equalsIgnoreCase("NAO IMPRIMIR")) {
                // A null reason becomes an empty string; the product's secondary printer is
                // carried along with the item.
                porDestino.computeIfAbsent(destino, d -> new ArrayList<>()).add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
                        destino, motivo == null ? "" : motivo, null, produto.getImpressora_secundaria()));
            }
        }
        // One parameter map is built once and reused for every destination, since only the item
        // list changes between printers.
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("pMesa", conta);
        parametros.put("pComanda", "");
        parametros.put("pAtendente", usuario.getNome());
        for (List<Pedido_Impressao> itens : porDestino.values()) {
            // All items in a group share a destination, so the first item's destination is enough
            // to find the printer.
            Impressora impre = OUtils.procurarImpressora(itens.get(0).getDestino());
            // Printers of type "1" get a plain-text notice built here; any other type gets the
            // Jasper report IMPRESSAO_PEDIDO_CANCELADO.
            if ("1".equals(impre.getTipo())) {
                StringBuilder sb = new StringBuilder("----------CANCELAMENTO DE ITEM----------\n");
                // Quantity is left-aligned in 6 columns and the product in 25; longer names are
                // not cut and push past the column.
                itens.forEach(pp -> sb.append(String.format("%1$-6s %2$-25s\n", pp.getQuantidade(), pp.getProduto())));
                sb.append(motivo == null ? "" : motivo).append("\n");
                ComprovantesFactory.comprovantePedido(sb.toString(), conta, impre.getImpressora(), "Conta", "");
            } else {
                imprimirDireto(parametros, itens, impre.getImpressora(), "IMPRESSAO_PEDIDO_CANCELADO");
            }
        }
    }

    public static void imprimirComprovanteEstornoPedido(Pedido pedido, Usuario usuario, String motivo) {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("pedido", pedido.getId_pedido().toString());
        parametros.put("valor", pedido.getTotal_pedido());
        parametros.put("usuario", usuario.getNome());
        parametros.put("motivo", motivo);
        parametros.put("data", new Date());
        // Printed on the session's default printer with no detail rows.
        imprimir(parametros, new ArrayList<>(), "COMPROVANTE_ESTORNO_PEDIDO.jasper");
    }

    // ===== Produção (cozinha) e senhas =====
    public static void imprimirCozinha(String senha, List<Pedido_item> itens, String chamada, Pedido pedido) {
        ImpressaoCozinha.imprimirCozinha(senha, itens, chamada, pedido);
    }

    /**
     * Sem itens informados, imprime todos os itens gravados do pedido.
     */
    public static void imprimirDeliveryCozinha(Pedido pedido, List<Pedido_item> itens) {
        // Only a null list triggers loading every saved item of the order; an empty list is passed
        // on unchanged.
        ImpressaoCozinha.imprimir(pedido, itens != null ? itens : SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()), false);
    }

    public static void impressaoTudoJunto(List<List<Pedido_Impressao>> listaProdutos, String senha, String chamada, String hash, Pedido pedido) {
        SelfCheckoutUtil.impressaoTudoJunto(listaProdutos, senha, chamada, hash, pedido);
    }

    public static void imprimirSubGrupo(List<List<Pedido_Impressao>> listaProdutos, String senha, String chamada, String hash, Pedido pedido) {
        SelfCheckoutUtil.imprimirSubGrupo(listaProdutos, senha, chamada, hash, pedido);
    }

    public static void imprimirItensSeparados(List<List<Pedido_Impressao>> listaProdutos, String senha, String chamada, String hash, Pedido pedido) {
        SelfCheckoutUtil.imprimirItensSeparados(listaProdutos, senha, chamada, hash);
    }

    public static void imprimirSenha(String senha, List<Pedido_item> itens, Pedido pedido) {
        SelfCheckoutUtil.imprimirSenha(senha, itens, pedido, false);
    }

    public static void listaDestinoImpressao(List<Pedido_item> itens, String tipo, String mesa, Pedido pedido) {
        new GarcomDigitalService().listaDestinoImpressao(itens, tipo, mesa, "", pedido);
    }

    // ===== Delivery =====
    /**
     * Cabeçalho da via de produção do delivery.
     */
    public static Map<String, Object> criarParametrosDeImpressao(Pedido pedido, Map<String, Object> parametros) {
        // Printing hash obtained from the session for this order id.
        parametros.put("pHash", SessaoController.getHashImpressao(pedido.getId_pedido()));
        // Sequential delivery number when enabled and present, otherwise the order id.
        parametros.put("pedido", numeroDelivery(pedido).toString());
        parametros.put("tipo", pedido.getRetirada() ? "Retirada" : "Entrega");
        parametros.put("origem", pedido.getOrigem());
        parametros.put("cliente", nomeClienteEntrega(pedido));
        parametros.put("telefone", pedido.getNumero_telefone());
        // Street and number joined with a comma, e.g. "Rua A, 10".
        parametros.put("endereco", pedido.getLogradouro_entrega() + ", " + pedido.getNumero_entrega());
        parametros.put("complemento", pedido.getComplemento_entrega());
        parametros.put("referencia", pedido.getPonto_referencia());
        parametros.put("bairro", pedido.getBairro_entrega());
        parametros.put("cidade", pedido.getCidade_entrega());
        parametros.put("hora_registro", pedido.getDt_abertura());
        // The logged-in user, or the waiter when no user is logged in.
        parametros.put("pAtendente", atendente());
        parametros.put("forma_pagamento", pedido.getForma_pagamento());
        parametros.put("total", pedido.getTotal_pedido());
        return parametros;
    }

    /**
     * Itens do comprovante de entrega com a descrição do produto; quantidades inteiras perdem as
     * casas decimais.
     */
    public static List<Pedido_item> getItensToComprovanteEntrega(Pedido pedido) {
        // Items are read fresh from the database each call and then changed in memory only.
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
        for (Pedido_item pi : itens) {
            // Each item gets its product description so the report can print it directly.
            pi.setProduto(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getDescricao());
            // setScale(0) without a rounding mode throws ArithmeticException for a value such as
            // 1.5, so only whole quantities are reduced, e.g. 2.000 to 2.
            if (OUtils.isInteiro(pi.getQuantidade())) {
                pi.setQuantidade(pi.getQuantidade().setScale(0));
            }
        }
        return itens;
    }

    /**
     * Parâmetros do comprovante de entrega: o total é refeito com os itens gravados, a taxa de
     * entrega e o acréscimo, menos o desconto.
     */
    public static Map<String, Object> getParametrosComprovanteEntrega(Pedido pedido, String via) {
        // The subtotal is the sum of the stored items' totals, starting from zero, so an order
        // with no items gives zero.
        BigDecimal subTotal = getItensToComprovanteEntrega(pedido).stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The base delivery fields come first; several of them are overwritten below.
        Map<String, Object> parametros = criarParametrosDeImpressao(pedido, new HashMap<>());
        parametros.put("via", via);
        parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("fone", SessaoController.empresaLogada.getTelefone());
        parametros.put("terminal", SessaoController.parametrosLocais.getTerminal());
        parametros.put("observacao", pedido.getObservacao());
        parametros.put("subtotal", subTotal);
        parametros.put("entrega", pedido.getTaxa_entrega());
        parametros.put("acrescimo", pedido.getAcrescimo());
        parametros.put("desconto", pedido.getDesconto());
        // Replaces the total set above; taxa, acréscimo and desconto must be non-null. For example
        // 50 + 5 + 2 − 3 gives 54.
        parametros.put("total", subTotal.add(pedido.getTaxa_entrega()).add(pedido.getAcrescimo()).subtract(pedido.getDesconto()));
        // Cash with change requested shows the note and the change to return, troco_para minus the
        // order total (100 − 54 = 46); cash without change shows nothing, Ifood shows nothing, any
        // other payment asks to bring the card machine.
        parametros.put("atencao", "Dinheiro".equals(pedido.getForma_pagamento())
                ? (pedido.getLevar_troco() && pedido.getTroco_para() != null
                ? "Troco para " + OUtils.formataParaMoeda(pedido.getTroco_para()) + "! Troco de retorno " + OUtils.formataParaMoeda(pedido.getTroco_para().subtract(pedido.getTotal_pedido()))
                : "")
                : ("Ifood".equals(pedido.getForma_pagamento()) ? "" : "Levar Maquineta!"));
        return parametros;
    }

    public static void imprimirComprovanteDelivery(Pedido pedido, String via) {
        // Ordinary receipts are not marked as changed.
        imprimirComprovanteDelivery(pedido, via, false);
    }

    public static void imprimirComprovanteDelivery(Pedido pedido, String via, Boolean alterado) {
        Map<String, Object> parametros = getParametrosComprovanteEntrega(pedido, via);
        // The Boolean is unboxed, so callers must pass true or false, never null.
        if (alterado) {
            parametros.put("alterado", "PEDIDO ALTERADO");
        }
        imprimir(parametros, getItensToComprovanteEntrega(pedido), "COMPROVANTE_ENTREGA_DELIVERY.jasper");
    }

    public static void imprimeViaSimples(Pedido pedido) {
        List<Pedido_item> itens = getItensToComprovanteEntrega(pedido);
        // A default printer of type "1" gets the text layout from ComprovantesFactory; others get
        // the simple Jasper layout with via "1".
        if ("1".equals(SessaoController.impressoraPadrao.getTipo())) {
            ComprovantesFactory.ImprimirPedidoDeliveryCompleto(itens, pedido);
        } else {
            imprimir(getParametrosComprovanteEntrega(pedido, "1"), itens, "IMPRESSAO_PEDIDO_DELIVERY_SIMPLES.jasper");
        }
    }

    /**
     * Pedido que chegou de uma integração: via de produção e, quando a empresa imprime ao abrir o
     * pedido, as vias de entrega ligadas no terminal.
     */
    public static void imprimirViasIntegracao(Pedido pedido) {
        // The production copy always prints first, whatever the receipt settings are.
        imprimirDeliveryCozinha(pedido, null);
        if (SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
            // The simple and full delivery copies are independent, so both print when both local
            // settings are on.
            if (SessaoController.parametrosLocais.getViaSimplesDelivery()) {
                imprimeViaSimples(pedido);
            }
            if (SessaoController.parametrosLocais.getViaCompletaDelivery()) {
                imprimirComprovanteDelivery(pedido, "");
            }
        }
    }

    private static Integer numeroDelivery(Pedido pedido) {
        // The sequential number is used only when the company works with it and the order actually
        // has one.
        return SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && pedido.getNumero_pedido() != null
                ? pedido.getNumero_pedido() : pedido.getId_pedido();
    }

    private static String nomeClienteEntrega(Pedido pedido) {
        String nome = pedido.getNome() == null ? "" : pedido.getNome().trim().toUpperCase();
        // With the company option on, the client id is prefixed in parentheses before the
        // upper-cased name, e.g. "(42) " plus the name.
        return SessaoController.parametroEmpresaLogado.getImprime_codigo_cliente_entrega() ? "(" + pedido.getId_cliente() + ") " + nome : nome;
    }

    private static String atendente() {
        // Either usuarioCorrente or garconCorrente must be set; the user takes precedence.
        return SessaoController.usuarioCorrente == null ? SessaoController.garconCorrente.getNome() : SessaoController.usuarioCorrente.getNome();
    }
}
