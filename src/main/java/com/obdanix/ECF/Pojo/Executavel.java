/*
 * Pairs an executable name with an md5 string; equality and hashing use only the name, so two
 * equal objects can carry different md5 values.
 */
package com.obdanix.ECF.Pojo;

import java.util.Objects;

public class Executavel {

    private String executavel;
    private String md5;

    public Executavel() {
    }

    public Executavel(String executavel, String md5) {
        this.executavel = executavel;
        this.md5 = md5;
    }

    /**
     * Depends only on executavel, consistent with equals; a null name gives 97 * 7 + 0 = 679.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.executavel);
        return hash;
    }

    /**
     * Entries with the same executavel but different md5 are equal, so a HashSet keeps only the
     * first one added.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Executavel other = (Executavel) obj;
        if (!Objects.equals(this.executavel, other.executavel)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Executaveis{" + "executavel=" + executavel + ", md5=" + md5 + '}';
    }

    public String getExecutavel() {
        return executavel;
    }

    public void setExecutavel(String executavel) {
        this.executavel = executavel;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
