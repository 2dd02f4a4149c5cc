/*
 * Serializable data holder for one loan order, with integer constants for the allowed status and
 * loan type codes and plain getters and setters for each field. Amount and order time are kept as
 * text and are never parsed here. toString prints every field for logging.
 */
package com.quavenia.ui.entities;

import java.io.Serializable;

/**
 * 放款订单实体
 */
public class ZhuiyiLoanOrderEntity implements Serializable {
    /**
     * The ORDER_STATUS_ codes are values for orderStatus; the setter accepts any int and does not
     * check them against this set.
     */
    public static final int ORDER_STATUS_WAIT_REVIEW = 1;
    public static final int ORDER_STATUS_PASSED = 2; //放款审核通过
    public static final int ORDER_STATUS_REJECT = 3; //放款审核拒绝
    public static final int ORDER_STATUS_CASH_WITHDRAWAL = 4;
    public static final int ORDER_STATUS_ALREAD_CASH_WITHDRAWAL =  5;
    public static final int ORDER_STATUS_CASH_WITHDRAWAL_FAILED = 6; //提现失败
    public static final int ORDER_STATUS_PAID = 7;  //放款成功
    public static final int ORDER_STATUS_LENDING_FAILURE_WAIT_TO_TRY_AGAIN = 8; //放款失败-等待重试
    public static final int ORDER_STATUS_REFUNDED = 9; //已退款
    public static final int ORDER_STATUS_LENDING_FAILURE_TRY_TO_CANCEL = 10; //放款失败尝试取消
    public static final int ORDER_STATUS_WAIT_TO_FACE_SIGN = 11; //等待面签
    public static final int ORDER_STATUS_LOANNING = 12; //放款中

    /**
     * The ORDER_LOAN_TYPE_ codes are values for loanType; as with status, nothing here validates
     * them.
     */
    public static final int ORDER_LOAN_TYPE_HAIHUA = 202007;
    public static final int ORDER_LOAN_TYPE_QUDIANHUA = 202009;
    public static final int ORDER_LOAN_TYPE_BAOMIHUA = 202060;


    /**
     * 订单编号
     */
    private String orderId ;

    /**
     * 放款类型，具体可参考ORDER_LOAN_TYPE_开头的常量
     */
    private int loanType;

    /**
     * 放款原因
     */
    private String loanReason;

    /**
     * 订单生成时间
     */
    private String orderTime;


    /**
     * 订单状态，具体可参考ORDER_STATUS_开头的常量
     */
    private int orderStatus;


    /**
     * 放款金额
     */
    private String loanAmt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getLoanType() {
        return loanType;
    }

    public void setLoanType(int loanType) {
        this.loanType = loanType;
    }

    public String getLoanReason() {
        return loanReason;
    }

    public void setLoanReason(String loanReason) {
        this.loanReason = loanReason;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getLoanAmt() {
        return loanAmt;
    }

    public void setLoanAmt(String loanAmt) {
        this.loanAmt = loanAmt;
    }

    /**
     * All six fields are printed in declaration order, with null fields appearing as "null".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ZhuiyiLoanOrderEntity{");
        sb.append("orderId='").append(orderId);
        sb.append(", loanType=").append(loanType);
        sb.append(", loanReason='").append(loanReason);
        sb.append(", orderTime='").append(orderTime);
        sb.append(", orderStatus=").append(orderStatus);
        sb.append(", loanAmt='").append(loanAmt);
        sb.append('}');
        return sb.toString();
    }
}
