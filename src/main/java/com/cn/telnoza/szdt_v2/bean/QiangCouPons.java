/*
 * Holds a success string, a message type and a message around one coupon result item.
 */
package com.cn.telnoza.szdt_v2.bean;

public class QiangCouPons {

    public String success;
    public String messageType;
    public String message;
    public ResultItem result;

    public class ResultItem{
        public int id;
        public String content;
        /**
         * num, useNum, money and the type codes are ints, while the *Name fields are Strings.
         */
        public int num;
        public int type;
        public int useNum;
        public int money;
        public int showType;
        public String typeName;
        public String startTimeName;
        public String endTimeName;
        public String showTypeName;
    }


}
