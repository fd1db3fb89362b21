/*
 * Gives the Traditional Chinese billing messages behind the Messages type. Numbered error getters
 * either forward to a shared getter (retry, network, purchase failed, purchase canceled or check
 * order list) or return their own literal, following the same routing as the other language
 * classes. Status getters cover purchasing, success and restore, and no fields are kept.
 */
package com.welsatra.common.android.billing.language;

/**
 * Package-private, so it is created only from within this package.
 */
class MessagesZhTw implements Messages {
    /**
     * Five codes (101, 122, 199, 201, 299) share getErrorTryAgain, so its wording reaches all of
     * them.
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
     * 301 and 442 give the failed text; 302 and 443 give the canceled text.
     */
    @Override
    public String getError301() {
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    /**
     * 399, 401, 492, 493 and 499 all fall back to the order-record message below.
     */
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
     * Two lines joined by \r\n: the checkout did not finish, so check the order record, and
     * contact us about unrecognized items.
     */
    @Override
    public String getCheckOrderList() {
        return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n" +
                "若這不是您購買的商品，請與我們聯絡。";
    }

    @Override
    public String getError102() {
        return "您一次僅能購買一項商品";
    }

    @Override
    public String getError121() {
        return "Market應用程式無法正常執行。請確認該應用程式是否正常。";
    }

    @Override
    public String getError202() {
        return "";
    }

    @Override
    public String getError292() {
        return "伺服器發生問題，請稍後再試一次。";
    }

    @Override
    public String getError293() {
        return "如需購買，請先登入。";
    }

    @Override
    public String getError402() {
        return "";
    }

    /**
     * Differs from getErrorNetwork by adding the contact line about the order record.
     */
    @Override
    public String getError491() {
        return "請確認網路的連線狀況\r\n" +
                "若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
    }

    @Override
    public String getError599() {
        return "";
    }

    @Override
    public String getErrorNetwork() {
        return "無法連接至伺服器，請確認網路連線狀況。";
    }

    @Override
    public String getErrorTryAgain() {
        return "發生錯誤。請再試一次。";
    }

    @Override
    public String getPurchaseCanceled() {
        return "您的訂單已取消完畢";
    }

    @Override
    public String getPurchaseFailed() {
        return "目前無法結帳，請稍後再試。";
    }

    @Override
    public String getPurchaseSuccess() {
        return "結帳成功";
    }

    @Override
    public String getPurchasing() {
        return "結帳中…";
    }

    @Override
    public String getRestoreFail() {
        return "購買記錄無法回復，\r\n" +
                "請稍候再試。";
    }

    @Override
    public String getRestoreProgress() {
        return "正在回復購買記錄";
    }

    @Override
    public String getRestoreSuccess() {
        return "購買記錄已回復。";
    }
}
