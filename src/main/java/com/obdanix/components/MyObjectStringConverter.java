/*
 * A StringConverter over a fixed list. fromString returns the first element for which equals with
 * the given string is true, or null if none matches. toString returns a description of the whole
 * list for any argument.
 */
package com.obdanix.components;

import java.util.List;

import javafx.util.StringConverter;

public class MyObjectStringConverter<T> extends StringConverter<T> {

    private List<T> myObjList;

    public MyObjectStringConverter(List<T> myObjList) {
        this.myObjList = myObjList;
    }

    @Override
    public T fromString(String fornecedor) {
        for (T myObj : myObjList) {
            // Matching uses the element's own equals with a String argument, so the result depends
            // on how T implements equals.
            if (myObj.equals(fornecedor)) {
                return myObj;
            }
        }
        return null;
    }

    @Override
    public String toString(T object) {
        return "MyObjectStringConverter{" + "myObjList=" + myObjList + '}';
    }

}
