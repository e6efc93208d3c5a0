/*
 * Looks up addresses for a free-text query on the public Nominatim search service, limited to
 * Brazil and to ten results. searchAddresses only builds a JavaFX Task that the caller runs; its
 * call method encodes the query, performs a GET, reads the whole JSON array and turns each element
 * into an Endereco through parseEndereco. Elements whose parsing throws are dropped instead of
 * failing the search, while network or top-level JSON errors leave call and mark the Task as
 * failed.
 */
package com.rallato.components.autocomplete.services;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdanix.pojo.Endereco;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

public class NominatimService {
    private static final String NOMINATIM_URL = "https://nominatim.openstreetmap.org/search";
    private final Gson gson = new Gson();
    
    /**
     * Nothing happens until the returned Task is run, and each call builds a new Task because a
     * Task runs only once.
     */
    public Task<List<Endereco>> searchAddresses(String query) {
        return new Task<List<Endereco>>() {
            @Override
            protected List<Endereco> call() throws Exception {
                List<Endereco> enderecos = new ArrayList<>();
                
                // Blank queries return an empty list without any request.
                if (query == null || query.trim().isEmpty()) {
                    return enderecos;
                }
                
                // Trimmed and URL-encoded as UTF-8, so spaces and accented letters survive in the
                // query string.
                String encodedQuery = URLEncoder.encode(query.trim(), "UTF-8");
                String urlString = NOMINATIM_URL + "?q=" + encodedQuery + 
                                 "&format=json&addressdetails=1&limit=10&countrycodes=br";
                
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "JavaFX-AddressAutocomplete/1.0");
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                String line;
                
                // Lines are joined without separators, which does not change the meaning of the
                // JSON.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                
                // Parse JSON response
                JsonArray results = gson.fromJson(response.toString(), JsonArray.class);
                
                for (int i = 0; i < results.size(); i++) {
                    JsonObject item = results.get(i).getAsJsonObject();
                    Endereco endereco = parseEndereco(item);
                    if (endereco != null) {
                        enderecos.add(endereco);
                    }
                }
                
                return enderecos;
            }
        };
    }
    
    /**
     * Returns null, which the loop skips, when any field access throws, for example when a value
     * is a nested object rather than a primitive. Without an address object the result holds only
     * full text, coordinates and country.
     */
    private Endereco parseEndereco(JsonObject item) {
        try {
            String displayName = getStringValue(item, "display_name");
            String lat = item.has("lat") ? item.get("lat").getAsString() : "";
            String lon = item.has("lon") ? item.get("lon").getAsString() : "";
            
            JsonObject addressObj = item.getAsJsonObject("address");
            
            Endereco endereco = new Endereco();
            endereco.setEnderecoCompleto(displayName);
            endereco.setLatitude(lat);
            endereco.setLongitude(lon);
            endereco.setPais("Brasil");
            
            // With an address object present, the Endereco is rebuilt through the constructor from
            // the street, number, district, city and state picked below, then given the postcode
            // and city text.
            if (addressObj != null) {
                String street = getStringValue(addressObj, "road");
                String houseNumber = getStringValue(addressObj, "house_number");
                String neighbourhood = getStringValue(addressObj, "neighbourhood");
                String suburb = getStringValue(addressObj, "suburb");
                String city = getStringValue(addressObj, "city");
                String town = getStringValue(addressObj, "town");
                String village = getStringValue(addressObj, "village");
                String state = getStringValue(addressObj, "state");
                String postcode = getStringValue(addressObj, "postcode");
                getStringValue(addressObj, "country");
                
                endereco.setLogradouro(street);
                endereco.setNumero(houseNumber);
                
                // Preencher campos com a melhor opção disponível
                String cidadeNome = city.isEmpty() ? town : city;
                if (cidadeNome.isEmpty()) cidadeNome = village;
                
                String bairroNome = neighbourhood.isEmpty() ? suburb : neighbourhood;

                endereco = new Endereco(street,houseNumber,bairroNome,cidadeNome,null,null,state);
                endereco.setCep(postcode);
                endereco.setResultado_txt(cidadeNome);
            }
            
            return endereco;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private String getStringValue(JsonObject obj, String key) {
        // Missing keys and JSON null both become an empty string, so callers can test isEmpty
        // without null checks.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }
}
