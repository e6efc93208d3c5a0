/*
 * Client for a service on the local machine that handles PIX operations: terminal authentication,
 * wallet listing, order creation, status polling, cancellation and refund. Each method sends a
 * small JSON body, or a path for wallets, through the shared OkHttp client and decodes the reply
 * with Gson. No method throws: unexpected HTTP codes and exceptions are printed and become null,
 * so callers must check for null. auth alone is static and also changes session state and the
 * window title.
 */
package com.rallato.pix;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Context;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import javafx.application.Platform;

import kong.unirest.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShipayService {

	private static MediaType JSON = MediaType.parse("application/json");

	/**
	 * Every endpoint path is appended to this base, so all calls go to port 8080 on this machine.
	 */
	private static String baseURL = "http://localhost:8080/app/services/shipay/";
	/**
	 * Static, so each new ShipayService replaces the config seen by all instances.
	 */
	private static ShipayConfig config;

	/**
	 * Allows 5 s to connect, 10 s to send and 5 s between reads; newBuilder().build() in each call
	 * keeps these timeouts and shares the connection pool.
	 */
	protected static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(Duration.ofSeconds(5))
			.writeTimeout(Duration.ofSeconds(10)).readTimeout(Duration.ofSeconds(5)).build();

	public ShipayService(ShipayConfig config) {
		ShipayService.config = config;
	}

	/**
	 * Registers terminal and cash register. Only HTTP 200 activates PIX; any other code sets
	 * habilitado to false on the session config, while an exception is only printed and leaves
	 * habilitado unchanged.
	 */
	public static void auth(String terminal, Integer idCaixa) {
		try {
			JSONObject json = new JSONObject();
			json.put("terminal", terminal);
			json.put("idCaixa", idCaixa);

			System.out.println("POST");
			System.out.println(baseURL + "auth");
			System.out.println("BODY ");
			System.out.println(json.toString());

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "auth").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			System.out.println("CODE AUTH " + code);
			switch (code) {
			case 200:
				// Replaces caixaCorrente with a fresh copy fetched by its own id, so it must be
				// non-null beforehand; the title change is posted with Platform.runLater because
				// JavaFX stages must be changed on the FX thread.
				SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService
						.getByID(SessaoController.caixaCorrente.getId_caixa(), new Caixa());

				// strip any existing suffix so the title shows it only once
				Platform.runLater(
						() -> Context.stage.setTitle(Context.stage.getTitle().replace(" - PIX Ativo", "") + " - PIX Ativo"));
				break;

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				// This disables the session-wide config, not the static config field of this
				// class.
				SessaoController.shipayConfig.setHabilitado(false);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh(String terminal) {

	}

	/**
	 * GETs the wallets for a terminal, with the terminal string appended to the path unencoded;
	 * returns the parsed list on 200 and null otherwise.
	 */
	public List<ShipayWallet> getWallets(String terminal) {
		try {

			Request request = new Request.Builder().url(baseURL + "wallets/" + terminal).get().build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			System.out.println("CODE AUTH " + code);
			switch (code) {
			case 200:
				// getWallets is an instance method, so a throwaway ShipayWallet exists only to
				// reach the parser.
				return new ShipayWallet().getWallets(res.body().string());

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Creates an order for idPedido with amount valor on the given wallet; the body is read and
	 * decoded only on 200, and anything else yields null.
	 */
	public ShipayOrder order(String terminal, Integer idPedido, BigDecimal valor, String wallet) {
		try {
			JSONObject json = new JSONObject();
			json.put("terminal", terminal);
			json.put("idPedido", idPedido);
			json.put("valor", valor);
			json.put("wallet", wallet);

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "order").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			System.out.println("CODE AUTH " + code);
			switch (code) {
			case 200:
				String output = res.body().string();
				return new Gson().fromJson(output, ShipayOrder.class);

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * POSTs terminal and order_id and decodes a ShipayStatus on 200; any other code gives null.
	 */
	public ShipayStatus OrderStatus(String terminal, String order_id) {
		try {

			JSONObject json = new JSONObject();
			json.put("terminal", terminal);
			json.put("order_id", order_id);

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "order/status").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			switch (code) {
			case 200:
				String output = res.body().string();
				return new Gson().fromJson(output, ShipayStatus.class);

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Reads the body before the switch so it is logged for every code. 200, 422 and 500 all decode
	 * to a ShipayOrder, which carries no HTTP code, so callers tell them apart only by its fields;
	 * other codes give null.
	 */
	public ShipayOrder OrderCancel(String terminal, String order_id) {
		try {

			JSONObject json = new JSONObject();
			json.put("terminal", terminal);
			json.put("order_id", order_id);

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "order/cancel").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			String output = res.body().string();

			System.out.println("Retorno do estorno do PIX");
			System.out.println(output);
			
			switch (code) {
			case 200:
				ShipayOrder rf = new Gson().fromJson(output, ShipayOrder.class);
				return rf;

			case 422:
				ShipayOrder rfx = new Gson().fromJson(output, ShipayOrder.class);
				return rfx;

			case 500:
				ShipayOrder rfxx = new Gson().fromJson(output, ShipayOrder.class);
				return rfxx;

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	

	/**
	 * Refunds by PIX order id and received amount. For 200, 422 and 500 the HTTP code is stored on
	 * the ShypayRefund so callers can separate success from errors; other codes give null.
	 */
	public ShypayRefund OrderEstorno(String terminal, Pedido_recebimento pr) {
		try {

			JSONObject json = new JSONObject();
			json.put("terminal", terminal);
			json.put("order_id", pr.getOrder_id_pix());
			json.put("valor", pr.getValor_recebido());

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "order/estorno").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			String output = res.body().string();

			System.out.println("Retorno do estorno do PIX");
			System.out.println(output);
			
			switch (code) {
			case 200:
				ShypayRefund rf = new Gson().fromJson(output, ShypayRefund.class);
				rf.setCode(code);
				return rf;

			case 422:
				ShypayRefund rfx = new Gson().fromJson(output, ShypayRefund.class);
				rfx.setCode(code);
				return rfx;

			case 500:
				ShypayRefund rfxx = new Gson().fromJson(output, ShypayRefund.class);
				rfxx.setCode(code);
				return rfxx;

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same request and result handling as the overload above; only the order id comes from
	 * getOrder_id.
	 */
	public ShypayRefund OrderEstorno(String terminal, Pedido_recebimento_pix pr) {
		try {

			JSONObject json = new JSONObject();
			
			json.put("terminal", terminal);
			json.put("order_id", pr.getOrder_id());
			json.put("valor", pr.getValor_recebido());

			RequestBody body = RequestBody.create(JSON, json.toString());
			Request request = new Request.Builder().url(baseURL + "order/estorno").post(body).build();

			Response res = client.newBuilder().build().newCall(request).execute();

			Integer code = res.code();
			String output = res.body().string();

			System.out.println("Retorno do estorno do PIX");
			System.out.println(output);
			
			switch (code) {
			case 200:
				ShypayRefund rf = new Gson().fromJson(output, ShypayRefund.class);
				rf.setCode(code);
				return rf;

			case 422:
				ShypayRefund rfx = new Gson().fromJson(output, ShypayRefund.class);
				rfx.setCode(code);
				return rfx;

			case 500:
				ShypayRefund rfxx = new Gson().fromJson(output, ShypayRefund.class);
				rfxx.setCode(code);
				return rfxx;

			default:
				System.out.println("Retorno da autenticacao (FAIL)" + code);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
