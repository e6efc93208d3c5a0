/*
 * Builds and runs SQL for model objects with sql2o, deriving each statement from the object's
 * declared fields through reflection. The table name is the runtime class's simple name, the
 * columns are the field names in lower case, and the key column is "id_" plus the lower-cased
 * simple name, so a class Produto maps to table Produto with key id_produto. Fields marked
 * NoGenerateSQL are left out of the generated column lists. Named parameters such as :nome are
 * filled by sql2o's bind from the object's properties. Every database call opens its own
 * connection from the shared Sql2o, and many methods log failures and return null instead of
 * throwing.
 */
package com.obdanix.ECF.db;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.anotacoes.NoGenerateSQL;
import com.obdanix.ECF.model.Pedido;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;
import org.sql2o.Sql2oException;
import org.sql2o.data.Table;

public class SqlMapBackup<T>
{

    /**
     * Prototype instance whose runtime class supplies the table name and the row type for list(),
     * customSelect(String), list(Integer) and the error dialogs of customSelectTable.
     */
    private final T t;
    /**
     * Source of every connection this class opens, either through open() or through
     * beginTransaction().
     */
    private final Sql2o sql2;

    /**
     * Neither argument is checked, so a null prototype only fails later, in the methods that read
     * its class.
     */
    public SqlMapBackup(T t, Sql2o sql2o)
    {
        this.t = t;
        this.sql2 = sql2o;
    }

