/*
 * Holds nine values describing one entry through getters and setters that store and return them
 * unchanged. Unlike the other records, its numeric fields are primitives, so they never hold null.
 * It has no toString or derived values.
 */
package com.obdanix.ECF.model;

public class ProcessInfo {

    /**
     * Field names are capitalized and each setter parameter has the same name as its field, so the
     * this. qualifier is what makes each setter assign the field rather than the parameter.
     */
    private int Id;
    private String User;
    private String Host;
    private String Db;
    private String Command;
    private String State;
    /**
     * Time and Progress are primitives, so an unset value reads as 0 or 0.0 and cannot be told
     * apart from a real zero.
     */
    private int Time;
    private String Info;
    private double Progress;

    //Métodos Com Retorno
    public int getId() {
        return Id;
    }

    public String getUser() {
        return User;
    }

    public String getHost() {
        return Host;
    }

    public String getDb() {
        return Db;
    }

    public String getCommand() {
        return Command;
    }

    public String getState() {
        return State;
    }

    public int getTime() {
        return Time;
    }

    public String getInfo() {
        return Info;
    }

    public double getProgress() {
        return Progress;
    }

    //Métodos Set
    public void setId(int Id) {
        this.Id = Id;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public void setHost(String Host) {
        this.Host = Host;
    }

    public void setDb(String Db) {
        this.Db = Db;
    }

    public void setCommand(String Command) {
        this.Command = Command;
    }

    public void setState(String State) {
        this.State = State;
    }

    public void setTime(int Time) {
        this.Time = Time;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public void setProgress(double Progress) {
        this.Progress = Progress;
    }
}
