/*
 * Test screen with two handlers. Each sends a synchronous OkHttp request, GET or POST, to a fixed
 * external endpoint and prints the HTTP status code. Any exception is printed and otherwise
 * ignored.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TesteFXMLController implements Initializable {

    /**
     * Shared client. Each call builds a derived client with newBuilder, which shares this client's
     * connection pool.
     */
    OkHttpClient client = new OkHttpClient();
    public static final String base_url = "";
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void get(ActionEvent event) {
        try {

            Request request = new Request.Builder()
                    .url("https://jsonplaceholder.typicode.com/posts/1")
                    .get()
                    .build();

            // execute blocks the calling FX thread until the response arrives.
            Response res = client.newBuilder().build().newCall(request).execute();
            System.out.println(res.code());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void piost(ActionEvent event) {
        try {
            // Posts an empty body labeled as JSON.
            Request request = new Request.Builder()
                    .url("https://jsonplaceholder.typicode.com/posts")
                    .post(RequestBody.create(JSON, ""))
                    .build();
            Response res = client.newBuilder().build().newCall(request).execute();
            System.out.println(res.code());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
