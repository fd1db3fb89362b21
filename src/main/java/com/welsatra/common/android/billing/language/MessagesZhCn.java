/*
 * Holds the Simplified Chinese billing messages and routes each code exactly as the Korean class
 * does. The same error getters delegate to the same shared getters, and the same ones return their
 * own text; only the wording inside the literals differs. A change to how a code is routed
 * therefore has to be made in each language class alike.
 */
package com.welsatra.common.android.billing.language;

/**
 * Package-private and stateless; reached through the Messages type.
 */
class MessagesZhCn implements Messages {
    /**
     * 101, 122, 199, 201 and 299 return the generic retry text; 191 and 291 return the network
     * text.
     */
    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    @Override
    public String getError191() {
        return getErrorNetwork();
    }

    @Override
    public String getError199() {
        return getErrorTryAgain();
    }

    @Override
    public String getError201() {
        return getErrorTryAgain();
    }

    @Override
    public String getError291() {
        return getErrorNetwork();
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    /**
     * Failed and canceled purchases map through 301/442 and 302/443. The 399 and 401 codes, and
     * the 49x codes other than 491, go to getCheckOrderList.
     */
    @Override
    public String getError301() {
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError399() {
        return getCheckOrderList();
    }

    @Override
    public String getError401() {
        return getCheckOrderList();
    }

    @Override
    public String getError442() {
        return getPurchaseFailed();
    }

    @Override
    public String getError443() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError492() {
        return getCheckOrderList();
    }

    @Override
    public String getError493() {
        return getCheckOrderList();
    }

    @Override
    public String getError499() {
        return getCheckOrderList();
    }

    /**
     * Tells the user the transaction did not finish and to check the record, with a second line
     * about getting help; five codes reuse it.
     */
    @Override
    public String getCheckOrderList() {
        return "交易未完成，请确认交易记录。\r\n" +
                "若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getError102() {
        return "每次只能购买一种商品。";
    }

    @Override
    public String getError121() {
        return "Android市场应用无法正常运行。请检查应用。";
    }

    @Override
    public String getError202() {
        return "";
    }

    @Override
    public String getError292() {
        return "服务器发生错误，请稍后再试。";
    }

    @Override
    public String getError293() {
        return "购买商品需要登陆。";
    }

    @Override
    public String getError402() {
        return "";
    }

    /**
     * Own text rather than getErrorNetwork: adds a line about unfamiliar items in the transaction
     * record.
     */
    @Override
    public String getError491() {
        return "请检查网络连接。\r\n" +
                "交易记录中若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getError599() {
        return "";
    }

    @Override
    public String getErrorNetwork() {
        return "无法连接网络。请检查网络连接。";
    }

    @Override
    public String getErrorTryAgain() {
        return "发生错误，请重试。";
    }

    @Override
    public String getPurchaseCanceled() {
        return "成功取消购买。";
    }

    @Override
    public String getPurchaseFailed() {
        return "未完成结算，请重试。";
    }

    @Override
    public String getPurchaseSuccess() {
        return "交易成功";
    }

    @Override
    public String getPurchasing() {
        return "交易中…";
    }

    @Override
    public String getRestoreFail() {
        return "购买记录无法恢复。\r\n" +
                "请稍后再试。";
    }

    @Override
    public String getRestoreProgress() {
        return "正在恢复购买记录";
    }

    @Override
    public String getRestoreSuccess() {
        return "购买记录已恢复。";
    }
}
