/*
 * The order data the pay center shows, read as one object and passed around whole; only biData can
 * be replaced after parsing, through setBiData. payList and voucherList have no initial value, so
 * they are null unless the reply fills them, and callers should check before looping. Every type
 * held here, including TollData, PayInfo, PayVoucher and PreOrderCoinInfo, implements
 * Serializable, which Java serialization of the whole object requires.
 */
package com.evbenia.layout.bean;

import java.io.Serializable;
import java.util.ArrayList;

// The order the pay center shows: amounts, the game's order data, the pay methods, the vouchers,
// the fee notice (tollData) and the coin balances (biData).
public class PreOrderInfo implements Serializable {

    /**
     * amount and payAmount are separate fields; no code here derives one from the other.
     */
    private double amount;
    private double payAmount;
    private String productName;
    private String rebate;
    private String order;
    private String serverNum;
    private String serverName;
    private String playerName;
    private String playerId;
    private String extra;
    private String orderSign;
    private ArrayList<PayInfo> payList;
    private ArrayList<PayVoucher> voucherList;
    private TollData tollData;
    private PreOrderCoinInfo biData;

    public double getAmount() {
        return amount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getRebate() {
        return rebate;
    }

    public String getOrder() {
        return order;
    }

    public String getServerNum() {
        return serverNum;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public ArrayList<PayInfo> getPayList() {
        return payList;
    }

    public ArrayList<PayVoucher> getVoucherList() {
        return voucherList;
    }

    public TollData getTollData() {
        return tollData;
    }

    public PreOrderCoinInfo getBiData() {
        return biData;
    }

    /**
     * Lets a caller swap in fresh balances without rebuilding the order.
     */
    public void setBiData(PreOrderCoinInfo biData) {
        this.biData = biData;
    }

    // The fee notice for a pay method with a fee; the statuses are "1" to show.
    public static class TollData implements Serializable {

        /**
         * The title and url go with showCompensationStatus; all four are read-only strings with no
         * setters.
         */
        private String showTollStatus;
        private String showCompensationStatus;
        private String showCompensationTitle;
        private String showCompensationUrl;

        public String getShowTollStatus() {
            return showTollStatus;
        }

        public String getShowCompensationStatus() {
            return showCompensationStatus;
        }

        public String getShowCompensationTitle() {
            return showCompensationTitle;
        }

        public String getShowCompensationUrl() {
            return showCompensationUrl;
        }
    }
}
