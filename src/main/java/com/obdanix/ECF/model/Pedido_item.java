/*
 * Holds one order line with its product, quantity, price, total, status and event type, and folds
 * lists of such lines into summary lists. The constructors fill the line either from a product
 * (taking its description, cost and price and multiplying price by quantity) or from values passed
 * in. ItensMontagensRegistradosCancelados and AgruparProdutos take a list of lines, change the
 * caller's objects in place, and return merged lines whose quantities and totals are summed. Many
 * getters replace null with a default, and both merge methods depend on those defaults and on
 * equals/hashCode to decide which lines combine. Two static helpers read the host name and an IPv4
 * address of the local machine.
 */
package com.obdanix.ECF.model;

import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Some getters store their null default back into the field (getBalanca, getMensagem, getCusto,
 * getEvento and others). Others only return it (getLocalizado, getDesconto_unitario,
 * getIp_registro). So reading an item can change what equals, toString and getQuantidade see
 * afterwards.
 */
public class Pedido_item implements Serializable {

    private Integer id_pedido_item;
    private Integer id_pedido;
    private Integer id_produto;
    private String produto;
    @NoGenerateSQL
    private String nome_produto;
    /**
     * Read through getQuantidade, which trims the scale according to balanca; the raw value is
     * kept here.
     */
    private BigDecimal quantidade;
    private BigDecimal quantidade_cancelada;
    private BigDecimal custo;
    private BigDecimal custo_total;
    /**
     * Unit price. getPreco returns it rounded to 2 places, but equals compares this raw field, so
     * 5.0 and 5.00 differ in equals and match through getPreco().equals.
     */
    private BigDecimal preco;
    private BigDecimal total;
    /**
     * Not read by any method in this class apart from its getter, setter and toString.
     */
    private Integer agrupador;
    private String mensagem;
    private Date dt_pedido;
    /**
     * In ItensMontagensRegistradosCancelados this is parsed as an integer and compared with the
     * id_pedido_item of the line a cancelled or transferred row belongs to.
     */
    private String solicitante;
    private Integer id_usuario;
    @NoGenerateSQL
    private String garcon;
    /**
     * Primitive flag that starts false and changes only through setTeveAlteracao; no other method
     * here reads it.
     */
    @NoGenerateSQL
    private boolean teveAlteracao = false;
    /**
     * Status text; the merge code compares it against "Registrado", "Cancelado" and "Transferido"
     * and calls equals on it directly, so it must be non-null there.
     */
    private String situacao;
    private String observacao;
    private BigDecimal desconto_unitario;
    private BigDecimal acrescimo_unitario;
    private Boolean item_promocional;
    private String sabores_pizza;
    private Boolean transferido;
    /**
     * Event type such as "Normal", "Pizza", "Montagem", "Kit" or "Combo"; getEvento turns null
     * into "Normal" and the merge methods route lines by it.
     */
    private String evento;
    /**
     * When true, getQuantidade keeps 4 decimal places instead of 2 and both merge methods keep the
     * line apart from normal grouping.
     */
    private Boolean balanca;
    private Boolean preco_fixo;
    private BigDecimal quantidade_balanca;
    private String transferencia_destino;
    private String transferencia_origem;
    private Date dt_alteracao;
    private Integer id_setor;
    private Integer cancelamento_origem;
    private Integer cancelamento_destino;
    private Boolean sistema;
    private String motivo_cancelamento;
    private Boolean incide_taxa_servico;
    private BigDecimal taxa_servico_valor;
    private String responsavel_cancelamento;
    private String ip_registro;
    private String progresso;
    private Date inicio_producao;
    private Date fim_producao;
    private Date data_entrega;
    private Date dt_vencimento;
    private BigDecimal qnt_transferida;
    @NoGenerateSQL
    private Boolean localizado;
    private Boolean baixado;
    private Boolean alterado;
    private String status_fila;
    private Date tempo_aguardando_inicio_producao;
    private Date tempo_producao;
    private String hash;
    @NoGenerateSQL
    private Produto modelProduto;
    @NoGenerateSQL
    private String codigotemp;
    @NoGenerateSQL
    private BigDecimal quantidadeRestante;
    @NoGenerateSQL
    private BigDecimal totalRestante;
    @NoGenerateSQL
    private BigDecimal desconto_percentual;
    @NoGenerateSQL
    private BigDecimal desconto_valor;
    @NoGenerateSQL
    private BigDecimal acrescimo_percentual;
    @NoGenerateSQL
    private BigDecimal acrescimo_valor;
    private Integer id_order_item_garcom;
    private Date dt_integration;
    private Boolean produzindo_kds;
    @NoGenerateSQL
    private List<Pedido_recebimento_item> itensRecebidos = new ArrayList<>();
    @NoGenerateSQL
    private List<Pedido_item> itensOriginais = new ArrayList<>();
    @NoGenerateSQL
    private BigDecimal quantidadeOriginal;
    @NoGenerateSQL
    private BigDecimal quanitadadePaga;

    /**
     * Leaves every field null except teveAlteracao and the two lists;
     * ItensMontagensRegistradosCancelados builds its merged lines from this constructor.
     */
    public Pedido_item() {
    }

