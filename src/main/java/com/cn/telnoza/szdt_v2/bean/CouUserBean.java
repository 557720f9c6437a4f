package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class CouUserBean {
    public String errorCode;
    public String msg;
    public List<CouUserItem> data;

    public class CouUserItem{
        public int id;//优惠券网关使用的标识
        public String content;//描述
        public long startTime;//有效开始时间
        public long endTime;//有效结束时间
        public String startTimeName;//有效开始时间
        public String endTimeName;//有效结束时间
        public int type;//01优惠金额 02折扣
        public int money;//金额
        public int showType;//1 邀请好友获得 2注册即有，3 特殊指定获得
        public int couStatus;
    }
}
