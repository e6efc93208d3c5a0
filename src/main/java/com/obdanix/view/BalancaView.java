/*
 * Builds the touch grid of weighable products and reads weights from a serial scale for the screen
 * owned by BalancaController. The constructor fills gridProdutos from produtoDao.listarBalancas(),
 * one button per product, and each button's action stores its product in produtoCorrente;
 * mudarCorProdutoSelecionado then restyles the grid by matching button text against that product's
 * description. The three weight readers each open a Balanca, request a reading, turn the returned
 * digits into a decimal string and close the device. capturaBalancaConfigurada turns the result of
 * the no-argument reader into the shared static flag BalancaController.situacaoBalanca.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Produto;
import com.obdanix.app.MainApp;
import com.obdanix.controller.BalancaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Balanca;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

public final class BalancaView {

    /**
     * Controller whose grid, table, labels and input field this view fills and reads; its nodes
     * must already exist, because the constructor uses them at once.
     */
    public BalancaController balancaController;

    public BalancaView(BalancaController balancaController) {
        this.balancaController = balancaController;
        // The grid must be filled before anything calls mudarCorProdutoSelecionado, which depends
        // on the button graphics built there.
        carregarProdutosNosBotoes();

        try {
            // Shown by tblItens while it has no rows; if the FXML cannot be read, the error is
            // only logged and the table keeps its default placeholder.
            balancaController.tblItens.setPlaceholder(FXMLLoader.<Node>load(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml")));
        } catch (IOException ex) {
            Logger.getLogger(BalancaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void carregarProdutosNosBotoes() {
        // Clearing first lets this method be called again to rebuild the grid without duplicate
        // buttons.
        balancaController.gridProdutos.getChildren().clear();
        int row = 0;
        int coluna = 0;
        // The wrap happens only when coluna exceeds this value, so each row holds four buttons
        // (columns 0 to 3): five products land at (0,0), (1,0), (2,0), (3,0) and then (0,1).
        int qntidadeColunas = 3;
        List<Produto> produtosBalanca = SessaoController.defaultDao.produtoDao.listarBalancas();
        for (Produto p : produtosBalanca) {
            // The text is kept even though only the graphic is displayed, because
            // mudarCorProdutoSelecionado identifies buttons by this text.
            Button button = new JFXButton(p.getDescricao());
            button.setAlignment(Pos.CENTER);

            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);

            button.setFocusTraversable(false);
            button.setStyle("-fx-font-size: 13px; -fx-background-color:#00B5FA");
            button.wrapTextProperty().setValue(true);
            button.setFocusTraversable(false);
            button.setWrapText(true);
            button.setOnAction(event -> {
                balancaController.produtoCorrente = p;
                // produtoCorrente is the same object as p, so this also writes the id text into
                // the listed product's nombre.
                balancaController.produtoCorrente.setNombre(p.getId_produto().toString());
                balancaController.rightLigth.setDisable(false);
                mudarCorProdutoSelecionado();
                balancaController.lblProdutoAtual.setText(p.getDescricao());
                balancaController.iptComanda.requestFocus();
            });

            VBox conteudo = new VBox();
            conteudo.setAlignment(Pos.CENTER);

            VBox.setVgrow(button, Priority.NEVER);
            //label preco
            Label preco = new Label(OUtils.formataParaMoeda(p.getPreco()));
            preco.setStyle("-fx-font-size:10px;-fx-text-fill:white;-fx-padding:0px 10px 0px 10px;");
            VBox hPreco = new VBox(preco);
            hPreco.setAlignment(Pos.TOP_RIGHT);
            //label descricao
            Label descricao = new Label(p.getDescricao());
            descricao.setStyle("-fx-font-size:13px;-fx-text-fill:white;-fx-font-weight: bold; ");
            descricao.setWrapText(true);
            VBox hDescricao = new VBox(descricao);
            hDescricao.setAlignment(Pos.CENTER);
            hDescricao.setPrefHeight(70D);

            VBox.setVgrow(conteudo, Priority.ALWAYS);
            //label tara
            Label tara = new Label("Tara: " + p.getTara_balanca().toString());
            tara.setStyle("-fx-font-size:10px;-fx-text-fill:white;-fx-padding:0px 10px 0px 10px;");
            VBox hTara = new VBox(tara);
            hTara.setAlignment(Pos.BOTTOM_RIGHT);
            //icone exibido quando o produto esta selecionado
            HBox icon = new HBox();

            // Starts hidden and is shown only for the selected product.
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.STAR);
            check.setFill(Paint.valueOf("FFF"));
            check.setVisible(false);
            icon.getChildren().add(check);
            icon.setAlignment(Pos.CENTER);

            // icon must stay at index 0, because mudarCorProdutoSelecionado casts
            // getChildren().get(0) of this VBox to HBox and takes that HBox's first child as the
            // star.
            conteudo.getChildren().addAll(icon, hPreco, hDescricao, hTara);
            button.setGraphic(conteudo);
            balancaController.gridProdutos.add(button, coluna, row);
            coluna++;
            if (coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
        }
    }

    public void mudarCorProdutoSelecionado() {
        balancaController.gridProdutos.getChildren().stream()
                .filter(n -> n instanceof Button)
                .map(n -> (Button) n)
                .forEach(b -> {
                    // Matching is by description text, so every product that shares the current
                    // description is marked. setStyle replaces the whole inline style, so the font
                    // size set at creation no longer applies after this runs.
                    if (b.getText().equals(balancaController.produtoCorrente.getDescricao())) {
                        VBox icon = ((VBox) b.getGraphic());
                        HBox hicon = (HBox) icon.getChildren().get(0);
                        FontAwesomeIconView star = ((FontAwesomeIconView) hicon.getChildren().get(0));
                        star.setVisible(true);
                        b.setStyle("-fx-background-color: #186ba0");

                    } else {
                        VBox icon = ((VBox) b.getGraphic());
                        HBox hicon = (HBox) icon.getChildren().get(0);
                        FontAwesomeIconView star = ((FontAwesomeIconView) hicon.getChildren().get(0));
                        star.setVisible(false);
                        b.setStyle("-fx-background-color: #00B5FA");

                    }
                });
    }

    public void capturaBalancaConfigurada() {
        try {
            // The value is static, so every BalancaController sees the C or D result stored here.
            if (capturarPeso()) {
                BalancaController.situacaoBalanca = "C";
            } else {
                BalancaController.situacaoBalanca = "D";
            }

        } catch (Exception e) {
            Mensagem.mesagemAlerta("O Sistema não encontrou as bibliotecas da balança.\nCopie as bibliotecas RXTX para o home do java!", balancaController.iptComanda.getScene().getWindow());
            BalancaController.situacaoBalanca = "D";
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            BalancaController.situacaoBalanca = "D";
            Mensagem.mesagemAlerta("DLL RXTX não estão na pasta lib!", balancaController.iptComanda.getScene().getWindow());
            e.printStackTrace();
        }
    }

    /**
     * Repeats the read until a usable value arrives. There is no attempt limit, so a scale that
     * keeps returning an empty or sentinel reading keeps the caller inside this loop.
     */
    public BigDecimal capturarPeso(Produto p) {
        Balanca balanca = new Balanca(SessaoController.iniBalancas, p.getBalanca_pesagem());
        balanca.close();
        String peso = "";
        do {
            try {
                balanca.execute();
                balanca.enviaComando(5);
                if (balanca.isBalancaDisponivel()) {
                    String output = balanca.getPesoBalcao(p, "B", balancaController.region);
                    // Dots are removed so the decimal point can be put back at a fixed place
                    // below; a null reading becomes empty and causes another pass.
                    peso = output == null ? "" : output.replace("#2", "").replace("#3", "").replace(".", "").trim();
                    //Busca quantidate de casas decimais
                    Integer casasDecimaisPeso = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                    //Define peso correto
                    if (!peso.isEmpty() && Double.parseDouble(peso) > 0) {
                        // Splits off the last casasDecimaisPeso digits: with output "01.250" and 3
                        // decimals, peso is "01250" and becomes "01.250". Zero readings skip this
                        // step and are returned as zero. If the setting asks for more decimals
                        // than there are digits, substring throws and the catch below asks the
                        // user instead.
                        String pesoCapturado = peso.substring(0, peso.length() - casasDecimaisPeso) + "." + peso.substring(peso.length() - casasDecimaisPeso, peso.length());
                        System.out.println("Peso Retornado: " + peso);
                        System.out.println("Casas Decimais: " + casasDecimaisPeso);
                        System.out.println("Peso Tratado: " + pesoCapturado);
                        peso = pesoCapturado;
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a parse error, falls back to a manual entry dialog; its
                // text ends the loop unless it is empty or one of the sentinels.
                peso = MetreMessage.dialogTextDecimal(".", null).toString();
            }
        } while ("I.III".equals(peso) || "".equals(peso) || "NNNNN".equals(peso));
        balanca.close();
        BigDecimal pes = new BigDecimal(peso);
        return pes;
    }

    /**
     * Single-attempt version of capturarPeso(Produto): there is no loop, and manual entry is
     * requested when the device fails or when the reading cannot be parsed.
     */
    public BigDecimal capturarPesoOutWhile(Produto p) {
        Balanca balanca = new Balanca(SessaoController.iniBalancas, p.getBalanca_pesagem());
        balanca.close();
        String peso = "";
        try {
            balanca.execute();
            balanca.enviaComando(5);
            if (balanca.isBalancaDisponivel()) {
                String output = balanca.getPesoBalcao(p, "B", balancaController.region);
                peso = output == null ? "" : output.replace("#2", "").replace("#3", "").replace(".", "").trim();
                //Busca quantidate de casas decimais
                Integer casasDecimaisPeso = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                //Define peso correto
                if (!peso.isEmpty() && Double.parseDouble(peso) > 0) {
                    String pesoCapturado = peso.substring(0, peso.length() - casasDecimaisPeso) + "." + peso.substring(peso.length() - casasDecimaisPeso, peso.length());
                    System.out.println("Peso Retornado: " + peso);
                    System.out.println("Casas Decimais: " + casasDecimaisPeso);
                    System.out.println("Peso Tratado: " + pesoCapturado);
                    peso = pesoCapturado;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            peso = MetreMessage.dialogTextDecimal("Informe o peso em gramas", null).toString();
        }
        balanca.close();
        try {
            // When the scale is unavailable, peso is still empty, so this throws and the user gets
            // the second prompt.
            BigDecimal pes = new BigDecimal(peso);
            return pes;
        } catch (NumberFormatException e) {
            BigDecimal pes = MetreMessage.dialogTextDecimal("Informe um peso válido", null);

            return pes;
        }

    }

    /**
     * Connectivity probe on the fixed section "Balancas1": it returns true only when a non-null
     * reading longer than two characters comes back. The formatted weight is only printed and
     * never returned.
     */
    public Boolean capturarPeso() {
        Balanca balanca = new Balanca(SessaoController.iniBalancas, "Balancas1");
        balanca.close();
        try {
            balanca.execute();
            balanca.enviaComando(5);
            if (balanca.isBalancaDisponivel()) {
                String output = balanca.getPeso();
                if (output == null) {
                    balanca.close();
                    return false;
                }
                // Unlike the product readers, dots are kept here, so the decimal point is inserted
                // into the raw text.
                String peso = output == null ? "" : output.replace("#2", "").replace("#3", "").trim();
                //Busca quantidate de casas decimais
                Integer casasDecimaisPeso = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                //Define peso correto
                if (!peso.isEmpty() && peso.length() > 2) {
                    System.out.println("CASAS DECIMAIS" + casasDecimaisPeso);
                    // If the setting asks for more decimals than the text has, substring throws
                    // and the catch returns false.
                    String pesoCapturado = peso.substring(0, peso.length() - casasDecimaisPeso) + "." + peso.substring(peso.length() - casasDecimaisPeso, peso.length());
                    System.out.println("Peso Retornado: " + peso);
                    System.out.println("Casas Decimais: " + casasDecimaisPeso);
                    System.out.println("Peso Tratado: " + pesoCapturado);
                    balanca.close();
                    // peso is non-null here, so this branch always returns true.
                    return peso != null;
                } else {
                    WindowsMessage wm = new WindowsMessage();
                    wm.warn("Atenção", "Não foi possível fazer conexão com a balança!");
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception ex) {
            balanca.close();
            return false;

        }
    }

}
