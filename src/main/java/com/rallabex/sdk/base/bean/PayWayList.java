/*
 * Gson target for the pay list response, a list of pay types with their display names.
 */
package com.rallabex.sdk.base.bean;

import java.util.List;

/**
 * 支付方式列表（getPayList 接口的 data，Gson 解析）
 */
public class PayWayList {

    /**
     * Null when the response lacks pay_list, so the getter can return null instead of an empty
     * list.
     */
    private List<PayWay> pay_list;

    public List<PayWay> getPay_list() {
        return pay_list;
    }

    public static class PayWay {
        private String pay_type;
        private String pay_name;

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_name() {
            return pay_name;
        }
    }
}
