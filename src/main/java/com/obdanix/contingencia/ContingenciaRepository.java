/*
 * Keeps a local SQLite copy of open orders (comandas) and their items, one database file per
 * Ambiente, so they can be read back later. getInstance hands out one repository per Ambiente, and
 * its constructor picks the directory, builds the JDBC URL and creates the comanda, item and meta
 * tables. salvarSnapshot replaces every row in one transaction, but only when a SHA-256 hash of
 * the incoming list differs from the one kept in meta; listar rebuilds the objects and attaches
 * each item to its order by id_pedido. salvarSnapshot, ultimaSync and listar are synchronized on
 * the instance, and each opens and closes its own connection.
 */
package com.obdanix.contingencia;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contingencia SQLite: um arquivo por ambiente.
 * So regrava as comandas quando o hash dos dados recebidos muda.
 */
public class ContingenciaRepository {

    /**
     * Guarded by the class lock taken in getInstance; entries are never removed, so each
     * repository lives for the rest of the JVM.
     */
    private static final Map<Ambiente, ContingenciaRepository> instancias =
            new EnumMap<>(Ambiente.class);

    /**
     * The static synchronized method makes two threads asking for the same Ambiente get one
     * instance, so the constructor's schema setup runs once per Ambiente. If the constructor
     * throws, nothing is stored and the next call tries again.
     */
    public static synchronized ContingenciaRepository getInstance(Ambiente ambiente) {
        ContingenciaRepository repo = instancias.get(ambiente);
        if (repo == null) {
            repo = new ContingenciaRepository(ambiente);
            instancias.put(ambiente, repo);
        }
        return repo;
    }

    private final Ambiente ambiente;
    private final File dir;
    private final String url;

    private ContingenciaRepository(Ambiente ambiente) {
        this.ambiente = ambiente;
        // Loading the class registers the driver with DriverManager, and a missing jar surfaces
        // here as IllegalStateException on the first getInstance.
        try { Class.forName("org.sqlite.JDBC"); }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException("Driver SQLite não encontrado", e);
        }
        File chef = new File("C:/Chef");
        String prop = System.getProperty("metre.contingencia.dir");
        // Directory precedence is the metre.contingencia.dir property first, then contingencia
        // inside C:/Chef when that folder exists, and otherwise MetreContingencia under the user's
        // home.
        this.dir = prop != null ? new File(prop)
                : chef.isDirectory() ? new File(chef, "contingencia")
                : new File(System.getProperty("user.home"), "MetreContingencia");
        this.dir.mkdirs();
        // Backslashes become forward slashes, so a Windows path such as C:\Chef\contingencia\...
        // is written as C:/Chef/contingencia/... in the URL.
        String caminho = new File(dir, ambiente.arquivo()).getAbsolutePath()
                .replace('\\', '/');
        this.url = "jdbc:sqlite:" + caminho;

