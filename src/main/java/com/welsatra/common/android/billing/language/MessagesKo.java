/*
 * Supplies Korean billing messages through the Messages type. Most numbered error getters have no
 * text of their own and delegate to one of five shared getters: retry, network, purchase failed,
 * purchase canceled or check order list. The other error getters return their own literal, as do
 * the purchase and restore status getters. Multi-line texts split their lines with \r\n, and the
 * class keeps no state.
 */
package com.welsatra.common.android.billing.language;

/**
 * Package-private, so only code in this package can name or create it; other code works with it
 * through the Messages type.
 */
class MessagesKo implements Messages {

    /**
     * Codes 101, 122, 199, 201 and 299 all return the generic retry text, so rewording
     * getErrorTryAgain changes every one of them.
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
     * 301 and 442 show the purchase-failed text; 302 and 443 show the canceled text.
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
     * 399, 401, 492, 493 and 499 all fall back to getCheckOrderList.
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
     * Asks the user to check their payment history and contact the customer center; \r\n splits it
     * into two lines when shown.
     */
    @Override
    public String getCheckOrderList() {
        return "결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n" +
                "문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.";
    }

    @Override
    public String getError102() {
        return "상품구입은 1회에 1개 상품만 구입할 수 있습니다.";
    }

    @Override
    public String getError121() {
        return "안드로이드 마켓 앱이 정상적으로 실행되지 않았습니다. 마켓 앱을 확인해 주십시요.";
    }

    @Override
    public String getError202() {
        return "";
    }

    @Override
    public String getError292() {
        return "서버연결을 할 수 없습니다. 잠시 후에 다시 연결해 주세요.";
    }

    @Override
    public String getError293() {
        return "구입하시려면 로그인 하셔야 합니다.";
    }

    @Override
    public String getError402() {
        return "";
    }

    /**
     * Unlike getErrorNetwork, this adds a pointer to the customer center about payment history.
     */
    @Override
    public String getError491() {
        return "네트워크 연결을 확인해 주십시오.\r\n" +
                "결제내역에 문의가 있으시면, 고객센터로 연락해주시기 바랍니다.";
    }

    @Override
    public String getError599() {
        return "";
    }

    @Override
    public String getErrorNetwork() {
        return "서버에 접속할 수 없습니다. 네트워크 연결을 확인해 주십시오.";
    }

    @Override
    public String getErrorTryAgain() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
    public String getPurchaseCanceled() {
        return "결제가 취소되었습니다.";
    }

    @Override
    public String getPurchaseFailed() {
        return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
    }

    @Override
    public String getPurchaseSuccess() {
        return "결제가 완료되었습니다.";
    }

    @Override
    public String getPurchasing() {
        return "결제중…";
    }

    @Override
    public String getRestoreFail() {
        return "구매내역의 복원이 실패했습니다.\r\n" +
                "잠시 후에 다시 시도해 주세요.";
    }

    @Override
    public String getRestoreProgress() {
        return "구매내역 복원중…";
    }

    @Override
    public String getRestoreSuccess() {
        return "복원에 성공했습니다. ";
    }
}
