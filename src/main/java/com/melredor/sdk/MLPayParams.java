/*
 * Plain holder of one payment request. The game fills it through the setters.
 * MelreDorPay.toGetOrder copies product, price, currency, count, server, role and extension into
 * the order form and sets orderID from the server's answer. toString writes the fields out for
 * logs.
 */
package com.melredor.sdk;

/**
 * One payment as the game asks for it. price is in fen; orderID is the aggregator's order id,
 * set once the order has been made.
 */
public class MLPayParams {
    /**
     * All default to null; MLSDKTools.httpPost sends a null one as an empty form value.
     */
    private String productId, productName, productDesc, currency, serverId, serverName;
    private String roleId, roleName, vip, extension, orderID;
    /**
     * price goes to the server as decimal text, so 600 becomes "600". ratio has a setter but no
     * getter and is read only by toString.
     */
    private int price, ratio, buyNum, coinNum, roleLevel;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public void setRatio(int ratio) { this.ratio = ratio; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public int getBuyNum() { return buyNum; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public int getCoinNum() { return coinNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    /**
     * Null until toGetOrder gets an answer with code 0.
     */
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }

    /**
     * Leaves out productDesc, serverName and roleName; every other field appears, with nulls
     * written as "null".
     */
    @Override
    public String toString() {
        return "MLPayParams{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", ratio=" + ratio + ", currency=" + currency + ", buyNum=" + buyNum + ", coinNum=" + coinNum
                + ", serverId=" + serverId + ", roleId=" + roleId + ", roleLevel=" + roleLevel + ", vip=" + vip
                + ", extension=" + extension + ", orderID=" + orderID + "}";
    }
}
