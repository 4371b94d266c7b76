/*
 * Event names, each able to carry one payload.
 */
package com.elvavio.jxm.model;

public enum EventType {
    REFRESH_MYINVEST,  // 刷新我的投资
    REFRESH_PRODUCT_LIST,
    MYINVEST,
    CARD_INFO,
    GO_BANK,
    CHECK_ORDER,
    GO_MYINVEST,          //直接切换到我的投资
    REFRESH_JXM;           //刷新个人中心


    /**
     * Enum constants are singletons, so this payload is shared, and each setObject call replaces
     * it everywhere.
     */
    private Object object;
    public Object getObject() {
        return object;
    }
    public EventType setObject(Object object) {
        this.object = object;
        return this;
    }
}
