/*
 * Holds one coupon activity item, plus top-level start, end and current time strings, a flag and a
 * message.
 */
package com.cn.telnoza.szdt_v2.bean;

public class CouponsFunBean {

    public String errorCode;
    public String startTime;
    public String endTime;
    public String nowTime;
    public String flag;
    public String msg;
    public FunItem data;

    public class FunItem{
        public int id;
        public String title;// 标题
        public String content;//描述
        /**
         * Start and end are longs here, beside their *Name text fields. The outer class keeps its
         * own start and end as Strings.
         */
        public long startTime;//有效开始时间
        public long endTime;//有效结束时间
        public String startTimeName;//有效开始时间
        public String endTimeName;//有效结束时间
        public String statusName;//状态
    }
}
