/*
 * A plain mutable holder for the order a game passes in: product, amount, order id and signature,
 * server, player and extra data. Every field has a getter and a setter and none is validated, so
 * unset strings are null and amount is 0.0. Unlike PreOrderInfo, it is not Serializable, so it
 * cannot go into a Bundle or Intent as a Serializable.
 */
package com.evbenia.layout.bean;

// The game's order, handed to HXGame.pay.
public class PayOrderInfo {

    private String productName;
    /**
     * A double, so a value such as 0.1 is not stored exactly; format it before display or sending.
     */
    private double amount;
    private String order;
    private String orderSign;
    private String serverNum;
    private String serverName;
    private String playerName;
    private String playerId;
    private String extra;

    public String getProductName() {
        return productName;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrder() {
        return order;
    }

    public String getOrderSign() {
        return orderSign;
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

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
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
}
