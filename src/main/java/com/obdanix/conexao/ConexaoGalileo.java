/*
 * Opens one JDBC connection to the catraca database in the constructor and exposes update, which
 * sets fl_comanda to 1 or 0 for a given num_comanda. If connecting fails, the error is only logged
 * and printed, and connection stays null. update then fails with a NullPointerException when it
 * calls prepareStatement.
 */
package com.obdanix.conexao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ConexaoGalileo {

    private String ip;
    private String porta;

    public Connection connection;
    
    Logger logger;

    public ConexaoGalileo(String ip, String porta, Logger logger){
        this.ip = ip;
        this.porta = porta;
        this.logger = logger;

        try {
            
            Class.forName("org.mariadb.jdbc.Driver");
            // max_allowed_packet of 4194304 bytes is 4 MiB.
            connection = DriverManager.getConnection("jdbc:mariadb://" + ip + ":" + porta + "/catraca?useSSL=false&max_allowed_packet=4194304", "metre", "PASSWORD_PLACEHOLDER");
            
        } catch (Exception e) {
            this.logger.warn("Erro ao conectar no banco de dados da catraca!");
            this.logger.error(e);
            
            e.printStackTrace();
        }

    }

    public int update(String conta, Boolean liberar) throws SQLException{
        int rowsAffected = 0;
        String sql = "UPDATE cad_comanda set fl_comanda = ? where num_comanda = ?";
        PreparedStatement sampleStatement = connection.prepareStatement(sql);
        // liberar is unboxed here, so a null Boolean throws NullPointerException.
        sampleStatement.setInt(1, liberar ? 1 : 0);
        sampleStatement.setString(2, conta);
        
        this.logger.info("SQL: " + sql + " [fl_comanda = " + (liberar ? "1" : "0") + ", num_comanda = " + conta + "]");
        // The returned count is 0 when no row has that num_comanda, so callers can detect an
        // unknown comanda.
        rowsAffected = sampleStatement.executeUpdate();
        this.logger.info("Linhas afetadas: " + rowsAffected);

        return rowsAffected;
    }
}