        // IF NOT EXISTS keeps the data of an existing file on restart. Money and quantity columns
        // are TEXT holding BigDecimal plain strings, so values come back without floating-point
        // loss.
        try (Connection c = abrir(); Statement st = c.createStatement()) {
            // The 20 columns are in the exact order salvarSnapshot binds its 20 placeholders, so
            // adding or moving a column means changing both places.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS comanda ("
                    + "id_pedido INTEGER PRIMARY KEY, numero_pedido INTEGER, id_mesa INTEGER, "
                    + "numero_mesa TEXT, mesa_nome TEXT,numero_comanda TEXT, nome TEXT, situacao TEXT, "
                    + "tipo_pedido TEXT, dt_abertura INTEGER, numero_pessoas INTEGER,"
                    + "total_pedido TEXT, desconto TEXT, acrescimo TEXT, taxa_servico TEXT, couvert TEXT,"
                    + "telefone TEXT, endereco TEXT, taxa_entrega TEXT, retirada INTEGER)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS item ("
                    + "id_pedido_item INTEGER PRIMARY KEY, id_pedido INTEGER, id_produto INTEGER, "
                    + "produto TEXT,quantidade TEXT, preco TEXT, total TEXT, situacao TEXT, observacao TEXT, "
                    + "dt_pedido INTEGER)");
            st.executeUpdate("CREATE INDEX IF NOT EXISTS idx_item_pedido ON item(id_pedido)");
            // Key/value store holding "hash", the digest of the last written snapshot, and
            // "ultima_sync", the time passed to the last save.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS meta (chave TEXT PRIMARY KEY, valor TEXT)");
        } catch (SQLException e) {
            throw new IllegalStateException("Falha ao criar o banco de contingência "
                    + ambiente.arquivo(), e);
        }
    }

    public Ambiente getAmbiente() { return ambiente; }
    public File getDir() { return dir; }

    /**
     * The caller owns and must close the returned connection. WAL lets a reader see the last
     * committed snapshot while a save is writing, and busy_timeout makes SQLite wait up to 5000 ms
     * for a lock instead of failing at once.
     */
    private Connection abrir() throws SQLException {
        Connection c = DriverManager.getConnection(url);
        try (Statement st = c.createStatement()) {
            st.execute("PRAGMA journal_mode=WAL");
            st.execute("PRAGMA busy_timeout=5000");
        }
        return c;
    }

    /** Grava o snapshot. So reescreve quando o hash mudou (mudanca real). */
    public synchronized void salvarSnapshot(List<ComandaOffline> lista, long agora)
            throws SQLException {
        // Only the fields hash() reads count as a change: a difference only in idMesa, mesaNome,
        // dtAbertura, numeroPessoas, or in an item's preco, observacao, idProduto or dtPedido
        // leaves the stored rows as they were.
        String hash = hash(lista);
        try (Connection c = abrir()) {
            // With auto-commit off, the deletes, inserts and meta updates commit together, so
            // other connections see either the old snapshot or the new one.
            c.setAutoCommit(false);
            try {
                // On the first run getMeta returns null, so mudou is true and the tables get
                // filled.
                boolean mudou = !hash.equals(getMeta(c, "hash"));
                if (mudou) {
                    try (Statement st = c.createStatement()) {
                        // This is a full replace, so orders absent from the new list disappear
                        // along with their items.
                        st.executeUpdate("DELETE FROM item");
                        st.executeUpdate("DELETE FROM comanda");
                    }
                    // Orders use a plain INSERT, so a repeated idPedido in the list breaks the
                    // primary key and rolls back the whole save. Items use INSERT OR REPLACE, so a
                    // repeated idPedidoItem keeps the last one bound.
                    try (PreparedStatement ps = c.prepareStatement(
                            "INSERT INTO comanda VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                         PreparedStatement psItem = c.prepareStatement(
                                 "INSERT OR REPLACE INTO item VALUES (?,?,?,?,?,?,?,?,?,?)")) {
                        for (ComandaOffline co : lista) {
                            int i = 1;
                            ps.setLong(i++, co.idPedido);
                            setInt(ps, i++, co.numeroPedido);
                            setInt(ps, i++, co.idMesa);
                            ps.setString(i++, co.numeroMesa);
                            ps.setString(i++, co.mesaNome);
                            ps.setString(i++, co.numeroComanda);
                            ps.setString(i++, co.nome);
                            ps.setString(i++, co.situacao);
                            ps.setString(i++, co.tipoPedido);
                            setLong(ps, i++, co.dtAbertura);
                            setInt(ps, i++, co.numeroPessoas);
                            ps.setString(i++, str(co.totalPedido));
                            ps.setString(i++, str(co.desconto));
                            ps.setString(i++, str(co.acrescimo));
                            ps.setString(i++, str(co.taxaServico));
                            ps.setString(i++, str(co.couvert));
                            ps.setString(i++, co.telefone);
                            ps.setString(i++, co.endereco);
                            ps.setString(i++, str(co.taxaEntrega));
                            // The last column uses i without incrementing it; retirada is stored
                            // as 1 or 0 and read back as true only for 1.
                            ps.setInt(i, co.retirada ? 1 : 0);
                            ps.addBatch();
                            for (ComandaOffline.ItemOffline it : co.itens) {
                                int k = 1;
                                psItem.setLong(k++, it.idPedidoItem);
                                // The item row takes its order id from the enclosing comanda,
                                // which is what listar uses to regroup it.
                                psItem.setLong(k++, co.idPedido);
                                setInt(psItem, k++, it.idProduto);
                                psItem.setString(k++, it.produto);
                                psItem.setString(k++, str(it.quantidade));
                                psItem.setString(k++, str(it.preco));
                                psItem.setString(k++, str(it.total));
                                psItem.setString(k++, it.situacao);
                                psItem.setString(k++, it.observacao);
                                setLong(psItem, k, it.dtPedido);
                                psItem.addBatch();
                            }
                        }
                        // Both batches run only after the loop, and orders are written before
                        // items.
                        ps.executeBatch();
                        psItem.executeBatch();
                    }
                    // The new hash is stored inside the same transaction, so a failed write never
                    // leaves a hash for rows that are not there.
                    setMeta(c, "hash", hash);
                }
                // Written even when nothing changed, so ultima_sync tracks the last successful
                // call rather than the last data change.
                setMeta(c, "ultima_sync", String.valueOf(agora));
                c.commit();
            } catch (SQLException | RuntimeException e) {
                // Rollback covers runtime failures too, such as a null itens list; the exception
                // is rethrown and try-with-resources closes the connection.
                c.rollback();
                throw e;
            }
        }
    }

    /**
     * Returns null when no save has happened yet, when the database cannot be opened, or when the
     * stored value is not a number; these errors are not propagated.
     */
    public synchronized Long ultimaSync() {
        try (Connection c = abrir()) {
            String v = getMeta(c, "ultima_sync");
            return v == null ? null : Long.valueOf(v);
        } catch (SQLException | NumberFormatException e) {
            return null;
        }
    }

    /** Le as comandas gravadas, ja com seus itens. */
    public synchronized List<ComandaOffline> listar() throws SQLException {
        List<ComandaOffline> out = new ArrayList<>();
        // Maps each idPedido to its object so the second query can attach items without a join.
        Map<Long, ComandaOffline> porId = new HashMap<>();
        try (Connection c = abrir(); Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery(
                    "SELECT * FROM comanda ORDER BY CAST(numero_mesa AS INTEGER), numero_pedido, id_pedido")) {
                while (rs.next()) {
                    ComandaOffline co = new ComandaOffline();
                    co.idPedido = rs.getLong("id_pedido");
                    co.numeroPedido = getInt(rs, "numero_pedido");
                    co.idMesa = getInt(rs, "id_mesa");
                    co.numeroMesa = rs.getString("numero_mesa");
                    co.mesaNome = rs.getString("mesa_nome");
                    co.numeroComanda = rs.getString("numero_comanda");
                    co.nome = rs.getString("nome");
                    co.situacao = rs.getString("situacao");
                    co.tipoPedido = rs.getString("tipo_pedido");
                    co.dtAbertura = getLong(rs, "dt_abertura");
                    co.numeroPessoas = getInt(rs, "numero_pessoas");
                    // dec turns NULL or unparseable text into ZERO, so these fields are never null
                    // after loading.
                    co.totalPedido = dec(rs.getString("total_pedido"));
                    co.desconto = dec(rs.getString("desconto"));
                    co.acrescimo = dec(rs.getString("acrescimo"));
                    co.taxaServico = dec(rs.getString("taxa_servico"));
                    co.couvert = dec(rs.getString("couvert"));
                    co.telefone = rs.getString("telefone");
                    co.endereco = rs.getString("endereco");
                    co.taxaEntrega = dec(rs.getString("taxa_entrega"));
                    co.retirada = rs.getInt("retirada") == 1;
                    out.add(co);
                    porId.put(co.idPedido, co);
                }
            }
            // The second query reuses the Statement after the first ResultSet is closed; ordering
            // by id_pedido_item keeps each order's items in id order.
            try (ResultSet rs = st.executeQuery(
                    "SELECT * FROM item ORDER BY id_pedido, id_pedido_item")) {
                while (rs.next()) {
                    ComandaOffline co = porId.get(rs.getLong("id_pedido"));
                    // Items whose order is not in comanda are dropped.
                    if (co == null) continue;
                    ComandaOffline.ItemOffline it = new ComandaOffline.ItemOffline();
                    it.idPedidoItem = rs.getLong("id_pedido_item");
                    it.idProduto = getInt(rs, "id_produto");
                    it.produto = rs.getString("produto");
                    it.quantidade = dec(rs.getString("quantidade"));
                    it.preco = dec(rs.getString("preco"));
                    it.total = dec(rs.getString("total"));
                    it.situacao = rs.getString("situacao");
                    it.observacao = rs.getString("observacao");
                    it.dtPedido = getLong(rs, "dt_pedido");
                    co.itens.add(it);
                }
            }
        }
        return out;
    }

    private static String getMeta(Connection c, String k) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT valor FROM meta WHERE chave=?")) {
            ps.setString(1, k);
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
        }
    }

    /**
     * INSERT OR REPLACE on the chave primary key works as an upsert.
     */
    private static void setMeta(Connection c, String k, String v) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "INSERT OR REPLACE INTO meta(chave, valor) VALUES (?,?)")) {
            ps.setString(1, k);
            ps.setString(2, v);
            ps.executeUpdate();
        }
    }

    /**
     * Builds one '|'-separated line per order and per item, then hashes the text. For example, an
     * order with idPedido 7 and numeroPedido 12 starts with "7|12|"; null strings append as
     * "null", and amounts go through str, so 1.50 and 1.5 give different hashes while null and
     * zero both give "0".
     */
    private static String hash(List<ComandaOffline> lista) {
        StringBuilder sb = new StringBuilder();
        for (ComandaOffline co : lista) {
            sb.append(co.idPedido).append('|').append(co.numeroPedido).append('|')
                    .append(co.numeroMesa).append('|').append(co.numeroComanda).append('|')
                    .append(co.nome).append('|').append(co.situacao).append('|').append(co.tipoPedido)
                    .append('|').append(str(co.totalPedido)).append('|').append(str(co.desconto))
                    .append('|').append(str(co.taxaServico)).append('|').append(str(co.couvert))
                    .append('|').append(str(co.acrescimo)).append('|').append(co.telefone)
                    .append('|').append(co.endereco).append('|').append(str(co.taxaEntrega))
                    .append('|').append(co.retirada).append('\n');
            for (ComandaOffline.ItemOffline it : co.itens) {
                sb.append(it.idPedidoItem).append('|').append(it.produto).append('|')
                        .append(str(it.quantidade)).append('|').append(str(it.total))
                        .append('|').append(it.situacao).append('\n');
            }
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder h = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte
            // digest.
            for (byte b : d) h.append(String.format("%02x", b));
            return h.toString();
        } catch (Exception e) {
            // Falls back to String.hashCode when SHA-256 is unavailable; it still changes whenever
            // the text changes in most cases.
            return String.valueOf(sb.toString().hashCode());
        }
    }

    /**
     * A null amount is stored as "0" and read back as ZERO, so the difference between null and
     * zero is lost.
     */
    private static String str(BigDecimal b) { return b == null ? "0" : b.toPlainString(); }
    private static BigDecimal dec(String s) {
        try { return s == null ? BigDecimal.ZERO : new BigDecimal(s); }
        catch (NumberFormatException e) { return BigDecimal.ZERO; }
    }
    /**
     * A null wrapper is bound as SQL NULL instead of unboxing and throwing.
     */
    private static void setInt(PreparedStatement ps, int i, Integer v) throws SQLException {
        if (v == null) ps.setNull(i, java.sql.Types.INTEGER); else ps.setInt(i, v);
    }
    private static void setLong(PreparedStatement ps, int i, Long v) throws SQLException {
        if (v == null) ps.setNull(i, java.sql.Types.INTEGER); else ps.setLong(i, v);
    }
    /**
     * getInt returns 0 for NULL, so wasNull is what separates a stored 0 from a missing value.
     */
    private static Integer getInt(ResultSet rs, String c) throws SQLException {
        int v = rs.getInt(c); return rs.wasNull() ? null : v;
    }
    private static Long getLong(ResultSet rs, String c) throws SQLException {
        long v = rs.getLong(c); return rs.wasNull() ? null : v;
    }
}
