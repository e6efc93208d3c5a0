package com.obdanix.nfce;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import com.obdanix.ECF.model.Cfop;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.SessaoController;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Classe para montar NFC-e. Modelo 65
 */
public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList<>();
    private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList<>();



    public static void NotaToSistemaContigencia(TNfeProc notaCompleta, Pedido px,
                                                List<Pedido_item> itns, String xml) throws ParseException {


        try {

            // The Id attribute is "NFe" followed by the access key, so stripping the prefix leaves
            // the bare key that is stored on the note.
            String chave = notaCompleta.getNFe()                   // NFe
                    .getInfNFe()              // InfNFe
                    .getId().replace("NFe", "").trim();    // Chave

            Nota_saida ns = new Nota_saida();
            ns.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // Without an order the note is attached to client id 1, and the entry date falls back
            // to the emission time from the XML.
            ns.setId_cliente(px == null ? 1 : px.getId_cliente());
            ns.setDt_digitacao(px == null ?
                    new Date(dateFormat.parse(notaCompleta
                            .getNFe()
                            .getInfNFe()
                            .getIde()
                            .getDhEmi())
                            .getTime()
                    )
                    : px.getDt_abertura()
            );
            // This local formatter shadows the static field, so the parses below use an instance
            // owned by this call rather than the shared one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            ns.setDt_emissao(new Date(dateFormat.parse(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getDhEmi())
                    .getTime()
            ));
            ns.setDt_saida(new Date(dateFormat.parse(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getDhEmi())
                    .getTime()
            ));
            ns.setNumero(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getNNF());
            ns.setModelo(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getMod());
            ns.setSerie(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getSerie());
            ns.setBase_calculo_icms(BigDecimal.ZERO);
            ns.setValor_icms(BigDecimal.ZERO);
            ns.setBase_calculo_icms_st(BigDecimal.ZERO);
            ns.setValor_icms_st(BigDecimal.ZERO);
            ns.setValor_imp_importacao(BigDecimal.ZERO);
            ns.setValor_total_produtos(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVProd()));
            ns.setValor_frete(BigDecimal.ZERO);
            ns.setValor_seguro(BigDecimal.ZERO);

            // A pending traveller order marks the note with the "Viajante" lot, and further down
            // it decides whether that order is cancelled or the regular order is linked to the
            // note.
            if (SessaoController.pedidoViajante != null) {
                ns.setId_pedido_viajante(SessaoController.pedidoViajante.getId_pedido());
                ns.setLote("Viajante");
            }
            ns
                    .setNum_pedido(
                    px == null ? null : px.getId_pedido()
                            .toString());
            ns.setDesconto(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVDesc()));
            ns.setOutras_despesas(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVOutro()));
            ns.setValor_total_ipi(BigDecimal.ZERO);
            ns.setValor_total_nota(new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal()
                    .getICMSTot()
                    .getVNF()));
            ns.setAmbiente(notaCompleta.getNFe().getInfNFe().getIde().getTpAmb());

            ns.setQr_code(notaCompleta.getNFe().getInfNFeSupl().getQrCode());
            ns.setChave_acesso(notaCompleta.getNFe().getInfNFe().getId().replace("NFe", "").trim());

            // The total is the sum of vPIS over the class-level list, counting only entries with a
            // PISAliq group; an empty list gives zero. For example, entries of 0.65 and 1.30 give
            // 1.95.
            ns.setTotal_pis(pisProdutos
                    .stream()
                    .filter(pc -> pc.getPISAliq() != null)
                    .map(m -> new BigDecimal(m.getPISAliq().getVPIS()))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO)
            );

            // Summed the same way as PIS, over the COFINS entries that have a COFINSAliq group; an
            // empty list gives zero.
            ns.setTotal_cofins(cofinsProdutos.stream()
                    .filter(pc -> pc.getCOFINSAliq() != null)
                    .map(m -> new BigDecimal(m.getCOFINSAliq().getVCOFINS()))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO)
            );
            // Type-of-emission "1" is normal online issuance, so the authorization protocol is
            // read from protNFe; any other value is stored as contingency, taking its
            // justification and start time from ide instead of from a protocol.
            if (notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")) {
                ns.setSituacao(notaCompleta.getProtNFe().getInfProt().getXMotivo());
                ns.setData_autorizacao(new Date(dateFormat.parse(notaCompleta.getProtNFe()
                        .getInfProt()
                        .getDhRecbto())
                        .getTime()));
                ns.setProtocolo_autorizacao(notaCompleta.getProtNFe().getInfProt().getNProt());
            } else {
                ns.setSituacao("Em Contigência");
                ns.setMotivo_contigencia(notaCompleta.getNFe().getInfNFe().getIde().getXJust());
                ns.setData_contigencia(new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhCont()).getTime()));
            }
            ns.setChave_acesso2(ns.getChave_acesso());
            // The note must be inserted first because its generated id is needed by the order
            // update, the stored XML and every item.
            Nota_saida nss = SessaoController.defaultDao.notaSaidaService.insert(ns);
            if (SessaoController.pedidoViajante != null) {

                SessaoController.defaultDao.pedidoDao.cancelarPedidoViajante(SessaoController.pedidoViajante, nss);

            } else {
                // The order row is updated directly by id before the merge below, which writes the
                // same nfce value through the entity.
                SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set nfce = " +
                        nss.getId_nota_saida() + " where id_pedido = " +
                        px.getId_pedido());
            }

            px.setNfce(nss.getId_nota_saida());
            SessaoController.defaultDao.pedidoService.mergenoreturn(px);
            Xml novo = new Xml(nss.getId_nota_saida(), xml);
            novo.setId_pedido(px.getId_pedido());
            // The XML is saved after the note exists, and its generated id is then written back
            // onto the note with a second merge.
            Xml xml2Inserido = SessaoController.defaultDao.xmlService.insert(novo);
            excluirRegistrosDeXMLSDePedidosRepetidos(xml2Inserido);
            nss.setXml(xml2Inserido.getId_xml().toString());
            SessaoController.defaultDao.notaSaidaService.merge(nss);
            List<Nota_saida_item> itens = new ArrayList<>();
            for (TNFe.InfNFe.Det det : notaCompleta.getNFe().getInfNFe().getDet()) {
                Nota_saida_item item = new Nota_saida_item();
                item.setId_nota_saida(nss.getId_nota_saida());
                item.setXped(px.getId_pedido().toString());
                // cProd is parsed as an integer product id, so a non-numeric product code throws
                // here and ends the whole import in the catch below.
                Produto produto = SessaoController.defaultDao.produtoService.getByID(Integer.valueOf(det.getProd().getCProd()), new Produto());
                Tributo tributo = SessaoController.defaultDao.tributoService.getByID(produto.getId_tributo(), new Tributo());
                Cst cst = SessaoController.defaultDao.cstService.getByID(tributo.getId_cst(), new Cst());
                // The product's registered CST passes through the NFC-e mapping before its id is
                // stored on the item.
                cst = trataCSTsAceitosNFCE(cst);
                // CFOP comes from the XML; quotes are escaped before building the query
                String cfopCodigo = det.getProd().getCFOP() == null ? null : det.getProd().getCFOP().replace("'", "''");
                // The CFOP is matched by its code, not its id; a null CFOP turns into the literal
                // text "null" in the query.
                Cfop cfop = SessaoController.defaultDao.cfopService.getByIDCustomQuery("Select * from cfop c where c.cfop = '"
                        + cfopCodigo + "'", new Cfop());
                Ncm ncm = SessaoController.defaultDao.ncmService.getByID(produto.getId_ncm(), new Ncm());
                Unidade un = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());
                // nItem from the XML is used both as the item sequence and as the item number
                // within the order.
                item.setSequencia(Integer.valueOf(det.getNItem()));
                item.setId_cfop(cfop.getId_cfop());
                item.setId_cst(cst.getId_cst());
                item.setId_produto(produto.getId_produto());
                item.setId_unidade(un.getId_unidade());
                item.setQuantidade(new BigDecimal(det.getProd().getQCom()));
                item.setValor_unitario(new BigDecimal(det.getProd().getVUnCom()));
                // Absent item discount or other charges are stored as zero so that BigDecimal
                // never receives null.
                item.setDesconto(new BigDecimal(det.getProd().getVDesc() == null ? "0" : det.getProd().getVDesc()));
                item.setAcrescimo(new BigDecimal(det.getProd().getVOutro() == null ? "0" : det.getProd().getVOutro()));
                item.setValor_total(new BigDecimal(det.getProd().getVProd()));
                item.setId_ncm(ncm.getId_ncm());
                item.setCodigo_barras(produto.getCod_barra());
                // Every ICMS ST, IPI and reduction field starts at zero; only the ICMS group found
                // below overwrites base, rate, value and the group 20 reduction.
                item.setBase_calculo_icms(BigDecimal.ZERO);
                item.setBase_calculo_icms_st(BigDecimal.ZERO);
                item.setAliquota_icms_st(BigDecimal.ZERO);
                item.setReducao_bc_icms(BigDecimal.ZERO);
                item.setReducao_bc_icms_st(BigDecimal.ZERO);
                item.setValor_icms_st(BigDecimal.ZERO);
                item.setValor_st(BigDecimal.ZERO);
                item.setBase_calculo_ipi(BigDecimal.ZERO);
                item.setValor_fcp_st(BigDecimal.ZERO);
                item.setValor_ipi(BigDecimal.ZERO);
                item.setAliquota_ipi(BigDecimal.ZERO);
                item.setXped(px.getId_pedido().toString());
                item.setNitemped(Integer.valueOf(det.getNItem()));
                TNFe.InfNFe.Det.Imposto imposto = det.getImposto();
                // Each tax group sits in the JAXB content list as a JAXBElement, so the ICMS group
                // is found by the type of its value rather than by position.
                TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                // The ICMS checks run in sequence without else, so if more than one group were
                // filled, the later group's values would overwrite the earlier ones on the item.
                if (icms.getICMS00() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS00().getVBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS00().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS00().getVICMS()));
                }
                if (icms.getICMS10() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS10().getVBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS10().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS10().getVICMS()));
                }
                if (icms.getICMS20() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS20().getVBC()));
                    item.setReducao_bc_icms(new BigDecimal(icms.getICMS20().getPRedBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS20().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS20().getVICMS()));
                }
                // Groups 40 and 60 carry no base, rate or value of their own here, so zeros are
                // written explicitly instead of leaving the item's earlier defaults.
                if (icms.getICMS40() != null) {
                    item.setBase_calculo_icms(new BigDecimal("0.00"));
                    item.setAliquota_icms(new BigDecimal("0.00"));
                    item.setValor_icms(new BigDecimal("0.00"));
                }
                if (icms.getICMS60() != null) {
                    item.setBase_calculo_icms(new BigDecimal("0.00"));
                    item.setAliquota_icms(new BigDecimal("0.00"));
                    item.setValor_icms(new BigDecimal("0.00"));
                }
                TNFe.InfNFe.Det.Imposto.PIS pis = (TNFe.InfNFe.Det.Imposto.PIS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.PIS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                TNFe.InfNFe.Det.Imposto.COFINS cofins = (TNFe.InfNFe.Det.Imposto.COFINS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.COFINS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                // The "Outr" group is checked before "Aliq", so when both are present the "Outr"
                // values are the ones stored; when neither is present, CST, rate, value and base
                // stay unset on the item.
                if (pis.getPISOutr() != null) {
                    item.setCst_pis(pis.getPISOutr().getCST());
                    item.setAliquota_pis(new BigDecimal(pis.getPISOutr().getPPIS()));
                    item.setValor_pis(new BigDecimal(pis.getPISOutr().getVPIS()));
                    item.setBase_calculo_pis(new BigDecimal(pis.getPISOutr().getVBC()));
                } else if (pis.getPISAliq() != null) {
                    item.setCst_pis(pis.getPISAliq().getCST());
                    item.setAliquota_pis(new BigDecimal(pis.getPISAliq().getPPIS()));
                    item.setValor_pis(new BigDecimal(pis.getPISAliq().getVPIS()));
                    item.setBase_calculo_pis(new BigDecimal(pis.getPISAliq().getVBC()));
                }

                if (cofins.getCOFINSOutr() != null) {
                    item.setCst_cofins(cofins.getCOFINSOutr().getCST());
                    item.setAliquota_cofins(new BigDecimal(cofins.getCOFINSOutr().getPCOFINS()));
                    item.setValor_cofins(new BigDecimal(cofins.getCOFINSOutr().getVCOFINS()));
                    item.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSOutr().getVBC()));
                } else if (cofins.getCOFINSAliq() != null) {
                    item.setCst_cofins(cofins.getCOFINSAliq().getCST());
                    item.setAliquota_cofins(new BigDecimal(cofins.getCOFINSAliq().getPCOFINS()));
                    item.setValor_cofins(new BigDecimal(cofins.getCOFINSAliq().getVCOFINS()));
                    item.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSAliq().getVBC()));
                }
                itens.add(item);
            }

            // Items are inserted only after every det has been converted, so an exception while
            // building any item leaves none of them inserted, while the note and XML saved earlier
            // remain.
            for (Nota_saida_item iten : itens) {
                iten.setId_nota_saida(nss.getId_nota_saida());
                SessaoController.defaultDao.itemNotaSaidaService.insert(iten);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

    }

    private static void excluirRegistrosDeXMLSDePedidosRepetidos(Xml px) {

    }


}
