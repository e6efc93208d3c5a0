/*
 * Builds SQL for entity objects by reflection and runs it through Sql2o. The table name is the
 * object's simple class name, each column is a lowercased field name bound as a :name parameter,
 * the key column is "id_" plus the lowercased class name, and fields marked NoGenerateSQL are left
 * out. Most write methods follow one path: build the statement, open a connection, bind the
 * object, and on a Sql2oException whose message contains "Socket timout error" log the process
 * list and call themselves again. The write methods then call the optional listener from a finally
 * block. Reads map rows onto the template's class and skip columns that have no matching property.
 */
package com.obdanix.ECF.db;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.anotacoes.NoGenerateSQL;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.ProcessInfo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;
import org.sql2o.Sql2oException;
import org.sql2o.data.Table;

/**
 * T is the entity type, but the table, the columns and the key all come from the runtime class of
 * each object passed in. A subclass instance is therefore written to a table named after the
 * subclass.
 */
public class SqlMap<T> implements IDataService<T> {

	/**
	 * The template's runtime class chooses the table and row type for list, list(Integer) and
	 * customSelect(String), and names the table in the error dialogs of customSelectTable.
	 * CustomMerge, CustomMergeNoException and both execute methods also pass it to the listener.
	 */
	private final T t;
	public final Sql2o sql2;
	/**
	 * This stays null unless the three-argument constructor is used, and each notifying method
	 * checks it before calling it.
	 */
	private SqlMapListener<T> listener = null;
	final static Logger logger = LogManager.getLogger(SqlMap.class.getName());

	public SqlMap(T t, Sql2o sql2o) {
		this.t = t;
		this.sql2 = sql2o;
	}

	public SqlMap(T t, Sql2o sql2o, SqlMapListener<T> listener) {
		this.t = t;
		this.sql2 = sql2o;
		this.listener = listener;
	}

	/**
	 * The template is a new instance of the class, made with its no-argument constructor.
	 */
	public SqlMap(Class<T> entityClass, Sql2o sql2o) {
		this(instancia(entityClass), sql2o);
	}

	/**
	 * Static because an argument to this(...) cannot use instance members. Any reflective failure,
	 * such as a missing no-argument constructor or an abstract class, is rethrown unchecked with
	 * the cause attached.
	 */
	private static <T> T instancia(Class<T> entityClass) {
		try {
			return entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Nao foi possivel instanciar " + entityClass.getSimpleName(), e);
		}
	}

