/*
 * Payment request supplied by the game: amount, description, the game's own order id and the
 * paying role. The caller sets every field through setters, and nothing is validated here.
 */
package com.rallabex.sdk.base.bean;

/**
 * 支付参数，由游戏方传入
 */
public class PayInfo {

    /**
     * 支付金额（元）
     */
    private int amount;
    /**
     * 商品描述
     */
    private String desc;
    /**
     * 游戏方订单号，作为透传参数
     */
    private String orderId;
    private RoleInfo roleInfo;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        // roleInfo is printed through RoleInfo.toString, which shows its report map; a null role
        // prints as null.
        return "PayInfo{amount=" + amount + ", desc='" + desc + "', orderId='" + orderId
                + "', roleInfo=" + roleInfo + "}";
    }
}