    /**
     * Copies the arguments as given, with no derived values; total is not checked against
     * quantidade times preco.
     */
    public Pedido_item(Integer id_pedido_item, Integer id_pedido, Integer id_produto, String produto, String nome_produto, BigDecimal quantidade, BigDecimal custo, BigDecimal preco, BigDecimal total, Integer agrupador, String mensagem, Date dt_pedido, String solicitante, Integer id_usuario, String situacao) {
        this.id_pedido_item = id_pedido_item;
        this.id_pedido = id_pedido;
        this.id_produto = id_produto;
        this.produto = produto;
        this.nome_produto = nome_produto;
        this.quantidade = quantidade;
        this.custo = custo;
        this.preco = preco;
        this.total = total;
        this.agrupador = agrupador;
        this.mensagem = mensagem;
        this.dt_pedido = dt_pedido;
        this.solicitante = solicitante;
        this.id_usuario = id_usuario;
        this.situacao = situacao;
    }

    /**
     * Sets only product id, order date, user and garcon; quantity and prices stay null, so getters
     * return their zero defaults.
     */
    public Pedido_item(Integer id_produto, Date dt_pedido, Integer id_usuario, String garcon) {
        this.id_produto = id_produto;
        this.dt_pedido = dt_pedido;
        this.id_usuario = id_usuario;
        this.garcon = garcon;
    }

