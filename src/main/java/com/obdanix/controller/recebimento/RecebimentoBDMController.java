/*
 * Runs a JavaFX payment window that turns a BRL amount into BDM using a quotation fetched over
 * HTTP. It creates a billing code with a QR image, then polls the billing status every five
 * seconds. On approval it passes the amount to FechamentoContaController.Receber. The static
 * fields are shared with the caller and are read in initialize, so they must be set before the
 * FXML loads. Network calls run on named background threads, and their UI changes go back through
 * Platform.runLater. The processando property locks the form and shows the progress pane while a
 * call is in flight. Cancelling a live charge takes two POSTs with an operator-typed 2FA code
 * between them.
 */
package com.obdanix.controller.recebimento;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecebimentoBDMController implements Initializable {

	/**
	 * Filled from the Forma_quitacao named "BDM" in initialize. Every request sends apiKey in the
	 * x-api-key header. partnerEmail goes into the billing payload and into the status and cancel
	 * paths.
	 */
	private String apiKey;
	private String baseURL;
	private String partnerEmail;
	/**
	 * Shared static context set by the opening screen; initialize overwrites forma_quitacao with a
	 * fresh lookup.
	 */
	public static Forma_quitacao forma_quitacao;
	public static Pedido pedido;
	public static Mesa mesa;
	public static FechamentoContaController fechamentoContaController;
	/**
	 * Upper limit for the typed amount, and the value that decides Completo or Parcial. When null,
	 * initialize derives it from the order: a total of 150.00 with 50.00 already received gives
	 * 100.00.
	 */
	public static BigDecimal valorReceber;

	@FXML
	private TextField iptValorEntrada;

	@FXML
	private Label lblValorCotacaoAtualReal;

	@FXML
	private Label lblValorBDMPagar;

	@FXML
	private Button btnCancelar;

	@FXML
	private JFXButton btnConfirmar;

	@FXML
	private VBox main;

	@FXML
	private VBox process;

	@FXML
	private ImageView imgQrCode;

	@FXML
	private Label lblStatusProcess;

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Connect and write time out after 10 seconds and reads after 20, so one status poll can stall
	 * well past its 5-second sleep.
	 */
	private final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

	/**
	 * Always four decimals with Brazilian symbols: 12.5 prints as "12,5000" and 1234.5 as
	 * "1.234,5000".
	 */
	private final DecimalFormat bdmFormat = new DecimalFormat("#,##0.0000",
			new DecimalFormatSymbols(new Locale("pt", "BR")));

	private Stage stage;
	/**
	 * Stays zero until a quotation loads; while it is zero, atualizarValorBDM shows 0,0000 instead
	 * of dividing. It is written on the quotation thread and read on the FX thread.
	 */
	private BigDecimal cotacaoAtual = BigDecimal.ZERO;
	/**
	 * Null until a charge is generated. cancelar uses it to choose between simply closing and
	 * cancelling remotely, and it forms the last path segment of the status and cancel URLs.
	 */
	private String billingCode;
	private String qrCodeBase64;
	/**
	 * Volatile so that the polling thread sees a stop set from the FX thread or from its own
	 * approval branch.
	 */
	private volatile boolean monitorAtivo = false;
	private Thread threadStatus;
	/**
	 * A single flag bound in initialize to the confirm button, the input field and both panes;
	 * each background task sets it true before starting and false when it ends.
	 */
	private final BooleanProperty processando = new SimpleBooleanProperty(false);

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		// If no such Forma_quitacao exists, the three settings stay null and validarConfiguracao
		// alerts on the first network action.
		forma_quitacao = SessaoController.defaultDao.formasQuitacaoDao.getFormaQuitacaoByForma("BDM");
		if (forma_quitacao != null) {
			apiKey = forma_quitacao.getApi_key_bdm();
			baseURL = forma_quitacao.getBase_url_bdm();
			partnerEmail = forma_quitacao.getPartner_email_bdm();
		}

		if (valorReceber == null && pedido != null) {
			valorReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
		}

		MaskFieldUtil.monetaryField(iptValorEntrada);
		if (valorReceber != null) {
			iptValorEntrada.setText(OUtils.formataParaMoeda(valorReceber, false));
		}

		// Confirm is disabled while the field is empty or a task runs, which also blocks a second
		// click during charge generation.
		btnConfirmar.disableProperty()
				.bind(Bindings.isEmpty(iptValorEntrada.textProperty()).or(processando));
		iptValorEntrada.disableProperty().bind(processando);
		if (process != null) {
			process.visibleProperty().bind(processando);
		}
		if (main != null) {
			main.disableProperty().bind(processando);
		}

		// Recomputes the BDM figure on every text change, using the last loaded quotation.
		iptValorEntrada.textProperty().addListener((obs, oldValue, newValue) -> atualizarValorBDM());

		// Deferred because the scene and window are not attached yet while initialize runs.
		// Closing the window clears the parent's in-progress flag and stops polling.
		Platform.runLater(() -> {
			stage = (Stage) iptValorEntrada.getScene().getWindow();
			stage.setOnCloseRequest(event -> {
				if (fechamentoContaController != null) {
					FechamentoContaController.recebimentoEmAndamento = false;
				}
				pararMonitoramento();
			});
			iptValorEntrada.requestFocus();
			iptValorEntrada.selectAll();
		});

		// Runs on every open. With incomplete settings it only alerts, and the form stays usable
		// with the BDM label at its default.
		carregarCotacao();
	}

	@FXML
	private void cancelar(ActionEvent event) {
		// With no charge created there is nothing to cancel remotely, so the window just closes.
		if (billingCode == null || billingCode.isEmpty()) {
			fecharTela();
			return;
		}

		boolean cancelar = MetreMessage.dialogConfirm("Atencao",
				"Deseja cancelar esta cobranca BDM?", null,
				iptValorEntrada.getScene().getWindow());

		if (cancelar) {
			cancelarCobranca();
		}
	}

	@FXML
	private void confirmar(ActionEvent event) {
		// Checks run in order: positive amount, not above valorReceber, then settings. For
		// example, with valorReceber 100.00, typing 120,00 alerts and keeps focus in the field.
		BigDecimal valorEntrada = MaskFieldUtil.getMonetaryFieldValue(iptValorEntrada);
		if (valorEntrada == null || valorEntrada.compareTo(BigDecimal.ZERO) <= 0) {
			MetreMessage.dialogAlert("Informe um valor valido!");
			iptValorEntrada.requestFocus();
			iptValorEntrada.selectAll();
			return;
		}

		if (valorReceber != null && valorEntrada.compareTo(valorReceber) > 0) {
			MetreMessage.dialogAlert("Voce nao pode receber um valor maior que " + OUtils.formataParaMoeda(valorReceber));
			iptValorEntrada.requestFocus();
			iptValorEntrada.selectAll();
			return;
		}

		if (!validarConfiguracao()) {
			return;
		}

		// Set on the FX thread before the worker starts, so the form is locked before any request
		// leaves.
		setProcessando(true);
		atualizarStatus("Gerando cobranca...");
		new Thread(() -> {
			try {
				String response = gerarCobranca(valorEntrada);
				System.out.println("Resposta BDM: " + response);
				// A billing code is required and its absence throws; the QR image is optional.
				// Without a QR, the status stays at "Gerando cobranca..." but monitoring still
				// starts.
				String codigo = extrairBillingCode(response);
				String qrCode = extrairQrCode(response);
				if (codigo == null || codigo.isEmpty()) {
					throw new IllegalStateException("Nao foi possivel obter o billing code.");
				}
				billingCode = codigo;
				if (qrCode != null && !qrCode.trim().isEmpty()) {
					qrCodeBase64 = qrCode;
					Platform.runLater(() -> {
						exibirQrCode(qrCodeBase64);
						atualizarStatus("Aguardando pagamento...\n\nPode demorar um pouco....");
					});
				}
				// Called from this worker thread; it starts its own daemon poller and returns at
				// once.
				iniciarMonitoramento(valorEntrada);
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					atualizarStatus("Falha ao gerar cobranca BDM.");
					setProcessando(false);
					MetreMessage.dialogAlert("Falha ao gerar cobranca BDM. Verifique as configuracoes.");
				});
			}
		}, "BDM-GerarCobranca").start();
	}

	/**
	 * Checks the key, then the URL, then the e-mail. It alerts on the first blank or null one and
	 * returns false. Every caller reaches it on the FX thread.
	 */
	private boolean validarConfiguracao() {
		if (apiKey == null || apiKey.trim().isEmpty()) {
			MetreMessage.dialogAlert("API Key BDM nao configurada!");
			return false;
		}
		if (baseURL == null || baseURL.trim().isEmpty()) {
			MetreMessage.dialogAlert("Base URL BDM nao configurada!");
			return false;
		}
		if (partnerEmail == null || partnerEmail.trim().isEmpty()) {
			MetreMessage.dialogAlert("Partner E-mail BDM nao configurado!");
			return false;
		}
		return true;
	}

	private void carregarCotacao() {
		if (!validarConfiguracao()) {
			return;
		}

		setProcessando(true);
		atualizarStatus("Consultando cotacao...");
		new Thread(() -> {
			try {
				String response = consultarCotacao();
				BigDecimal cotacao = extrairCotacao(response);
				// A zero or negative quotation is rejected here because atualizarValorBDM divides
				// by it.
				if (cotacao == null || cotacao.compareTo(BigDecimal.ZERO) <= 0) {
					throw new IllegalStateException("Cotacao invalida.");
				}
				cotacaoAtual = cotacao;
				Platform.runLater(() -> {
					lblValorCotacaoAtualReal.setText(OUtils.formataParaMoeda(cotacaoAtual));
					atualizarValorBDM();
					setProcessando(false);
				});
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					lblValorCotacaoAtualReal.setText("R$ 0,00");
					lblValorBDMPagar.setText("0,0000");
					atualizarStatus("Falha ao consultar cotacao BDM.");
					setProcessando(false);
					MetreMessage.dialogAlert("Nao foi possivel consultar a cotacao BDM.");
				});
			}
		}, "BDM-Cotacao").start();
	}

	/**
	 * Divides the entered BRL amount by the quotation to four decimals, HALF_UP. For example,
	 * 100,00 at 2.5 gives 40.0000, shown as "40,0000", and 10,00 at 3 gives 3.3333. A blank field
	 * counts as zero.
	 */
	private void atualizarValorBDM() {
		if (cotacaoAtual == null || cotacaoAtual.compareTo(BigDecimal.ZERO) <= 0) {
			lblValorBDMPagar.setText("0,0000");
			return;
		}

		BigDecimal valorEntrada = MaskFieldUtil.getMonetaryFieldValue(iptValorEntrada);
		if (valorEntrada == null) {
			valorEntrada = BigDecimal.ZERO;
		}
		BigDecimal valorBDM = valorEntrada.divide(cotacaoAtual, 4, RoundingMode.HALF_UP);
		lblValorBDMPagar.setText(bdmFormat.format(valorBDM));
	}

	/**
	 * Stops any earlier poller first so only one runs. Each loop sleeps 5 seconds before querying,
	 * so the first check comes 5 seconds after the charge. A null status and any non-interrupt
	 * exception, such as an HTTP error or timeout, are logged or ignored and polling continues. An
	 * interrupt from pararMonitoramento ends the thread.
	 */
	private void iniciarMonitoramento(BigDecimal valorEntrada) {
		pararMonitoramento();
		monitorAtivo = true;
		threadStatus = new Thread(() -> {
			while (monitorAtivo) {
				try {
					Thread.sleep(5000);
					String response = consultarStatusBilling();
					String status = extrairStatus(response);
					if (status == null) {
						continue;
					}

					// Status is trimmed and lowercased before the exact list match, so " PAID "
					// becomes "paid" and counts as approved.
					String normalized = status.trim().toLowerCase(Locale.ROOT);
					if (isStatusAprovado(normalized)) {
						// Clearing the flag first makes the continue exit the loop, so
						// confirmarRecebimento runs only once per charge.
						monitorAtivo = false;
						Platform.runLater(() -> atualizarStatus("Pagamento aprovado. Finalizando..."));
						confirmarRecebimento(valorEntrada);
						continue;
					}

					// Statuses in neither list, for example "pending", leave the loop polling.
					if (isStatusFinalizado(normalized)) {
						monitorAtivo = false;
						Platform.runLater(() -> {
							atualizarStatus("Cobranca finalizada: " + status);
							setProcessando(false);
							MetreMessage.dialogAlert("Cobranca BDM finalizada com status: " + status);
							fecharTela();
						});
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "BDM-Status");
		threadStatus.setDaemon(true);
		threadStatus.start();
	}

	private void confirmarRecebimento(BigDecimal valorEntrada) {
		// Without the parent controller, order or table, the approved payment cannot be recorded
		// here, so the user is warned and the window closes.
		if (fechamentoContaController == null || pedido == null || mesa == null) {
			Platform.runLater(() -> {
				atualizarStatus("Pagamento aprovado, mas nao foi possivel concluir o recebimento.");
				setProcessando(false);
				MetreMessage.dialogAlert("Pagamento aprovado, mas nao foi possivel concluir o recebimento.");
				fecharTela();
			});
			return;
		}

		// The charge is Completo when the entry is at least valorReceber, otherwise Parcial. With
		// valorReceber 100.00, entering 100.00 gives Completo, which also calls finalizarPedido;
		// entering 40.00 gives Parcial. A null valorReceber always gives Parcial.
		String tipo = (valorReceber != null && valorEntrada.compareTo(valorReceber) >= 0) ? "Completo" : "Parcial";
		// Stored in the parent's static threadLoading. The thread shows the parent's loading
		// overlay, then calls Receber with empty card, cheque and receivable objects and the
		// client loaded by the order's client id.
		FechamentoContaController.threadLoading = new Thread(() -> {
			Platform.runLater(() -> {
				if (fechamentoContaController.region != null) {
					fechamentoContaController.region.setVisible(true);
				}
				if (fechamentoContaController.lblThread != null) {
					fechamentoContaController.lblThread.setText("Recebendo Valores");
				}
				if (fechamentoContaController.anchorThread != null) {
					fechamentoContaController.anchorThread.setVisible(true);
				}
			});

			try {
				fechamentoContaController.Receber(mesa, pedido, forma_quitacao, valorEntrada, BigDecimal.ZERO,
						null, null, SessaoController.defaultDao.clienteService
								.getByID(pedido.getId_cliente(), new Cliente()),
						new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(),
						new Contas_receber(), new Adiantamento(), tipo, null, null);

				if ("Completo".equalsIgnoreCase(tipo)) {
					fechamentoContaController.finalizarPedido();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Platform.runLater(() -> {
					if (fechamentoContaController.anchorThread != null) {
						fechamentoContaController.anchorThread.setVisible(false);
					}
					if (fechamentoContaController.region != null) {
						fechamentoContaController.region.setVisible(false);
					}
					setProcessando(false);
					fecharTela();
				});
			}
		}, "BDM-Receber");
		FechamentoContaController.threadLoading.setDaemon(true);
		FechamentoContaController.threadLoading.start();
	}

	/**
	 * Cancels in two steps: request the cancellation, ask for the 2FA code, then execute with the
	 * code as the last path segment. A blank code stops after the first request and leaves the
	 * form usable.
	 */
	private void cancelarCobranca() {
		if (!validarConfiguracao()) {
			return;
		}

		setProcessando(true);
		atualizarStatus("Cancelando cobranca...");
		new Thread(() -> {
			try {
				solicitarCancelamento();
				// Blocks this worker until the operator answers the dialog on the FX thread.
				String twofa = solicitarCodigo2FA();
				if (twofa == null || twofa.trim().isEmpty()) {
					Platform.runLater(() -> {
						atualizarStatus("Cancelamento nao efetuado.");
						setProcessando(false);
						MetreMessage.dialogAlert("Cancelamento nao efetuado. Codigo 2FA nao informado.");
					});
					return;
				}

				executarCancelamento(twofa.trim());
				Platform.runLater(() -> {
					atualizarStatus("Cobranca cancelada.");
					setProcessando(false);
					MetreMessage.dialogInformacao("Cobranca BDM cancelada com sucesso.", null,
							iptValorEntrada.getScene().getWindow());
					fecharTela();
				});
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					atualizarStatus("Falha ao cancelar cobranca.");
					setProcessando(false);
					MetreMessage.dialogAlert("Falha ao cancelar cobranca BDM.");
				});
			}
		}, "BDM-Cancelar").start();
	}

	/**
	 * Stops polling and clears the parent's in-progress flag before closing. Every caller reaches
	 * it on the FX thread, either from a handler or through runLater.
	 */
	private void fecharTela() {
		pararMonitoramento();
		if (fechamentoContaController != null) {
			FechamentoContaController.recebimentoEmAndamento = false;
		}
		Modulo.fecharJanela(iptValorEntrada.getScene());
	}

	private void setProcessando(boolean processando) {
		this.processando.set(processando);
	}

	/**
	 * Does nothing when the label was not injected or the text is null.
	 */
	private void atualizarStatus(String status) {
		if (lblStatusProcess != null && status != null) {
			lblStatusProcess.setText(status);
		}
	}

	/**
	 * Safe to call repeatedly. The interrupt wakes the poller from its sleep into the
	 * InterruptedException branch, which returns.
	 */
	private void pararMonitoramento() {
		monitorAtivo = false;
		if (threadStatus != null) {
			threadStatus.interrupt();
			threadStatus = null;
		}
	}

	/**
	 * GET clients/quotation/all/BDM under the base URL. A non-2xx response throws with its code
	 * and body, and the body is read before try-with-resources closes the response.
	 */
	private String consultarCotacao() throws Exception {
		HttpUrl url = buildUrl("clients", "quotation", "all", "BDM");
		if (url == null) {
			throw new IllegalStateException("Base URL invalida.");
		}

		Request request = new Request.Builder().url(url).addHeader("x-api-key", apiKey).get().build();
		try (Response response = httpClient.newCall(request).execute()) {
			String body = response.body() != null ? response.body().string() : "";
			if (!response.isSuccessful()) {
				throw new IllegalStateException("HTTP " + response.code() + " - " + body);
			}
			return body;
		}
	}

	/**
	 * POST to billing-code. The amount is rounded to two decimals HALF_UP, so 10.005 is sent as
	 * 10.01. The asset pair fixes the conversion from BRL to BDM.
	 */
	private String gerarCobranca(BigDecimal valorEntrada) throws Exception {
		HttpUrl url = buildUrl("billing-code");
		if (url == null) {
			throw new IllegalStateException("Base URL invalida.");
		}

		JSONObject payload = new JSONObject();
		payload.put("partnerEmail", partnerEmail);
		payload.put("amount", valorEntrada.setScale(2, RoundingMode.HALF_UP));
		payload.put("toAsset", "BDM");
		payload.put("fromAsset", "BRL");

		RequestBody body = RequestBody.create(JSON, payload.toString());
		Request request = new Request.Builder().url(url).addHeader("x-api-key", apiKey).post(body).build();
		try (Response response = httpClient.newCall(request).execute()) {
			String resp = response.body() != null ? response.body().string() : "";
			if (!response.isSuccessful()) {
				throw new IllegalStateException("HTTP " + response.code() + " - " + resp);
			}
			return resp;
		}
	}

	/**
	 * GET clients/billingcode-status/{partnerEmail}/{billingCode}. The console line logs both
	 * values on every poll.
	 */
	private String consultarStatusBilling() throws Exception {
		HttpUrl url = buildUrl("clients", "billingcode-status", partnerEmail, billingCode);
		if (url == null) {
			throw new IllegalStateException("Base URL invalida.");
		}

		Request request = new Request.Builder().url(url).addHeader("x-api-key", apiKey).get().build();
		System.out.println("consultarStatusBilling() - partnerEmail: " + partnerEmail + ", billingCode: " + billingCode);
		try (Response response = httpClient.newCall(request).execute()) {
			String resp = response.body() != null ? response.body().string() : "";
			if (!response.isSuccessful()) {
				throw new IllegalStateException("HTTP " + response.code() + " - " + resp);
			}
			return resp;
		}
	}

	/**
	 * First cancel step: POST with an empty JSON body. The response body is read only to build the
	 * error message.
	 */
	private void solicitarCancelamento() throws Exception {
		HttpUrl url = buildUrl("clients", "cancel-transfer", partnerEmail, billingCode);
		if (url == null) {
			throw new IllegalStateException("Base URL invalida.");
		}

		Request request = new Request.Builder().url(url).addHeader("x-api-key", apiKey)
				.post(RequestBody.create(JSON, "")).build();
		try (Response response = httpClient.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				String resp = response.body() != null ? response.body().string() : "";
				throw new IllegalStateException("HTTP " + response.code() + " - " + resp);
			}
		}
	}

	/**
	 * Second cancel step. The 2FA code is added as its own encoded path segment after the billing
	 * code.
	 */
	private void executarCancelamento(String twofa) throws Exception {
		HttpUrl url = buildUrl("clients", "cancel-transfer", "execute", partnerEmail, billingCode, twofa);
		if (url == null) {
			throw new IllegalStateException("Base URL invalida.");
		}

		Request request = new Request.Builder().url(url).addHeader("x-api-key", apiKey)
				.post(RequestBody.create(JSON, "")).build();
		try (Response response = httpClient.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				String resp = response.body() != null ? response.body().string() : "";
				throw new IllegalStateException("HTTP " + response.code() + " - " + resp);
			}
		}
	}

	/**
	 * Returns null when the base is missing or HttpUrl.parse rejects it, and every caller turns
	 * that null into an IllegalStateException. Each segment is added through addPathSegment, so a
	 * slash inside a value stays within its segment.
	 */
	private HttpUrl buildUrl(String... segments) {
		String normalized = normalizeBaseUrl(baseURL);
		if (normalized == null || normalized.trim().isEmpty()) {
			return null;
		}
		HttpUrl base = HttpUrl.parse(normalized);
		if (base == null) {
			return null;
		}
		HttpUrl.Builder builder = base.newBuilder();
		for (String segment : segments) {
			builder.addPathSegment(segment);
		}
		return builder.build();
	}

	/**
	 * Removes only one trailing slash, so a base ending in "//" keeps one.
	 */
	private String normalizeBaseUrl(String base) {
		if (base == null) {
			return null;
		}
		if (base.endsWith("/")) {
			return base.substring(0, base.length() - 1);
		}
		return base;
	}

	/**
	 * Tries response shapes in order: a top-level array; an object keyed BRL or brl; a data or
	 * result array; and finally the known number keys, then any numeric value. Input that is
	 * neither an object nor an array gives null.
	 */
	private BigDecimal extrairCotacao(String response) {
		if (response == null || response.trim().isEmpty()) {
			return null;
		}

		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONArray) {
			return extrairCotacaoArray((JSONArray) json);
		}

		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			if (obj.has("BRL")) {
				return parseBigDecimal(obj.get("BRL"));
			}
			if (obj.has("brl")) {
				return parseBigDecimal(obj.get("brl"));
			}
			if (obj.has("data") && obj.get("data") instanceof JSONArray) {
				return extrairCotacaoArray(obj.getJSONArray("data"));
			}
			if (obj.has("result") && obj.get("result") instanceof JSONArray) {
				return extrairCotacaoArray(obj.getJSONArray("result"));
			}
			return extrairNumero(obj, Arrays.asList("quotation", "price", "rate", "value", "last", "ask", "bid"));
		}

		return null;
	}

	/**
	 * The first matching entry wins and non-object items are skipped. An entry with fromAsset BRL
	 * and toAsset BDM is read through four keys, and one with asset BDM through seven. A match
	 * whose value cannot be parsed is passed over.
	 */
	private BigDecimal extrairCotacaoArray(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (!(item instanceof JSONObject)) {
				continue;
			}
			JSONObject obj = (JSONObject) item;
			if (obj.has("fromAsset") && obj.has("toAsset")) {
				String from = obj.optString("fromAsset", "").toUpperCase(Locale.ROOT);
				String to = obj.optString("toAsset", "").toUpperCase(Locale.ROOT);
				if ("BRL".equals(from) && "BDM".equals(to)) {
					BigDecimal value = extrairNumero(obj, Arrays.asList("quotation", "price", "rate", "value"));
					if (value != null) {
						return value;
					}
				}
			}
			if (obj.has("asset")) {
				String asset = obj.optString("asset", "").toUpperCase(Locale.ROOT);
				if ("BDM".equals(asset)) {
					BigDecimal value = extrairNumero(obj, Arrays.asList("quotation", "price", "rate", "value", "last",
							"ask", "bid"));
					if (value != null) {
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Named keys are tried in list order. If none yields a number, any numeric field is taken, and
	 * keySet iteration order decides which one when several exist.
	 */
	private BigDecimal extrairNumero(JSONObject obj, List<String> keys) {
		for (String key : keys) {
			if (obj.has(key)) {
				Object val = obj.get(key);
				BigDecimal parsed = parseBigDecimal(val);
				if (parsed != null) {
					return parsed;
				}
			}
		}
		// Nenhuma chave conhecida: usa o primeiro valor numerico encontrado
		for (String key : obj.keySet()) {
			Object val = obj.get(key);
			BigDecimal parsed = parseBigDecimal(val);
			if (parsed != null) {
				return parsed;
			}
		}
		return null;
	}

	/**
	 * Numbers go through toString, keeping their decimal text. Strings have their commas changed
	 * to dots, so "5,25" gives 5.25, but "1.234,56" becomes "1.234.56" and returns null. Booleans,
	 * objects and arrays give null.
	 */
	private BigDecimal parseBigDecimal(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.isEmpty()) {
				return null;
			}
			try {
				return new BigDecimal(text.replace(",", "."));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Keys are tried in list order. For an array response, only its first element is examined.
	 */
	private String extrairBillingCode(String response) {
		if (response == null || response.trim().isEmpty()) {
			return null;
		}
		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			String code = extrairString(obj, Arrays.asList("billingCode", "billing_code", "billingcode", "code", "id"));
			if (code != null) {
				return code;
			}
		} else if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			if (array.length() > 0 && array.get(0) instanceof JSONObject) {
				return extrairString((JSONObject) array.get(0),
						Arrays.asList("billingCode", "billing_code", "billingcode", "code", "id"));
			}
		}
		return null;
	}

	/**
	 * Uses the same lookup as extrairBillingCode but with QR key names. A missing QR is not an
	 * error for the caller.
	 */
	private String extrairQrCode(String response) {
		if (response == null || response.trim().isEmpty()) {
			return null;
		}
		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			String code = extrairString(obj, Arrays.asList("qrCode", "qr_code", "qrcode", "qrCodeBase64"));
			if (code != null) {
				return code;
			}
		} else if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			if (array.length() > 0 && array.get(0) instanceof JSONObject) {
				return extrairString((JSONObject) array.get(0),
						Arrays.asList("qrCode", "qr_code", "qrcode", "qrCodeBase64"));
			}
		}
		return null;
	}

	/**
	 * Drops everything up to and including "base64," so a data URI becomes raw base64. A decoding
	 * or image failure is only printed, and the previous image stays.
	 */
	private void exibirQrCode(String qrCode) {
		if (imgQrCode == null || qrCode == null || qrCode.trim().isEmpty()) {
			return;
		}
		String base64 = qrCode;
		// Remove o prefixo de data URI, se houver
		int comma = base64.indexOf("base64,");
		if (comma >= 0) {
			base64 = base64.substring(comma + "base64,".length());
		}
		try {
			InputStream is = SelfCheckoutUtil.loadImageFromBase64(base64);
			imgQrCode.setImage(new Image(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the top-level status, or else data.status, converted with toString so a numeric status
	 * becomes text. Any other shape gives null, which the poller treats as "keep waiting".
	 */
	private String extrairStatus(String response) {
		if (response == null || response.trim().isEmpty()) {
			return null;
		}
		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			if (obj.has("status")) {
				return obj.get("status").toString();
			}
			if (obj.has("data") && obj.get("data") instanceof JSONObject) {
				JSONObject data = obj.getJSONObject("data");
				if (data.has("status")) {
					return data.get("status").toString();
				}
			}
		}
		return null;
	}

	/**
	 * Blank values are skipped so the next key gets a chance. The returned value is trimmed.
	 */
	private String extrairString(JSONObject obj, List<String> keys) {
		for (String key : keys) {
			if (obj.has(key)) {
				String val = obj.optString(key, null);
				if (val != null && !val.trim().isEmpty()) {
					return val.trim();
				}
			}
		}
		return null;
	}

	/**
	 * Expects the caller's trimmed, lowercased status and matches it exactly.
	 */
	private boolean isStatusAprovado(String status) {
		return Arrays.asList("approved", "paid", "success", "completed", "complete", "aprovado").contains(status);
	}

	private boolean isStatusFinalizado(String status) {
		return Arrays.asList("cancelled", "canceled", "expired", "refused", "rejected", "failed").contains(status);
	}

	/**
	 * Must be called off the FX thread: the dialog is queued with runLater and the latch waits for
	 * it. Calling it on the FX thread would block that thread before the queued dialog could run.
	 */
	private String solicitarCodigo2FA() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		AtomicReference<String> result = new AtomicReference<>();
		Platform.runLater(() -> {
			result.set(MetreMessage.dialogTextInput("BDM - 2FA", "Informe o codigo 2FA", null, true));
			latch.countDown();
		});
		latch.await();
		return result.get();
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getPartnerEmail() {
		return partnerEmail;
	}

	/**
	 * Each request reads these fields when it is built, so a new value applies from the next call
	 * on.
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setPartnerEmail(String partnerEmail) {
		this.partnerEmail = partnerEmail;
	}
}
