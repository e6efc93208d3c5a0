/*
 * Builds three static Hikari pools once, at class load, from SessaoController settings: the main
 * database, an inverse database and chefxml, all on the same host and port. The getters wrap a
 * pool in a new Sql2o on each call. In "Homologação" mode the main pool points at the reference
 * server and database, and the inverse pool at the local database name. Otherwise the roles are
 * swapped. SessaoController.parametrosLocais must already be filled when Conexao is first touched,
 * because these values are read only once.
 */
package com.obdanix.conexao;

import com.obdanix.ECF.db.DataServiceFactory;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.controller.SessaoController;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.sql2o.Sql2o;

public class Conexao {
    private static HikariDataSource dataSource;
    private static HikariDataSource dataSource2;
    private static HikariDataSource dataSource3;
    private static Sql2o sql2oXML;
    public static String tipoSistema = SessaoController.tipoSistema;
    /**
     * ip and port also switch to the reference server in Homologação mode. That host then serves
     * every pool, chefxml included.
     */
    public static String ip = "Homologação".equals(tipoSistema) ? SessaoController.parametrosLocais.getIpServidorReferencia() : SessaoController.parametrosLocais.getIp_server();
    public static String port = "Homologação".equals(tipoSistema) ? SessaoController.parametrosLocais.getPort_serverReferencia() : SessaoController.parametrosLocais.getPort_server();
    public static String database = "Homologação".equals(tipoSistema) ? SessaoController.parametrosLocais.getBancoReferencia() : SessaoController.parametrosLocais.getNomeBanco();
    /**
     * The exact opposite choice of database, so the main and inverse pools always point at
     * different configured database names.
     */
    public static String inverseDatabase = !"Homologação".equals(tipoSistema) ? SessaoController.parametrosLocais.getBancoReferencia() : SessaoController.parametrosLocais.getNomeBanco();

    static {
        // Carregar o driver
        try {
            // If the driver class is missing, the error is only logged and pool creation still
            // goes ahead.
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Conexao.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Configurações do banco de dados
        String user = "metre";
        String password = "PASSWORD_PLACEHOLDER";
        // connectTimeout and socketTimeout of 120000 ms are two minutes each. keepAlive keeps idle
        // sockets open.
        String url = "jdbc:mariadb://" + ip + ":" + port + "/" + database + "?useSSL=false&allowPublicKeyRetrieval=true&connectTimeout=120000&socketTimeout=120000&keepAlive=true";
        String inverseUrl = "jdbc:mariadb://" + ip + ":" + port + "/" + inverseDatabase + "?useSSL=false&allowPublicKeyRetrieval=true&connectTimeout=120000&socketTimeout=120000&keepAlive=true";
        String xmlUrl = "jdbc:mariadb://" + ip + ":" + port + "/chefxml?useSSL=false&allowPublicKeyRetrieval=true&connectTimeout=120000&socketTimeout=120000&keepAlive=true";

        // Inicializar os DataSources
        dataSource = createDataSource(url, user, password);
        // Same host, port and credentials as the main pool; only the database name differs.
        dataSource2 = createDataSource(inverseUrl, user, password);
        dataSource3 = createDataSource(xmlUrl, user, password);

        // Inicializar o Sql2o para XML
        sql2oXML = new Sql2o(xmlUrl, user, password);
    }

    private static HikariDataSource createDataSource(String jdbcUrl, String user, String password) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(jdbcUrl);
        config.setUsername(user);
        config.setPassword(password);
        // Lets the driver cache up to 250 prepared statements per connection, each with SQL text
        // of up to 2048 characters.
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        // Each of the three pools holds at most 10 connections, so up to 30 connections to the
        // server in total.
        config.setMaximumPoolSize(10);
        // A caller waits up to 120000 ms (two minutes) for a free pooled connection before
        // failing.
        config.setConnectionTimeout(120000);
        config.setIdleTimeout(600000); // 10 minutos
        config.setMaxLifetime(1800000); // 30 minutos
        return new HikariDataSource(config);
    }

    private Conexao() {
    }
    
     public static Sql2o getSql2o() {
        // A new Sql2o wrapper on each call, but every wrapper draws on the same shared pool.
        return new Sql2o(dataSource);
    }
 
    public static Sql2o getSql2oHomologacao() {
        return new Sql2o(dataSource2);
    }

    public static Sql2o getSql2oXML() {
        return new Sql2o(dataSource3);
    }

    /**
     * Mapper for the same table in the inverse database, built by DataServiceFactory (through the
     * API in API mode, and a no-op map when there is no inverse database).
     */
    public static <T> SqlMap<T> createInverseService(T entity) {
        return DataServiceFactory.createInverse(entity, getSql2oHomologacao());
    }
}