    /**
     * Produces one self-contained INSERT per object, with the values written into the text rather
     * than bound. Unlike the other inserts, the id field is kept, and each table is qualified as
     * database.SimpleName. Nothing is executed here.
     */
    public List<String>  getInserts(List<T> t,String database)
    {
        List<String> output = new ArrayList<>();
        for (T obj : t)
        {
            StringBuilder fields = new StringBuilder();
            StringBuilder params = new StringBuilder();
            // Reading through f.get needs the field to be accessible from this class; this loop
            // never calls setAccessible.
            for (Field f : obj.getClass().getDeclaredFields())
            {
                if(f.isAnnotationPresent(NoGenerateSQL.class))
                {
                    continue;
                }
                try
                {
                    // The column name is the field name in lower case, so a field named valorTotal
                    // becomes column valortotal.
                    String fieldName = f.getName().toLowerCase();
                    fields.append(fieldName).append(",");
                    if (f.getType() == String.class)
                    {
                        // Backslashes are doubled before quotes are escaped, so the backslashes
                        // added for quotes are not doubled again. For example, a\b's becomes
                        // 'a\\b\'s'.
                        String saida = f.get(obj).toString().replace("\\", "\\\\").replace("'", "\\\'");
                        params.append("'").append(saida).append("'").append(",");
                        
                    } 
                    else if (f.getType() == Date.class)
                    {
                        // Dates are turned into SQL date-time text by OUtils and then wrapped in
                        // quotes like strings.
                        params.append("'").append(OUtils.formataDataTimeSQL((Date) f.get(obj))).append("'").append(",");
                    }
                    else if (f.getType() == BigDecimal.class)
                    {
                        // BigDecimal, Integer and Boolean values go in unquoted through their
                        // toString form, for example 12.50, 7 or true.
                        params.append(f.get(obj)).append(",");
                    }
                    else if (f.getType() == Integer.class)
                    {
                        params.append((Integer)f.get(obj)).append(",");
                    }
                    else if (f.getType() == Boolean.class)
                    {
                        params.append((Boolean)f.get(obj)).append(",");
                    }
                } 
                catch (IllegalArgumentException | IllegalAccessException ex)
                {
                    // Reflection failures are logged at SEVERE and the loop goes on to the next
                    // field.
                    Logger.getLogger(SqlMapBackup.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append(database).append(".").append(obj.getClass().getSimpleName());
            sb.append(" (");
            // Drops the trailing comma. If every field was skipped, the length is zero and
            // substring(0, -1) throws StringIndexOutOfBoundsException.
            sb.append(fields.toString().substring(0, fields.length() - 1));
            sb.append(")");
            // No space is added before values, so the text reads "(a,b)values('x',1)".
            sb.append("values(");
            sb.append(params.toString().substring(0, params.length() - 1));
            sb.append(")");
            output.add(sb.toString());
        }

        return output;
    }
    /**
     * Returns named-parameter INSERT templates without running them. The id column is left out so
     * the database can generate it. Example: class Cliente with fields id_cliente and nome gives
     * "insert into Cliente (nome)values(:nome)".
     */
    public List<String>  insertQuerys(List<T> t)
    {
        List<String> queries = new ArrayList<>();
        for (T obj : t)
        {
            StringBuilder fields = new StringBuilder();
            StringBuilder params = new StringBuilder();
            // Matching uses the lower-cased field name, so a field named ID_Cliente is also
            // treated as the key and skipped.
            String idClass = "id_" + obj.getClass().getSimpleName().toLowerCase();
            for (Field f : obj.getClass().getDeclaredFields())
            {
                String fieldName = f.getName().toLowerCase();
                if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
                {                    
                    fields.append(fieldName).append(",");
                    params.append(":").append(fieldName).append(",");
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
     * Inserts one object and returns the stored row re-read from the database. If anything fails,
     * the stack trace is printed and null is returned.
     */
    public T insert(T t)
    {
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                 fields.append(fieldName).append(",");
                 values.append(":").append(fieldName).append(",");               
            }           
        }
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(t.getClass().getSimpleName());
        sb.append(" (");
        sb.append(fields.toString().substring(0, fields.length() - 1));
        sb.append(")");
        sb.append("values(");
        sb.append(values.toString().substring(0, values.length() - 1));
        sb.append(")");
        
        // The connection is autocommit, so the row is saved as soon as executeUpdate returns.
        try (Connection con = sql2.open())
        {
            // The true flag asks for generated keys. bind copies t's properties into the :name
            // parameters, and getKey reads the new id as an Integer.
            Integer idRetorno = con.createQuery(sb.toString(), true).bind(t).executeUpdate().getKey(Integer.class);
            // Reloading by id returns a fresh instance that carries the generated key and any
            // column defaults set by the database. It opens a second connection while this one is
            // still open.
            t = this.getByID(idRetorno, t);
            return t;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Inserts all objects in one transaction and rethrows the first failure. An empty or null list
     * is rejected up front with IllegalArgumentException.
     */
    public void insertTransaction(List<Object> list)throws Exception
    {
        if(list == null || list.isEmpty())
        {
            throw new IllegalArgumentException("The object list cannot be null or empty");
        }
        try (Connection coxn = sql2.beginTransaction())
        {
            // The key column to skip comes from the first element's class and is used for every
            // element, while the table name and fields are taken per element.
            String idClass = "id_" + list.get(0).getClass().getSimpleName().toLowerCase();
            for (Object t : list)
            {
                StringBuilder fields = new StringBuilder();
                StringBuilder values = new StringBuilder();
                for (Field f : t.getClass().getDeclaredFields())
                {
                    String fieldName = f.getName().toLowerCase();
                    if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
                    {
                        fields.append(fieldName).append(",");
                        values.append(":").append(fieldName).append(",");
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append("insert into ").append(t.getClass().getSimpleName());
                sb.append(" (");
                sb.append(fields.toString().substring(0, fields.length() - 1));
                sb.append(")");
                sb.append(" values(");
                sb.append(values.toString().substring(0, values.length() - 1));
                sb.append(")");
                // The generated key is requested but discarded, so the objects in the list do not
                // receive their new ids.
                coxn.createQuery(sb.toString(), true).bind(t).executeUpdate().getKey(Integer.class);                   
            }
            // Commit is reached only after every insert has succeeded. Any exception skips it and
            // is passed on to the caller.
            coxn.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    /**
     * This method declares its own type parameter, which hides the class's T, so any list type is
     * accepted. One statement is built from the first element and reused for the whole batch, so
     * every element must share that class.
     */
    public <T> List<T> insert(List<T> t)
{
    // Null or empty input returns an empty list without touching the database.
    if (t == null || t.isEmpty())
    {
        return Collections.emptyList();
    }
    
    T firstObj = t.get(0);
    StringBuilder fields = new StringBuilder();
    StringBuilder values = new StringBuilder();
    String idClass = "id_" + firstObj.getClass().getSimpleName().toLowerCase();
    
    for (Field f : firstObj.getClass().getDeclaredFields())
    {
        // Makes the fields accessible on the first element's class only, the same class the
        // statement is built from.
        f.setAccessible(true);
        String fieldName = f.getName().toLowerCase();
        if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
        {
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
    
    try (Connection con = sql2.beginTransaction())
    {
        Query query = con.createQuery(sb.toString(), true);
        
        for (T obj : t)
        {
            // Each bind and addToBatch call queues one row's parameter values on the same prepared
            // query.
            query.bind(obj).addToBatch();
        }
        
        // The batch runs inside the transaction, and commit makes all rows visible together. The
        // returned list is the input list, with no generated ids filled in.
        query.executeBatch();
        con.commit();
        return t;
    }
    catch (Exception e)
    {
        e.printStackTrace();
        LogUtils.error("ERRO AO EXECUTAR O INSERT BATCH, VERIFIQUE O LOG");
        LogUtils.error("QUERY " + sb.toString());
        LogUtils.errorOnly(e);
    }
    
    // Reached only after a failure has been logged together with the SQL text.
    return null;
}

    /**
     * Same statement and reload as insert(T), but any failure is logged with its SQL and rethrown
     * wrapped in a plain Exception, so callers can tell failure apart from a null row.
     */
    public T insertThrows(T t)throws Exception
    {
        StringBuilder fields = new StringBuilder();
        StringBuilder params = new StringBuilder();
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                fields.append(fieldName).append(",");
                params.append(":").append(fieldName).append(",");               
            }           
        }
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(t.getClass().getSimpleName());
        sb.append(" (");
        sb.append(fields.toString().substring(0, fields.length() - 1));
        sb.append(")");
        sb.append("values(");
        sb.append(params.toString().substring(0, params.length() - 1));
        sb.append(")");
        
        try (Connection con = sql2.open())
        {
            Integer idRetorno = con.createQuery(sb.toString(), true).bind(t).executeUpdate().getKey(Integer.class);
            t = this.getByID(idRetorno, t);
            return t;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtils.error("ERRO AO EXECUTAR O INSERT VERIFIQUE O LOG");
            LogUtils.error("QUERY "+sb.toString());
            LogUtils.errorOnly(e);
            throw new Exception(e);
        }
        
    }
    /**
     * Inserts without asking for the generated key and without reloading. Errors are logged and
     * swallowed, so the caller gets no signal of failure.
     */
    public void insertnoreturn(T t)
    {
        StringBuilder fields = new StringBuilder();
        StringBuilder params = new StringBuilder();
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                fields.append(fieldName).append(",");
                params.append(":").append(fieldName).append(",");               
            }           
        }
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(t.getClass().getSimpleName());
        sb.append(" (");
        sb.append(fields.toString().substring(0, fields.length() - 1));
        sb.append(")");
        sb.append("values(");
        sb.append(params.toString().substring(0, params.length() - 1));
        sb.append(")");
        
        try (Connection con = sql2.open())
        {              
             con.createQuery(sb.toString(), true).bind(t).executeUpdate();
             con.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtils.error("ERRO AO EXECUTAR O INSERT VERIFIQUE O LOG");            
            LogUtils.errorOnly(e);
        } 
    }
 
    /**
     * Builds the same statement as insert(T) and reloads the row by its generated id. Returns null
     * after printing the error if anything fails.
     */
    public T insert(T t,Sql2o conn)
    {
        StringBuilder fields = new StringBuilder();
        StringBuilder params = new StringBuilder();
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                fields.append(fieldName).append(",");
                params.append(":").append(fieldName).append(",");               
            }           
        }
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(t.getClass().getSimpleName());
        sb.append(" (");
        sb.append(fields.toString().substring(0, fields.length() - 1));
        sb.append(")");
        sb.append("values(");
        sb.append(params.toString().substring(0, params.length() - 1));
        sb.append(")");
        
        try (Connection con = sql2.open())
        {
            Integer idRetorno = con.createQuery(sb.toString(), true).bind(t).executeUpdate().getKey(Integer.class);
            t = this.getByID(idRetorno, t);
            return t;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds "update Table SET a=:a,b=:b where id_x = :id_x". All values, the key included, are
     * bound from t. On success the same t is returned.
     */
    public T merge(T t)
    {
        StringBuilder fields = new StringBuilder();
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        // Counts the fields that are not annotated, minus one for the key. countRepeat numbers the
        // SET items so the last one gets no comma. Example: fields id_produto, nome and preco give
        // a count of 2, so nome (1 < 2) gets "nome=:nome," and preco (2 < 2 is false) gets
        // "preco=:preco".
        long countFields = Arrays.stream(t.getClass().getDeclaredFields())
                .filter(field -> !field.isAnnotationPresent(NoGenerateSQL.class))
                .count();
        countFields -=1;
        int countRepeat = 1;
        for (Field f : (Arrays.stream(t.getClass().getDeclaredFields())
                .filter(field -> !field.isAnnotationPresent(NoGenerateSQL.class)).collect(Collectors.toList())))
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                if (countRepeat < countFields)
                {
                    fields.append(fieldName).append("=:").append(fieldName).append(",");
                }
                else
                {
                    fields.append(fieldName).append("=:").append(fieldName);
                }
                countRepeat++;
            }           
        }
        // Fallback for when the count does not match, such as a class with no key field, where the
        // last item still ends in a comma that has to be removed.
        String saida ="";
        if (fields.toString().endsWith(","))
        {
            saida = fields.substring(0, fields.length() - 1);
        }
        else
        {
            saida = fields.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(t.getClass().getSimpleName());
        sb.append(" SET ").append(saida);
        sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
        
        try (Connection con = sql2.open())
        {             
            con.createQuery(sb.toString(), true).bind(t).executeUpdate();
            return t;
        }        
        catch(Sql2oException e)
        {
            e.printStackTrace();
            LogUtils.error("Erro de SQL2EXCEPTION");
            LogUtils.error(e);
            return (T)new Exception(e);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return (T)new Exception(ex);
        }
    }
    /**
     * Updates one row the way merge does, but returns nothing and only prints sql2o errors.
     */
    public void mergenoreturn(T t)
    {
        StringBuilder fields = new StringBuilder();

        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        // This count includes annotated fields, so an annotated field in the list can leave a
        // trailing comma on the last SET item. The check further down strips it.
        int countFields = t.getClass().getDeclaredFields().length;
        countFields --;
        int countRepeat = 1;
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                if (countRepeat < countFields)
                {
                    fields.append(fieldName).append("=:").append(fieldName).append(",");
                }
                else
                {
                    fields.append(fieldName).append("=:").append(fieldName);
                }
                countRepeat++;
            }
        }
        
        // bloqueio de finalizar pedido sem fechar a conta
        if(t instanceof Pedido)
        {
            Pedido ped = (Pedido)t;
            if(ped.getSitucao().equals("Finalizado"))
            {
                if(ped.getDt_fechamento() == null)
                {
                    System.out.println("Tentando finalizar o pedido sem fechamento da conta!");
                    LogUtils.error("Tentando finalizar o pedido sem fechamento da conta!");
                    return;
                }
            }
        }

        String saida = "";
        if (fields.toString().endsWith(","))
        {
            saida = fields.substring(0, fields.length() - 1);
        }
        else
        {
            saida = fields.toString();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(t.getClass().getSimpleName());
        sb.append(" SET ").append(saida);
        sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
        
        try (Connection con = sql2.open())
        {
             con.createQuery(sb.toString(), true).bind(t).executeUpdate();
        }
        catch(Sql2oException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Batch version of mergenoreturn. The statement and the Pedido check come from the first
     * element only, so a blocked first Pedido stops the whole list, and later elements are not
     * checked. An empty list throws IndexOutOfBoundsException from get(0).
     */
    public void mergenoreturn(List<T> list)
    {
        T t = list.get(0);
        StringBuilder fields = new StringBuilder();

        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();
        int countFields = t.getClass().getDeclaredFields().length;
        countFields --;
        int countRepeat = 1;
        for (Field f : t.getClass().getDeclaredFields())
        {
            String fieldName = f.getName().toLowerCase();
            if (!fieldName.equals(idClass) && !f.isAnnotationPresent(NoGenerateSQL.class))
            {
                if (countRepeat < countFields)
                {
                    fields.append(fieldName).append("=:").append(fieldName).append(",");
                }
                else
                {
                    fields.append(fieldName).append("=:").append(fieldName);
                }
                countRepeat++;
            }
        }
        
        // bloqueio de finalizar pedido sem fechar a conta
        if(t instanceof Pedido)
        {
            Pedido ped = (Pedido)t;
            if(ped.getSitucao().equals("Finalizado"))
            {
                if(ped.getDt_fechamento() == null)
                {
                    System.out.println("Tentando finalizar o pedido sem fechamento da conta!");
                    LogUtils.error("Tentando finalizar o pedido sem fechamento da conta!");
                    return;
                }
            }
        }

        String saida = "";
        if (fields.toString().endsWith(","))
        {
            saida = fields.substring(0, fields.length() - 1);
        }
        else
        {
            saida = fields.toString();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(t.getClass().getSimpleName());
        sb.append(" SET ").append(saida);
        sb.append(" where ").append(idClass).append(" = ").append(":").append(idClass);
        
        try (Connection con = sql2.open())
        {
         
            // One prepared update is reused. Each element binds its own values, including its own
            // key, and adds one batch entry.
            Query query = con.createQuery(sb.toString(), true);
            for(T tx : list)
            {
                query.bind(tx).addToBatch();
            }
            query.executeBatch();
            con.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtils.error("ERRO AO EXECUTAR O INSERT BATCH, VERIFIQUE O LOG");
            LogUtils.error("QUERY " + sb.toString());
            LogUtils.errorOnly(e);
        }
    }

    /**
     * Loads every row of the prototype's table. Because mapping failures are switched off, result
     * columns with no matching property are ignored. Returns null on error.
     */
    public List<T> list()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(t.getClass().getSimpleName());
        try (Connection con = sql2.open())
        {
            List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetch((Class<T>) t.getClass());
            con.close();
            sb = null;
            return ts;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs caller-supplied SQL and maps each row to the prototype's class. The text runs as given,
     * with no parameters bound. Returns null on error.
     */
    public List<T> customSelect(String sql)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(sql);
        List<T> ts = new ArrayList<>();
        try (Connection con = sql2.open())
        {
            ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetch((Class<T>) t.getClass());
            return ts;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }    
    /**
     * Like customSelect(String), but maps rows to the class of the t argument. Two sql2o messages
     * end the program: "Unknown column" shows a dialog and exits, and "Could not" errors show a
     * dialog and exit. Other errors are logged and return null.
     */
    public List<T> customSelect(String sql, T t)
    {
        StringBuilder sb = new StringBuilder(sql);
        try (Connection con = sql2.open())
        {
            List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetch((Class<T>) t.getClass());
            return ts;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            if (msg != null && msg.contains("Unknown column"))
            {
                String mensagem = e.getMessage();
                JOptionPane.showMessageDialog(null, mensagem + " na tabela " + t.getClass().getSimpleName(), "Erro", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
                return null;
            }
            if (msg != null && msg.contains("Could not"))
            {
                String mensagem = e.getMessage();                
                // Removes the fixed parts of sql2o's mapping message so that only the column name
                // is left in the dialog text.
                mensagem = mensagem.replace("Could not map ", "");
                mensagem = mensagem.replace(" to any property", "");
                JOptionPane.showMessageDialog(null, "A coluna " + mensagem + " está não foi encontrada na modelo " + t.getClass().getSimpleName(), "Erro", JOptionPane.ERROR_MESSAGE);
                // System.exit does not return normally, so the return that follows is reached only
                // if the exit is blocked.
                System.exit(0);
                return null;
            }
            LogUtils.error("ERRO AO EXECUTAR O customSelect");
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
        finally
        {
            sb = null;
        }
    }
    /**
     * Returns raw rows as a sql2o Table, with no mapping to a model class. The dialogs still name
     * the prototype's table, whatever the query reads.
     */
    public Table customSelectTable(String sql)
    {
        StringBuilder sb = new StringBuilder(sql);
        try (Connection con = sql2.open())
        {
            Table table = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetchTable();
            return table;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            if (msg != null && msg.contains("Unknown column"))
            {
                String mensagem = e.getMessage();
                JOptionPane.showMessageDialog(null, mensagem + " na tabela " + t.getClass().getSimpleName(), "Erro", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
                return null;
            }
            if (msg != null && msg.contains("Could not"))
            {
                String mensagem = e.getMessage();                
                mensagem = mensagem.replace("Could not map ", "");
                mensagem = mensagem.replace(" to any property", "");
                JOptionPane.showMessageDialog(null, "A coluna " + mensagem + " está não foi encontrada na modelo " + t.getClass().getSimpleName(), "Erro", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
                return null;
            }
            LogUtils.error("ERRO AO EXECUTAR O customSelect");
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
        finally
        {
            sb = null;
        }
    }
    /**
     * The limit is appended as text, so "select * from Produto limit 10" comes from a limit of 10.
     * A null limit produces "limit null", the query fails, and null is returned.
     */
    public List<T> list(Integer limit)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(t.getClass().getSimpleName()).append(" limit ").append(limit);
        try (Connection con = sql2.open())
        {
            List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetch((Class<T>) t.getClass());
            con.close();
            sb = null;
            return ts;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O list");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as list(Integer), but the table and row class come from the t argument instead of the
     * prototype.
     */
    public List<T> list(Integer limit, T t)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(t.getClass().getSimpleName()).append(" limit ").append(limit);
        try (Connection con = sql2.open())
        {
            List<T> ts = con.createQuery(sb.toString()).throwOnMappingFailure(false).executeAndFetch((Class<T>) t.getClass());
            sb = null;
            return ts;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O list");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fetches the first row whose key column equals id, bound as the named parameter id_x. Returns
     * null when no row matches or a sql2o error occurs.
     */
    public T getByID(Integer id, T t)
    {
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(t.getClass().getSimpleName()).append(" where ").append(idClass).append(" = ").append(":").append(idClass);
        String sql = sb.toString();
        try (Connection con = sql2.open())
        {
            t = con.createQuery(sql).addParameter(idClass, id).throwOnMappingFailure(false).executeAndFetchFirst((Class<T>) t.getClass());
            return t;
        }
        catch(Sql2oException sq)
		{
            // When sql2o reports a closed connection, the method calls itself with the same
            // arguments, opening a new connection each time.
            if(sq.getMessage().contains("is called on closed connection"))
            {
                return this.getByID(id, t);
            }
            else
            {
                sq.printStackTrace(); // listar a exceção
                return null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            if(msg.contains("Unknown column"))
            {
                String mensagem = e.getMessage();
                // The column name is cut out of the driver message, from a fixed offset up to the
                // "' in 'field list'" suffix. The dialog that follows ends the program.
                String coluna = mensagem.substring(44, mensagem.indexOf("' in 'field list'"));
                JOptionPane.showMessageDialog(null,"Está faltando a coluna "+coluna+" na tabela "+t.getClass().getSimpleName()+".\nEntre em contato com o suporte!" , "Erro", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            else
            {
                LogUtils.error("ERRO AO EXECUTAR O getById");            
                LogUtils.errorOnly(e);
                e.printStackTrace();
            }
            
            return null;
        }
    }
    /**
     * Runs caller SQL and maps its first row to t's class. sql2o errors return null, and an
     * "Unknown column" message from any other exception shows a dialog and exits.
     */
    public T getByIDCustomQuery(String sql, T t)
    {
        try (Connection con = sql2.open())
        {
            t = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst((Class<T>) t.getClass());
            return t;
        }
        catch(Sql2oException sq)
		{
           sq.printStackTrace();
           return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            if(msg.contains("Unknown column"))
            {
                String mensagem = e.getMessage();
                System.out.println(mensagem);
                String coluna = mensagem.substring(44, mensagem.indexOf("' in 'field list'"));
                JOptionPane.showMessageDialog(null,"Está faltando a coluna "+coluna+" na tabela "+t.getClass().getSimpleName()+".\nEntre em contato com o suporte!" , "Erro", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            LogUtils.error("ERRO AO EXECUTAR O getByIDCustomQuery");
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Each CustomQuery scalar method runs the SQL and converts the first column of the first row
     * to the named type. They return null when there is no row or when the query fails.
     */
    public Date CustomQueryDate(String sql)
    {
        

        try (Connection con = sql2.open())
        {
            Date retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst(Date.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryDate");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Unlike its siblings, a failure here returns FALSE instead of null, so callers cannot tell an
     * error apart from a false result.
     */
    public Boolean CustomQueryBoolean(String sql)
    {
        
        try (Connection con = sql2.open())
        {
            Boolean retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst(Boolean.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryBoolean");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
    public Integer CustomQueryInteger(String sql)
    {
        

        try (Connection con = sql2.open())
        {
            Integer retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst(Integer.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryInteger");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    public String CustomQueryString(String sql)
    {
        

        try (Connection con = sql2.open())
        {
            String retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst(String.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryString");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    public List<String> CustomQueryListString(String sql)
    {
        

        try (Connection con = sql2.open())
        {
            List<String> retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetch(String.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryListString");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    public List<Integer> CustomQueryListInteger(String sql)
    {
        
        try (Connection con = sql2.open())
        {
            List<Integer> retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetch(Integer.class);
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryListInteger");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    public List<Date> CustomQueryListDate(String sql)
    {
        
        
        try (Connection con = sql2.open())
        {
            List<Date> retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetch(Date.class);
            con.close();
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryListDate");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    public BigDecimal CustomQueryBigdecimal(String sql)
    {
        
        
        try (Connection con = sql2.open())
        {
            BigDecimal retorno = con.createQuery(sql).throwOnMappingFailure(false).executeAndFetchFirst(BigDecimal.class);
            // A NULL result, such as SUM over no rows, becomes zero. A failed query still returns
            // null.
            if(retorno == null)
            {
                retorno = BigDecimal.ZERO;
            }
            return retorno;
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryBigdecimal");            
            LogUtils.errorOnly(e);
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Runs a statement that changes data. The affected-row count from getResult is discarded, and
     * errors are logged and swallowed.
     */
    public void CustomMerge(String sql)
    {
        
        try (Connection con = sql2.open())
        {
            con.createQuery(sql).executeUpdate().getResult();
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomMerge");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
    }
    /**
     * Same as CustomMerge, but it does not read the affected-row count.
     */
    public void CustomMergeNoException(String sql)
    {
        try (Connection con = sql2.open())
        {
             con.createQuery(sql).executeUpdate();
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O CustomMergeNoException");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row whose key equals t's key property, which bind supplies as :id_x.
     */
    public void delete(T t)
    {
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();

        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(t.getClass().getSimpleName());
        sb.append(" where "+idClass).append(" = ").append(":").append(idClass);
        try (Connection con = sql2.open())
        {
             con.createQuery(sb.toString()).bind(t).executeUpdate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
     /**
      * The id is written into the SQL text as a literal. Example: id 5 on a Produto gives "delete
      * from Produto where id_produto = 5".
      */
     public void delete(Integer id, T t)
    {
        String idClass = "id_" + t.getClass().getSimpleName().toLowerCase();

        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(t.getClass().getSimpleName());
        sb.append(" where "+idClass).append(" = ").append(id);
        try (Connection con = sql2.open())
        {
             con.createQuery(sb.toString()).bind(t).executeUpdate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
     /**
      * Runs any statement on its own connection. Errors are logged and not rethrown.
      */
     public void execute(String query)
     {
        try (Connection con = sql2.open())
        {
             Query q = con.createQuery(query);
             q.executeUpdate().getResult();
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O execute");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
     }
     
    /**
     * All statements run in order on one connection. The first failure stops the rest and is
     * logged.
     */
    public void execute(List<String> queries)
    {
        try (Connection con = sql2.open())
        {
            for(String query : queries)
            {
                 con.createQuery(query).executeUpdate().getResult();
            }
        }
        catch(Exception e)
        {
            LogUtils.error("ERRO AO EXECUTAR O execute list");
            LogUtils.errorOnly(e);
            e.printStackTrace();
        }
    }
    /**
     * Executa uma query SQL e retorna um Map de resultados com Long e BigDecimal
     * 
     * @param sql Query SQL a ser executada
     * @param key Nome da coluna que será usada como chave do Map
     * @return Map<Long, BigDecimal> com o id e a quantidade
     */
    public Map<Long, BigDecimal> CustomQueryMap(String sql, String key)
    {
        // There is no catch block here, so sql2o failures reach the caller instead of being
        // logged.
        try (Connection con = sql2.open())
        {
            List<Map<String, Object>> results = con.createQuery(sql).executeAndFetchTable().asList();
            Map<Long, BigDecimal> resultMap = new HashMap<>();
            
            for (Map<String, Object> row : results)
            {
               // The key column may hold any numeric type and is widened to long. A null key value
               // throws NullPointerException, and a repeated key keeps the value from the later
               // row.
               Long idProduto = ((Number) row.get(key)).longValue();
                // The quantity must come back in a column named qtde holding a BigDecimal. Any
                // other type fails the cast.
                BigDecimal qtde = (BigDecimal) row.get("qtde");
                resultMap.put(idProduto, qtde);
            }
            
            return resultMap;
        }
    }
}
