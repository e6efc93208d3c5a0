package com.rallato.dtos;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A self-checkout cover image with the days of the week and the time span it shows in, kept as
 * JSON in covers.json. timeStart and timeEnd are "HH:mm" texts; days holds day names such as
 * "Domingo". Each cover gets an id when created, kept in the JSON, by which its card is named.
 */
public class Cover {

    private String id = UUID.randomUUID().toString();
    private String pathImage;
    private String timeStart;
    private String timeEnd;
    private List<String> days = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public List<String> getDays() {
        return days;
    }
}
