/*
 * Carries an error code, a message and a list of coupon entries whose status and times are already
 * text.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class CouponsBean {

    public String errorCode;
    public String msg;
    public List<CouponsItem> data;

    public class CouponsItem{

        /**
         * Only the id is numeric, and every other coupon field is a String.
         */
        public int id;
        public String title;// 标题
        public String content;//描述
        public String statusName;//状态
        public String createTimeName;//创建时间
        public String startTimeName;//有效开始时间
        public String endTimeName;//有效结束时间
    }
}
