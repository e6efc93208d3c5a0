/*
 * End-of-day reduction record, built either empty or by copying a reduction already read from the
 * printer. The copy takes the counters, dates, totals and the tax-totals list from the read
 * object. It then fills the company, user and printer ids from the entities passed in, any of
 * which may be null. The totals list is marked @NoGenerateSQL, like the item list of Cupom_fiscal,
 * and is kept as a separate set of Totalizador rows.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Z reduction (end of day) read from the fiscal printer: its counters, movement and emission
 * dates, gross sales and grand totals; the tax totals are kept apart as Totalizador rows.
 */
public class Reducao_z {

    private Integer id_reducao_z;
    private Integer id_empresa;
    private Integer id_ecf;
    private Integer id_usuario;
    /**
     * The counters are kept as text, so any leading zeros the printer reports are preserved rather
     * than lost to numeric parsing.
     */
    private String crz;
    private String coo;
    private String cro;
    private String gnf;
    private String ccf;
    private String cfc;
    /**
     * Held as text like the other counters; nothing here derives it from crz or checks it.
     */
    private String crz_restantes;
    /**
     * The first and last COO of the day are stored as given, with no check that the start is not
     * after the end.
     */
    private String coo_inicial;
    private String coo_final;
    private Date dt_movimento;
    private Date dt_emissao;
    private Date hr_emissa;
    /**
     * Gross sales and grand totals are BigDecimal with no zero default, so an unset value reads
     * back as null.
     */
    private BigDecimal venda_bruta;
    private BigDecimal grande_total;
    /**
     * Kept next to grande_total so the starting and ending grand totals can be compared. This
     * class does no arithmetic on them.
     */
    private BigDecimal grande_total_inicial;
    @NoGenerateSQL
    private List<Totalizador> totalizadores = new ArrayList<>();

    /**
     * Leaves every field null and the tax-totals list empty, ready to be filled through the
     * setters.
     */
    public Reducao_z() {
    }

    /**
     * Copies a reduction read from the printer and stamps it with the company, the user and the
     * registered printer it belongs to.
     */
    public Reducao_z(Reducao_z lida, Empresa empresa, Usuario usuario, Identificacao_ecf ecf) {
        // The key id_reducao_z is not copied, so the new record starts with a null key.
        this.crz = lida.getCrz();
        this.coo = lida.getCoo();
        this.cro = lida.getCro();
        this.gnf = lida.getGnf();
        this.ccf = lida.getCcf();
        this.cfc = lida.getCfc();
        this.crz_restantes = lida.getCrz_restantes();
        this.coo_inicial = lida.getCoo_inicial();
        this.coo_final = lida.getCoo_final();
        this.dt_movimento = lida.getDt_movimento();
        this.dt_emissao = lida.getDt_emissao();
        this.hr_emissa = lida.getDt_emissao();
        this.venda_bruta = lida.getVenda_bruta();
        this.grande_total = lida.getGrande_total();
        this.grande_total_inicial = lida.getGrande_total_inicial();
        // The same list object is shared with the read reduction, not copied, so adding or
        // removing totals through either object affects both.
        this.totalizadores = lida.getTotalizadores();
        // Each id falls back to null when its entity is not given, so the constructor accepts a
        // missing company, user or printer without failing.
        this.id_empresa = empresa == null ? null : empresa.getId_empresa();
        this.id_usuario = usuario == null ? null : usuario.getId_usuario();
        // The printer id comes from Identificacao_ecf, so id_ecf holds that registration's key.
        this.id_ecf = ecf == null ? null : ecf.getId_identificacao_ecf();
    }

    public Integer getId_reducao_z() {
        return id_reducao_z;
    }

    public void setId_reducao_z(Integer id_reducao_z) {
        this.id_reducao_z = id_reducao_z;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_ecf() {
        return id_ecf;
    }

    public void setId_ecf(Integer id_ecf) {
        this.id_ecf = id_ecf;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getCrz() {
        return crz;
    }

    public void setCrz(String crz) {
        this.crz = crz;
    }

    public String getCoo() {
        return coo;
    }

    public void setCoo(String coo) {
        this.coo = coo;
    }

    public String getCro() {
        return cro;
    }

    public void setCro(String cro) {
        this.cro = cro;
    }

    public String getGnf() {
        return gnf;
    }

    public void setGnf(String gnf) {
        this.gnf = gnf;
    }

    public String getCcf() {
        return ccf;
    }

    public void setCcf(String ccf) {
        this.ccf = ccf;
    }

    public String getCfc() {
        return cfc;
    }

    public void setCfc(String cfc) {
        this.cfc = cfc;
    }

    public String getCrz_restantes() {
        return crz_restantes;
    }

    public void setCrz_restantes(String crz_restantes) {
        this.crz_restantes = crz_restantes;
    }

    public String getCoo_inicial() {
        return coo_inicial;
    }

    public void setCoo_inicial(String coo_inicial) {
        this.coo_inicial = coo_inicial;
    }

    public String getCoo_final() {
        return coo_final;
    }

    public void setCoo_final(String coo_final) {
        this.coo_final = coo_final;
    }

    public Date getDt_movimento() {
        return dt_movimento;
    }

    public void setDt_movimento(Date dt_movimento) {
        this.dt_movimento = dt_movimento;
    }

    public Date getDt_emissao() {
        return dt_emissao;
    }

    public void setDt_emissao(Date dt_emissao) {
        this.dt_emissao = dt_emissao;
    }

    public Date getHr_emissa() {
        return hr_emissa;
    }

    public void setHr_emissa(Date hr_emissa) {
        this.hr_emissa = hr_emissa;
    }

    public BigDecimal getVenda_bruta() {
        return venda_bruta;
    }

    public void setVenda_bruta(BigDecimal venda_bruta) {
        this.venda_bruta = venda_bruta;
    }

    public BigDecimal getGrande_total() {
        return grande_total;
    }

    public void setGrande_total(BigDecimal grande_total) {
        this.grande_total = grande_total;
    }

    public BigDecimal getGrande_total_inicial() {
        return grande_total_inicial;
    }

    public void setGrande_total_inicial(BigDecimal grande_total_inicial) {
        this.grande_total_inicial = grande_total_inicial;
    }

    public List<Totalizador> getTotalizadores() {
        // Returns the held list itself, so callers' changes apply to this reduction and to any
        // object sharing the list.
        return totalizadores;
    }

    public void setTotalizadores(List<Totalizador> totalizadores) {
        // Stores the given reference, which may be null, replacing the current list.
        this.totalizadores = totalizadores;
    }
}
