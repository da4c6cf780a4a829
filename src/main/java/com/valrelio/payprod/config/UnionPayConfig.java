/*
 * Holds UnionPay settings: a debug flag that UnionPayPay turns into mode "01" or "00", and
 * SePayType, which maps device-pay names to the seType codes returned by the UnionPay SE query.
 */
package com.valrelio.payprod.config;

/**
 * Description: 银联配置
 */

public class UnionPayConfig {

    //控制是否使用测试环境
    public static boolean debug = false;

    public enum SePayType{
        SUMSUNG_PAY("UNIONPAY-SUMSUNGPAY", "02"),
        HUAWEI_PAY("UNIONPAY-HUAWEIPAY", "04"),
        MEIZU_PAY("UNIONPAY-MEIZUPAY", "27"),
        LE_PAY("UNIONPAY-LEPAY", "30"),
        ZTE_PAY("UNIONPAY-ZTEPAY", "21"),
        MI_PAY("UNIONPAY-MIPAY", "25"),
        /**
         * VIVO_PAY and SMARTISAN_PAY share "33", so both names match a device that reports "33".
         */
        VIVO_PAY("UNIONPAY-VIVOPAY", "33"),
        SMARTISAN_PAY("UNIONPAY-SMARTISANPAY", "33");

        private SePayType(String seName, String seType) {
            this.seName = seName;
            this.seType = seType;
        }

        private String seName;
        private String seType;

        public String getSeName() {
            return seName;
        }

        public String getSeType() {
            return seType;
        }
    }


}
