/*
 * Checks SqlMap's mapping of the model classes against the live schema and checks that values
 * survive a round trip through it. carregar reads information_schema.columns once into COLUNAS,
 * and both tests depend on that. The first test takes each DefaultDao mapper's table and columns
 * from the insert SQL that SqlMap generates. It collects every missing table or column so that all
 * gaps appear in one failure. The second test fills objects, sends them through insert, getByID,
 * merge and customSelect, and compares each field in conferir, which reads COLUNAS to decide how a
 * Date is compared. It deletes every row it writes in a finally block.
 */
package com.obdanix.ECF.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.DefaultDao;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The schema agrees with the mapping SqlMap makes from the model classes: table named after the
 * class, a column per field not marked NoGenerateSQL, key id_ + class name.
 */
class SqlMapTest {

    /** schema.table -> column -> data type */
    private static final Map<String, Map<String, String>> COLUNAS = new HashMap<>();

    /**
     * Runs once before any test. COLUNAS must be filled before the first test looks up tables and
     * before conferir looks up column types.
     */
    @BeforeAll
    static void carregar() throws Exception {
        AmbienteTeste.carregarSessao();
        try (java.sql.Connection c = AmbienteTeste.root(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select lower(concat(table_schema, '.', table_name)), lower(column_name), data_type from information_schema.columns")) {
            while (rs.next()) {
                // Keys and column names are lowercased, so later lookups must also be lowercase.
                // computeIfAbsent creates the inner map on the first column of each table. A
                // repeated schema.table.column keeps the last data type read.
                COLUNAS.computeIfAbsent(rs.getString(1), t -> new HashMap<>()).put(rs.getString(2), rs.getString(3));
            }
        }
    }

    /**
     * Each mapper of a model class (the pojo mappers only carry rows of hand-written selects), in
     * the database it opens: the table, the columns its insert and merge write, and the key
     * getByID reads when the class has that key field.
     */
    @Test
    void cadaMapeadorDoDefaultDaoTemTabelaChaveEColunas() throws Exception {
        // Group 1 is the table name and group 2 is the raw column list. For example, "insert into
        // mesa (numero_mesa,situacao)values" gives "mesa" and "numero_mesa,situacao". If the
        // generated SQL has any other shape, the assertTrue below fails with the SQL as its
        // message.
        Pattern insert = Pattern.compile("insert into (\\w+) \\((.*)\\)values");
        List<String> faltando = new ArrayList<>();
        // getFields sees public fields only. Fields that are not SqlMap get a null modelo and are
        // skipped, and so are SqlMap fields whose type argument lies outside the model package.
        for (Field f : DefaultDao.class.getFields()) {
            Class<?> modelo = f.getType() != SqlMap.class ? null
                    : (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            if (modelo == null || !modelo.getPackage().getName().equals("com.obdanix.ECF.model")) {
                continue;
            }
            // The mapper is read from the live defaultDao, so "select database()" names the schema
            // that this mapper's own connection uses rather than an assumed one.
            SqlMap<?> servico = (SqlMap<?>) f.get(SessaoController.defaultDao);
            String banco;
            try (org.sql2o.Connection c = servico.sql2.open()) {
                banco = c.createQuery("select database()").executeScalar(String.class);
            }
            // Needs a public no-arg constructor. insertQuerys gets a one-element list, so get(0)
            // is the only SQL it returns.
            Object instancia = modelo.getDeclaredConstructor().newInstance();
            String sql = new SqlMap<>(instancia, null).insertQuerys(Collections.singletonList(instancia)).get(0);
            Matcher m = insert.matcher(sql);
            assertTrue(m.find(), sql);
            // COLUNAS keys are lowercase, so this lookup matches only while database() returns a
            // lowercase schema name.
            String tabela = banco + "." + m.group(1).toLowerCase();
            Map<String, String> existentes = COLUNAS.get(tabela);
            // When the table is missing, its columns are not checked, because none of them could
            // be found.
            if (existentes == null) {
                faltando.add(f.getName() + ": tabela " + tabela);
                continue;
            }
            // The list is copied because List.of is immutable and the key column may be appended.
            // split does not trim, so a space after a comma would make a column name miss COLUNAS.
            List<String> colunas = new ArrayList<>(List.of(m.group(2).split(",")));
            // The key column is checked only when the class declares a field with this name,
            // ignoring case. For example, Mesa gives id_mesa.
            String chave = "id_" + modelo.getSimpleName().toLowerCase();
            if (temCampo(modelo, chave)) {
                colunas.add(chave);
            }
            for (String coluna : colunas) {
                if (!existentes.containsKey(coluna)) {
                    faltando.add(f.getName() + ": " + tabela + "." + coluna);
                }
            }
        }
        // Comparing with an empty list prints every missing table and column in a single failure
        // message.
        assertEquals(Collections.emptyList(), faltando);
    }

    /**
     * Every mapped field set, inserted, read back by key, changed by merge and read by a custom
     * select comes back with the value written.
     */
    @Test
    void insertGetByIdMergeECustomSelectDevolvemCadaCampo() throws Exception {
        DefaultDao dao = SessaoController.defaultDao;
        idaEVolta(dao.pedidoService, new Pedido());
        idaEVolta(dao.pedidoItemService, new Pedido_item());
        idaEVolta(dao.clienteService, new Cliente());
        idaEVolta(dao.mesaService, new Mesa());
        idaEVolta(dao.telefoneService, new Telefone());
    }

    /**
     * Table and key come from the lowercased simple name, so Pedido_item gives pedido_item and
     * id_pedido_item. getDeclaredField fails the test when the class lacks that key field. The
     * object is filled with variant 0, inserted and read back by key; then the inserted copy is
     * filled with variant 1, merged and read back by a plain select.
     */
    private static <T> void idaEVolta(SqlMap<T> servico, T objeto) throws Exception {
        String tabela = objeto.getClass().getSimpleName().toLowerCase();
        Field chave = objeto.getClass().getDeclaredField("id_" + tabela);
        chave.setAccessible(true);

        preencher(objeto, 0);
        T inserido = servico.insert(objeto);
        assertNotNull(inserido, tabela + ": insert");
        // The key value is taken from the object that insert returned, which is expected to carry
        // the generated id.
        Integer id = (Integer) chave.get(inserido);
        try {
            conferir(objeto, servico.getByID(id, objeto), tabela + " getByID");

            // Variant 1 changes every mapped field: "A" becomes "B", -7 becomes -8, 1.25 becomes
            // 2.50, true becomes false, and the date moves by a day and an hour. A column that
            // merge failed to write would still hold variant 0 and fail conferir.
            preencher(inserido, 1);
            assertNotNull(servico.merge(inserido), tabela + ": merge");
            // A plain select by key reads the row back without going through getByID.
            List<T> lidos = servico.customSelect("select * from " + tabela + " where id_" + tabela + " = " + id);
            assertEquals(1, lidos.size(), tabela + ": customSelect");
            conferir(inserido, lidos.get(0), tabela + " merge/customSelect");
        } finally {
            // The row is deleted through the root connection even when an assertion above failed,
            // so reruns start without leftovers.
            try (java.sql.Connection c = AmbienteTeste.root();
                    java.sql.PreparedStatement ps = c.prepareStatement("delete from " + tabela + " where id_" + tabela + " = ?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Compares names ignoring case and sees only fields declared on the class itself, not
     * inherited ones.
     */
    private static boolean temCampo(Class<?> classe, String nome) {
        for (Field f : classe.getDeclaredFields()) {
            if (f.getName().equalsIgnoreCase(nome)) {
                return true;
            }
        }
        return false;
    }

    /** What SqlMap writes for the field: bind reads the getter where there is one. */
    private static Object gravado(Object objeto, Field f) throws Exception {
        // Matches a public no-arg method named "get" plus the field name, ignoring case; for
        // example, field dt_cadastro matches getDt_cadastro. This way, a getter that transforms
        // the value is the one compared. Without such a method, the raw field value is used.
        for (java.lang.reflect.Method g : objeto.getClass().getMethods()) {
            if (g.getParameterCount() == 0 && g.getName().equalsIgnoreCase("get" + f.getName())) {
                return g.invoke(objeto);
            }
        }
        return f.get(objeto);
    }

    /**
     * The key field is excluded, so preencher never overwrites the generated id and conferir never
     * compares it. setAccessible lets both methods read and set private fields.
     */
    private static List<Field> mapeados(Class<?> classe) {
        List<Field> campos = new ArrayList<>();
        for (Field f : classe.getDeclaredFields()) {
            if (!f.isAnnotationPresent(NoGenerateSQL.class) && !Modifier.isStatic(f.getModifiers())
                    && !f.getName().equalsIgnoreCase("id_" + classe.getSimpleName())) {
                f.setAccessible(true);
                campos.add(f);
            }
        }
        return campos;
    }

    private static void preencher(Object objeto, int variante) throws Exception {
        // The GregorianCalendar constructor leaves milliseconds at zero. Columns without
        // fractional seconds therefore return exactly the instant that was written.
        Date data = new GregorianCalendar(2024, 2, 5 + variante, 14 + variante, 30, 15).getTime();
        for (Field f : mapeados(objeto.getClass())) {
            Class<?> tipo = f.getType();
            if (tipo == String.class) {
                f.set(objeto, variante == 0 ? "A" : "B");
            } else if (tipo == Integer.class) {
                // negative, so no row of another test is referred to
                f.set(objeto, -7 - variante);
            } else if (tipo == BigDecimal.class) {
                f.set(objeto, new BigDecimal(variante == 0 ? "1.25" : "2.50"));
            } else if (tipo == Boolean.class) {
                f.set(objeto, variante == 0);
            } else if (tipo == Date.class) {
                f.set(objeto, data);
            } else {
                // Any other field type stops the test, so a new type in a model class needs a
                // branch here.
                throw new AssertionError("tipo não previsto: " + f);
            }
        }
    }

    private static void conferir(Object esperado, Object lido, String onde) throws Exception {
        assertNotNull(lido, onde);
        // Column types are looked up in the schema named here, not the one a mapper connects to.
        Map<String, String> tipos = COLUNAS.get("chef." + esperado.getClass().getSimpleName().toLowerCase());
        for (Field f : mapeados(esperado.getClass())) {
            Object e = gravado(esperado, f);
            Object l = f.get(lido);
            String campo = onde + ": " + f.getName();
            // preencher filled every mapped field, so a null here means the column was not written
            // or not read back.
            assertNotNull(l, campo);
            if (e instanceof BigDecimal) {
                // compareTo ignores scale, so 1.25 written and 1.250 read back count as equal,
                // where equals would fail.
                assertEquals(0, ((BigDecimal) e).compareTo((BigDecimal) l), campo + " " + l);
            } else if (e instanceof Date) {
                Instant ie = ((Date) e).toInstant();
                // The read value is converted through getTime because java.sql.Date.toInstant
                // throws UnsupportedOperationException.
                Instant il = Instant.ofEpochMilli(((Date) l).getTime());
                String tipo = tipos.get(f.getName().toLowerCase());
                // A date column keeps only the day, and a time column keeps only the time of day.
                // So 14:30:15 on some day read back from a date column is that day at midnight,
                // which is still equal as a LocalDate. Any other column type must return the exact
                // instant.
                if ("date".equals(tipo)) {
                    assertEquals(ie.atZone(ZoneId.systemDefault()).toLocalDate(), il.atZone(ZoneId.systemDefault()).toLocalDate(), campo);
                } else if ("time".equals(tipo)) {
                    assertEquals(ie.atZone(ZoneId.systemDefault()).toLocalTime(), il.atZone(ZoneId.systemDefault()).toLocalTime(), campo);
                } else {
                    assertEquals(ie, il, campo);
                }
            } else {
                // Strings, Integers and Booleans are compared with equals.
                assertEquals(e, l, campo);
            }
        }
    }
}
