/*
 * Models one table-service request, read by Gson from a JSON array, whose fields ask for the bill,
 * extra cups, cups with ice, cutlery, extra dishes, table cleaning or the waiter. toString turns
 * the set fields into text lines. As it goes, it raises lineNumber and picks heigth from the line
 * count, so a single call yields both the text and a height for it. getOutput goes through
 * toString. equals and hashCode rest on id_action alone.
 */
package com.welsalix.garcompop.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Actions {

    private Integer id_action;
    private Integer id_company;
    private Integer id_order;
    private String table_number;
    private Boolean require_bill;
    private Integer extra_cup;
    private Integer cup_ice;
    private Integer extra_cutlery;
    private Integer extra_dish;
    private Boolean clear_table;
    private Boolean another;
    private Date createdAt;
    
    /**
     * Starts at 1 for no request lines; toString adds one for each line it appends.
     */
    private Integer lineNumber = 1;
    /**
     * Height for a single line; toString changes it according to lineNumber.
     */
    private Double heigth = 95.0D;
    
    private String output;
    
    private Boolean isChecked = false;

    /**
     * Whole minutes since createdAt, truncated by Duration.toMinutes: created 150 seconds ago
     * gives "2". A null createdAt gives "0".
     */
    public String getTimeDiff() {
        if (this.createdAt != null) {
            Instant start = Instant.now();
            Instant end = this.createdAt.toInstant();

            Duration timeElapsed = Duration.between(end, start);

            return (new BigDecimal(timeElapsed.toMinutes())).intValue() + "";
        }
        return "0";
    }

    /**
     * Ignores this instance's state and returns a new list. The TypeToken is required so Gson
     * knows the element type is Actions, not a raw map.
     */
    public List<Actions> getActions(String json) {
        List<Actions> actions = new Gson().fromJson(json, new TypeToken<List<Actions>>() {
        }.getType());

        return actions;
    }

    /**
     * Emits nothing unless id_action is set. Inside, each request is written only when its Boolean
     * is true or its count is above zero, always in the same fixed order, one line each. Example:
     * extra_cup 2 plus clear_table true appends two lines, raising lineNumber from 1 to 3.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.id_action != null) {

            if (this.require_bill != null && this.require_bill) {
                sb.append("Solicitando o fechamento da conta!").append("\n");
                lineNumber++;
            }
            if (this.extra_cup != null && this.extra_cup > 0) {
                sb.append("Solicitando ").append(this.extra_cup).append(" copo(s) extra!").append("\n");
                lineNumber++;
            }
            if (this.cup_ice != null && this.cup_ice > 0) {
                sb.append("Solicitando ").append(this.cup_ice).append(" copo(s) com gelo!").append("\n");
                lineNumber++;
            }
            if (this.extra_cutlery != null && this.extra_cutlery > 0) {
                sb.append("Solicitando ").append(this.extra_cutlery).append(" talher(es)!").append("\n");
                lineNumber++;
            }
            if (this.extra_dish != null && this.extra_dish > 0) {
                sb.append("Solicitando ").append(this.extra_dish).append(" prato(s) extras!").append("\n");
                lineNumber++;
            }
            if (this.clear_table != null && this.clear_table) {
                sb.append("Solicitando limpeza da mesa!").append("\n");
                lineNumber++;
            }
            if (this.another != null && this.another) {
                sb.append("Solicitando o atendimento do garçom!").append("\n");
                lineNumber++;
            }
        }

        // Maps line count to height: 1 gives 95, 2 gives 105, then each further line adds 25, up
        // to 205 at 6. Above 6, no branch matches and heigth keeps its previous value; for
        // example, 3 lines yield 130.
        if (lineNumber == 1) {
            heigth = 95.0D;
        } else if (lineNumber == 2) {
            heigth = 105.0D;
        } else if (lineNumber == 3) {
            heigth = 130.0D;
        } else if (lineNumber == 4) {
            heigth = 155.0D;
        } else if (lineNumber == 5) {
            heigth = 180.0D;
        } else if (lineNumber == 6) {
            heigth = 205.0D;
        } 

        return sb.toString();
    }

    /**
     * Instances with the same id_action are equal whatever their flags, and two null ids are also
     * equal; this matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Actions actions = (Actions) o;
        return Objects.equals(id_action, actions.id_action);
    }

    /**
     * Whenever id_action is set, the text is rebuilt through toString, overwriting anything given
     * to setOutput and also moving lineNumber and heigth. A value from setOutput survives only
     * while id_action is null.
     */
    public String getOutput() {
        if (this.id_action != null){
            this.output = this.toString();
        }
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
    
    
    

    /**
     * Hashes id_action only, staying consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id_action);
    }

    public Integer getId_action() {
        return this.id_action;
    }

    public Integer getId_company() {
        return this.id_company;
    }

    public Integer getId_order() {
        return this.id_order;
    }

    public String getTable_number() {
        return this.table_number;
    }

    public Boolean getRequire_bill() {
        return this.require_bill;
    }

    public Integer getExtra_cup() {
        return this.extra_cup;
    }

    public Integer getCup_ice() {
        return this.cup_ice;
    }

    public Integer getExtra_cutlery() {
        return this.extra_cutlery;
    }

    public Integer getExtra_dish() {
        return this.extra_dish;
    }

    public Boolean getClear_table() {
        return this.clear_table;
    }

    public Boolean getAnother() {
        return this.another;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public Integer getLineNumber() {
        return this.lineNumber;
    }

    public Double getHeigth() {
        return this.heigth;
    }

    public Boolean getIsChecked() {
        return this.isChecked;
    }

    public void setId_action(final Integer id_action) {
        this.id_action = id_action;
    }

    public void setId_company(final Integer id_company) {
        this.id_company = id_company;
    }

    public void setId_order(final Integer id_order) {
        this.id_order = id_order;
    }

    public void setTable_number(final String table_number) {
        this.table_number = table_number;
    }

    public void setRequire_bill(final Boolean require_bill) {
        this.require_bill = require_bill;
    }

    public void setExtra_cup(final Integer extra_cup) {
        this.extra_cup = extra_cup;
    }

    public void setCup_ice(final Integer cup_ice) {
        this.cup_ice = cup_ice;
    }

    public void setExtra_cutlery(final Integer extra_cutlery) {
        this.extra_cutlery = extra_cutlery;
    }

    public void setExtra_dish(final Integer extra_dish) {
        this.extra_dish = extra_dish;
    }

    public void setClear_table(final Boolean clear_table) {
        this.clear_table = clear_table;
    }

    public void setAnother(final Boolean another) {
        this.another = another;
    }

    public void setCreatedAt(final Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLineNumber(final Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setHeigth(final Double heigth) {
        this.heigth = heigth;
    }

    public void setIsChecked(final Boolean isChecked) {
        this.isChecked = isChecked;
    }
}
