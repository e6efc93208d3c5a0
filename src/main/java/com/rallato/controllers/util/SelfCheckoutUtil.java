/*
 * Supports a touch-screen checkout built on JavaFX. It loads images from URLs, Base64 text or SVG,
 * caches downloads on disk, loads FXML views, starts and stops the on-screen keyboard process, and
 * adds small visual effects. verificarConfiguracaoAdministradora finds or creates the acquirer,
 * brand, credit/debit type and acquirer-brand link for an approved card payment, keeps them in the
 * four public static fields and also returns them in a map. listaDestinoImpressao turns an order's
 * items into print lines and groups them by destination printer. It hands the groups to
 * impressaoTudoJunto, imprimirItensSeparados or imprimirSubGrupo according to the company's print
 * mode, then prints the customer ticket through imprimirSenha. Printing reads session state from
 * SessaoController: logged company, its parameters, default printer, printer list and current
 * attendant.
 */
package com.rallato.controllers.util;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.animation.TranslateTransition;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.girod.javafx.svgimage.SVGImage;
import org.girod.javafx.svgimage.SVGLoader;

/**
 * Holds only static members; the four fields below are overwritten on each call to
 * verificarConfiguracaoAdministradora, so they reflect the latest card payment processed.
 */
public class SelfCheckoutUtil {

    /**
     * Acquirer found by the name returned in the approval, or the row just inserted for it.
     */
    public static Administradora administradora;
    /**
     * Credit ("C") or debit ("D") type row of the acquirer, chosen by the typeCreditOrDebit
     * argument of the latest call.
     */
    public static Administradora_tipo at;
    /**
     * Row linking the acquirer to the brand; when it is created here, it points at the type held
     * in at.
     */
    public static Administradora_bandeira ab;
    /**
     * Card brand found by name, or inserted when no row has that name.
     */
    public static Bandeira bandeira;

