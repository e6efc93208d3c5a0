/*
 * Records payments approved by an Elgin TEF response. For PIX, verificarConfiguracaoAdministradora
 * hands the approval to ElginUtil to create a bank movement. For other approvals it finds or
 * creates, in this order, the administradora named by the provider, its credit or debit type, the
 * bandeira, and the link between bandeira and type, keeping each in a public field.
 * inserirTransacaoTef builds a Transacao_tef from the response and copies those ids into it when
 * bandeira is set. Each created record goes through the session DAO; when the logged-in company's
 * getDados_seguros is true, it is also inserted through the static homologation services.
 */
package com.rallato.controllers.util;

import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.rules.ElginUtil;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class TEFUtilView
{
    /**
     * Public state shared by the validation steps and inserirTransacaoTef; each validar method
     * overwrites these fields as it runs.
     */
    public Administradora administradora;
    public Administradora_tipo at;
    public Administradora_bandeira ab;
    public Bandeira bandeira;
    public Logger logger;

    public TEFUtilView(Administradora administradora, Administradora_tipo at, Administradora_bandeira ab, Bandeira bandeira, Logger logger) {
        this.administradora = administradora;
        this.at = at;
        this.ab = ab;
        this.bandeira = bandeira;
        this.logger = logger;
    }

    /**
     * A second set of services on Conexao.getSql2oHomologacao, used only for the extra copy of a
     * new record when getDados_seguros is true.
     */
    private static SqlMap<Cliente> clienteService           = new SqlMap<Cliente>(new Cliente(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora> aaService               = new SqlMap<Administradora>(new Administradora(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora_bandeira> abbService   = new SqlMap<Administradora_bandeira>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora_tipo> attService       = new SqlMap<Administradora_tipo>(new Administradora_tipo(), Conexao.getSql2oHomologacao());
    private static SqlMap<Bandeira> bandeiraService             = new SqlMap<Bandeira>(new Bandeira(), Conexao.getSql2oHomologacao());

    // Escapes single quotes so text from the TEF response can be placed inside a SQL string literal
    private static String escaparSql(String valor)
    {
        // Doubling quotes turns ab'c into ab''c; null passes through unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Branches on the approval's product name. PIX, in any letter case, creates a bank movement
     * and leaves the fields alone. Anything else, including a null product name, runs the three
     * validations in order, because the type needs the administradora and the bandeira needs the
     * type.
     */
    public void verificarConfiguracaoAdministradora(RetornoElgin rep, BigDecimal valor, Pedido pedido, Mesa mesa)
    {
        // When no table is given, it is loaded from the order's table id.
        if(mesa == null)
        {
            mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        }

        if(rep.getDadosAprovacao().getNomeProduto() != null && rep.getDadosAprovacao().getNomeProduto().equalsIgnoreCase("PIX"))
        {
            ElginUtil.criarMovimentoBancario(rep.getDadosAprovacao(), valor, pedido, mesa);
        }

        else
        {
            administradora = validarAdministradora(rep, clienteService, aaService);
            at = validarAdministradoraTipo(rep, administradora);
            bandeira = validarBandeira(rep.getDadosAprovacao().getNomeBandeira(), at);

            // Re-reads the link by type id and bandeira id, replacing the ab value that
            // validarBandeira left.
            ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = " + at.getId_administradora_tipo() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
            System.out.println("passou pela validacao");
            System.out.println("Administradora " + administradora.getNome() + " id: " + administradora.getId_administradora());
            System.out.println("Administraora tipo id: " + at.getId_administradora_tipo() );
            System.out.println("Bandeira " + bandeira.getNome() + " id: " + bandeira.getId_bandeira());
            System.out.println("Administradora Bandeira id: " + ab.getId_administradora_bandeira());
        }
    }

    /**
     * Looks up a bandeira by exact name and creates it when missing. It reads the administradora
     * field, so validarAdministradora must run first.
     */
    private Bandeira validarBandeira(String nomeBandeira, Administradora_tipo at)
    {
        Bandeira b = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '"+ escaparSql(nomeBandeira) +"'", new Bandeira());
        if(b == null)
        {
            b = new Bandeira();
            b.setNome(nomeBandeira);
            b.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // The record returned by insert is used from here on, so its id is the one the new
            // link stores.
            Bandeira band = SessaoController.defaultDao.bandeiraService.insert(b);
            b = band;

            if(SessaoController.empresaLogada.getDados_seguros())
                bandeiraService.insert(band);

            Administradora_bandeira abb = new Administradora_bandeira();
            abb.setId_administradora(administradora.getId_administradora());
            abb.setId_bandeira(band.getId_bandeira());
            abb.setId_administradora_tipo(at.getId_administradora_tipo());
            ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);

            if(SessaoController.empresaLogada.getDados_seguros())
                abbService.insert(ab);

        }

        // This runs even after the creation above. An existing bandeira with no link for this type
        // gets one, and right after a creation the query finds the link just inserted.
        ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("Select * from Administradora_bandeira ab where ab.id_bandeira = "+ b.getId_bandeira() + " and ab.id_administradora_tipo = " + at.getId_administradora_tipo(), new Administradora_bandeira());
        if(ab == null)
        {
            Administradora_bandeira abb = new Administradora_bandeira();
            abb.setId_administradora(administradora.getId_administradora());
            abb.setId_bandeira(b.getId_bandeira());
            abb.setId_administradora_tipo(at.getId_administradora_tipo());
            ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);

            if(SessaoController.empresaLogada.getDados_seguros())
                abbService.insert(ab);
        }

        return b;
    }

    private Administradora_tipo validarAdministradoraTipo(RetornoElgin rep, Administradora administradora)
    {
        // "Crédito" or "Credito" in any case maps to "C"; any other text, such as "Débito", maps
        // to "D".
        String tipoCartao = rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Crédito") || rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Credito") ? "C" : "D";

        at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("Select * from administradora_tipo a where a.id_administradora = " + administradora.getId_administradora() +" and a.tipo = '" + tipoCartao + "'", new Administradora_tipo());
        // An existing type counts only if it has an id; otherwise a new one is created.
        if(at != null && at.getId_administradora_tipo() != null)
            return at;

        // New credit types get a zero fee and a 30-day term.
        if(tipoCartao.equalsIgnoreCase("C"))
        {
            Administradora_tipo atc = new Administradora_tipo();
            atc.setId_administradora(administradora.getId_administradora());
            atc.setTipo("C");
            atc.setTaxa(BigDecimal.ZERO);
            atc.setPrazo(30);
            atc.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atc);

            if(SessaoController.empresaLogada.getDados_seguros())
                attService.insert(atc);

            at = atcr;
        }

        // tipoCartao is only ever "C" or "D", so exactly one of the two blocks runs; new debit
        // types get a zero fee and a 3-day term.
        if(tipoCartao.equalsIgnoreCase("D"))
        {
            Administradora_tipo atd = new Administradora_tipo();
            atd.setId_administradora(administradora.getId_administradora());
            atd.setTipo("D");
            atd.setTaxa(BigDecimal.ZERO);
            atd.setPrazo(3);
            atd.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atd);

            if(SessaoController.empresaLogada.getDados_seguros())
                attService.insert(atdr);

            at = atdr;
        }

        return at;
    }

    private Administradora validarAdministradora(RetornoElgin rep, SqlMap<Cliente> clienteService, SqlMap<Administradora> aaService)
    {
        // Matches the administradora by provider name and takes the first row; a missing row or
        // one without an id leads to creating one.
        administradora = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("select * from administradora where nome = '"+ escaparSql(rep.getDadosAprovacao().getNomeProvedor()) +"' limit 1", new Administradora());
        if(administradora != null && administradora.getId_administradora() != null)
            return administradora;

        // Creation starts with a card Cliente, marked not inactive, because the new administradora
        // stores that client's id.
        Cliente c = new Cliente();
        c.setCartao(true);
        c.setInativo(false);
        c.setNome(rep.getDadosAprovacao().getNomeProvedor());
        c.setId_empresa(SessaoController.empresaLogada.getId_empresa());

        c = SessaoController.defaultDao.clienteService.insert(c);

        if(SessaoController.empresaLogada.getDados_seguros())
            clienteService.insert(c);

        administradora = new Administradora();
        administradora.setId_cliente(c.getId_cliente());
        administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        administradora.setNome(rep.getDadosAprovacao().getNomeProvedor());
        Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);

        if(SessaoController.empresaLogada.getDados_seguros())
            aaService.insert(a);

        administradora = a;
        return administradora;
    }

    /**
     * Returns the inserted transaction, or null when the insert throws; the error is printed, not
     * rethrown.
     */
    public Transacao_tef inserirTransacaoTef(RetornoElgin re, BigDecimal valor, Pedido pedido)
    {
        Transacao_tef tt = new Transacao_tef(re);
        Transacao_tef ttClone = new Transacao_tef();
        tt.setValor(valor);
        tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        tt.setId_pedido(pedido.getId_pedido());

        try
        {
            // The operator CNPJ comes from the Configuracao section of the TEF ini; if that read
            // fails, a fixed default is stored instead.
            tt.setCnpj_operadora(SessaoController.iniTef.get("Configuracao", "cnpj", String.class));
        }
        catch (Exception e)
        {
            tt.setCnpj_operadora("00000000000000");
        }

        // The four card ids are copied only when bandeira is set, by the constructor or by a
        // non-PIX verification; otherwise they stay unset.
        if(bandeira != null)
        {
            tt.setId_bandeira(bandeira.getId_bandeira());
            tt.setId_administradora(administradora.getId_administradora());
            tt.setId_administradora_tipo(at.getId_administradora_tipo());
            tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());
        }

        try {
            ttClone = tt.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            tt = SessaoController.defaultDao.transacaoTefService.insert(tt);
            return tt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
