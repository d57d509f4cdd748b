/*
 * One voucher as carried in PreOrderInfo's voucherList: type data, validity window, use state and
 * key, plus the local isSelect mark. Amounts and times arrive as strings, so callers parse them
 * before comparing.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;

// Times are unix seconds as text; using is "0" unused, "1" in use, "2" invalid; isSelect "1" marks the chosen one.
public class PayVoucher implements Serializable {

    private String type_id;
    private String type_name;
    private String type_amount;
    /**
     * The capital M is part of the field name, so a name-based JSON mapper needs the key spelled
     * exactly the same way.
     */
    private String type_Minimum;
    private String type_stime;
    /**
     * There is no setter for this field, type_stime or voucher_key, so they come only from
     * parsing. As seconds, "3600" is one hour after the epoch; multiply by 1000 for millisecond
     * APIs such as Date.
     */
    private String type_etime;
    private String using;
    private String voucher_key;
    /**
     * Every instance built through the constructor starts with this set to "0", meaning
     * unselected.
     */
    private String isSelect = "0";

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getType_amount() {
        return type_amount;
    }

    public String getType_Minimum() {
        return type_Minimum;
    }

    public String getType_stime() {
        return type_stime;
    }

    public String getType_etime() {
        return type_etime;
    }

    public String getUsing() {
        return using;
    }

    public String getVoucher_key() {
        return voucher_key;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setType_amount(String type_amount) {
        this.type_amount = type_amount;
    }

    public void setType_Minimum(String type_Minimum) {
        this.type_Minimum = type_Minimum;
    }

    public void setUsing(String using) {
        this.using = using;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