    /**
     * Decodes the response body straight into a JavaFX Image; the stream is closed by
     * try-with-resources once the constructor has read it. Any failure (malformed URL, network
     * error, bad image data) is printed and yields null, so callers must check for null.
     */
    public static Image loadImage(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            // Request properties must be set before getInputStream connects; URLConnection throws
            // IllegalStateException if they are set after connecting.
            conn.setRequestProperty("User-Agent", "Wget/1.13.4 (linux-gnu)");
            try (InputStream stream = conn.getInputStream()) {
                return new Image(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the whole string at once into memory; invalid Base64 makes the decoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public static InputStream loadImageFromBase64(String base64) {
        InputStream is = new ByteArrayInputStream(Base64.getDecoder().decode(base64));
        return is;
    }

    /**
     * Parses the SVG from the URL and rasterises it to an Image; null on any failure, as in
     * loadImage.
     */
    public static Image loadImageSVG(String url) {
        try {
            SVGImage img = SVGLoader.load(new URL(url));
            return img.toImage();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the loaded root and the controller that FXMLLoader created, packed together in a raw
     * Multiple; returns null if loading fails, for example when the file is missing or its
     * controller cannot be created.
     */
    public static Multiple load(URL pathFXML) {
        try {
            FXMLLoader loader = new FXMLLoader(pathFXML);
            // getController is valid only after load(), so load must run first inside the
            // constructor arguments; a root that is not a Node throws ClassCastException, which is
            // caught and yields null.
            Multiple m = new Multiple<>((Node) loader.load(), loader.getController());
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The clip takes the view's fit width and height at call time. If no fit size was set, both
     * are 0, the clip is empty and the image is hidden. Later resizing does not update the clip.
     */
    public static void RoundImageView(ImageView imageView) {
        Rectangle clip = new Rectangle(imageView.getFitWidth(), imageView.getFitHeight());
        // Arc width and height are diameters, so 20 gives corners with a 10-pixel radius.
        clip.setArcWidth(20);
        clip.setArcHeight(20);
        imageView.setClip(clip);
    }

    /**
     * Makes sure TabTip.exe exists in the system directory, downloading it when absent, then runs
     * openKeyboard.bat through CMD.EXE /C. exec returns without waiting for the script, and any
     * error is only printed.
     */
    public static void openKeyBoard() {
        try {
            // Only the file's existence is checked; an existing file is never downloaded again.
            if (!new File(ControllerUtils.DIR_SISTEMA + "TabTip.exe").exists()) {
                OUtils.downloadPathByURL("https://downloads.example/TabTip.exe", ControllerUtils.DIR_SISTEMA + "TabTip.exe");
            }
            // The array form of exec passes the batch path as a single argument even if the
            // directory contains spaces.
            String[] commands = {"CMD.EXE", "/C", ControllerUtils.DIR_SISTEMA + "openKeyboard.bat"};
            System.out.println("HOVER");
            Runtime.getRuntime().exec(commands);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Force-kills every running TabTip.exe process; errors, such as taskkill being unavailable,
     * are only printed.
     */
    public static void closeKeyBoard() {
        try {
            String[] commands = {"CMD.EXE", "/C", "taskkill /F /IM TabTip.exe"};
            // This single-string form of exec splits the command on whitespace into program and
            // arguments.
            Runtime.getRuntime().exec("taskkill /F /IM TabTip.exe");
            System.out.println("RIV");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // Escapa aspas e barras para uso seguro dentro de literais SQL
    private static String escaparSql(String valor) {
        // A null value is returned unchanged, so a caller that concatenates it into a quoted
        // literal produces 'null'.
        if (valor == null) {
            return null;
        }
        // Example: O'Brien\x becomes O''Brien\\x, so the quote no longer ends the literal and the
        // backslash is no longer read as an escape.
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Given the acquirer and brand names from the approval, makes sure the matching rows exist and
     * returns them under the keys administradora, bandeira, administradora_bandeira and
     * administradora_tipo. A new acquirer also gets a backing client and both credit and debit
     * types. Any typeCreditOrDebit other than "CREDIT" (case ignored) counts as debit, and a null
     * value throws NullPointerException. When the logged company's getDados_seguros() is true,
     * each new row is also inserted through the services bound to the homologation connection.
     */
    public static Map verificarConfiguracaoAdministradora(RetornoAprovado rep, String typeCreditOrDebit) {
        Map m = new HashMap();
        // Dados Sensiveis
        SqlMap<Cliente> clienteService = new SqlMap(new Cliente(), Conexao.getSql2oHomologacao());
        // These services use Conexao.getSql2oHomologacao(); they are only called after a
        // getDados_seguros() check, to copy rows just created through SessaoController.defaultDao.
        SqlMap<Administradora> aaService = new SqlMap(new Administradora(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora_bandeira> abbService = new SqlMap(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora_tipo> attService = new SqlMap(new Administradora_tipo(), Conexao.getSql2oHomologacao());
        SqlMap<Bandeira> bandeiraService = new SqlMap(new Bandeira(), Conexao.getSql2oHomologacao());
        administradora = new Administradora();
        // "limit 1" keeps a single row when several acquirers share the name; the null test below
        // treats a null result as not found.
        administradora = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("select * from administradora where nome = '" + escaparSql(rep.getAdiquirente()) + "' limit 1", administradora);
        if (administradora == null) {
            // Makes id_conta_corrente nullable in both the chef and mydata schemas before the
            // insert, since the acquirer built below never sets that column. These statements run
            // each time an acquirer is missing.
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE chef.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE mydata.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
            // The acquirer is backed by an active client flagged as a card client; the client must
            // be inserted first so its generated id_cliente can be copied into the acquirer.
            Cliente clienteAdministradora = new Cliente();
            clienteAdministradora.setCartao(true);
            clienteAdministradora.setInativo(false);
            clienteAdministradora.setNome(rep.getAdiquirente());
            clienteAdministradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            clienteAdministradora = SessaoController.defaultDao.clienteService.insert(clienteAdministradora);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                clienteService.insert(clienteAdministradora);
            }

            administradora = new Administradora();
            administradora.setId_cliente(clienteAdministradora.getId_cliente());
            administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            administradora.setNome(rep.getAdiquirente());
            // The returned object replaces the local one, so getId_administradora() below reads
            // the id produced by the insert.
            Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);
            administradora = a;
            if (SessaoController.empresaLogada.getDados_seguros()) {
                aaService.insert(a);
            }
            m.put("administradora", a);

            // Both types are always created for a new acquirer, with zero fee and a 30-day term
            // for credit or 3 days for debit. The else branch below depends on this, because it
            // only looks types up.
            Administradora_tipo atCredito = new Administradora_tipo();
            atCredito.setId_administradora(administradora.getId_administradora());
            atCredito.setTipo("C");
            atCredito.setTaxa(BigDecimal.ZERO);
            atCredito.setPrazo(30);
            atCredito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atCredito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atCredito);
            }

            Administradora_tipo atDebito = new Administradora_tipo();
            atDebito.setId_administradora(administradora.getId_administradora());
            atDebito.setTipo("D");
            atDebito.setTaxa(BigDecimal.ZERO);
            atDebito.setPrazo(3);
            atDebito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atDebito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atdr);
            }


            // Example: "credit" selects the credit row; "DEBIT", "debito" or "" all select the
            // debit row.
            if (typeCreditOrDebit.equalsIgnoreCase("CREDIT")) {
                at = atcr;
            } else {
                at = atdr;
            }

            bandeira = new Bandeira();
            // Brand lookup by name only; when no row matches, the brand and its link are created
            // below.
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + escaparSql(rep.getBandeira()) + "'", bandeira);
            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(bandeira);
                }
                bandeira = band;

                // A new link is tied to the type chosen above, so a brand first seen on a credit
                // sale is linked with the credit type.
                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(bandeira.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());
                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                m.put("administradora_bandeira", ab);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(abb);
                }

            } else {
                // The brand exists: any existing link for this acquirer and brand is reused,
                // whatever type it was created with; a new one is inserted only when none exists.
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {
                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());
                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }
            }
        } else {

            // The acquirer already exists: the brand is looked up, and the type is fetched by its
            // "C" or "D" code rather than created. This relies on the types inserted when the
            // acquirer was first created.
            bandeira = new Bandeira();
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + escaparSql(rep.getBandeira()) + "'", bandeira);

            at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("select * from administradora_tipo where id_administradora = " + administradora.getId_administradora()
                    + "  and  tipo = '" + (typeCreditOrDebit.equalsIgnoreCase("CREDIT") ? "C" : "D") + "'", new Administradora_tipo());
            // Same creation path as for a new acquirer: insert the brand, then a link using the
            // looked-up type.
            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                bandeira = band;
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(band);
                }

                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(band.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());
                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(ab);
                }
            } else {
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {
                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());
                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }
            }
        }
        // Written last so the map matches the static fields, replacing any earlier entries under
        // the same keys.
        m.put("administradora", administradora);
        m.put("bandeira", bandeira);
        m.put("administradora_bandeira", ab);
        m.put("administradora_tipo", at);


