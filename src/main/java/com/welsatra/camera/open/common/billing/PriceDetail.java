/*
 * Holds one product's store price as a display string, an amount in micro-units and an upper-cased
 * currency code, built either from SkuDetails or from raw values. getAmount turns the micros into
 * a decimal string, and isPriceDetailAvailable accepts the detail only when both the amount and
 * the code are usable.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.common.android.billing.google.iab3.SkuDetails;
import com.welsatra.common.android.utils.model.BaseModel;

import jp.naver.android.commons.lang.StringUtils;

public class PriceDetail extends BaseModel {

    static final int ISO_CURRENCY_CODE_LENGTH = 3;
    /**
     * Package-private, so MarketPriceGetter reads it directly.
     */
    String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public String getPrice() {
        return this.price;
    }

    /**
     * 금액을 반환한다. 소숫점 이하 3번째자리까지 표시되며, 소숫점 이하 세 자리가 모두 0이면 소숫점 이하는 생략된다.
     *
     * @return 금액
     */
    public String getAmount() {
        // Integer division splits the micros into whole units and thousandths. For example,
        // 4990000 gives 4 and 990, shown as "4.990"; 1234567 gives 1 and 234, shown as "1.234",
        // because digits below a thousandth are dropped; 3000000 gives "3".
        long unit = priceAmountMicros / 1000000;
        long subUnit = priceAmountMicros % 1000000 / 1000;

        return subUnit > 0 ? String.format("%d.%03d", unit, subUnit) : Long.toString(unit);
    }

    /**
     * 통화 코드를 대문자로 반환한다. 설정되지 않은 경우 null 이 반환될 수 있다.
     *
     * @return 통화 코드. e.g., USD, JPY, KRW
     */
    public String getCurrencyCode() {
        return this.priceCurrencyCode;
    }

    /**
     * Leaves the amount at 0 and the code null, so isPriceDetailAvailable is false;
     * getNonNullPriceFromCache returns this kind of object on a cache miss.
     */
    public PriceDetail() {
    }

    public PriceDetail(String price, long priceAmountMicros, String priceCurrencyCode) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        setPriceCurrencyCode(priceCurrencyCode);
    }

    public PriceDetail(SkuDetails skuDetail) {
        this.price = skuDetail.getPrice();
        this.priceAmountMicros = skuDetail.getPriceAmountMicros();
        setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
    }

    /**
     * A null code leaves the field null instead of failing, and any other code is stored
     * upper-cased.
     */
    private void setPriceCurrencyCode(String priceCurrencyCode) {
        if (priceCurrencyCode == null) {
            return;
        }

        this.priceCurrencyCode = priceCurrencyCode.toUpperCase();
    }

    /**
     * True only for a positive amount and a code of exactly three A–Z letters. For example, "usd"
     * is stored as "USD" and passes, "US$" fails the letter check, and null fails the empty check.
     */
    public boolean isPriceDetailAvailable() {
        if (priceAmountMicros <= 0) {
            return false;
        }

        if (StringUtils.isEmpty(priceCurrencyCode)) {
            return false;
        }

        if (!priceCurrencyCode.matches("[A-Z]+")) {
            return false;
        }

        if (priceCurrencyCode.length() != ISO_CURRENCY_CODE_LENGTH) {
            return false;
        }

        return true;
    }
}
