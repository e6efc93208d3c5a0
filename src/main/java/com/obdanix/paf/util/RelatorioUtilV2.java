/*
 * Prints a JasperReports report straight to a named printer, with no page or print dialog.
 * imprimirDireto drives the flow. It checks the printer through PrinterStatusChecker, then adds
 * entries to the caller's parameter map in place (consumer name for table orders, top padding for
 * delivery and counter orders). Next it fills the report from the comprovantes folder and exports
 * it to the matching PrintService. Lower steps wrap failures in ImpressoraException or
 * RelatorioException, and imprimirDireto catches any Exception, logs it and warns the user instead
 * of rethrowing.
 */
package com.obdanix.paf.util;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.printer.PrinterStatusChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

public class RelatorioUtilV2 {

    private static final Logger logger = Logger.getLogger(RelatorioUtil.class.getName());
    private static final String JASPER_EXTENSION = ".jasper";

    /**
     * Wraps the list in a JRBeanCollectionDataSource, so each element becomes one report row whose
     * bean properties feed the report fields, then uses the JRDataSource overload.
     */
    public static void imprimirDireto(Map<String, Object> parametros,
            List<?> dados,
            String nomeImpressora,
            String nomeRelatorio) {
        imprimirDireto(parametros, new JRBeanCollectionDataSource(dados), nomeImpressora, nomeRelatorio);
    }

