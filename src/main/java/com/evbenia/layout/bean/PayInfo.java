/*
 * One pay method offered for an order: id, name, bank, fee and image, all read-only, and the
 * object can be copied.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;

public class PayInfo implements Serializable, Cloneable {

    private int id;
    private String payname;
    private String paybank;
    private String payfee;
    private String payimg;

    public int getId() {
        return id;
    }

    public String getPayname() {
        return payname;
    }

    public String getPaybank() {
        return paybank;
    }

    public String getPayfee() {
        return payfee;
    }

    public String getPayimg() {
        return payimg;
    }

    @Override
    public PayInfo clone() {
        try {
            return (PayInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
