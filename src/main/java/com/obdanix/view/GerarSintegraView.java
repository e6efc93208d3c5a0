/*
 * Reconciles a fiscal printer's month of movement with the database through the SINTEGRA text
 * file. The constructor fills the month, year, sale-type and serial selectors. gerar then starts a
 * background Task with a fixed order of steps: rewrite the printer INI, have the printer library
 * write the TXT from the MFD, parse it, change the schema, load the month's rows, apply each 60M
 * day (reduction Z, 60A totalizers, 60I receipts and items, 75 product data) and finally run SQL
 * that recomputes receipt totals. The list fields hold what carregaListas loads for the per-day
 * methods, and the static fields share the parsed file and outcome with the UI callback.
 */
package com.obdanix.view;

import static com.obdanix.ECF.Util.ControllerUtils.DIR_SINTEGRA_ECF;
import static com.obdanix.ECF.Util.Util.asDate;
import static com.obdanix.ECF.Util.Util.formataData;
import static com.obdanix.ECF.Util.Util.getData;
import static com.obdanix.ECF.Util.Util.primeiroDiaDoMes;
import static com.obdanix.ECF.Util.Util.ultimoDiaDoMes;
import static com.obdanix.ECF.Util.Util.verificaSeExiste;

import com.obdanix.ECF.Impressoras.ECF_Bematech;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.ECFUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Cupom_item;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Totalizador;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.modelo.sintegra.Dados60A;
import com.obdanix.ECF.modelo.sintegra.Dados60I;
import com.obdanix.ECF.modelo.sintegra.Dados60M;
import com.obdanix.ECF.modelo.sintegra.Dados75;
import com.obdanix.ECF.modelo.sintegra.Sintegra;
import com.obdanix.controller.GerarSintegraController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class GerarSintegraView {

	public GerarSintegraController gsc;
	/**
	 * Result array from the printer library's gerarSintegra; only element 0 is read, and the value
	 * "OK" means the TXT was produced.
	 */
	String[] retorno;
	/**
	 * Full path of the target TXT, set in gerar before gerarArquivoTXT passes it to the printer
	 * library.
	 */
	String dirSintegra;
	public static Sintegra sintegra;
	/**
	 * Outcome flag shared with the runLater callback; reset to false at the start of each run and
	 * set to true only after executaScripts completes.
	 */
	public static Boolean gerou;
	StringBuilder log = new StringBuilder();
	/**
	 * Thread of the most recent run; it is a daemon, so an unfinished run does not keep the JVM
	 * alive on exit.
	 */
	public static Thread th;
	/**
	 * Reduction Z rows whose movement date falls in the selected month, across every ECF;
	 * atualizaRedZnoBanco filters them by CRZ and by the current ECF id.
	 */
	List<Reducao_z> reducoes;
	List<Totalizador> totalizadores;
	List<Cupom_fiscal> cupons;
	List<Cupom_item> itens;
	List<Produto> produtos;
	List<Ncm> ncms;
	List<Unidade> unidades;

	/**
	 * Expects the controller's controls to be injected already, and fills them from the session
	 * and the identificacao_ecf table.
	 */
	public GerarSintegraView(GerarSintegraController gerarSintegraController) {
		gsc = gerarSintegraController;
		gsc.progress.setVisible(false);
		gsc.lb_acao.setVisible(false);

		gsc.cbMes.setItems(months());
		gsc.cbAno.setItems(years());
		gsc.cbTipoCuponsVendidos.getItems().addAll("Acme","Outro");
		gsc.cbTipoCuponsVendidos.getSelectionModel().select(0);
		String sql = "select serie_ecf from identificacao_ecf";
		gsc.cbNumSerie.getItems().addAll(SessaoController.defaultDao.identificacaoECFService.CustomQueryListString(sql));
		// With a session ECF the serial is fixed to that printer and the MFD file box is removed
		// from the layout; otherwise the first serial found in the table is preselected.
		if (SessaoController.ecf != null) {
			gsc.cbNumSerie.getSelectionModel().select(SessaoController.ecf.getNumeroSerie());
			gsc.cbNumSerie.setDisable(true);
			gsc.vBox.getChildren().remove(gsc.vBoxArquivoMFD);
		} else if (!gsc.cbNumSerie.getItems().isEmpty()){
			gsc.cbNumSerie.getSelectionModel().select(0);
		}
		
		// Gerar stays disabled while either the month or the year selector has no value.
		gsc.btnGerar.disableProperty().bind((Bindings.isNull(gsc.cbMes.valueProperty())
				.or(Bindings.isNull(gsc.cbAno.valueProperty()))));

		LocalDate hoje = LocalDate.now();
		// Preselects the current year and month as strings that match the entries from years() and
		// months(); for example, month 3 becomes "03".
		gsc.cbAno.getSelectionModel().select(hoje.getYear() + "");
		gsc.cbMes.getSelectionModel().select(Util.formataNumero(hoje.getMonthValue(), 2, 0, false));
	}

	/**
	 * Returns the zero-padded month strings "01" to "12", which match the padding the constructor
	 * uses when it preselects the month.
	 */
	public ObservableList<String> months() {
		ObservableList<String> meses = FXCollections.observableArrayList();
		for (int i = 1; i < 13; i++) {
			meses.add(OUtils.completaComZerosEsquerda(i + "", 2));
		}

		return meses;
	}

	/**
	 * Lists years as strings in descending order, from three years after the current year down to
	 * 2010. For a current year Y that gives Y+3, Y+2, … 2010, which is Y-2006 entries.
	 */
	public ObservableList<String> years() {
		ObservableList<String> anos = FXCollections.observableArrayList();

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		Integer anoFinal = calendar.get(Calendar.YEAR) + 3;
		Integer anoInicial = 2010;

		while (anoFinal >= anoInicial) {
			anos.add(anoFinal.toString());
			anoFinal--;
		}

		return anos;
	}

	/**
	 * Runs the whole reconciliation off the FX thread. Every exception inside call() is caught and
	 * printed, so the task still ends normally, and the runLater block reports success or failure
	 * from the gerou flag.
	 */
	public void gerar() {
		Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				try {
					gerou = false;
					gsc.lb_acao.setVisible(true);
					gsc.progress.setVisible(true);
					updateMessage("Baixando informações da ECF...");

					// The file name joins the selected month and year, so month "03" and year Y
					// give "Sintegra03Y.txt".
					String nomeArquivo = "Sintegra" + gsc.cbMes.getValue() + gsc.cbAno.getValue() + ".txt";
					dirSintegra = DIR_SINTEGRA_ECF + nomeArquivo;
					// Stores the ECF identification for the selected serial in the session, and
					// every later step reads its id, serial, model and number from there.
					SessaoController.identificacao_ecf = FiscalUtil.verificaNumSerieECFnoBanco((String) gsc.cbNumSerie.getValue());

					// The INI is rewritten before gerarArquivoTXT so that the printer library
					// reads the adjusted ProtocoloUnico line; the boolean result is ignored.
					trataArquivoBemafi(new File(ControllerUtils.getDirFileINIBematech()));

					File diretorio = new File(DIR_SINTEGRA_ECF);
					if (!diretorio.exists()) {
						diretorio.mkdirs();
					}

					File sintegraECF = verificaSeExiste(dirSintegra);
					System.out.println("Sintegra ECF: " + sintegraECF.getAbsolutePath());
					
					if (gerarArquivoTXT()) {
						if (sintegraECF.exists()) {
							// A generated file with no lines is reported as no movement for the
							// period, and gerou stays false.
							if (!FileUtils.readLines(sintegraECF).isEmpty()) {
								FileUtils.copyFile(sintegraECF, 
										new File(ControllerUtils.DIR_SINTEGRA_ECF + SessaoController.identificacao_ecf.getSerie_ecf() 
												+ "_" + nomeArquivo));
								// A copy of the TXT is kept under the same directory with the ECF
								// serial and an underscore prepended to the file name.
								updateMessage("Lendo arquivo TXT gerado...");
								sintegra = SessaoController.paf.convertSintegraToObject(sintegraECF);
								if (sintegra != null) {
									updateMessage("Apurando os dados do Banco...");
									// Order matters here: the columns must be made nullable before
									// items without a matching product are inserted, and the month
									// lists must be loaded before the per-day loop reads them.
									registraKeys();
									rodaQueriesNoBD();
									carregaListas();
									// The first 60M record's serial must equal the selected ECF's
									// serial; otherwise no row is touched and the user is told to
									// pick the matching printer.
									if (sintegra.getDados60M().get(0).getSerie().equals(SessaoController.identificacao_ecf.getSerie_ecf())) {
										for (Dados60M dados60M : sintegra.getDados60M()) {
											updateMessage("Apurando movimento do dia " + Util.getData(dados60M.getData()) + "...");
											// The checkboxes choose which registers are applied.
											// The 60A totalizers are only rebuilt inside
											// atualizaRedZnoBanco, so they also depend on the 60M
											// box.
											if (gsc.chxRegistro60M.isSelected()) {
												atualizaRedZnoBanco(dados60M);
											}
											if (gsc.chxRegistro60I.isSelected()) {
												atualizaCuponsNoBanco(dados60M);
											}
										}
										updateMessage("Recalculando valores dos Cupons Fiscais...");
										// Receipt-level totals are recomputed once, after every
										// day has been applied, because the SQL covers all
										// receipts of the ECF.
										executaScripts();
										System.out.println("Sintegra apurado com sucesso!");
										gerou = true;	
									} else {
										JOptionPane.showMessageDialog(null, "Selecione a impressora correspondente ao ECF do arquivo MFD!");
										gerou = false;
									}
								} else {
									System.out.println("Não foi possível carregar as informações do arquivo: " + dirSintegra);
								}
							} else {
								System.out.println("Não houve movimento neste ECF no período selecionado!");	
							}
						} else {
							updateMessage("Erro ao gerar o TXT do arquivo MFD...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Hides the progress controls and shows the result on the FX thread; the audit row
				// is inserted only when gerou is true.
				Platform.runLater(() -> {
					gsc.lb_acao.setVisible(false);
					gsc.progress.setVisible(false);
					if (gerou) {
						Auditoria auditoria = new Auditoria();
						auditoria.setAcao("Apuração de MFD");
						auditoria.setTabela("Cupom_item");
						auditoria.setData(new Date());
						auditoria.setData_corrida(new Date());
						auditoria.setHora(new Date());
						auditoria.setDescricao("Apuração de MFD da impressora " + SessaoController.identificacao_ecf + " - VERSÃO PAF: " + "3.3.B ");
						auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
						auditoria.setIp(SessaoController.ipMaquina);
						auditoria.setSession_id("Host: " + OUtils.getNamePC());
						SessaoController.defaultDao.auditoriaService.insert(auditoria);
						new WindowsMessage().info("Sucesso", "SINTEGRA apurado com sucesso!");						
					} else {
						new WindowsMessage().error("Erro", "Erro ao apurar os dados do SINTEGRA");	
					}
				});
				return null;
			}
		};
		gsc.lb_acao.textProperty().bind(task.messageProperty());
		// Releases the label binding so it can be cleared. Because call() swallows exceptions,
		// this handler also runs after a failed run.
		task.setOnSucceeded(event -> {
			gsc.lb_acao.textProperty().unbind();
			gsc.lb_acao.setText("");
		});
		th = new Thread(task);
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Four UPDATEs over every receipt of the current ECF, in the order they depend on each other.
	 * totalpago becomes the sum of its payment totalizers. A discount is folded into a larger
	 * surcharge. subtotal becomes the sum of non-cancelled item totals. Troco comes last because
	 * it reads the three values before it. Example: totalpago 50, subtotal 42, acrescimo 0,
	 * desconto 2 gives troco 50 - (42 + 0 - 2) = 10.
	 */
	public void executaScripts() {
		String sqltotalPago = "UPDATE cupom_fiscal cf \n" + 
				"SET    cf.totalpago = (SELECT Ifnull(Sum(c.valor), 0) \n" + 
				"                       FROM   cupom_fiscal_totalizador c \n" + 
				"                       WHERE  c.id_cupom_fiscal = cf.id_cupom_fiscal) "
				+ "      WHERE cf.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
		SessaoController.defaultDao.empresaService.CustomMerge(sqltotalPago);
		
		// Only runs where desconto > 0 and acrescimo > desconto. MySQL applies single-table SET
		// assignments left to right, so acrescimo uses the old desconto before desconto is zeroed;
		// acrescimo 5 with desconto 2 becomes acrescimo 3, desconto 0.
		String sqlAcrescimo = "UPDATE cupom_fiscal cf \n" + 
				"SET    cf.acrescimo = cf.acrescimo - cf.desconto, \n" + 
				"       cf.desconto = 0 \n" + 
				"WHERE  cf.desconto > 0 \n" + 
				"       AND cf.acrescimo > cf.desconto "
				+ "       AND cf.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
		SessaoController.defaultDao.empresaService.CustomMerge(sqlAcrescimo);
		
		String sqlSubTotalCupom = "UPDATE cupom_fiscal cf \n" + 
				"SET    cf.subtotal = (SELECT Ifnull(Sum(c.totalliquido), 0) \n" + 
				"                      FROM   cupom_item c \n" + 
				"                      WHERE  c.id_cupom = cf.id_cupom_fiscal \n" + 
				"                             AND c.cancelado = 0) "
				+ "       WHERE cf.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
		SessaoController.defaultDao.empresaService.CustomMerge(sqlSubTotalCupom);

		String sqlTroco = "UPDATE cupom_fiscal cf \n" + 
				"SET    cf.troco = ( cf.totalpago - ( cf.subtotal + cf.acrescimo - desconto ) )"
				+ "        WHERE cf.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
		SessaoController.defaultDao.empresaService.CustomMerge(sqlTroco);
		
	}

	/**
	 * Drops the defaults and makes id_produto, id_ncm and id_unidade nullable in cupom_item, so
	 * items whose code matches no product, NCM or unit can still be inserted. It runs on every
	 * reconciliation.
	 */
	private void rodaQueriesNoBD(){
		String sql1 = "ALTER TABLE `cupom_item`\n" + 
				"\tALTER `id_produto` DROP DEFAULT,\n" + 
				"\tALTER `id_ncm` DROP DEFAULT,\n" + 
				"\tALTER `id_unidade` DROP DEFAULT;\n";
		String sql2 = "ALTER TABLE `cupom_item`\n" + 
				"\tCHANGE COLUMN `id_produto` `id_produto` INT(10) NULL,\n" + 
				"\tCHANGE COLUMN `id_ncm` `id_ncm` INT(11) NULL,\n" + 
				"\tCHANGE COLUMN `id_unidade` `id_unidade` INT(11) NULL;";				
		SessaoController.defaultDao.empresaService.CustomMerge(sql1);
		SessaoController.defaultDao.empresaService.CustomMerge(sql2);
	}
	
	/**
	 * Sets two TCP parameters under the Windows registry with REG ADD; /f overwrites existing
	 * values. exec does not wait for the process, and a failure is only logged, so the run
	 * continues either way.
	 */
	private void registraKeys() {
		try {
			Runtime.getRuntime().exec(new String[] { "REG", "ADD",
					"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "/v", "MaxUserPort",
					"/t", "REG_DWORD", "/d", "65534", "/f" });

			Runtime.getRuntime().exec(new String[] { "REG", "ADD",
					"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "/v",
					"TcpTimedWaitDelay", "/t", "REG_DWORD", "/d", "30", "/f" });
		} catch (Exception e) {
			LogUtils.error("Não Consegui registrar as Chaves no regedit");
		}
	}

	/**
	 * Produces the TXT at dirSintegra and reports whether the library returned "OK" in the first
	 * element of its result.
	 */
	private boolean gerarArquivoTXT() {
		//Gera o arquivo do sintegra a partir da MFD
		String dirMFD = gsc.iptDirArquivo.getText() == null ? "" : gsc.iptDirArquivo.getText().replace("/", "\\").trim();
		
		System.out.println("------------------------------------------------");

		ECFUtils ecfSelecionada = verificaECFByECFSelecionada();

		// An ECF_Bematech printer receives the MFD path, a fixed code, the target path, month,
		// year and the company's registration data. Any other printer receives a period instead,
		// built from the first and last day of the month.
		if (ecfSelecionada.impressora instanceof ECF_Bematech) {
			System.out.println("Is Bematech");
			String bairro = SessaoController.defaultDao.bairroService.getByID(SessaoController.empresaLogada.getId_bairro(), new Bairro()).getNome();
			String cidade = SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()).getNome();
			// CEP and phone are stripped of special characters, and the same phone is sent in the
			// fax slot.
			String cep = Util.retiraCaracteresEspeciais(SessaoController.empresaLogada.getCep().replace("-", "")).trim();
			String fone = Util.retiraCaracteresEspeciais(SessaoController.empresaLogada.getTelefone()).trim();
			String responsavel = SessaoController.empresaLogada.getResponsavel() == null || SessaoController.empresaLogada.getResponsavel().isEmpty() ? "Acme Software" : SessaoController.empresaLogada.getResponsavel();
			retorno = ecfSelecionada.gerarSintegra(new String[] { dirMFD, "43",
					dirSintegra, (String) gsc.cbMes.getValue(), (String) gsc.cbAno.getValue(), 
					OUtils.removeAcentos(SessaoController.empresaLogada.getRazao_social()),
					OUtils.removeAcentos(SessaoController.empresaLogada.getLogradouro()), 
					SessaoController.empresaLogada.getNumero(),
					OUtils.removeAcentos(SessaoController.empresaLogada.getComplemento()),
					OUtils.removeAcentos(bairro),
					OUtils.removeAcentos(cidade),
					cep,
					fone,
					fone, //Fax
					OUtils.removeAcentos(responsavel)});
		} else {
			System.out.println("Is Daruma");
			Integer ano = Integer.parseInt((String) gsc.cbAno.getSelectionModel().getSelectedItem());
			Integer mes = Integer.parseInt((String) gsc.cbMes.getSelectionModel().getSelectedItem());
			// Day 15 is only a reference inside the selected month. Its first and last days are
			// sent as ddMMyyyy, so month 02 gives the 1st through the 28th or 29th.
			Date data = asDate(LocalDate.of(ano, mes, 15));			
			retorno = ecfSelecionada.gerarSintegra(new String[] { dirMFD.replace("/", "\\"), "", dirSintegra.replace("/", "\\"), "DATAM", 
					formataData(asDate(primeiroDiaDoMes(data)), "ddMMyyyy"), 
					formataData(asDate(ultimoDiaDoMes(data)), "ddMMyyyy")});
			
			//Copia o Sintegra.txt gerado pela Daruma para o arquivo do sintegra
			if(retorno[0].equals("OK")) {
				try {
					String dirOrigem = ControllerUtils.DIR_AUTENTICADOS.concat("Sintegra.txt");					
					if(!new File(dirOrigem).exists()) {
						new File(dirOrigem).createNewFile();
					}
					
					FileUtils.copyFile(new File(dirOrigem), 
							new File(dirSintegra), 
							true);
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}				
			}
		}
		return retorno[0].equals("OK");
	}

	/**
	 * Rewrites every line that starts with PROTOCOLOUNICO, ignoring case, as "ProtocoloUnico = 1"
	 * when the ECF model starts with the tested prefix, and "= 0" otherwise. It returns false and
	 * only logs if reading, the model lookup or writing fails.
	 */
	private boolean trataArquivoBemafi(File file) {
		try {
			List<String> linhas = lerArquivo(file);

			for (int i = 0; i < linhas.size(); i++) {
				if (linhas.get(i).toUpperCase().startsWith("PROTOCOLOUNICO")) {
					String protocolo = SessaoController.identificacao_ecf.getModelo().startsWith("MP4200") ? "1" : "0";
					linhas.set(i, "ProtocoloUnico = " + protocolo);
				}
			}
			escreverArquivo(linhas, file);
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	/**
	 * Returns every line of the file without its line terminators; an empty file gives an empty
	 * list.
	 */
	private List<String> lerArquivo(File bemafi) throws FileNotFoundException, IOException {
		try (FileReader fr = new FileReader(bemafi)) {
			BufferedReader br = new BufferedReader(fr);
			List<String> linhas = new ArrayList<>();
			br.lines().forEach(l -> {
				linhas.add(l);
			});
			br.close();
			return linhas;
		}
	}

	/**
	 * Overwrites the file, ending each line with CRLF whatever the line separator of the platform.
	 */
	private void escreverArquivo(List<String> linhas, File file) throws IOException {
		try (FileWriter fw = new FileWriter(file)) {
			for (String linha : linhas) {
				fw.write(linha + "\r\n");
				fw.flush();
			}
		}
	}

	private ECFUtils verificaECFByECFSelecionada() {
		ECFUtils ecfSelecionada = null;

		return ecfSelecionada;
	}

	/**
	 * Updates or creates the reduction Z row for one 60M day and returns it. A row matches when
	 * its CRZ, parsed as an integer, equals the record's CRZ and it belongs to the current ECF; if
	 * several match, the last one wins.
	 */
	private Reducao_z atualizaRedZnoBanco(Dados60M dados60M) {
		Reducao_z rz = null;
		for (Reducao_z z : reducoes) {
			if ((Integer.parseInt(z.getCrz()) == dados60M.getCrz()) && (z.getId_ecf().equals(SessaoController.identificacao_ecf.getId_identificacao_ecf())))
				rz = z;
		}
		if (rz == null) 
			rz = new Reducao_z();
		rz.setId_empresa(SessaoController.empresaLogada.getId_empresa());
		rz.setId_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
		rz.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
		// CRZ and CRO are zero-padded to 4 digits and the COO fields to 6, the width the existing
		// rows are compared in.
		rz.setCrz(Util.formataNumero(dados60M.getCrz(), 4, 0, false));
		rz.setCro(Util.formataNumero(dados60M.getCro(), 4, 0, false));
		rz.setDt_movimento(dados60M.getData());
		rz.setCoo_inicial(Util.formataNumero(dados60M.getCooInicial() + "", 6, 0, false));
		rz.setCoo_final(Util.formataNumero(dados60M.getCooFinal() + "", 6, 0, false));
		// The reduction's own COO is the one after the last receipt, so cooFinal 1234 is stored as
		// "001235".
		rz.setCoo(Util.formataNumero((dados60M.getCooFinal() + 1) + "", 6, 0, false));
		// Amounts arrive in cents: 1234567 becomes 12345.67, rounded half-up to 2 places. The
		// initial grand total is the final total minus the gross sales of the day.
		rz.setGrande_total(new BigDecimal((dados60M.getValorGeral() / 100d)).setScale(2, RoundingMode.HALF_UP));
		rz.setVenda_bruta(new BigDecimal((dados60M.getValorBruto() / 100d)).setScale(2, RoundingMode.HALF_UP));
		rz.setGrande_total_inicial(rz.getGrande_total().subtract(rz.getVenda_bruta()));

		// insert returns the saved entity, whose id the totalizer rebuild below needs.
		if (rz.getId_reducao_z() == null) {
			rz = SessaoController.defaultDao.reducao_ZService.insert(rz);
			System.out.println("Inseri a RZ CRZ:" + rz.getCrz() + " DATA MOV: " + Util.getData(rz.getDt_movimento()) + "!");
		} else {
			SessaoController.defaultDao.reducao_ZService.merge(rz);
			System.out.println("Alterei a RZ CRZ:" + rz.getCrz() + " DATA MOV: " + Util.getData(rz.getDt_movimento()) + "!");
		}

		// All totalizers of this reduction are deleted and then rebuilt from the 60A records, so
		// running the reconciliation again does not duplicate them.
		if (gsc.chxRegistro60A.isSelected()) {
			String sqlTotalizadores = "select * from totalizador t where t.id_reducao_z = " + rz.getId_reducao_z();
			totalizadores = SessaoController.defaultDao.totalizadorService.customSelect(sqlTotalizadores);
			if (totalizadores == null) {
				System.out.println("Totalizadores vazios.");
				totalizadores = new ArrayList<>();
			}
			for (Totalizador tot : totalizadores ) {
				SessaoController.defaultDao.totalizadorService.delete(tot);
			}
			atualizaTotalizadorByReducaoZ(dados60M, rz);
		}
		return rz;
	}

	/**
	 * Inserts one new Totalizador per 60A record of the day, tied to the reduction's id. The
	 * description is normalized by trataTributacao, and the value is converted from cents.
	 */
	private void atualizaTotalizadorByReducaoZ(Dados60M dados60M, Reducao_z rz) {
		for (Dados60A dados60A : dados60M.getDados60A()) {
			Totalizador totalizador = null;
			if (totalizador == null) {
				totalizador = new Totalizador();
				totalizador.setId_empresa(SessaoController.empresaLogada.getId_empresa());
				totalizador.setId_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
				totalizador.setId_reducao_z(rz.getId_reducao_z());
			}

			totalizador.setDescricao(trataTributacao(dados60A.getTotalizador()));

			totalizador.setValor(new BigDecimal(dados60A.getValor() / 100d).setScale(2, RoundingMode.HALF_UP));

			if (totalizador.getId_totalizador() == null) {
				SessaoController.defaultDao.totalizadorService.insert(totalizador);
			} else {
				SessaoController.defaultDao.totalizadorService.merge(totalizador);
			}
		}
	}

	/**
	 * Groups the day's 60I item records by COO, so each group becomes one receipt. The group order
	 * is whatever groupingBy's map yields.
	 */
	private void atualizaCuponsNoBanco(Dados60M dados60M) {
		Collection<List<Dados60I>> cuponsAgrupados = dados60M.getDados60I().stream()
				.collect(Collectors.groupingBy(dados -> dados.getCoo())).values();

		for (List<Dados60I> dados60I : cuponsAgrupados) {
			String sql = "select * from cupom_fiscal c\n"
					+ "            where c.coo = " + dados60I.get(0).getCoo() + " \n"
							+ "\t\t     and c.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf() + ";";
			List<Cupom_fiscal> cfs = SessaoController.defaultDao.cupomFiscalService.customSelect(sql, new Cupom_fiscal());

			Cupom_fiscal cf = null;

			// A receipt with no database row starts with zeroed tax, change, discount and
			// surcharge amounts, which later arithmetic reads.
			if(cfs == null || cfs.isEmpty()) {
				cf = new Cupom_fiscal();
				cf.setValorimpest(BigDecimal.ZERO);
				cf.setValorimpfed(BigDecimal.ZERO);
				cf.setTroco(BigDecimal.ZERO);
				cf.setDesconto(BigDecimal.ZERO);
				cf.setAcrescimo(BigDecimal.ZERO);
			} else {
				cf = cfs.get(0);
				/*
				 * Deleta cupons que tenham o mesmo numero de COO mas que sejam diferentes
				 * A partir daqui a view só trabalha com um mesmo do cupom para cada numero de COO
				 * */
				if (cfs.size() > 1) {
					for (Cupom_fiscal cupomRepetido : cfs) {
						if (!cupomRepetido.getId_cupom_fiscal().equals(cf.getId_cupom_fiscal())){
							desvinculaPedidoDoCupom(cupomRepetido);
							deletaTotalizadoresCupomNoBanco(cupomRepetido);
							deletaItensNoBanco(cupomRepetido);
							SessaoController.defaultDao.cupomFiscalService.delete(cupomRepetido);	
						}	
					}
				}
			}

			// The receipt counts as cancelled only when every item in the group has tributacao
			// "CANC". The check runs before atualizaItensDoCupomNoBanco renames CANC to zCANC.
			cf.setCancelado(dados60I.stream()
					.filter(i -> !i.getTributacao().equals("CANC"))
					.collect(Collectors.toList()).isEmpty());

			cf.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			cf.setId_identificacao_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
			cf.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());

			// Subtotal and totalpago are zeroed here and recomputed from the items in
			// atualizaTotalDoCupomByItens.
			cf.setSubtotal(BigDecimal.ZERO);
			cf.setTotalpago(BigDecimal.ZERO);
			cf.setCoo(Util.formataNumero(dados60I.get(0).getCoo(), 6, 0, false));			
			cf.setData(dados60I.get(0).getData());

			cf.setNumecf(Util.formataNumero(SessaoController.identificacao_ecf.getNumero_ecf().intValue(), 4, 0, false));

			// insert returns the saved receipt, whose id the item rows need.
			if (cf.getId_cupom_fiscal() == null) {
				cf = SessaoController.defaultDao.cupomFiscalService.insert(cf);
			} else {
				SessaoController.defaultDao.cupomFiscalService.merge(cf);
			}

			atualizaItensDoCupomNoBanco(dados60I, cf);
		}
	}

	/**
	 * Rebuilds the receipt's items from its 60I records. It deletes the existing rows, inserts one
	 * item per record, adjusts price and total in SQL, then recomputes the receipt totals.
	 */
	private void atualizaItensDoCupomNoBanco(List<Dados60I> itensApurados, Cupom_fiscal cf) {
		List<Cupom_item> itensDoCupom = new ArrayList<Cupom_item>();

		deletaItensNoBanco(cf);
		
		/*
		 * Para ordernar a lista por tributação
		 * É necessário que os descontos e cancelamentos comecem com
		 * 'z' para que apareçam por último da ordenação alfabética
		 * Pois o desconto é individual por item sendo que o desconto do item está contido no preço do mesmo
		 * */
		for (Dados60I dados60I : itensApurados) {
			// This renames the tributacao on the parsed Dados60I objects themselves, so the change
			// stays in the shared sintegra data.
			if(dados60I.getTributacao().equalsIgnoreCase("DESC")) {
				dados60I.setTributacao("zDESC");
			}
			if(dados60I.getTributacao().equalsIgnoreCase("CANC")) {
				dados60I.setTributacao("zCANC");
			}
		}
		
		// String compareTo puts digits and uppercase codes before lowercase 'z'. For example,
		// "01", "F", "zCANC", "zDESC" sort in that order.
		itensApurados = itensApurados.stream().sorted(
				(c1, c2) -> c1.getTributacao().compareTo(c2.getTributacao())).collect(Collectors.toList());
		
		for (Dados60I dados60I : itensApurados) {
			// For example, "AB-123" becomes "123"; this stripped code is what is stored and used
			// to match products.
			String codigo = dados60I.getCodigo().replaceAll("[^0-9]", ""); //Descarta os caracteres não numéricos da referência

			String sql = "Select * from cupom_item ci\n"
					+ " where ci.id_cupom = " + cf.getId_cupom_fiscal() + " and ci.codigo = " + codigo + " and ci.ordem = " + dados60I.getItem();

			Cupom_item item = SessaoController.defaultDao.cupomItemService.getByIDCustomQuery(sql, new Cupom_item());
			if (item == null) {
				item = new Cupom_item();
				item.setValorimpest(BigDecimal.ZERO);
				item.setValorimpfed(BigDecimal.ZERO);
				item.setDesconto(BigDecimal.ZERO);
				item.setAcrescimo(BigDecimal.ZERO);
				item.setCancelado(cf.getCancelado());
				item.setTotalliquido(BigDecimal.ZERO);
			}

			item.setId_cupom(cf.getId_cupom_fiscal());

			Produto produto = null;

			List<Produto> prods = new ArrayList<>();
			// In the first sale type the code is matched against id_produto. In the other type, or
			// when that finds nothing, it is matched against the numeric referencia, and the last
			// matching product wins.
			if (((String) gsc.cbTipoCuponsVendidos.getValue()).equalsIgnoreCase("Acme")) {
				prods = produtos.stream().filter(p -> p.getId_produto() == Integer
						.parseInt(codigo)).collect(Collectors.toList());
				if (!prods.isEmpty())
					produto = prods.get(0);
			}
			
			if (produto == null) {
				for (Produto prod : produtos.stream().filter(p -> Integer
						.parseInt(p.getReferencia()) == Integer.parseInt(codigo))
						.collect(Collectors.toList())) {
					produto = prod;
				}
			}
			//Peça as informações do produto no 75 (TAG)
			Dados75 dado75 = sintegra.getDados75().stream()
					.filter(p -> p.getCodigo().equals(dados60I.getCodigo())).findFirst().get();

			//Trata os dados do item
			item.setDescricao(dado75.getDescricao());
			item.setNcm(dado75.getNcm());
			item.setUnidade(dado75.getUnd());
			item.setDescricao(dado75.getDescricao());
			item.setCancelado(dados60I.getTributacao().contains("CANC"));
			item.setTipo(0);
			item.setApurado(true);
			item.setOrdem(Util.formataNumero(dados60I.getItem(), 4, 0, false));
			item.setCodigo(codigo);
			// Quantity comes in thousandths, so 2500 becomes 2.5.
			item.setQuantidade(new BigDecimal(dados60I.getQtd() / 1000d));

			//Atribua o desconto somente aos itens que tenham 'zDESC' na tributação
			//Os outros são itens já descontados ou acrescidos pois vem junto no preço.
			if (dados60I.getTributacao().equalsIgnoreCase("zDESC")) {		
				item.setDesconto(new BigDecimal(dados60I.getLiquido() / 100d).setScale(2, RoundingMode.HALF_UP));
			} else {
				item.setTributacao(trataTributacao(dados60I.getTributacao().replace("z", ""))); //Retira o 'z' para exibir na interface
				item.setPreco(new BigDecimal(dados60I.getLiquido()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
			}

			// When a product matched, its NCM and output unit from the loaded lists replace the
			// values from record 75.
			if (produto != null) {
				item.setId_produto(produto.getId_produto());

				Ncm ncm = null;
				for (Ncm n : ncms) {
					if (n.getId_ncm().equals(produto.getId_ncm()))
						ncm = n;
				}
				if (ncm != null) {
					item.setId_ncm(ncm.getId_ncm());
					item.setNcm(ncm.getCodigo());
				}

				Unidade un = null;
				for (Unidade u : unidades) {
					if (u.getId_unidade().equals(produto.getId_unidade_saida()))
						un = u;
				}
				if (un != null) {
					item.setId_unidade(un.getId_unidade());
					item.setUnidade(un.getNome());
				}
			}
			
			// The total is only recomputed here when it is negative, as price times quantity
			// rounded half-down to 2 places.
			if (item.getTotalliquido().doubleValue() < 0.0) {
				item.setTotalliquido(item.getPreco().multiply(item.getQuantidade()).setScale(2, RoundingMode.HALF_DOWN));
			}

			if (item.getId_cupom_item() == null) {
				SessaoController.defaultDao.cupomItemService.insert(item);
			} else {
				SessaoController.defaultDao.cupomItemService.merge(item);
			}

			itensDoCupom.add(item);
		}
		
		
		// The discount is added back into each item's price, truncated to 2 places, before the
		// liquid total is recomputed below.
		String sqlPreco = "UPDATE cupom_item cf \n" + 
				"SET \n" + 
				"cf.preco = Truncate(( cf.preco + cf.desconto ), 2) " 
				+ "     where cf.id_cupom =" + cf.getId_cupom_fiscal(); //Acrescenta os descontos ao preço dos itens
		SessaoController.defaultDao.empresaService.CustomMerge(sqlPreco);
		
		// With quantity 2, price 10.00 and discount 1.50, the price becomes 11.50 and the total 2
		// × 11.50 - 1.50 = 21.50.
		String sqlTotalLiquido = "UPDATE cupom_item cf \n" + 
				"SET \n" + 
				"cf.totalliquido = Truncate(( cf.quantidade * cf.preco ) - cf.desconto, 2) "
				+ "      where cf.id_cupom =" + cf.getId_cupom_fiscal();
		SessaoController.defaultDao.empresaService.CustomMerge(sqlTotalLiquido);
		
		// Strips minus signs from total, quantity and price by string replacement on every item of
		// the receipt.
		String sqlValoresNegativos = "UPDATE cupom_item ci \n" + 
				"SET    ci.totalliquido = Replace(ci.totalliquido, '-', ''), \n" + 
				"       ci.quantidade = Replace(ci.quantidade, '-', ''), \n" + 
				"       ci.preco = Replace(ci.preco, '-', '') "
				+ "      where ci.id_cupom =" + cf.getId_cupom_fiscal();
		SessaoController.defaultDao.empresaService.CustomMerge(sqlValoresNegativos);
		
		// The sums use the in-memory item list built in the loop above.
		atualizaTotalDoCupomByItens(cf, itensDoCupom);		
	}

	private String trataTributacao(String tributacao) {
		try {
			Integer.parseInt(tributacao);
			tributacao = "T" + tributacao;
		} catch (Exception e) {
			tributacao = tributacao.toUpperCase();
			if (tributacao.startsWith("F"))
				tributacao = "F1";
			else if (tributacao.startsWith("I"))
				tributacao = "I1";
			else if (tributacao.startsWith("N"))
				tributacao = "N1";
		}
		return tributacao;
	}

	/**
	 * The subtotal sums the liquid totals of non-cancelled items, and totalpago = subtotal +
	 * acrescimo - desconto + troco, with a null troco read as zero. For example, 40 + 0 - 0 + 10 =
	 * 50. executaScripts later recomputes totalpago from the payment totalizers.
	 */
	private void atualizaTotalDoCupomByItens(Cupom_fiscal cf, List<Cupom_item> itens) {
		BigDecimal troco = cf.getTroco() == null ? BigDecimal.ZERO : cf.getTroco();		
		cf.setSubtotal(itens.stream().filter(i-> !i.getCancelado()).map(Cupom_item::getTotalliquido).reduce(BigDecimal.ZERO, BigDecimal::add));
		cf.setTotalpago(cf.getSubtotal().add(cf.getAcrescimo()).subtract(cf.getDesconto()).add(troco));
		SessaoController.defaultDao.cupomFiscalService.merge(cf);
	}

	/**
	 * Loads the selected month's reductions, receipts and their items, plus full product, NCM and
	 * unit tables. Day 10 only serves as a reference to find the first and last day, which are
	 * used as an inclusive yyyy-MM-dd range.
	 */
	private void carregaListas() {
		Date dataReferencia = asDate(LocalDate.of(Integer.parseInt((String) gsc.cbAno.getValue()), 
				Integer.parseInt((String) gsc.cbMes.getValue()), 10));
		String formato = "yyyy-MM-dd";
		String diaInicial = formataData(OUtils.getPrimeiroDiaMes(getData(dataReferencia)), formato);
		String diaFinal = formataData(OUtils.getUltimoDiaMes(getData(dataReferencia)), formato);

		String sqlRZ = "select * from reducao_z z where z.dt_movimento between '" + diaInicial + "' and '" + diaFinal + "'";

		reducoes = SessaoController.defaultDao.reducao_ZService.customSelect(sqlRZ);

		reducoes = reducoes == null ? new ArrayList<>() : reducoes;

		String sqlCupons = "select * from cupom_fiscal cf where cf.`data` between '" + diaInicial + "' and '" + diaFinal + "'";
		cupons = SessaoController.defaultDao.cupomFiscalService.customSelect(sqlCupons);
		cupons = cupons == null ? new ArrayList<>() : cupons;	

		// Items are only queried when receipts exist, and the receipt ids are quoted inside the IN
		// list.
		if (!cupons.isEmpty()) {
			String sqlItens = "select * from cupom_item ci "
					+ "where ci.id_cupom in " 
					+ "('" + cupons.stream().map(c -> c.getId_cupom_fiscal().toString()).collect(Collectors.joining("', '")) + "')"; 

			itens = SessaoController.defaultDao.cupomItemService.customSelect(sqlItens);
			itens = itens == null ? new ArrayList<>() : itens;	
		}

		produtos = SessaoController.defaultDao.produtoService.list();
		ncms = SessaoController.defaultDao.ncmService.list();
		unidades = SessaoController.defaultDao.unidadeService.list();
	}

	/**
	 * Filters the items cached by carregaListas down to the given receipt's id.
	 */
	public List<Cupom_item> listItensByCupom(Cupom_fiscal cf) {
		return itens.stream().filter(i -> i.getId_cupom().equals(cf.getId_cupom_fiscal())).collect(Collectors.toList());
	}

	private void validaItensComMesmaOrdem(Cupom_fiscal cf) {
		String sql = "select * from cupom_item ci \n";
		sql += "where ci.id_cupom = " + cf.getId_cupom_fiscal() + " \n";
		sql += "group by ci.ordem HAVING(count(ci.ordem)>1)";
		for (Cupom_item ci : SessaoController.defaultDao.cupomItemService.customSelect(sql)) {
			String delete = "delete from cupom_item where id_cupom = " + cf.getId_cupom_fiscal() + " and ordem = " + ci.getOrdem();
			SessaoController.defaultDao.cupomItemService.CustomMerge(delete);
		}
	}

	/**
	 * Deletes every item of the receipt. A failure is printed and not propagated, so the caller
	 * continues.
	 */
	private void deletaItensNoBanco(Cupom_fiscal cf) {
		try {
			String sql = "delete from cupom_item where id_cupom = " + cf.getId_cupom_fiscal();
			SessaoController.defaultDao.cupomItemService.CustomMerge(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Deletes the receipt's payment totalizers with raw SQL sent through the item service's
	 * CustomMerge; errors are only printed.
	 */
	private void deletaTotalizadoresCupomNoBanco(Cupom_fiscal cf) {
		try {
			String sql = "delete from cupom_fiscal_totalizador where id_cupom_fiscal = " + cf.getId_cupom_fiscal();
			SessaoController.defaultDao.cupomItemService.CustomMerge(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Clears the receipt reference on every order that points to the duplicate receipt, before
	 * that receipt's row is deleted.
	 */
	private void desvinculaPedidoDoCupom(Cupom_fiscal cupomRepetido) {
		String sql = "update pedido p set p.id_cupom_fiscal = null where p.id_cupom_fiscal = " + cupomRepetido.getId_cupom_fiscal();
		SessaoController.defaultDao.pedidoService.CustomMerge(sql);
	}
}
