/*
 * A mutable holder that the pay center fills field by field through setters and the payment
 * request reads back through getters. Nothing is checked or derived here. Every String starts as
 * null, amount and payMethod start at zero, and useVoucher starts false, until they are set. The
 * order fields have the same names as in PayOrderInfo and PreOrderInfo, so values are copied
 * across one at a time. payMethod, bank and the voucher fields add the player's choice.
 */
package com.evbenia.layout.bean;

// What the pay center hands to the payment request: the order, the chosen method and bank, and the voucher.
public class PayInfoWrapper {

    private double amount;
    private String order;
    private String serverNum;
    private String serverName;
    private String playerName;
    private String playerId;
    private String extra;
    private String productName;
    /**
     * Defaults to zero, so an unset method cannot be told apart from a method whose code is zero.
     */
    private int payMethod;
    private String orderSign;
    private String bank;
    /**
     * Set independently of deduction, vouKey and vouType. Nothing here clears those when this is
     * false, so a reader must check this flag before using them.
     */
    private boolean useVoucher;
    /**
     * Held as text while amount is a double; no code here converts between the two.
     */
    private String deduction;
    private String vouKey;
    private String vouType;

    public double getAmount() {
        return amount;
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

    public String getProductName() {
        return productName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public String getBank() {
        return bank;
    }

    public boolean isUseVoucher() {
        return useVoucher;
    }

    public String getDeduction() {
        return deduction;
    }

    public String getVouKey() {
        return vouKey;
    }

    public String getVouType() {
        return vouType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setUseVoucher(boolean useVoucher) {
        this.useVoucher = useVoucher;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public void setVouKey(String vouKey) {
        this.vouKey = vouKey;
    }

    public void setVouType(String vouType) {
        this.vouType = vouType;
    }
}