    /**
     * Fills the line from the product: total = quantidade × preco, dt_pedido is now and situacao
     * is "Pedido". A null product price becomes zero first, so a product with no price gives a
     * zero total instead of failing on multiply.
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, Produto produto) {
        this.id_pedido = pedido;
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        if (this.preco == null) {
            this.preco = BigDecimal.ZERO;
        }
        this.total = this.quantidade.multiply(this.preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
    }

    /**
     * Same fill as the product-based constructor above, plus the pizza flavours string; here a
     * null product price is not replaced, so multiply needs a non-null price.
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, String sabores, String sit, Produto produto) {
        this.id_pedido = pedido;
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
        this.sabores_pizza = sabores;
    }

    /**
     * Sets only product id, quantity, price and total = quantidade × preco; the name, cost, date
     * and status stay null.
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Produto produto) {
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
    }

    /**
     * Derives the unit price from a given total. BigDecimal.divide with no scale must be exact:
     * total 10.00 over quantity 4 gives 2.5. A quotient with no finite expansion, such as 10 over
     * 3, or a zero quantity, throws ArithmeticException.
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, BigDecimal total, Integer pedido, Produto produto) {
        this.id_pedido = pedido;
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = total.divide(this.quantidade);
        this.total = total;
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
    }

    public Pedido_item(Produto produto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido) {
        this.id_pedido = pedido;
        this.id_produto = produto.getId_produto();
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
    }

    /**
     * Like the product-based constructor, but the total is set to 2 places with the caller's
     * rounding. Quantity 3 at 3.333 gives 9.999, which becomes 10.00 with HALF_UP and 9.99 with
     * DOWN.
     */
    public Pedido_item(Produto produto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, RoundingMode round) {
        this.id_pedido = pedido;
        this.id_produto = produto.getId_produto();
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco).setScale(2, round);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
    }

    /**
     * Minimal line for display or summing: name, quantity, price and total only, with no ids or
     * status.
     */
    public Pedido_item(String produto, BigDecimal qnt, BigDecimal preco, BigDecimal total) {
        this.produto = produto;
        this.quantidade = qnt;
        this.preco = preco;
        this.total = total;
    }

    /**
     * Adds the service value and the promotional and balanca flags to the minimal display line.
     */
    public Pedido_item(String produto, BigDecimal qnt, BigDecimal preco, BigDecimal total, BigDecimal servicos, Boolean promocional, Boolean balanca) {
        this.produto = produto;
        this.quantidade = qnt;
        this.preco = preco;
        this.total = total;
        this.taxa_servico_valor = servicos;
        this.item_promocional = promocional;
        this.balanca = balanca;
    }

    /**
     * Rounds half away from zero by shifting two places, adding or subtracting 0.5 and truncating
     * through a long cast. 3.456 becomes 345.6 + 0.5 = 346.1, then 346, then 3.46; -3.456 becomes
     * -346.1, then -346, then -3.46. Values beyond the long range do not fit through the cast.
     */
    public static double roundToTwoPlaces(double d) {
        return ((long) (d < 0 ? d * 100.0 - 0.5 : d * 100.0 + 0.5)) / 100.0;
    }

    /**
     * Builds the line from a product and keeps the product object in modelProduto. The total goes
     * through roundToTwoPlaces on its double value. new BigDecimal(double) then carries the exact
     * binary value of that double, so the stored total does not have a two-digit scale.
     */
    public Pedido_item(Produto produto, BigDecimal quantidade, Usuario usuario) {
        this.id_produto = produto.getId_produto();
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.total = new BigDecimal(roundToTwoPlaces(this.total.doubleValue()));
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
        this.evento = produto.getEvento();
        this.modelProduto = produto;
    }

    /**
     * Same as the previous constructor except that modelProduto is not set.
     */
    public Pedido_item(Produto produto, BigDecimal quantidade, Usuario usuario, Boolean b) {
        this.id_produto = produto.getId_produto();
        this.quantidade = quantidade;
        this.nome_produto = produto.getDescricao();
        this.produto = produto.getDescricao();
        this.custo = produto.getCusto();
        this.preco = produto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.total = new BigDecimal(roundToTwoPlaces(this.total.doubleValue()));
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = "Pedido";
        this.evento = produto.getEvento();
    }

    /**
     * Product-based fill that takes the status from the caller instead of the fixed "Pedido".
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, String situacao, Produto pro) {
        this.id_pedido = pedido;
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.nome_produto = pro.getDescricao();
        this.produto = pro.getDescricao();
        this.custo = pro.getCusto();
        this.preco = pro.getPreco();
        this.total = quantidade.multiply(preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = situacao;
    }

    /**
     * Takes the product object instead of its id and uses the caller's status.
     */
    public Pedido_item(Produto idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, String situacao) {
        this.id_pedido = pedido;
        this.id_produto = idProduto.getId_produto();
        this.quantidade = quantidade;
        this.nome_produto = idProduto.getDescricao();
        this.produto = idProduto.getDescricao();
        this.custo = idProduto.getCusto();
        this.preco = idProduto.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = situacao;
    }

    /**
     * Caller-supplied status plus the cancelled quantity; all other fields follow the
     * product-based fill.
     */
    public Pedido_item(Integer idProduto, BigDecimal quantidade, Mesa mesa, Usuario usuario, Integer pedido, String situacao, BigDecimal quantidadeCancelada, Produto pro) {
        this.id_pedido = pedido;
        this.id_produto = idProduto;
        this.quantidade = quantidade;
        this.nome_produto = pro.getDescricao();
        this.produto = pro.getDescricao();
        this.custo = pro.getCusto();
        this.preco = pro.getPreco();
        this.total = this.quantidade.multiply(this.preco);
        this.dt_pedido = new Date();
        this.id_usuario = usuario.getId_usuario();
        this.situacao = situacao;
        this.quantidade_cancelada = quantidadeCancelada;
    }

    /**
     * Sets status "Registrado" and keeps the assembly text in mensagem. For a "Pizza" product the
     * unit price is total over quantity truncated to 2 places: total 50 over quantity 3 gives
     * 16.66. For any other product it is preco plus ads. The total is kept as passed in either
     * case.
     */
    public Pedido_item(Produto produto, Date dt_pedido, Integer id_usuario, String garcon, BigDecimal quantidade, BigDecimal preco, BigDecimal total, BigDecimal ads, String montagem, Integer id_pedido) {
        this.id_pedido = id_pedido;
        this.id_produto = produto.getId_produto();
        this.dt_pedido = dt_pedido;
        this.produto = produto.getDescricao();
        this.quantidade = quantidade;
        if (produto.getEvento().equalsIgnoreCase("Pizza")) {
            this.preco = total.divide(quantidade, 2, RoundingMode.DOWN);
        } else {
            this.preco = preco.add(ads);
        }
        this.total = total;
        this.id_usuario = id_usuario;
        this.garcon = garcon;
        this.situacao = "Registrado";
        this.mensagem = montagem;
        this.evento = produto.getEvento();
    }

    /**
     * Copies a chosen set of fields through getters, so the copy holds their defaults. Quantity
     * and price are rescaled, null amounts become zero, null flags become false, mensagem becomes
     * "" and evento becomes "Normal". sistema is always true because getSistema ignores its field.
     * id_pedido_item, nome_produto, balanca, solicitante and the annotated working fields are not
     * copied.
     */
    public Pedido_item(Pedido_item pi) {
        this.id_pedido = pi.getId_pedido();
        this.id_produto = pi.getId_produto();
        this.quantidade = pi.getQuantidade();
        this.qnt_transferida = pi.getQnt_transferida();
        this.quantidade_cancelada = pi.getQuantidade_cancelada();
        this.custo = pi.getCusto();
        this.custo_total = pi.getCusto_total();
        this.preco = pi.getPreco();
        this.total = pi.getTotal();
        this.mensagem = pi.getMensagem();
        this.dt_pedido = pi.getDt_pedido();
        this.id_usuario = pi.getId_usuario();
        this.situacao = pi.getSituacao();
        this.produto = pi.getProduto();
        this.observacao = pi.getObservacao();
        this.sabores_pizza = pi.getSabores_pizza();
        this.evento = pi.getEvento();
        this.sistema = pi.getSistema();
        this.id_setor = pi.getId_setor();
        this.incide_taxa_servico = pi.getIncide_taxa_servico();
        this.taxa_servico_valor = pi.getTaxa_servico_valor();
        this.ip_registro = pi.getIp_registro();
        this.baixado = pi.getBaixado();
        this.desconto_unitario = pi.getDesconto_unitario();
        this.item_promocional = pi.getItem_promocional();
        this.alterado = pi.getAlterado();
        this.preco_fixo = pi.getPreco_fixo();
    }

    /**
     * Two lines are equal when mensagem, situacao, evento, id_produto, the raw preco and
     * solicitante all match; ids, quantities and totals are ignored. Fields are compared raw, so a
     * null mensagem and "" differ until getMensagem has stored "".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pedido_item other = (Pedido_item) obj;
        if (!Objects.equals(this.mensagem, other.mensagem)) {
            return false;
        }
        if (!Objects.equals(this.situacao, other.situacao)) {
            return false;
        }
        if (!Objects.equals(this.evento, other.evento)) {
            return false;
        }
        if (!Objects.equals(this.id_produto, other.id_produto)) {
            return false;
        }
        if (!Objects.equals(this.preco, other.preco)) {
            return false;
        }
        if (!Objects.equals(this.solicitante, other.solicitante)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same value for every instance, which stays consistent with equals. In the
     * HashSet used by ItensMontagensRegistradosCancelados, membership is therefore decided by
     * equals alone.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        return hash;
    }

    /**
     * Rounds half up to 2 places on every read, so 2.345 reads as 2.35. Null reads as zero with
     * scale 0, and the field itself is left unchanged.
     */
    public BigDecimal getPreco() {
        if (preco != null) {
            return preco.setScale(2, RoundingMode.HALF_UP);
        }
        return new BigDecimal(BigInteger.ZERO);
    }

    /**
     * Returns the stored total unrounded, or zero when null.
     */
    public BigDecimal getTotal() {
        if (total != null) {
            return total;
        }
        return new BigDecimal(BigInteger.ZERO);
    }

    /**
     * Trims the scale without rounding. With balanca true, 1.23456 reads as 1.2345; with balanca
     * false it reads as 1.23. When balanca is null the value goes through OUtils.isInteiroReturn
     * instead. getBalanca stores false into a null balanca, so after any getBalanca call this
     * method takes the 2-place path.
     */
    public BigDecimal getQuantidade() {
        if (quantidade == null) {
            return BigDecimal.ZERO;
        }
        if (balanca != null) {
            if (balanca) {
                return quantidade.setScale(4, RoundingMode.DOWN);
            } else {
                return quantidade.setScale(2, RoundingMode.DOWN);
            }
        } else {
            return OUtils.isInteiroReturn(quantidade);
        }
    }

    public String getGarcon() {
        return garcon;
    }

    /**
     * Merges order lines for output and changes the objects in listaOriginal along the way. Every
     * line needs a non-null situacao and produto, and lines linked by solicitante need a non-null
     * id_pedido_item. pedido supplies the service-rate percentage. The result holds the montagem,
     * balanca and pizza lines first, then the merged lines in no guaranteed order, keeping only
     * "Registrado" lines with a positive total.
     */
    public List<Pedido_item> ItensMontagensRegistradosCancelados(List<Pedido_item> listaOriginal, Pedido pedido) {
        // Set of new merged lines; equals and the constant hashCode make lines with the same
        // mensagem, situacao, evento, product, price and (null) solicitante collapse into the
        // first one added.
        Collection<Pedido_item> itensAgrupados = new HashSet<>();
        List<Pedido_item> itensMontagemBalancaPizza = new ArrayList<>();
        List<Pedido_item> itensSaida = new ArrayList<>();
        for (Pedido_item pi : listaOriginal) {
            // Renames "Kit" to "Montagem" on the caller's object, so Kit lines follow the montagem
            // path below and stay renamed afterwards.
            if (pi.getEvento().equalsIgnoreCase("Kit")) {
                pi.setEvento("Montagem");
            }
            // Only lines with a positive quantity seed an output entry; lines with zero or
            // negative quantity are still summed in the later loops.
            if (pi.getQuantidade().doubleValue() > 0.0) {
                if (pi.getEvento().equals("Montagem") || pi.getBalanca() || pi.getEvento().equals("Pizza")) {
                    itensMontagemBalancaPizza.add(pi);
                } else {
                    // The merged line starts at quantity zero and is filled by the summing loop
                    // further down, so the quantity of the seeding line is counted there and not
                    // twice.
                    Pedido_item pei = new Pedido_item();
                    pei.setId_pedido_item(pi.getId_pedido_item());
                    pei.setId_produto(pi.getId_produto());
                    pei.setQuantidade(new BigDecimal(BigInteger.ZERO));
                    pei.setCusto(pi.getCusto());
                    pei.setSituacao(pi.getSituacao());
                    pei.setIncide_taxa_servico(pi.getIncide_taxa_servico());
                    if (pi.getBalanca() == null) {
                        pi.setBalanca(false);
                    }
                    if (pi.getBalanca()) {
                        // Unit price derived from the line's total, to 3 places for balanca and 2
                        // places otherwise. Total 10.00 over quantity 3 gives 3.33 with HALF_UP.
                        // This derived price must later match other lines' getPreco for them to be
                        // summed.
                        pei.setPreco(pi.getTotal().divide(pi.getQuantidade(), 3, RoundingMode.HALF_UP));
                    } else if (pi.getItem_promocional()) {
                        pei.setPreco(pi.getPreco());
                        pei.setTaxa_servico_valor(pi.getTaxa_servico_valor());
                        pei.setItem_promocional(true);
                    } else {
                        pei.setPreco(pi.getTotal().divide(pi.getQuantidade(), 2, RoundingMode.HALF_UP));
                        pei.setTaxa_servico_valor(pi.getTaxa_servico_valor());
                    }
                    pei.setProduto(pi.getProduto());
                    pei.setDt_pedido(pi.getDt_pedido());
                    pei.setMensagem(pi.getMensagem());
                    pei.setEvento(pi.getEvento());
                    pei.setBalanca(pi.getBalanca());
                    pei.setProduto(pi.getProduto());
                    pei.setSabores_pizza(pi.getSabores_pizza());
                    pei.setQuantidade_cancelada(pi.getQuantidade_cancelada());
                    // Duplicate seeds by equals are dropped here, and a seed from a "Cancelado"
                    // line forms its own entry because situacao is part of equals.
                    itensAgrupados.add(pei);
                }
            }
        }
        // The cancelled or transferred rows that point to each montagem, balanca or pizza line are
        // added back to it. The line object in listaOriginal is changed directly.
        for (Pedido_item pi : itensMontagemBalancaPizza) {
            if (pi.getSabores_pizza() == null) {
                // Empty flavour strings replace null so the equals comparison on sabores_pizza
                // below cannot fail on null.
                pi.setSabores_pizza("");
            }
            // Candidates are cancelled or transferred rows of the same product id, taken from the
            // whole original list.
            List<Pedido_item> itensCan = listaOriginal.stream()
                    .filter(p -> (p.getSituacao().equals("Cancelado") || p.getSituacao().equals("Transferido")) && pi.getId_produto().equals(((Pedido_item) p).id_produto))
                    .collect(Collectors.toList());
            for (Pedido_item pi2 : itensCan) {
                if (pi2.getSabores_pizza() == null) {
                    pi2.setSabores_pizza("");
                }
                if ((pi2.getSituacao().equals("Cancelado")
                        && (pi2.getEvento().equalsIgnoreCase("Montagem")
                        || pi2.getEvento().equalsIgnoreCase("Pizza"))
                        || (pi2.getBalanca() && pi2.getSituacao().equals("Cancelado")))) {
                    // A row counts for this line only if event, flavours and rounded price match
                    // and its solicitante parses to this line's id_pedido_item. A non-numeric
                    // solicitante makes parseInt throw NumberFormatException. With this line at 2
                    // × 15.00 and a matching row of quantity 1, the line becomes quantity 3 with
                    // total 45.00.
                    if (pi.getEvento().equals(pi2.getEvento()) && pi.getSabores_pizza().equals(pi2.getSabores_pizza()) && pi.getPreco().equals(pi2.getPreco()) && pi2.getSolicitante() != null && Integer.parseInt(pi2.getSolicitante()) == pi.getId_pedido_item()) {
                        pi.setQuantidade(pi.getQuantidade().add(pi2.getQuantidade()));
                        pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                    }
                } else if ((pi2.getSituacao().equals("Transferido")
                        && (pi2.getEvento().equalsIgnoreCase("Montagem")
                        || pi2.getEvento().equalsIgnoreCase("Pizza"))
                        || (pi2.getBalanca() && pi2.getSituacao().equals("Transferido")))
                        && pi.getEvento().equals(pi2.getEvento())
                        && pi.getSabores_pizza().equals(pi2.getSabores_pizza())
                        && pi.getPreco().equals(pi2.getPreco())
                        && pi2.getSolicitante() != null
                        && Integer.parseInt(pi2.getSolicitante()) == pi.getId_pedido_item()) {
                    pi.setQuantidade(pi.getQuantidade().add(pi2.getQuantidade()));
                    pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                }
            }
        }
        // Montagem, balanca and pizza lines are output as the same objects taken from
        // listaOriginal, not copies.
        itensSaida.addAll(itensMontagemBalancaPizza);
        for (Pedido_item pi : itensAgrupados) {
            // Each merged line sums every original line of a listed event with the same product
            // id, message and rounded price, whatever its status or sign. Two lines of quantity 1
            // and 2 at 8.00 give quantity 3 and total 24.00.
            for (Pedido_item pi2 : listaOriginal) {
                if ((pi2.getEvento().equals("Normal") || pi2.getEvento().equals("Ficha Técnica") || pi2.getEvento().equals("Adicional") || pi2.getEvento().equals("Combo"))
                        && pi.getId_produto().equals(pi2.getId_produto())) {
                    if (pi.getMensagem().equals(pi2.getMensagem())) {
                        if (pi.getPreco().equals(pi2.getPreco())) {
                            pi.setQuantidade(pi.getQuantidade().add(pi2.getQuantidade()));
                            pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                        }
                    }
                }
            }
            // Replaces any service value copied earlier with the sum, over original lines that
            // bear the service charge and have the same name, message and price, of total × rate /
            // 100 truncated to 3 places. A total of 24.00 at rate 10 gives 2.400.
            pi.setTaxa_servico_valor(listaOriginal.stream()
                    .filter(p -> p.getIncide_taxa_servico() && p.getProduto().equals(pi.getProduto()) && p.getMensagem().equals(pi.getMensagem()) && pi.getPreco().equals(p.getPreco()))
                    .map(pix -> ((pix.getTotal().multiply(pedido.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.DOWN))).reduce(BigDecimal.ZERO, BigDecimal::add));
        }
        itensSaida.addAll(itensAgrupados);
        // A merged line keeps the status of the line that seeded it, so groups seeded from
        // cancelled or transferred lines are dropped here, as are lines whose total is zero or
        // negative.
        return itensSaida.stream()
                .filter(p -> p.getSituacao().equals("Registrado") && p.getTotal().doubleValue() > 0)
                .collect(Collectors.toList());

    }

    /**
     * Groups ordinary lines by product name and rounded price and sums them into the first line of
     * each group, which is changed in place. Promotional, balanca, pizza and montagem lines are
     * appended unchanged after the groups. Unlike the method above, "Kit" lines are not renamed
     * and are grouped like ordinary ones. Collectors.groupingBy rejects a null key, so every
     * grouped line needs a non-null produto.
     */
    public List<Pedido_item> AgruparProdutos(List<Pedido_item> listaOriginal) {
        //Separo os itens para agrupamento
        Collection<List<Pedido_item>> list = listaOriginal.stream().filter(
                px -> !px.getItem_promocional()
                && !px.getBalanca()
                && !px.getEvento().equalsIgnoreCase("Pizza")
                && !px.getEvento().equalsIgnoreCase("Montagem"))
                .collect(Collectors.groupingBy(c -> c.getProduto(), Collectors.groupingBy(c -> c.getPreco()))).values().stream().flatMap(map -> map.values().stream())
                .collect(Collectors.toList());
        List<Pedido_item> itensAgrupados = new ArrayList<>();
        list.forEach(l -> {
            Pedido_item pi = l.get(0);
            // The first line of the group receives the summed total, quantity, cancelled and
            // transferred quantities; the getters supply zero for null amounts, and those zeros
            // are also stored into the grouped lines.
            pi.setTotal(l.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add));
            pi.setQuantidade(l.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add));
            pi.setQuantidade_cancelada(l.stream().map(m -> m.getQuantidade_cancelada()).reduce(BigDecimal.ZERO, BigDecimal::add));
            pi.setQnt_transferida(l.stream().map(m -> m.getQnt_transferida()).reduce(BigDecimal.ZERO, BigDecimal::add));
            // The unit price is recomputed as the summed total over the summed quantity with exact
            // division. Totals 10.00 and 5.00 over quantities 2 and 1 give 15.00 / 3 = 5. A
            // quotient with no finite expansion, or a summed quantity of zero, throws
            // ArithmeticException.
            pi.setPreco(pi.getTotal().divide(pi.getQuantidade()));
            itensAgrupados.add(pi);
        });
        // The lines excluded from grouping are appended in their original order after the grouped
        // lines.
        itensAgrupados.addAll(listaOriginal.stream().filter(
                px -> px.getItem_promocional()
                || px.getBalanca()
                || px.getEvento().equalsIgnoreCase("Pizza")
                || px.getEvento().equalsIgnoreCase("Montagem"))
                .collect(Collectors.toList()));
        return itensAgrupados;
    }

    /**
     * Returns the description of the given product; no field of this line is read or changed.
     */
    public String toNameProduto(Produto pro) {
        return pro.getDescricao();
    }

    /**
     * Stores false into a null flag, which also switches getQuantidade from the OUtils path to the
     * 2-place path.
     */
    public Boolean getBalanca() {
        if (this.balanca == null) {
            this.balanca = false;
        }
        return balanca;
    }

    /**
     * Stores "" into a null message, so equals and the message comparisons in the merge methods
     * see "" from then on.
     */
    public String getMensagem() {
        if (this.mensagem == null) {
            this.mensagem = "";
        }
        return mensagem;
    }

    /**
     * Stores zero into a null cancelled quantity so sums over lines need no null checks.
     */
    public BigDecimal getQuantidade_cancelada() {
        if (this.quantidade_cancelada == null) {
            this.quantidade_cancelada = BigDecimal.ZERO;
        }
        return quantidade_cancelada;
    }

    /**
     * Returns true regardless of the sistema field, which setSistema still writes and toString
     * still prints.
     */
    public Boolean getSistema() {
        return true;
    }

    /**
     * Prints raw fields, so it shows nulls that the getters would replace, and it covers only part
     * of the fields.
     */
    @Override
    public String toString() {
        return "Pedido_item{"
                + "id_pedido_item=" + id_pedido_item
                + ", id_pedido=" + id_pedido
                + ", id_produto=" + id_produto
                + ", produto=" + produto
                + ", nome_produto=" + nome_produto
                + ", quantidade=" + quantidade
                + ", quantidade_cancelada=" + quantidade_cancelada
                + ", custo=" + custo
                + ", preco=" + preco
                + ", total=" + total
                + ", agrupador=" + agrupador
                + ", mensagem=" + mensagem
                + ", dt_pedido=" + dt_pedido
                + ", solicitante=" + solicitante
                + ", id_usuario=" + id_usuario
                + ", garcon=" + garcon
                + ", situacao=" + situacao
                + ", observacao=" + observacao
                + ", sabores_pizza=" + sabores_pizza
                + ", transferido=" + transferido
                + ", evento=" + evento
                + ", balanca=" + balanca
                + ", transferencia_destino=" + transferencia_destino
                + ", transferencia_origem=" + transferencia_origem
                + ", dt_alteracao=" + dt_alteracao
                + ", id_setor=" + id_setor
                + ", cancelamento_origem=" + cancelamento_origem
                + ", cancelamento_destino=" + cancelamento_destino
                + ", sistema=" + sistema
                + ", motivo_cancelamento=" + motivo_cancelamento
                + ", incide_taxa_servico=" + incide_taxa_servico
                + ", taxa_servico_valor=" + taxa_servico_valor
                + '}';
    }

    /**
     * Returns false for null without storing it, unlike getBalanca.
     */
    public Boolean getLocalizado() {
        if (localizado == null) {
            return false;
        }
        return localizado;
    }

    /**
     * Stores zero into a null cost.
     */
    public BigDecimal getCusto() {
        if (custo == null) {
            custo = BigDecimal.ZERO;
        }
        return custo;
    }

    /**
     * Stores false into a null flag; the service-value sum in ItensMontagensRegistradosCancelados
     * relies on this to avoid unboxing null.
     */
    public Boolean getIncide_taxa_servico() {
        if (this.incide_taxa_servico == null) {
            this.incide_taxa_servico = false;
        }
        return incide_taxa_servico;
    }

    /**
     * Stores zero into a null service value.
     */
    public BigDecimal getTaxa_servico_valor() {
        if (this.taxa_servico_valor == null) {
            this.taxa_servico_valor = BigDecimal.ZERO;
        }
        return taxa_servico_valor;
    }

    /**
     * Returns "" for null without storing it.
     */
    public String getIp_registro() {
        return this.ip_registro == null ? "" : this.ip_registro;
    }

    public void setIp_registro(String ip_registro) {
        this.ip_registro = ip_registro;
    }

    /**
     * Stores false into a null flag.
     */
    public Boolean getBaixado() {
        if (baixado == null) {
            baixado = false;
        }
        return baixado;
    }

    /**
     * Walks every network interface that is up and not loopback, and every IPv4 address on it.
     * Each address found overwrites the previous one, so the result is the last IPv4 address met
     * in enumeration order, or "" when there is none. A SocketException is rethrown unchecked.
     */
    public static String getIPV4() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // filters out 127.0.0.1 and inactive interfaces
                if (iface.isLoopback() || !iface.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (addr instanceof Inet6Address) {
                        continue;
                    }
                    ip = addr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }

        return ip;
    }

    /**
     * Returns zero for null without storing it.
     */
    public BigDecimal getDesconto_unitario() {
        if (this.desconto_unitario == null) {
            return BigDecimal.ZERO;
        }
        return desconto_unitario;
    }

    /**
     * Returns zero for null without storing it.
     */
    public BigDecimal getAcrescimo_unitario() {
        if (this.acrescimo_unitario == null) {
            return BigDecimal.ZERO;
        }
        return acrescimo_unitario;
    }

    /**
     * Returns false for null without storing it; the merge methods unbox this value and rely on it
     * not being null.
     */
    public Boolean getItem_promocional() {
        if (this.item_promocional == null) {
            return false;
        }
        return item_promocional;
    }

    /**
     * Resolves the local host name; when it cannot be resolved, a message is printed to standard
     * output and "Unknown" is returned.
     */
    public static String getNamePC() {
        String hostname = "Unknown";

        try {
            InetAddress addr;
            addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException ex) {
            System.out.println("Hostname can not be resolved");
        }
        return hostname;
    }

    /**
     * Stores false into a null flag.
     */
    public Boolean getAlterado() {
        if (alterado == null) {
            alterado = false;
        }
        return alterado;
    }

    /**
     * Stores "Normal" into a null event and rewrites a variant spelling of "Ficha Técnica" to the
     * form the merge code compares against.
     */
    public String getEvento() {
        if (evento == null) {
            evento = "Normal";
        }
        if (evento != null && evento.equalsIgnoreCase("Ficha TÃ©cnica")) {
            evento = "Ficha Técnica";
        }
        return evento;
    }

    /**
     * Stores zero into a null transferred quantity.
     */
    public BigDecimal getQnt_transferida() {
        if (this.qnt_transferida == null) {
            this.qnt_transferida = BigDecimal.ZERO;
        }
        return qnt_transferida;
    }

    /**
     * Returns false for null without storing it.
     */
    public Boolean getPreco_fixo() {
        return preco_fixo == null ? false : preco_fixo;

    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    /**
     * Formats the raw total through OUtils, not getTotal(), so a null total is not replaced by
     * zero here.
     */
    public String totalFormatadoMoeda() {
        return OUtils.formataParaMoeda(this.total);
    }

    /**
     * Formats the raw service value, not getTaxa_servico_valor(), so a null value is passed to
     * OUtils as is.
     */
    public String servicoFormatadoMoeda() {
        return OUtils.formataParaMoeda(this.taxa_servico_valor);
    }

    public boolean isTeveAlteracao() {
        return teveAlteracao;
    }

    public Integer getId_pedido_item() {
        return id_pedido_item;
    }

    public void setId_pedido_item(Integer id_pedido_item) {
        this.id_pedido_item = id_pedido_item;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public void setNome_produto(String nome_produto) {
        this.nome_produto = nome_produto;
    }

    public void setQuantidade_cancelada(BigDecimal quantidade_cancelada) {
        this.quantidade_cancelada = quantidade_cancelada;
    }

    public void setCusto(BigDecimal custo) {
        this.custo = custo;
    }

    public void setCusto_total(BigDecimal custo_total) {
        this.custo_total = custo_total;
    }

    public BigDecimal getCusto_total() {
        return custo_total;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Integer getAgrupador() {
        return agrupador;
    }

    public void setAgrupador(Integer agrupador) {
        this.agrupador = agrupador;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Date getDt_pedido() {
        return dt_pedido;
    }

    public void setDt_pedido(Date dt_pedido) {
        this.dt_pedido = dt_pedido;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public void setGarcon(String garcon) {
        this.garcon = garcon;
    }

    public void setTeveAlteracao(boolean teveAlteracao) {
        this.teveAlteracao = teveAlteracao;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setDesconto_unitario(BigDecimal desconto_unitario) {
        this.desconto_unitario = desconto_unitario;
    }

    public void setAcrescimo_unitario(BigDecimal acrescimo_unitario) {
        this.acrescimo_unitario = acrescimo_unitario;
    }

    public void setItem_promocional(Boolean item_promocional) {
        this.item_promocional = item_promocional;
    }

    public String getSabores_pizza() {
        return sabores_pizza;
    }

    public void setSabores_pizza(String sabores_pizza) {
        this.sabores_pizza = sabores_pizza;
    }

    public Boolean getTransferido() {
        return transferido;
    }

    public void setTransferido(Boolean transferido) {
        this.transferido = transferido;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public void setBalanca(Boolean balanca) {
        this.balanca = balanca;
    }

    public void setPreco_fixo(Boolean preco_fixo) {
        this.preco_fixo = preco_fixo;
    }

    public BigDecimal getQuantidade_balanca() {
        return quantidade_balanca;
    }

    public void setQuantidade_balanca(BigDecimal quantidade_balanca) {
        this.quantidade_balanca = quantidade_balanca;
    }

    public String getTransferencia_destino() {
        return transferencia_destino;
    }

    public void setTransferencia_destino(String transferencia_destino) {
        this.transferencia_destino = transferencia_destino;
    }

    public String getTransferencia_origem() {
        return transferencia_origem;
    }

    public void setTransferencia_origem(String transferencia_origem) {
        this.transferencia_origem = transferencia_origem;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
    }

    public Integer getCancelamento_origem() {
        return cancelamento_origem;
    }

    public void setCancelamento_origem(Integer cancelamento_origem) {
        this.cancelamento_origem = cancelamento_origem;
    }

    public Integer getCancelamento_destino() {
        return cancelamento_destino;
    }

    public void setCancelamento_destino(Integer cancelamento_destino) {
        this.cancelamento_destino = cancelamento_destino;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

    public void setMotivo_cancelamento(String motivo_cancelamento) {
        this.motivo_cancelamento = motivo_cancelamento;
    }

    public String getMotivo_cancelamento() {
        return motivo_cancelamento;
    }

    public void setIncide_taxa_servico(Boolean incide_taxa_servico) {
        this.incide_taxa_servico = incide_taxa_servico;
    }

    public void setTaxa_servico_valor(BigDecimal taxa_servico_valor) {
        this.taxa_servico_valor = taxa_servico_valor;
    }

    public void setResponsavel_cancelamento(String responsavel_cancelamento) {
        this.responsavel_cancelamento = responsavel_cancelamento;
    }

    public String getResponsavel_cancelamento() {
        return responsavel_cancelamento;
    }

    public void setProgresso(String progresso) {
        this.progresso = progresso;
    }

    public String getProgresso() {
        return progresso;
    }

    public void setInicio_producao(Date inicio_producao) {
        this.inicio_producao = inicio_producao;
    }

    public Date getInicio_producao() {
        return inicio_producao;
    }

    public void setFim_producao(Date fim_producao) {
        this.fim_producao = fim_producao;
    }

    public Date getFim_producao() {
        return fim_producao;
    }

    public void setData_entrega(Date data_entrega) {
        this.data_entrega = data_entrega;
    }

    public Date getData_entrega() {
        return data_entrega;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setQnt_transferida(BigDecimal qnt_transferida) {
        this.qnt_transferida = qnt_transferida;
    }

    public void setLocalizado(Boolean localizado) {
        this.localizado = localizado;
    }

    public void setBaixado(Boolean baixado) {
        this.baixado = baixado;
    }

    public void setAlterado(Boolean alterado) {
        this.alterado = alterado;
    }

    public void setStatus_fila(String status_fila) {
        this.status_fila = status_fila;
    }

    public String getStatus_fila() {
        return status_fila;
    }

    public void setTempo_aguardando_inicio_producao(Date tempo_aguardando_inicio_producao) {
        this.tempo_aguardando_inicio_producao = tempo_aguardando_inicio_producao;
    }

    public Date getTempo_aguardando_inicio_producao() {
        return tempo_aguardando_inicio_producao;
    }

    public void setTempo_producao(Date tempo_producao) {
        this.tempo_producao = tempo_producao;
    }

    public Date getTempo_producao() {
        return tempo_producao;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public Produto getModelProduto() {
        return modelProduto;
    }

    public void setModelProduto(Produto modelProduto) {
        this.modelProduto = modelProduto;
    }

    public String getCodigotemp() {
        return codigotemp;
    }

    public void setCodigotemp(String codigotemp) {
        this.codigotemp = codigotemp;
    }

    public BigDecimal getQuantidadeRestante() {
        return quantidadeRestante;
    }

    public BigDecimal getTotalRestante() {
        return totalRestante;
    }

    public BigDecimal getDesconto_percentual() {
        return desconto_percentual;
    }

    public BigDecimal getDesconto_valor() {
        return desconto_valor;
    }

    public BigDecimal getAcrescimo_percentual() {
        return acrescimo_percentual;
    }

    public BigDecimal getAcrescimo_valor() {
        return acrescimo_valor;
    }

    public void setQuantidadeRestante(BigDecimal quantidadeRestante) {
        this.quantidadeRestante = quantidadeRestante;
    }

    public void setTotalRestante(BigDecimal totalRestante) {
        this.totalRestante = totalRestante;
    }

    public void setDesconto_percentual(BigDecimal desconto_percentual) {
        this.desconto_percentual = desconto_percentual;
    }

    public void setDesconto_valor(BigDecimal desconto_valor) {
        this.desconto_valor = desconto_valor;
    }

    public void setAcrescimo_percentual(BigDecimal acrescimo_percentual) {
        this.acrescimo_percentual = acrescimo_percentual;
    }

    public void setAcrescimo_valor(BigDecimal acrescimo_valor) {
        this.acrescimo_valor = acrescimo_valor;
    }

    public Integer getId_order_item_garcom() {
        return id_order_item_garcom;
    }

    public void setId_order_item_garcom(Integer id_order_item_garcom) {
        this.id_order_item_garcom = id_order_item_garcom;
    }

    public Date getDt_integration() {
        return dt_integration;
    }

    public void setDt_integration(Date dt_integration) {
        this.dt_integration = dt_integration;
    }

    public Boolean getProduzindo_kds() {
        return produzindo_kds;
    }

    public void setProduzindo_kds(Boolean produzindo_kds) {
        this.produzindo_kds = produzindo_kds;
    }

    public List<Pedido_recebimento_item> getItensRecebidos() {
        return itensRecebidos;
    }

    public void setItensRecebidos(List<Pedido_recebimento_item> itensRecebidos) {
        this.itensRecebidos = itensRecebidos;
    }

    public List<Pedido_item> getItensOriginais() {
        return itensOriginais;
    }

    public void setItensOriginais(List<Pedido_item> itensOriginais) {
        this.itensOriginais = itensOriginais;
    }

    public BigDecimal getQuantidadeOriginal() {
        return quantidadeOriginal;
    }

    public BigDecimal getQuanitadadePaga() {
        return quanitadadePaga;
    }

    public void setQuantidadeOriginal(BigDecimal quantidadeOriginal) {
        this.quantidadeOriginal = quantidadeOriginal;
    }

    public void setQuanitadadePaga(BigDecimal quanitadadePaga) {
        this.quanitadadePaga = quanitadadePaga;
    }

}