    /**
     * Ponto de entrada principal para impressão direta
     */
    public static void imprimirDireto(Map<String, Object> parametros,
            JRDataSource dados,
            String nomeImpressora,
            String nomeRelatorio) {
        // The order matters: the status check comes first so nothing is filled when the printer is
        // down, and crawler and putCustomParameter must run before filling because the fill reads
        // parametros. The map must accept put, since both helpers write into it.
        try {
            // Passo 1: Verificar impressora
            if (!verificarImpressora(nomeImpressora)) {
                // Returns silently here because verificarImpressora has already logged the problem
                // and queued the printer alert.
                return;
            }

            crawler(nomeRelatorio, parametros);
            putCustomParameter(nomeRelatorio, parametros);

            // Passo 2: Gerar relatório
            JasperPrint jasperPrint = gerarRelatorio(nomeRelatorio, parametros, dados);

            // Passo 3: Executar impressão
            executarImpressao(jasperPrint, nomeImpressora);

            logger.info("Impressão concluída com sucesso: " + nomeRelatorio);

        } catch (ImpressoraException e) {
            // Covers lookup, export and post-export state failures from executarImpressao.
            // Platform.runLater queues the alert on the JavaFX application thread, whichever
            // thread called imprimirDireto.
            logger.warning("Erro na impressora: " + e.getMessage());
            Platform.runLater(() -> {
                MetreMessage.showPrinterAlert(nomeImpressora);
            });
        } catch (RelatorioException e) {
            logger.severe("Erro no relatório: " + e.getMessage());
            // The RelatorioException message is shown as is, so the user sees either the
            // missing-file text or the wrapped JasperReports error.
            SessaoController.windowsMensagens.warn("Atenção!!!", e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erro inesperado na impressão", e);
            // Reached by anything the specific handlers do not cover, for example a runtime
            // exception thrown from crawler's database queries.
            tratarErroGenerico(e, nomeImpressora, nomeRelatorio);
        }
    }

    /**
     * Verifica o status da impressora
     */
    private static boolean verificarImpressora(String nomeImpressora) {
        // On Windows 7 the checker skips the real check and always reports ok, so this returns
        // true there regardless of the device state.
        PrinterStatusChecker.StatusResult resultado
                = PrinterStatusChecker.verificarImpressoraTermica(nomeImpressora);

        if (resultado.ok) {
            logger.info("✓ " + resultado.mensagem);
            return true;
        } else {
            logger.warning("✗ ERRO: " + resultado.mensagem);
            Platform.runLater(() -> {
                MetreMessage.showPrinterAlert(nomeImpressora);
            });
            return false;
        }
    }

    /**
     * Gera o relatório JasperPrint
     */
    private static JasperPrint gerarRelatorio(String nomeRelatorio,
            Map<String, Object> parametros,
            JRDataSource dados) throws RelatorioException {
        try {
            // For nomeRelatorio "X" this gives DIR_COMPROVANTES + "X.jasper".
            String caminhoArquivo = caminhoJasper(nomeRelatorio);

            logger.info("Gerando relatório: " + nomeRelatorio);

            return JasperFillManager.fillReport(
                    caminhoArquivo,
                    parametros,
                    dados
            );

        } catch (JRException e) {
            // A missing .jasper makes JasperReports fail with a FileNotFoundException as the
            // cause. That case gets a short user-facing message and drops the original exception.
            // Any other JRException keeps its cause.
            if (e.getCause() instanceof FileNotFoundException) {
                throw new RelatorioException(
                        "Arquivo " + nomeRelatorio + " não encontrado na pasta de comprovantes!");
            }
            throw new RelatorioException("Erro ao gerar relatório: " + e.getMessage(), e);
        }
    }

    /**
     * Caminho do .jasper na pasta de comprovantes. Quando só o .jrxml de mesmo nome está lá, ele é
     * compilado para o .jasper antes.
     */
    public static String caminhoJasper(String nomeRelatorio) throws JRException {
        // The path is built by plain concatenation, so DIR_COMPROVANTES has to end with a path
        // separator for the file to be found.
        String caminhoArquivo = ControllerUtils.DIR_COMPROVANTES + nomeRelatorio + JASPER_EXTENSION;
        File fonte = new File(ControllerUtils.DIR_COMPROVANTES + nomeRelatorio + ".jrxml");
        // Compiles only when the .jasper is absent, so an existing .jasper is never rebuilt even
        // if the .jrxml changed. When neither file exists, the path is still returned and the
        // later fill fails, which gerarRelatorio reports as a missing file. A compile error
        // surfaces as a JRException and reaches gerarRelatorio's generic branch.
        if (!new File(caminhoArquivo).exists() && fonte.exists()) {
            JasperCompileManager.compileReportToFile(fonte.getPath(), caminhoArquivo);
        }
        return caminhoArquivo;
    }

    /**
     * Executa a impressão do relatório
     */
    private static void executarImpressao(JasperPrint jasperPrint, String nomeImpressora)
            throws ImpressoraException {

        // Every failure in these four steps, including JRException from export and the
        // ImpressoraException thrown by the lookup, is rewrapped. The user therefore always gets
        // the printer alert, and the message carries the inner message after the prefix.
        try {
            // Buscar serviço de impressão
            PrintService printService = buscarServicoImpressao(nomeImpressora);

            // Configurar atributos de impressão
            PrintRequestAttributeSet atributos = configurarAtributosImpressao();

            // Executar impressão usando método moderno
            executarImpressaoModerna(jasperPrint, printService, atributos);

            // Verificar status após impressão
            verificarStatusImpressao(printService);

        } catch (Exception e) {
            throw new ImpressoraException("Falha na execução da impressão: " + e.getMessage(), e);
        }
    }

    /**
     * Busca o serviço de impressão pelo nome
     */
    private static PrintService buscarServicoImpressao(String nomeImpressora)
            throws ImpressoraException {

        HashPrintServiceAttributeSet atributosBusca
                = new HashPrintServiceAttributeSet(new PrinterName(nomeImpressora, null));

        // Passing null as the flavor matches services of any document flavor, so only the
        // PrinterName attribute filters the results.
        PrintService[] servicos = PrintServiceLookup.lookupPrintServices(null, atributosBusca);

        if (servicos.length == 0) {
            throw new ImpressoraException("Impressora [" + nomeImpressora + "] não configurada!");
        }

        // When several services share the name, the first one returned by the lookup is used.
        return servicos[0];
    }

    /**
     * Configura os atributos de impressão
     */
    private static PrintRequestAttributeSet configurarAtributosImpressao() {
        PrintRequestAttributeSet atributos = new HashPrintRequestAttributeSet();
        // The media size is fixed for every report; there is no per-printer or per-report choice.
        atributos.add(MediaSizeName.NA_LETTER);   // Tamanho de papel padrão
        atributos.add(new Copies(1));              // Apenas 1 cópia

        return atributos;
    }

    /**
     * Executa a impressão usando APIs modernas
     */
    private static void executarImpressaoModerna(JasperPrint jasperPrint,
            PrintService printService,
            PrintRequestAttributeSet atributos) throws JRException {

        JRPrintServiceExporter exporter = new JRPrintServiceExporter();

        // Configurar entrada
        exporter.setExporterInput(new SimpleExporterInput(jasperPrint));

        // Configurar saída
        SimplePrintServiceExporterConfiguration config = new SimplePrintServiceExporterConfiguration();
        config.setPrintService(printService);
        // The service's own attribute set is passed along with the request attributes, so the
        // exporter sees the printer's current state as well as the letter size and one-copy
        // request.
        config.setPrintServiceAttributeSet(printService.getAttributes());
        config.setPrintRequestAttributeSet(atributos);
        config.setDisplayPageDialog(false);    // Não mostrar diálogo de página
        config.setDisplayPrintDialog(false);   // Não mostrar diálogo de impressão

        exporter.setConfiguration(config);

        // Executar impressão
        exporter.exportReport();
    }

    /**
     * Verifica o status atual da impressora após tentativa de impressão
     */
    private static void verificarStatusImpressao(PrintService printService)
            throws ImpressoraException {

        // This runs after the job has already been exported, so an exception here means the job
        // was sent but the printer now reports NOT_ACCEPTING_JOBS. When the service does not
        // report the attribute, status is null, the comparison is false, and nothing is thrown.
        PrinterIsAcceptingJobs status = printService.getAttribute(PrinterIsAcceptingJobs.class);

        if (PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS.equals(status)) {
            throw new ImpressoraException("Impressora não está aceitando trabalhos");
        }
    }

    /**
     * Trata erros genéricos e exibe mensagens amigáveis ao usuário
     */
    private static void tratarErroGenerico(Exception ex,
            String nomeImpressora,
            String nomeRelatorio) {

        // Matches by substring of the exception message. A null message, a PrinterAbortException
        // (which is only logged) or any other text shows nothing, so the user then sees no dialog
        // beyond the SEVERE log written by the caller.
        String mensagem = ex.getMessage();

        if (mensagem != null) {
            if (mensagem.contains("PrinterAbortException")) {
                logger.warning("Cancelamento de impressão!");

            } else if (mensagem.contains("Invalid name of PrintService")) {
                SessaoController.windowsMensagens.warn("Atenção!!!",
                        "A impressora " + nomeImpressora
                        + " não foi encontrada!\nNão foi impresso seu pedido.");

            } else if (mensagem.contains("java.io.FileNotFoundException")) {
                SessaoController.windowsMensagens.warn("Atenção!!!",
                        "Está faltando o arquivo " + nomeRelatorio
                        + " na pasta de comprovantes!");
            }
        }
    }

    // ===== CLASSES DE EXCEÇÃO PERSONALIZADAS =====
    /**
     * Exceção específica para problemas relacionados à impressora
     */
    private static class ImpressoraException extends Exception {

        public ImpressoraException(String mensagem) {
            super(mensagem);
        }

        public ImpressoraException(String mensagem, Throwable causa) {
            super(mensagem, causa);
        }
    }

    /**
     * Exceção específica para problemas relacionados ao relatório
     */
    private static class RelatorioException extends Exception {

        public RelatorioException(String mensagem) {
            super(mensagem);
        }

        public RelatorioException(String mensagem, Throwable causa) {
            super(mensagem, causa);
        }
    }

    /**
     * Acts only when all of these hold: the report name equals the order print path (case
     * ignored), pMesa is present, and the company requires a client on the bill and links phones.
     * It then looks up the client of the table's current order and sets pConsumidor to "<name> -
     * <phone>", or just the name when no phone comes back.
     */
    private static void crawler(String nomeRelatorio, Map<String, Object> parametros) {
        if (Impressoes.IMPRESSAO_PEDIDO.getPath().equalsIgnoreCase(nomeRelatorio) && parametros.containsKey("pMesa")) {
            if (SessaoController.parametroEmpresaLogado.getRequer_cliente_em_conta() && SessaoController.parametroEmpresaLogado.getAssocia_Telefone()) {
                // Aspas simples duplicadas para o valor não sair do literal SQL
                String mesa = parametros.get("pMesa").toString().replace("'", "''");
                // Nested subqueries resolve table number, then the table's current order, then
                // that order's client.
                Cliente cliente = SessaoController.defaultDao.clienteService.Select(
                        "SELECT * FROM cliente c WHERE c.id_cliente = (SELECT id_cliente FROM pedido p WHERE p.id_pedido = (SELECT m.pedido_corrente FROM mesa m WHERE m.numero_mesa = '" + mesa + "' ))"
                        , new Cliente());

                // When no client is found, pConsumidor is left as the caller set it, or absent.
                if (cliente != null && cliente.getId_cliente() != null) {
                    String telefone = SessaoController.defaultDao.telefoneService.CustomQueryString(
                            "SELECT f.numero FROM telefone f WHERE f.id_cliente =" + cliente.getId_cliente());
                    parametros.put("pConsumidor", telefone != null
                            ? cliente.getNome() + " - " + telefone
                            : cliente.getNome());
                }
            }
        }
    }

    /**
     * Only the delivery and counter order reports (names compared case-insensitively) get the
     * padding. For example, numero_linhas_topo_impressao = 3 yields "\n\n\n", and zero or a
     * negative value yields an empty string. The key "heigth" must match the report parameter name
     * exactly as spelled.
     */
    private static void putCustomParameter(String nomeRelatorio, Map<String, Object> parametros) {

        if (nomeRelatorio.equalsIgnoreCase("IMPRESSAO_PEDIDO_DELIVERY")
                || nomeRelatorio.equalsIgnoreCase("IMPRESSAO_PEDIDO_BALCAO")) {
            String heigth = "";

            for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao().intValue(); i++) {
                heigth += "\n";
            }
            parametros.put("heigth", heigth);

        }
    }

}