	/**
	 * Builds one self-contained insert per object with the values written as literals, so the
	 * result can run without binding. The table is qualified with the database name, and the key
	 * field is not skipped here. For accessible fields nome="A'B" and qtde=2 on class Produto with
	 * database "loja", the result is "insert into loja.Produto (nome,qtde)values('A\'B',2)".
	 */
	public List<String> getInserts(List<T> objs, String database) {
		List<String> output = new ArrayList<>();
		for (T obj : objs) {
			StringBuilder fields = new StringBuilder();
			StringBuilder params = new StringBuilder();
			Field[] fs = obj.getClass().getDeclaredFields();
			for (Field f : fs) {
				if (!f.isAnnotationPresent(NoGenerateSQL.class)) {
					try {
						String f2 = f.getName().toLowerCase();
						fields.append(f2).append(",");
						if (f.getType() == String.class) {
							// A null String field throws NullPointerException from toString(). The
							// generic catch below prints it and the loop goes on with the next
							// field.
							String s = f.get(obj).toString();
							String saida = escapeSqlString(s);
							params.append("'").append(saida).append("'").append(",");
						} else if (f.getType() == java.util.Date.class) {
							params.append("'").append(OUtils.formataDataTimeSQL((Date) f.get(obj))).append("'").append(",");
						} else if (f.getType() == java.math.BigDecimal.class) {
							// BigDecimal, Integer and Boolean are appended unquoted through
							// StringBuilder.append(Object), so a null value is written as the bare
							// word null.
							params.append(f.get(obj)).append(",");
						} else if (f.getType() == Integer.class) {
							params.append(f.get(obj)).append(",");
						} else if (f.getType() == Boolean.class) {
							params.append(f.get(obj)).append(",");
						}

					} catch (IllegalArgumentException | IllegalAccessException ex) {
						logger.warn(ex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(database).append(".").append(obj.getClass().getSimpleName());
			sb.append(" (");
			// This drops the trailing comma. If every field was skipped the builder is empty, and
			// substring(0, -1) throws StringIndexOutOfBoundsException.
			sb.append(fields.toString().substring(0, fields.length() - 1));
			sb.append(")");
			sb.append("values(");
			sb.append(params.toString().substring(0, params.length() - 1));
			sb.append(")");
			output.add(sb.toString());
		}
		return output;
	}

	private static String escapeSqlString(String s) {
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\0':
				out.append("\\0");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\u001A':
				out.append("\\Z");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Produces the same parameterised insert text that insert(T) runs, one per object, without
	 * executing anything. For class Cliente with fields id_cliente, nome and cpf, the result is
	 * "insert into Cliente (nome,cpf)values(:nome,:cpf)".
	 */
	public List<String> insertQuerys(List<T> objs) {
		List<String> queries = new ArrayList<>();
		for (T obj : objs) {
			StringBuilder fields = new StringBuilder();
			StringBuilder params = new StringBuilder();
			// Both sides are lowercased, so a field named ID_Cliente is skipped too.
			String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
			Field[] fs = obj.getClass().getDeclaredFields();
			// The Java docs do not promise any order for getDeclaredFields. The columns and
			// placeholders are appended in the same pass, so each column still lines up with its
			// own parameter.
			for (Field f : fs) {
				String f2 = f.getName().toLowerCase();
				if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
					fields.append(f2).append(",");
					params.append(":").append(f2).append(",");
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append(obj.getClass().getSimpleName());
			sb.append(" (");
			sb.append(fields.toString().substring(0, fields.length() - 1));
			sb.append(")");
			sb.append("values(");
			sb.append(params.toString().substring(0, params.length() - 1));
			sb.append(")");
			queries.add(sb.toString());
		}
		return queries;
	}

	/**
	 * Inserts one row with generated-key return enabled, reads the new key as an Integer, and
	 * reloads the row through getByID. The caller therefore gets values the database filled in,
	 * including the generated id, rather than the object it passed. It returns null when any error
	 * is not retried.
	 */
	public T insert(T obj) {
		StringBuilder fields = new StringBuilder();
		StringBuilder params = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				fields.append(f2).append(",");
				params.append(":").append(f2).append(",");
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(obj.getClass().getSimpleName());
		sb.append(" (");
		sb.append(fields.toString().substring(0, fields.length() - 1));
		sb.append(")");
		sb.append("values(");
		sb.append(params.toString().substring(0, params.length() - 1));
		sb.append(")");
		try (Connection con = sql2.open()) {
			Integer idRetorno = con.createQuery(sb.toString(), true).throwOnMappingFailure(false).bind(obj)
					.executeUpdate().getKey(Integer.class);
			// obj is replaced here. The finally block below therefore hands the listener the
			// reloaded row, or null if getByID found nothing.
			obj = getByID(idRetorno, obj);
			return obj;
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			// On a match the same object is inserted again by a recursive call. Any other
			// Sql2oException gives null.
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				return insert(obj);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on success and on failure. After a retry, the nested call's own finally
			// runs first and then this one does, so the listener is called once per attempt.
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * Executes "SHOW FULL PROCESSLIST", prints the formatted result and returns it.
	 */
	public static String getProcessList(Sql2o sql2o) {
		// Errors are added to the text instead of being thrown, so the catch blocks that log this
		// result do not get a second exception from it.
		StringBuilder resultado = new StringBuilder();
		String query = "SHOW FULL PROCESSLIST";

		try (Connection con = sql2o.open()) {
			List<ProcessInfo> processos = con.createQuery(query).executeAndFetch(ProcessInfo.class);

			resultado.append(String.format("%-8s | %-15s | %-10s | %-10s | %-8s | %-12s | %-30s | %-30s | %-8s%n", "Id",
					"User", "Host", "DB", "Command", "State", "Time", "Info", "Progress"));
			resultado.append(
					"----------------------------------------------------------------------------------------------------------\n");

			for (ProcessInfo p : processos) {
				// Id and Time use %d, which accepts only integral values. A non-integral value
				// throws IllegalFormatConversionException, and the catch below appends that
				// message to the text.
				resultado.append(String.format("%-8d | %-15s | %-10s | %-10s | %-8s | %-12s | %-30d | %-30s | %-8s%n",
						p.getId(), p.getUser(), p.getHost(), p.getDb(), p.getCommand(), p.getState(), p.getTime(),
						p.getInfo(), p.getProgress()));
			}
		} catch (Exception e) {
			resultado.append("Erro ao executar SHOW FULL PROCESSLIST: ").append(e.getMessage());
		}

		System.out.println(resultado.toString());

		return resultado.toString();
	}

	/**
	 * Inserts a list of objects in a single transaction. Each object is mapped to
	 * its own table based on the object class name. The id column skipped in the
	 * inserts is taken from the class of the first object in the list.
	 */
	public void insertTransaction(List<Object> objs) throws Exception {
		if (objs == null || objs.isEmpty()) {
			throw new IllegalArgumentException("The object list cannot be null or empty");
		}

		// All the inserts share this transaction. The commit is reached only when every insert has
		// succeeded.
		try (Connection coxn = sql2.beginTransaction()) {
			String idClass = "id_" + objs.get(0).getClass().getSimpleName().toLowerCase();

			// Construir a query isoladamente para cada registro
			for (Object obj : objs) {
				StringBuilder fields = new StringBuilder();
				StringBuilder values = new StringBuilder();

				// Construir fields e values para o registro atual
				for (Field f : obj.getClass().getDeclaredFields()) {
					String fieldName = f.getName().toLowerCase();
					if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
						fields.append(fieldName).append(",");
						values.append(":").append(fieldName).append(",");
					}
				}

				// Construir a query para o registro atual
				StringBuilder sb = new StringBuilder();
				sb.append("insert into ").append(obj.getClass().getSimpleName());
				sb.append(" (").append(fields.toString().substring(0, fields.length() - 1)).append(")");
				sb.append(" values(").append(values.toString().substring(0, values.length() - 1)).append(")");

				// Executar a query para o registro atual
				coxn.createQuery(sb.toString(), true).bind(obj).executeUpdate().getKey(Integer.class);
			}

			coxn.commit();
		} catch (Exception e) {
			// The original exception reaches the caller unchanged. The listener still runs first,
			// because finally executes before the throw completes.
			throw e;
		} finally {
			if (listener != null) {
				// The cast is unchecked, so erasure means no ClassCastException happens here. The
				// listener receives the first element even when the transaction failed.
				listener.onChage((T) objs.get(0));
			}
		}
	}

	/**
	 * The method's own <T> hides the class's T, so a list of any type is accepted. A single
	 * statement is built from the first element's class and reused for every element in one batch,
	 * inside a transaction committed after executeBatch. The method returns the same list, null on
	 * any error that is not retried, and an empty list at once for null or empty input, in which
	 * case the listener is not called.
	 */
	public <T> List<T> insert(List<T> objs) {
		if (objs == null || objs.isEmpty()) {
			return Collections.emptyList();
		}

		T firstObj = objs.get(0);
		StringBuilder fields = new StringBuilder();
		StringBuilder values = new StringBuilder();
		String idClass = "id_" + firstObj.getClass().getSimpleName().toLowerCase();

		for (Field f : firstObj.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			String fieldName = f.getName().toLowerCase();
			if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				fields.append(fieldName).append(",");
				values.append(":").append(fieldName).append(",");
			}
		}

		String fieldsPart = fields.toString().substring(0, fields.length() - 1);
		String valuesPart = values.toString().substring(0, values.length() - 1);

		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(firstObj.getClass().getSimpleName());
		sb.append(" (").append(fieldsPart).append(")");
		sb.append(" values(").append(valuesPart).append(")");

		try (Connection con = sql2.beginTransaction()) {

			Query query = con.createQuery(sb.toString(), true);

			for (T obj : objs) {
				query.bind(obj).addToBatch();
			}

			query.executeBatch();
			con.commit();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				return insert(objs);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("ERRO AO EXECUTAR O INSERT BATCH, VERIFIQUE O LOG");
			LogUtils.error("QUERY " + sb.toString());
			LogUtils.errorOnly(e);
			return null;
		} finally {
			if (listener != null) {
				listener.onChageList(objs);
			}
		}

		// Generated keys are not read in batch mode, so the returned objects keep the ids they
		// came in with.
		return objs;
	}

	public <E> List<E> insertList(List<E> objs) {
		return insert(objs);
	}

	/**
	 * Behaves like insert(T) for Sql2oException, retrying on the timeout message and returning
	 * null otherwise. Any other exception is logged with the statement and rethrown wrapped in a
	 * new Exception.
	 */
	public T insertThrows(T obj) throws Exception {
		StringBuilder fields = new StringBuilder();
		StringBuilder params = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				fields.append(f2).append(",");
				params.append(":").append(f2).append(",");
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(obj.getClass().getSimpleName());
		sb.append(" (");
		sb.append(fields.toString().substring(0, fields.length() - 1));
		sb.append(")");
		sb.append("values(");
		sb.append(params.toString().substring(0, params.length() - 1));
		sb.append(")");
		try (Connection con = sql2.open()) {
			Integer idRetorno = con.createQuery(sb.toString(), true).bind(obj).executeUpdate().getKey(Integer.class);
			obj = getByID(idRetorno, obj);
			return obj;
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				return insertThrows(obj);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("ERRO AO EXECUTAR O INSERT VERIFIQUE O LOG");
			LogUtils.error("QUERY " + sb.toString());
			LogUtils.errorOnly(e);
			throw new Exception(e);
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * Runs the insert without reading the key or reloading the row. Failures are logged or printed
	 * and go no further, and the caller cannot tell success from failure.
	 */
	public void insertnoreturn(T obj) {
		StringBuilder fields = new StringBuilder();
		StringBuilder params = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				fields.append(f2).append(",");
				params.append(":").append(f2).append(",");
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(obj.getClass().getSimpleName());
		sb.append(" (");
		sb.append(fields.toString().substring(0, fields.length() - 1));
		sb.append(")");
		sb.append("values(");
		sb.append(params.toString().substring(0, params.length() - 1));
		sb.append(")");
		try (Connection con = sql2.open()) {
			con.createQuery(sb.toString(), true).bind(obj).executeUpdate();
			con.close();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				insertnoreturn(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("ERRO AO EXECUTAR O INSERT VERIFIQUE O LOG");
			LogUtils.errorOnly(e);
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * Builds the same statement as insert(T), runs it on sql2, and reloads the new row by its
	 * generated key.
	 */
	public T insert(T obj, Sql2o conn) {
		StringBuilder fields = new StringBuilder();
		StringBuilder params = new StringBuilder();
		Field[] fs = obj.getClass().getDeclaredFields();
		for (Field f : fs) {
			String f2 = f.getName().toLowerCase();
			String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				fields.append(f2).append(",");
				params.append(":").append(f2).append(",");
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(obj.getClass().getSimpleName());
		sb.append(" (");
		sb.append(fields.toString().substring(0, fields.length() - 1));
		sb.append(")");
		sb.append("values(");
		sb.append(params.toString().substring(0, params.length() - 1));
		sb.append(")");
		try (Connection con = sql2.open()) {
			Integer idRetorno = con.createQuery(sb.toString(), true).bind(obj).executeUpdate().getKey(Integer.class);
			obj = getByID(idRetorno, obj);
			return obj;
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				return insert(obj, conn);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * Updates every non-skipped column of the row whose key equals the object's key property,
	 * because bind fills :id_x from the object too. countFields is the number of non-skipped
	 * fields minus one for the key, and countRepeat counts appended columns from 1 so the last one
	 * gets no comma. For fields id_cliente, nome and cpf, countFields is 2. nome goes in with 1<2
	 * and gets a comma, cpf goes in with 2<2 false and gets none, giving "update Cliente SET
	 * nome=:nome,cpf=:cpf where id_cliente = :id_cliente".
	 */
	public T merge(T obj) {
		StringBuilder fields = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		long countFields = Arrays.stream(obj.getClass().getDeclaredFields())
				.filter(cx -> !cx.isAnnotationPresent(NoGenerateSQL.class)).count();
		countFields -= 1;
		int countRepeat = 1;
		List<Field> arrayFields = Arrays.stream(obj.getClass().getDeclaredFields())
				.filter(cx -> !cx.isAnnotationPresent(NoGenerateSQL.class)).collect(Collectors.toList());
		for (java.lang.reflect.Field f : arrayFields) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				if (countRepeat < countFields) {
					fields.append(f2).append("=:").append(f2).append(",");
				} else {
					fields.append(f2).append("=:").append(f2);
				}
				countRepeat++;
			}
		}
		String saida = "";
		// This trims a comma left on the last column, which happens when the counter did not end
		// exactly on the last field.
		if (fields.toString().endsWith(",")) {
			saida = fields.toString().substring(0, fields.length() - 1);
		} else {
			saida = fields.toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("update ").append(obj.getClass().getSimpleName());
		sb.append(" SET ").append(saida);
		sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);

		try (Connection con = sql2.open()) {
			con.createQuery(sb.toString(), true).bind(obj).executeUpdate();
			return obj;
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				return merge(obj);
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return (T) new Exception(ex);
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	public void mergenoreturn(T obj) {
		StringBuilder fields = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		// This counts all declared fields, NoGenerateSQL ones included, so with skipped fields the
		// last column can keep a comma. The endsWith check below removes it.
		int countFields = obj.getClass().getDeclaredFields().length;
		countFields--;

		int countRepeat = 1;
		for (Field f : obj.getClass().getDeclaredFields()) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				if (countRepeat < countFields) {
					fields.append(f2).append("=:").append(f2).append(",");
				} else {
					fields.append(f2).append("=:").append(f2);
				}
				countRepeat++;
			}
		}

		// A Pedido whose getSitucao() equals "Finalizado" while getDt_fechamento() is null is
		// logged and not written. The return comes before the try block, so the listener is not
		// called. A null getSitucao() throws NullPointerException from equals.
		if (obj instanceof Pedido) {
			Pedido ped = (Pedido) obj;
			if (ped.getSitucao().equals("Finalizado") && ped.getDt_fechamento() == null) {
				System.out.println("Tentando finalizar o pedido sem fechamento da conta!");
				LogUtils.error("Tentando finalizar o pedido sem fechamento da conta!");
				return;
			}
		}
		String saida = "";
		if (fields.toString().endsWith(",")) {
			saida = fields.toString().substring(0, fields.length() - 1);
		} else {
			saida = fields.toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("update ").append(obj.getClass().getSimpleName());
		sb.append(" SET ").append(saida);
		sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
		try (Connection con = sql2.open()) {
			con.createQuery(sb.toString(), true).bind(obj).executeUpdate();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				mergenoreturn(obj);
			}
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * Runs one update per element as a batch, with the statement built from the first element's
	 * class. The Pedido check looks at the first element only, and an empty list returns before
	 * anything else happens.
	 */
	public void mergenoreturn(List<T> objs) {
		if (objs.size() == 0) {
			return;
		}
		T obj = objs.get(0);
		StringBuilder fields = new StringBuilder();
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		int countFields = obj.getClass().getDeclaredFields().length;
		countFields--;
		int countRepeat = 1;
		for (Field f : obj.getClass().getDeclaredFields()) {
			String f2 = f.getName().toLowerCase();
			if (!f2.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class)) {
				if (countRepeat < countFields) {
					fields.append(f2).append("=:").append(f2).append(",");
				} else {
					fields.append(f2).append("=:").append(f2);
				}
				countRepeat++;
			}
		}

		if (obj instanceof Pedido) {
			Pedido ped = (Pedido) obj;
			if (ped.getSitucao().equals("Finalizado") && ped.getDt_fechamento() == null) {
				System.out.println("Tentando finalizar o pedido sem fechamento da conta!");
				LogUtils.error("Tentando finalizar o pedido sem fechamento da conta!");
				return;
			}
		}

		String saida = "";
		if (fields.toString().endsWith(",")) {
			saida = fields.toString().substring(0, fields.length() - 1);
		} else {
			saida = fields.toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("update ").append(obj.getClass().getSimpleName());
		sb.append(" SET ").append(saida);
		sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
		try (Connection con = sql2.open()) {
			Query query = con.createQuery(sb.toString(), true);
			for (T tx : objs) {
				query.bind(tx).addToBatch();
			}
			query.executeBatch();
			con.commit();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				mergenoreturn(objs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("ERRO AO EXECUTAR O INSERT BATCH, VERIFIQUE O LOG");
			LogUtils.error("QUERY " + sb.toString());
			LogUtils.errorOnly(e);
		} finally {
			if (listener != null) {
				listener.onChageList(objs);
			}
		}
	}

	public List<T> list() {
		StringBuilder sb = new StringBuilder();
		// The template's class gives the table. For a Cliente template this is "select * from
		// Cliente".
		sb.append("select * from ").append(t.getClass().getSimpleName());
		try (Connection con = sql2.open()) {
			List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch((Class<T>) t.getClass());
			con.close();
			sb = null;
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unknown table, gives null rather than an empty list.
			return null;
		}
	}

	public List<T> findAll() {
		return list();
	}

	public List<T> findAll(Integer top) {
		return list(top);
	}

	public List<T> findAll(Integer top, T t) {
		return list(top, t);
	}

	/**
	 * Runs caller-supplied SQL and maps each row onto the template's class. The listener is called
	 * with null even though nothing was written. Errors print the SQL and return null.
	 */
	public List<T> customSelect(String sql) {
		StringBuilder sb = new StringBuilder();
		sb.append(sql);
		List<T> result = new ArrayList<>();
		try (Connection con = sql2.open()) {
			result = con.createQuery(sb.toString()).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetch((Class<T>) t.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Erro na query ");
			System.out.println(sql);
			return null;
		} finally {
			if (listener != null) {
				listener.onChage(null);
			}
		}
		return result;

	}

	/**
	 * The row type and the table named in the error dialogs come from the argument t, which hides
	 * the field. A message containing "Unknown column" or "Could not" shows an error dialog and
	 * ends the process with System.exit(0). Other errors are logged and give null.
	 */
	public List<T> customSelect(String sql, T t) {
		StringBuilder sb = new StringBuilder(sql);
		try (Connection con = sql2.open()) {
			List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch((Class<T>) t.getClass());
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Erro na query ");
			System.out.println(sql);
			String msg = e.getLocalizedMessage();
			if (msg != null) {
				if (msg.contains("Unknown column")) {
					String mensagem = e.getMessage();
					JOptionPane.showMessageDialog(null, mensagem + " na tabela " + t.getClass().getSimpleName(), "Erro",
							JOptionPane.ERROR_MESSAGE);
					System.exit(0);
					return null;
				} else if (msg.contains("Could not")) {
					String mensagem = e.getMessage();
					// The text between the two removed phrases is what remains. A message of the
					// form "Could not map X to any property" becomes just "X".
					mensagem = mensagem.replace("Could not map ", "").replace(" to any property", "");
					JOptionPane.showMessageDialog(null,
							"A coluna " + mensagem + " está não foi encontrada na modelo " + t.getClass().getSimpleName(),
							"Erro", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
					return null;
				} else {
					LogUtils.error("ERRO AO EXECUTAR O customSelect");
					LogUtils.errorOnly(e);
					e.printStackTrace();
					return null;
				}
			} else {
				LogUtils.error("ERRO AO EXECUTAR O customSelect");
				LogUtils.errorOnly(e);
				e.printStackTrace();
				return null;
			}
		} finally {
			sb = null;
		}
	}

	/**
	 * Returns the raw result as a sql2o Table with no mapping onto T, so any column set is
	 * accepted. Failures are handled like customSelect(String, T), with the dialogs naming the
	 * template's class.
	 */
	public Table customSelectTable(String sql) {
		StringBuilder sb = new StringBuilder(sql);
		try (Connection con = sql2.open()) {
			Table ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetchTable();
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getLocalizedMessage();
			if (msg != null) {
				if (msg.contains("Unknown column")) {
					String mensagem = e.getMessage();
					JOptionPane.showMessageDialog(null, mensagem + " na tabela " + t.getClass().getSimpleName(), "Erro",
							JOptionPane.ERROR_MESSAGE);
					System.exit(0);
					return null;
				} else if (msg.contains("Could not")) {
					String mensagem = e.getMessage();
					mensagem = mensagem.replace("Could not map ", "").replace(" to any property", "");
					JOptionPane.showMessageDialog(null,
							"A coluna " + mensagem + " está não foi encontrada na modelo " + t.getClass().getSimpleName(),
							"Erro", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
					return null;
				} else {
					LogUtils.error("ERRO AO EXECUTAR O customSelect");
					LogUtils.errorOnly(e);
					e.printStackTrace();
					return null;
				}
			} else {
				LogUtils.error("ERRO AO EXECUTAR O customSelect");
				LogUtils.errorOnly(e);
				e.printStackTrace();
				return null;
			}
		} finally {
			sb = null;
		}
	}

	/**
	 * The rows as column name to value maps. Errors give null, as in customSelectTable.
	 */
	public List<Map<String, Object>> customSelectRows(String sql) {
		Table ts = customSelectTable(sql);
		return ts == null ? null : ts.asList();
	}

	public List<T> list(Integer limit) {
		StringBuilder sb = new StringBuilder();
		// The limit is appended as text. list(10) on a Cliente template runs "select * from
		// Cliente limit 10", and a null limit gives "limit null".
		sb.append("select * from ").append(t.getClass().getSimpleName()).append(" limit ").append(limit);
		try (Connection con = sql2.open()) {
			List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch((Class<T>) t.getClass());
			con.close();
			sb = null;
			return ts;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O list");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The row type and table come from the argument, not the template field.
	 */
	public List<T> list(Integer limit, T t) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(t.getClass().getSimpleName()).append(" limit ").append(limit);
		try (Connection con = sql2.open()) {
			List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch((Class<T>) t.getClass());
			sb = null;
			return ts;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O list");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the first row whose key column equals id, bound as the named parameter :id_x, or
	 * null when no row matches.
	 */
	public T getByID(Integer id, T t) {
		String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
		StringBuilder sb = new StringBuilder().append("select * from ").append(t.getClass().getSimpleName())
				.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
		String sql = sb.toString();
		try (Connection con = sql2.open()) {
			T t2 = con.createQuery(sql).addParameter(idClass, id).throwOnMappingFailure(false) // Permite pular campos
																								// não mapeados
					.executeAndFetchFirst((Class<T>) t.getClass());
			return t2;
		} catch (Sql2oException sq) {
			// A closed-connection error leads to a recursive retry. "Could not acquire a
			// connection from DataSource" gives null, and any other Sql2oException also retries.
			if (sq.getMessage().contains("is called on closed connection")) {
				return getByID(id, t);
			}
			sq.printStackTrace();
			if (sq.getMessage().contains("Could not acquire a connection from DataSource")) {
				return null;
			} else {
				return getByID(id, t);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getLocalizedMessage();
			// On "Unknown column", the text from a fixed offset of the message up to "' in 'field
			// list'" is shown in a dialog, and then the process exits.
			if (msg.contains("Unknown column")) {
				String mensagem = e.getMessage();
				String coluna = mensagem.substring(44, mensagem.indexOf("' in 'field list'"));
				JOptionPane.showMessageDialog(null,
						"Está faltando a coluna " + coluna + " na tabela " + t.getClass().getSimpleName()
								+ ".\nEntre em contato com o suporte!",
						"Erro", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			} else {
				LogUtils.error("ERRO AO EXECUTAR O getById");
				LogUtils.errorOnly(e);
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Runs caller-supplied SQL and maps the first row onto the class of t. The assignment to t
	 * happens only on success, so in the catch blocks t is still the caller's object and its class
	 * names the table in the dialog. A Sql2oException gives null, and "Unknown column" in any
	 * other exception ends the process after a dialog.
	 */
	public T getByIDCustomQuery(String sql, T t) {
		try (Connection con = sql2.open()) {
			t = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetchFirst((Class<T>) t.getClass());
			return t;
		} catch (Sql2oException sq) {
			sq.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getLocalizedMessage();
			if (msg.contains("Unknown column")) {
				String mensagem = e.getMessage();
				System.out.println(mensagem);
				String coluna = mensagem.substring(44, mensagem.indexOf("' in 'field list'"));
				JOptionPane.showMessageDialog(null,
						"Está faltando a coluna " + coluna + " na tabela " + t.getClass().getSimpleName()
								+ ".\nEntre em contato com o suporte!",
						"Erro", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			LogUtils.error("ERRO AO EXECUTAR O getByIDCustomQuery");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public T Select(String sql, T t) {
		return getByIDCustomQuery(sql, t);
	}

	/**
	 * Like Select, with each entry of parameters bound to the :name placeholder of the same name;
	 * null parameters binds nothing, as in ApiMap.
	 */
	public T SelectWithParameters(String sql, T t, Map<String, Object> parameters) {
		// With a null map the SQL runs unchanged, and each map entry fills the :name placeholder
		// that has the same key.
		try (Connection con = sql2.open()) {
			Query query = con.createQuery(sql).throwOnMappingFailure(false); // Permite pular campos não mapeados
			if (parameters != null) {
				for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
					query.addParameter(parameter.getKey(), parameter.getValue());
				}
			}
			return query.executeAndFetchFirst((Class<T>) t.getClass());
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O SelectWithParameters");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public Date CustomQueryDate(String sql) {
		try (Connection con = sql2.open()) {
			Date retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetchFirst(Date.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryDate");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * On error this returns false, not null, so callers cannot tell a failed query from a false
	 * result.
	 */
	public Boolean CustomQueryBoolean(String sql) {
		try (Connection con = sql2.open()) {
			Boolean retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetchFirst(Boolean.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryBoolean");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return false;
		}
	}

	public Integer CustomQueryInteger(String sql) {
		try (Connection con = sql2.open()) {
			Integer retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetchFirst(Integer.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryInteger");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public String CustomQueryString(String sql) {
		try (Connection con = sql2.open()) {
			String retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetchFirst(String.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryString");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public List<String> CustomQueryListString(String sql) {
		try (Connection con = sql2.open()) {
			List<String> retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch(String.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryListString");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public List<Integer> CustomQueryListInteger(String sql) {
		try (Connection con = sql2.open()) {
			List<Integer> retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não
																						// mapeados
					.executeAndFetch(Integer.class);
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryListInteger");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	public List<Date> CustomQueryListDate(String sql) {
		try (Connection con = sql2.open()) {
			List<Date> retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeAndFetch(Date.class);
			con.close();
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryListDate");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses executeScalar rather than fetching a row. A SQL NULL, such as a SUM over no rows,
	 * becomes BigDecimal.ZERO, while an error still gives null.
	 */
	public BigDecimal CustomQueryBigdecimal(String sql) {
		try (Connection con = sql2.open()) {
			BigDecimal retorno = con.createQuery(sql).throwOnMappingFailure(false) // Permite pular campos não mapeados
					.executeScalar(BigDecimal.class);
			if (retorno == null) {
				retorno = BigDecimal.ZERO;
			}
			return retorno;
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomQueryBigdecimal");
			LogUtils.errorOnly(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs caller-supplied SQL as an update. The affected-row count from getResult() is discarded.
	 */
	public void CustomMerge(String sql) {
		try (Connection con = sql2.open()) {
			con.createQuery(sql).executeUpdate().getResult();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sql);
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				CustomMerge(sql);
			}
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomMerge");
			LogUtils.errorOnly(e);
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(t);
			}
		}
	}

	public void CustomMergeNoException(String sql) {
		try (Connection con = sql2.open()) {
			con.createQuery(sql).executeUpdate();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sql);
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				CustomMergeNoException(sql);
			}
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O CustomMergeNoException");
			LogUtils.errorOnly(e);
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(t);
			}
		}
	}

	/**
	 * The key comes from binding the object. For a Cliente this runs "delete from Cliente where
	 * id_cliente = :id_cliente" with that property's value.
	 */
	public void delete(T obj) {
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append(obj.getClass().getSimpleName());
		sb.append(" where " + idClass).append(" = ").append(":").append(idClass);
		try (Connection con = sql2.open()) {
			con.createQuery(sb.toString()).bind(obj).executeUpdate();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				delete(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	/**
	 * The id is written into the SQL text, so delete(5, cliente) runs "delete from Cliente where
	 * id_cliente = 5". Only the class of obj is used to name the table and key.
	 */
	public void delete(Integer id, T obj) {
		String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append(obj.getClass().getSimpleName());
		sb.append(" where " + idClass).append(" = ").append(id);
		try (Connection con = sql2.open()) {
			con.createQuery(sb.toString()).bind(obj).executeUpdate();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(sb.toString());
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				delete(id, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(obj);
			}
		}
	}

	public void execute(String query) {
		try (Connection con = sql2.open()) {
			Query q = con.createQuery(query);
			q.executeUpdate().getResult();
		} catch (Sql2oException sql2ex) {
			sql2ex.printStackTrace();
			logger.info(query);
			logger.warn(sql2ex);
			if (sql2ex.getMessage().contains("Socket timout error")) {
				logger.warn(getProcessList(sql2));
				execute(query);
			}
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O execute");
			LogUtils.errorOnly(e);
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(t);
			}
		}
	}

	/**
	 * Runs the statements in order on one connection. The first failure skips the rest, and
	 * nothing is retried.
	 */
	public void execute(List<String> queries) {
		try (Connection con = sql2.open()) {
			for (String query : queries) {
				Query q = con.createQuery(query);
				q.executeUpdate().getResult();
			}
		} catch (Exception e) {
			LogUtils.error("ERRO AO EXECUTAR O execute list");
			LogUtils.errorOnly(e);
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onChage(t);
			}
		}
	}

	/**
	 * Maps the numeric key column to the "qtde" column. The key is read through Number.longValue,
	 * so INT and BIGINT both work, but "qtde" must come back as BigDecimal or a ClassCastException
	 * follows. Nothing is caught, so query errors reach the caller. A duplicate key keeps the last
	 * row read.
	 */
	public Map<Long, BigDecimal> CustomQueryMap(String sql, String key) {
		try (Connection con = sql2.open()) {
			List<Map<String, Object>> results = con.createQuery(sql).executeAndFetchTable().asList();
			Map<Long, BigDecimal> resultMap = new HashMap<>();
			for (Map<String, Object> row : results) {
				Long idProduto = ((Number) row.get(key)).longValue();
				BigDecimal qtde = (BigDecimal) row.get("qtde");
				resultMap.put(idProduto, qtde);
			}
			return resultMap;
		}
	}

	/**
	 * Maps the key column's text to the "quantidade" column, which must come back as a Long. Rows
	 * with a quantity of zero or less are left out: {cod:"A1", quantidade:3} gives "A1"→3, and a
	 * row with 0 is dropped. Duplicate keys keep the last row, and a null quantity throws
	 * NullPointerException at the comparison.
	 */
	public Map<String, Integer> CustomQueryMapStringKey(String sql, String key) {
		try (Connection con = sql2.open()) {
			List<Map<String, Object>> results = con.createQuery(sql).executeAndFetchTable().asList();
			Map<String, Integer> resultMap = new HashMap<>();
			for (Map<String, Object> row : results) {
				Long quant = (Long) row.get("quantidade");
				if (quant > 0) {
					String string = row.get(key).toString();
					// intValue keeps only the low 32 bits, so a quantity above Integer.MAX_VALUE
					// wraps around.
					Integer qtde = ((Long) row.get("quantidade")).intValue();
					resultMap.put(string, qtde);
				}
			}
			return resultMap;
		}
	}

}