        return m;
    }

    /**
     * Loads the order's items and builds a Pedido_Impressao for each item whose product has a
     * print destination other than "Não Imprimir" or "NAO IMPRIMIR". It groups those lines by
     * destination, prints the groups according to the company's print mode, then prints the
     * customer ticket with all items. Any exception is printed and stops the rest, including the
     * ticket.
     */
    public static void listaDestinoImpressao(String senha, String tipo, Pedido pedido, Boolean reimpressao) {
        try {
            List<Pedido_item> itensOrigem = SessaoController.defaultDao.pedidoDao.listaItensByPedido(pedido);
            // Only the in-memory items are marked; nothing in this method saves them, and they are
            // later passed to imprimirSenha.
            itensOrigem.forEach(p -> p.setSituacao("Registrado"));
            // The order's hash comes from its first item; an order with no items throws here, the
            // catch below handles it and nothing is printed.
            String hash = itensOrigem.get(0).getHash();
            System.out.println("CHAMOU");
            List<Pedido_Impressao> prods = new ArrayList<>();
            List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
            // A set keeps one entry per destination name, and its iteration order decides the
            // order in which printers receive slips.
            Collection<String> destinosSeparados = new HashSet<>();
            if (itensOrigem == null) {
                itensOrigem = new ArrayList<>();
            }
            Produto produto = null;
            for (Pedido_item pi : itensOrigem) {
                // One product query per item, used to read its destination, secondary printer,
                // subgroup and family.
                produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                if (produto.getImpressao_destino() != null
                        && !produto.getImpressao_destino().equalsIgnoreCase("Não Imprimir")
                        && !produto.getImpressao_destino().equalsIgnoreCase("NAO IMPRIMIR")) {
                    // The mode sets the fifth constructor argument: TJ passes 1, AG the subgroup
                    // id, FA the family id, and any other mode (including IS) passes 1. TJ and AG
                    // also pass unit price and total.
                    if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
                                produto.getImpressao_destino(), pi.getMensagem(), 1, pi.getPreco(), pi.getTotal(),
                                produto.getImpressora_secundaria()));

                    } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
                                produto.getImpressao_destino(), pi.getMensagem(), produto.getId_subgrupo(),
                                pi.getPreco(), pi.getTotal(), produto.getImpressora_secundaria()));

                    } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
                                produto.getImpressao_destino(), pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));

                    } else {
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
                                produto.getImpressao_destino(), pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                    }
                }
                // Records each destination name that has at least one printable product, once per
                // name.
                if (produto.getImpressao_destino() != null && !produto.getImpressao_destino().equals("Não Imprimir") && !produto.getImpressao_destino().equalsIgnoreCase("NAO IMPRIMIR")) {
                    destinosSeparados.add(produto.getImpressao_destino());


                }
                produto = null;
            }

            List<Pedido_Impressao> produtosSeparados = null;
            System.out.println("DESTINOS " + destinosSeparados);
            // Builds one list per destination, matched ignoring case. Example: items for
            // "Cozinha", "Bar" and "Cozinha" give two lists, of sizes 2 and 1. If both "Cozinha"
            // and "COZINHA" were recorded, each of their two lists would hold all three kitchen
            // items.
            for (String s : destinosSeparados) {
                produtosSeparados = new ArrayList<>();
                for (Pedido_Impressao prod : prods) {
                    if (s.equalsIgnoreCase(prod.getDestino())) {
                        produtosSeparados.add(prod);
                    }
                }
                Lprods.add(produtosSeparados);
            }
            System.out.println("VAI IMPRIMIR COZINHA");
            // IS prints one slip per item, TJ one per destination, and AG and FA share the
            // subgroup path. Any other mode prints no kitchen slips, but the ticket below is still
            // printed.
            switch (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido()) {
                case "TJ":
                    impressaoTudoJunto(Lprods, senha, tipo, hash, pedido);
                    break;
                case "IS":
                    imprimirItensSeparados(Lprods, senha, tipo, hash);
                    break;
                case "AG":
                    imprimirSubGrupo(Lprods, senha, tipo, hash, pedido);
                    break;
                case "FA":
                    imprimirSubGrupo(Lprods, senha, tipo, hash, pedido);
                    break;
                default:
                    break;
            }
            System.out.println("VAI IMPRIMIR SENHA");
            // The ticket lists every item of the order, including those that have no kitchen
            // destination.
            imprimirSenha(senha, itensOrigem, pedido, reimpressao);
            prods.clear();
            Lprods.clear();
            destinosSeparados.clear();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("EXCEÇÃO AO IMPRIMIR");
        }

    }

    /**
     * Builds plain text and sends it via comprovanteCustom when the default printer's tipo is "1".
     * Otherwise it fills parameters for the SENHA_PEDIDO_DETALHADO report and prints that. A null
     * reimpressao throws NullPointerException when it is unboxed.
     */
    public static void imprimirSenha(String senha, List<Pedido_item> lp, Pedido pedido, Boolean reimpressao) {
        Impressora impre = SessaoController.impressoraPadrao;
        if ("1".equals(impre.getTipo())) {
            // Text lines target a 42-column slip: headers are centred to 42 characters and
            // separators are 42 characters long.
            String format = "%1$-5s %2$-32s\n";
            StringBuilder sb = new StringBuilder();
            sb.append(Util.formataTexto(SessaoController.empresaLogada.getNome_fantasia(), " ", 42, Util.EDirecao.AMBOS)).append("\n");
            sb.append(Util.formataTexto(SessaoController.empresaLogada.getTelefone(), " ", 42, Util.EDirecao.AMBOS)).append("\n\n");
            sb.append("Senha: ").append(senha).append("\n");
            sb.append("Aguarde seu Pedido").append("\n");
            sb.append(Util.getDataHora(new Date())).append("\n");
            sb.append("------------------------------------------").append("\n");
            if (SessaoController.parametroEmpresaLogado.getImprimir_itens_comprovante_senha()) {
                // Columns are at least 5, 23, 6 and 6 characters wide; names are cut to 23
                // characters so they fit their column, while longer quantities or prices widen the
                // line.
                format = "%1$-5s %2$-23s %3$-6s %4$-6s\n";
                String formatca = "%1$-5s %2$-23s %3$-6s %4$-6s";
                sb.append(String.format(formatca, "QNT", "PRODUTO", "UNIT", "TOTAL")).append("\n");
                sb.append("------------------------------------------").append("\n");
                for (Pedido_item pi : lp) {
                    sb.append(String.format(format, pi.getQuantidade(), OUtils.trataSubstring(pi.getProduto(), 23), Util.formataNumero(pi.getPreco()), Util.formataNumero(pi.getTotal())));
                }

            } else {
                // Two-column layout without prices; names are cut to 19 characters here.
                sb.append(String.format(format, "QNT", "PRODUTO"));
                sb.append("------------------------------------------").append("\n");
                for (Pedido_item pi : lp) {
                    sb.append(String.format(format, pi.getQuantidade(), OUtils.trataSubstring(pi.getProduto(), 19)));

                }
            }
            sb.append("\n").append("==========================================").append("\n");
            // Sums the item totals starting from zero, so an empty list prints 0.
            // BigDecimal.toString keeps the scale, so 12.50 prints as "12.50".
            BigDecimal total = lp.stream().map(p -> p.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
            sb.append("TOTAL: ").append("R$ ").append(total).append("\n");
            sb.append(Util.formataTexto("NAO E DOCUMENTO FISCAL", " ", 42, Util.EDirecao.AMBOS));
            if (reimpressao) {
                sb.append("-------REIMPRESSÂO-------").append("\n");
            }

            System.out.println(sb.toString());

            ComprovantesFactory.comprovanteCustom(sb.toString(), impre.getImpressora());
        } else {
            Map parametros = new HashMap();
            parametros.put("pSenha", senha);
            parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
            parametros.put("fone", SessaoController.empresaLogada.getTelefone());
            if (reimpressao) {
                parametros.put("reimpressao", true);
            }
           // Replaces the pSenha value put above, so the report receives only the prefixed
           // sentence.
           parametros.put("pSenha", "Sua senha é "+senha);
            // The report path shows the order's stored total, while the text path shows the sum of
            // item totals.
            parametros.put("total", pedido.getTotal_pedido());
            // The flag is added only for lists of 15 or more items; 14 items leave it unset.
            if (lp.size() >= 15) {
                parametros.put("IS_IGNORE_PAGINATION", true);
            }
            RelatorioUtil.imprimirDireto(parametros, lp, SessaoController.impressoraPadrao.getImpressora(), "SENHA_PEDIDO_DETALHADO");
        }
    }

    /**
     * Prints every item on its own slip. For each destination group, the printer is resolved from
     * the group's first item and given a one-item report per item. A printer with no name falls
     * back to text slips through comprovantePedido. When replicated printing is on, copies go to
     * the item's secondary destination unless it is "NAO IMPRIMIR". Any exception shows the "no
     * printers configured" message.
     */
    public static void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String senha, String tipo, String hash) {
        try {
            List<Pedido_Impressao> ptempo = null;
            Map parametros = null;
            for (List<Pedido_Impressao> lp : Lprods) {
                ptempo = new ArrayList<>();
                for (Pedido_Impressao pi : lp) {
                    // A fresh one-element list for each item makes each report contain exactly
                    // that item.
                    ptempo = new ArrayList<>();
                    ptempo.add(pi);
                    parametros = new HashMap();
                    parametros.put("tipo", tipo);
                    parametros.put("pHash", hash);
                    parametros.put("pSenha", senha);
                    parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                    // Every item in a group shares the destination, ignoring case, so the first
                    // item's destination selects the printer for the whole group.
                    Impressora impre = OUtils.procurarImpressora(lp.get(0).getDestino());
                    // A null or empty printer name selects the text fallback below instead of the
                    // report.
                    if (impre.getImpressora() != null && !impre.getImpressora().isEmpty()) {
                        RelatorioUtil.imprimirDireto(parametros, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                        // The copy reuses the same parameters and one-item list; the check is made
                        // per item, so items in one group can go to different secondary printers.
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                            RelatorioUtil.imprimirDireto(parametros, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                        }
                    } else {
                        String format = "%1$-6s %2$-25s\n";
                        for (Pedido_Impressao pp : lp) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                            // A message is added only when non-empty; a null message throws and is
                            // handled by the catch below.
                            if (pp.getMensagem().length() > 0) {
                                sb.append(pp.getMensagem()).append("\n");
                            }
                            ComprovantesFactory.comprovantePedido(sb.toString(), senha, impre.getImpressora(), "Pedido", "");
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                ComprovantesFactory.comprovantePedido(sb.toString(), senha, impres.getImpressora(), "Pedido", "");
                            }
                        }
                    }
                }
                ptempo.clear();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            SessaoController.windowsMensagens.error("Erro", "O Sistema não tem impressoras configuradas!");
            return;
        }
    }

    /**
     * Returns at once with a warning when no printers are configured. For each destination group,
     * the items are split by getSubgrupo() and each part is printed as one slip: as text for
     * printers of tipo "1", otherwise as a report with optional copies to secondary destinations.
     * A NullPointerException is logged and shown as the missing-printer warning; other exceptions
     * are only printed.
     */
    public static void imprimirSubGrupo(List<List<Pedido_Impressao>> Lprods, String senha, String tipo, String hash, Pedido pedido) {
        System.out.println("SIZE " + SessaoController.impressoras.size());
        if (SessaoController.impressoras.size() == 0) {
            SessaoController.windowsMensagens.error("Atenção", "O Sistema não tem impressoras configuradas!");
            return;
        }

        try {
            Impressora impre = null;
            String printerCur = "";
            Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = new ArrayList<>();
            Map parametros = null;
            for (List<Pedido_Impressao> lp : Lprods) {
                pedidosAgrupadosPorSubGrupo = new ArrayList<>();
                // groupingBy collects into a HashMap, so subgroups are printed in hash order, not
                // in item order.
                pedidosAgrupadosPorSubGrupo = lp.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
                for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
                    printerCur = lps.get(0).getDestino();

                    impre = OUtils.procurarImpressora(printerCur);
                    if ("1".equals(impre.getTipo())) {
                        String format = "%1$-5s %2$-32s\n";
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format(format, "QNT", "PRODUTO"));
                        // map appends each item's line, then filter lets only items with a message
                        // reach forEachOrdered. The sequential stream handles one item at a time,
                        // so each message is written right after its own item's line.
                        lps.stream().map(pi -> {
                            sb
                                .append("")
                                .append(String.format(format, pi.getQuantidade(), OUtils.trataSubstring(pi.getProduto(), 32)));
                            return pi;
                        }).filter(pi -> (pi.getMensagem().length() > 0)).forEachOrdered(pi -> {
                            sb.append("\r\n").append(pi.getMensagem());
                        });
                        System.out.println("IMPRESSAO DA SENHA: \n" + sb.toString());
                        // The slip heading is "SEU PEDIDO" when tipo equals "Simples" and "SUA
                        // SENHA" otherwise; a null tipo throws NullPointerException, which the
                        // first catch reports as missing printers.
                        ComprovantesFactory.comprovantePedidoBalcaoSenhaCozinha(sb.toString(), senha, impre.getImpressora(), pedido, tipo.equals("Simples") ? "SEU PEDIDO" : "SUA SENHA");
                    } else {
                        parametros = new HashMap();
                        parametros.put("tipo", tipo);
                        parametros.put("pSenha", senha);
                        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                        parametros.put("pHash", hash);
                        RelatorioUtil.imprimirDireto(parametros, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
                            // Drops items whose secondary destination is "NAO IMPRIMIR" and groups
                            // the rest by secondary destination, so each secondary printer gets
                            // one report with only its items. Example: A and B on "Bar" and C on
                            // "NAO IMPRIMIR" give one extra report to Bar, holding A and B.
                            List<Pedido_Impressao> lp2 = lps.stream().filter(pi -> !pi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
                            Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
                            for (List<Pedido_Impressao> list : col) {
                                Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                            }
                        }
                        parametros = null;
                    }
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }
        } catch (NullPointerException e) {
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Atenção", "O Sistema não tem impressoras configuradas!");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Prints one slip per destination group holding all of the group's items. It uses text for
     * printers of tipo "1", otherwise a report, with an optional copy to a secondary destination.
     * Any exception is logged and shown as the missing-printer warning.
     */
    public static void impressaoTudoJunto(List<List<Pedido_Impressao>> Lprods, String senha, String tipo, String hash, Pedido pedido) {

        Impressora impre = null;
        String printerCur = "";

        try {
            for (List<Pedido_Impressao> lp : Lprods) {
                printerCur = lp.get(0).getDestino();
                impre = OUtils.procurarImpressora(printerCur);


                if ("1".equals(impre.getTipo())) {
                    String format = "%1$-5s %2$-32s\n";
                    StringBuilder sb = new StringBuilder();
                    lp.stream().map(pi -> {
                        // Names are cut to 19 characters, although the column is 32 wide.
                        sb.append("").append(String.format(format, pi.getQuantidade(), OUtils.trataSubstring(pi.getProduto(), 19)));
                        return pi;
                    }).filter(pi -> (pi.getMensagem().length() > 0)).forEachOrdered(pi -> {
                        sb.append("\r\n").append(pi.getMensagem());
                    });

                    ComprovantesFactory.comprovantePedidoBalcaoSenhaCozinha(sb.toString(), senha, impre.getImpressora(), pedido, tipo.equals("Simples") ? "SEU PEDIDO" : "SUA SENHA");

                } else {
                    Map parametros = new HashMap();
                    parametros.put("tipo", tipo);
                    parametros.put("pSenha", senha);
                    parametros.put("pHash", hash);
                    parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                    RelatorioUtil.imprimirDireto(parametros, lp, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                    // Replication depends only on the first item's secondary destination, and the
                    // whole group is sent there.
                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                        RelatorioUtil.imprimirDireto(parametros, lp, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_BALCAO.getPath());
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Erro", "O Sistema não tem impressoras configuradas!");
            return;
        }

    }

    /**
     * Prints the short receipt of each card transaction saved for the order on the default
     * printer, with blank lines around it and one paper cut per transaction; no transactions means
     * nothing is printed. Errors are not caught here.
     */
    public static void imprimirComprovanteTEF(Pedido p) {
        List<Transacao_tef> transacoes = SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where id_pedido = " + p.getId_pedido(), new Transacao_tef());
        for (Transacao_tef t : transacoes) {
            RelatorioUtil.printDestination("\n\n", SessaoController.impressoraPadrao.getImpressora());
            // replace works left to right without overlap, so "\n\n" becomes "\n" and "\n\n\n"
            // becomes "\n\n".
            RelatorioUtil.printDestination(t.getComprovante_reduzido().replace("\n\n", "\n"), SessaoController.impressoraPadrao.getImpressora());
            RelatorioUtil.printDestination("\n\n\n\n", SessaoController.impressoraPadrao.getImpressora());
            RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
        }
    }

    /**
     * Caches by file name: the name is the last segment of the URL path, and the download runs
     * only when no file with that name exists in localDirectory. The path is returned either way.
     * Example: path "/img/p.png?v=2" is stored as p.png, because getPath excludes the query
     * string. URLs with the same file name share one cached file. IOException reaches the caller.
     */
    public static String downloadImagePath(String urlString, Path localDirectory) throws IOException {
        URL url = new URL(urlString);

        // Obtém o nome do arquivo da URL
        String fileName = Paths.get(url.getPath()).getFileName().toString();
        Path targetPath = localDirectory.resolve(fileName);

        // Verifica se a imagem já existe localmente
        if (!Files.exists(targetPath)) {
            try (InputStream in = openStreamWithUserAgent(url)) {
                // REPLACE_EXISTING also covers a file created between the existence check and the
                // copy.
                Files.copy(in, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("Imagem baixada: " + targetPath);
        }

        return targetPath.toString(); // Retorna o caminho da imagem

    }

    /**
     * Same caching as downloadImagePath, but returns an Image. Exceptions thrown here return the
     * bundled /imagens/empty.png instead of null. A cached file that cannot be decoded does not
     * throw; the returned Image reports it through isError().
     */
    public static Image downloadImage(String urlString, Path localDirectory) {
        try {
            URL url = new URL(urlString);

            // Obtém o nome do arquivo da URL
            String fileName = Paths.get(url.getPath()).getFileName().toString();
            Path targetPath = localDirectory.resolve(fileName);

            // Verifica se a imagem já existe localmente
            if (!Files.exists(targetPath)) {
                try (InputStream in = openStreamWithUserAgent(url)) {
                    Files.copy(in, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
                System.out.println("Imagem baixada: " + targetPath);
            }

            // The "file:" prefix turns the local path into a URL string, which the Image
            // constructor requires.
            return new Image("file:" + targetPath.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return new Image(SelfCheckoutUtil.class.getResourceAsStream("/imagens/empty.png"));
        }
    }

    /**
     * Sends a fixed browser User-Agent header; the caller owns the returned stream and closes it
     * with try-with-resources.
     */
    private static InputStream openStreamWithUserAgent(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        return connection.getInputStream();
    }

    /**
     * Moves the node between -20 and +20 pixels, 300 ms per leg, over 6 auto-reversed legs, for
     * 1.8 s in total. The first frame jumps from the rest position to -20.
     */
    public static void shakeNode(Node node) {
        TranslateTransition tt = new TranslateTransition(Duration.millis(300), node);
        tt.setFromX(-20);
        tt.setToX(20);
        tt.setCycleCount(6);
        tt.setAutoReverse(true);
        // With an even cycle count the animation ends at fromX, -20, so translateX is reset to 0
        // to return the node to its rest position.
        tt.setOnFinished(event -> node.setTranslateX(0));
        tt.play();
    }

}
