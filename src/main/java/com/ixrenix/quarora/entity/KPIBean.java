/*
 * Holds one work goal as plain strings: the plan, the actual value, last period's actual value, a
 * rate, a type key and a has-plan flag. WorkGoalsAdapter chooses icon and text by type, and uses
 * flag and lastactual to decide how the main figure is shown.
 */
package com.ixrenix.quarora.entity;

/**
 * 工作目标数据
 */
public class KPIBean {
    private String plan;
    private String actual;
    /**
     * Compared with "0" by WorkGoalsAdapter to choose between a percentage against last period and
     * the plain current actual.
     */
    private String lastactual;
    private String rate;
    /**
     * WorkGoalsAdapter switches on this, so it must be non-null.
     */
    private String type;
    private String flag;//1：有目标   0：无目标

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getPlan() {
        return plan;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getActual() {
        return actual;
    }

    public void setLastactual(String lastactual) {
        this.lastactual = lastactual;
    }

    public String getLastactual() {
        return lastactual;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
