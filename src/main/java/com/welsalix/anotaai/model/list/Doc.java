/*
 * One entry of a listing page, with helpers that use its _id. PedidoJaFoiIntegrado checks the
 * local pedido table for this _id. getDetalhe fetches the full order over HTTP with the client
 * field. On success, getDetalhe calls salvaFileJsonOrderIntegrada to store the raw JSON in a
 * folder for the current day.
 */
package com.welsalix.anotaai.model.list;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class Doc {

	private String _id;
	private int check;
    private String salesChannel;
    private Date updatedAt;
    private Schedule schedule_order;

    /**
     * Each Doc gets its own client: 105 s to connect, 10 s each to write and read, and no retry
     * after a failed connection. setClient can replace it.
     */
    protected OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(Duration.ofSeconds(105))
			.writeTimeout(Duration.ofSeconds(10))
			.readTimeout(Duration.ofSeconds(10))
			.retryOnConnectionFailure(false)
			.build();
    
    /**
     * Returns true when at least one pedido row has this _id as numero_comanda. A null _id is
     * searched as the text null.
     */
    public boolean PedidoJaFoiIntegrado(){
		// Single quotes are doubled so the id cannot break out of the SQL literal
		return SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from pedido where numero_comanda = '" + String.valueOf(this._id).replace("'", "''") + "'") > 0;
	}
    
    /**
     * Returns the order Info only when the status is 200 and success is true. Every other path
     * ends in null.
     */
    public com.welsalix.anotaai.model.order.Info getDetalhe(String authorization){
		Request request = new Request.Builder().url("https://api-parceiros.anota.ai/partnerauth/ping/get/" + _id)
				.get()
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", authorization)
				.build();

		Response response = null;
		try {
			response = client.newCall(request).execute();
			switch (response.code()) {
				case 200:
					// The body can be read only once, so the same string is both parsed and saved.
					String json = response.body().string();
					com.welsalix.anotaai.model.order.Root root = OUtils.removeEmojiR(json);
					if (root.isSuccess()) {
						// The file is written before the Info is returned. If the write fails, the
						// IOException is caught below and the method returns null.
						salvaFileJsonOrderIntegrada(root.getInfo().get_id(), json);
						return root.getInfo();
					}
				case 401:
					System.err.println("Credenciais inválidas!");
					break;
				default:
					System.err.println("Erro genérico do delivery direto!");
			}

		} catch (IOException e) {
			// Both network errors and file-write errors end here, and the method then returns
			// null.
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Writes the JSON under DIR_SISTEMA in Integracoes\ANOTAAI\, inside a folder named by today's
     * ISO date, yyyy-MM-dd.
     */
    public void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
		String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\ANOTAAI\\" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + "\\";
		File directory = new File(pathFile);
		if (!directory.exists())
			directory.mkdirs();
		File file = new File(pathFile + fileName + ".json");
		// Compares canonical paths, so a fileName such as ..\x, which would resolve outside
		// today's folder, is rejected before anything is written.
		if (!file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath()))
			throw new IOException("Nome de arquivo inválido: " + fileName);
		// Writes the text as UTF-8 and replaces any existing file with the same name.
		FileUtils.writeStringToFile(file, json, "UTF-8");
	}

	public String get_id() {
		return _id;
	}

	public int getCheck() {
		return check;
	}

	public String getSalesChannel() {
		return salesChannel;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Schedule getSchedule_order() {
		return schedule_order;
	}

	public OkHttpClient getClient() {
		return client;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public void setSalesChannel(String salesChannel) {
		this.salesChannel = salesChannel;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setSchedule_order(Schedule schedule_order) {
		this.schedule_order = schedule_order;
	}

	public void setClient(OkHttpClient client) {
		this.client = client;
	}
	
}
