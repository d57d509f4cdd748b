/*
 * The two coin balances and their states, laid out flat rather than in the nested PTBInfo and
 * ZSBInfo shape of UserInfo and, unlike those, fully settable.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;

// Platform coin (PTB) and gift coin (ZSB) balances; a state of "0" means frozen.
public class PreOrderCoinInfo implements Serializable {

    /**
     * Balances are doubles while states are strings, so compare a state with the string "0", not
     * with a number.
     */
    private double PTBNum;
    private String PTBState;
    private double ZSBNum;
    private String ZSBState;

    public double getPTBNum() {
        return PTBNum;
    }

    public String getPTBState() {
        return PTBState;
    }

    public double getZSBNum() {
        return ZSBNum;
    }

    public String getZSBState() {
        return ZSBState;
    }

    public void setPTBNum(double PTBNum) {
        this.PTBNum = PTBNum;
    }

    public void setPTBState(String PTBState) {
        this.PTBState = PTBState;
    }

    public void setZSBNum(double ZSBNum) {
        this.ZSBNum = ZSBNum;
    }

    public void setZSBState(String ZSBState) {
        this.ZSBState = ZSBState;
    }
}
