/*
 * One finished top-up: the finish time and amount as text, and the mode as an int, all read-only.
 */
package com.evbenia.layout.bean;

public class PayRecord {

    private String recharge_finishTime;
    private int recharge_mode;
    private String recharge_amount;

    public String getRecharge_finishTime() {
        return recharge_finishTime;
    }

    public int getRecharge_mode() {
        return recharge_mode;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }
}
