package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Tributo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Monta o grupo ICMS de um item da NFC-e a partir do código da tabela cst (já tratado por
 * trataCSTsAceitosNFCE): três dígitos, o primeiro sendo a origem para os CSTs do regime normal
 * (000, 020, 040, 041, 060) e o próprio CSOSN para o Simples Nacional (102, 500, 900).
 */
public class Icms {

    private final String cst;

    public Icms(String cst) {
        this.cst = cst == null ? "" : cst.trim();
    }

    /**
     * Preenche icms com o grupo do CST. A base é vProd - vDesc + vOutro do item, a alíquota e a
     * redução vêm do tributo e o ICMS é base x alíquota / 100, arredondado em 2 casas. Um código
     * fora da lista vai no grupo 102 (Simples Nacional sem crédito).
     */
    public void getImposto(ICMS icms, Pedido_item item, Tributo tributo, Prod prod) {
        switch (cst) {
            case "000": {
                ICMS.ICMS00 icms00 = new ICMS.ICMS00();
                icms00.setOrig(origem());
                icms00.setCST("00");
                icms00.setModBC("3");
                BigDecimal base = base(prod);
                icms00.setVBC(formatar(base));
                icms00.setPICMS(formatar(aliquota(tributo)));
                icms00.setVICMS(formatar(valor(base, aliquota(tributo))));
                icms.setICMS00(icms00);
                break;
            }
            case "020": {
                ICMS.ICMS20 icms20 = new ICMS.ICMS20();
                icms20.setOrig(origem());
                icms20.setCST("20");
                icms20.setModBC("3");
                BigDecimal reducao = tributo.getPerc_red_icms() == null ? BigDecimal.ZERO : tributo.getPerc_red_icms();
                BigDecimal base = base(prod).multiply(BigDecimal.valueOf(100).subtract(reducao)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                icms20.setPRedBC(formatar(reducao));
                icms20.setVBC(formatar(base));
                icms20.setPICMS(formatar(aliquota(tributo)));
                icms20.setVICMS(formatar(valor(base, aliquota(tributo))));
                icms.setICMS20(icms20);
                break;
            }
            case "040":
            case "041": {
                ICMS.ICMS40 icms40 = new ICMS.ICMS40();
                icms40.setOrig(origem());
                icms40.setCST(cst.substring(1));
                icms.setICMS40(icms40);
                break;
            }
            case "060": {
                ICMS.ICMS60 icms60 = new ICMS.ICMS60();
                icms60.setOrig(origem());
                icms60.setCST("60");
                icms.setICMS60(icms60);
                break;
            }
            case "500": {
                ICMS.ICMSSN500 sn500 = new ICMS.ICMSSN500();
                sn500.setOrig("0");
                sn500.setCSOSN("500");
                icms.setICMSSN500(sn500);
                break;
            }
            case "900": {
                ICMS.ICMSSN900 sn900 = new ICMS.ICMSSN900();
                sn900.setOrig("0");
                sn900.setCSOSN("900");
                icms.setICMSSN900(sn900);
                break;
            }
            default: {
                ICMS.ICMSSN102 sn102 = new ICMS.ICMSSN102();
                sn102.setOrig("0");
                sn102.setCSOSN("102");
                icms.setICMSSN102(sn102);
                break;
            }
        }
    }

    private String origem() {
        return cst.isEmpty() ? "0" : cst.substring(0, 1);
    }

    private static BigDecimal base(Prod prod) {
        BigDecimal vProd = new BigDecimal(prod.getVProd());
        BigDecimal vDesc = prod.getVDesc() == null ? BigDecimal.ZERO : new BigDecimal(prod.getVDesc());
        BigDecimal vOutro = prod.getVOutro() == null ? BigDecimal.ZERO : new BigDecimal(prod.getVOutro());
        return vProd.subtract(vDesc).add(vOutro).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal aliquota(Tributo tributo) {
        return tributo.getAliquota_icms_ecf() == null ? BigDecimal.ZERO : tributo.getAliquota_icms_ecf();
    }

    private static BigDecimal valor(BigDecimal base, BigDecimal aliquota) {
        return base.multiply(aliquota).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private static String formatar(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP).toString();
    }
}
