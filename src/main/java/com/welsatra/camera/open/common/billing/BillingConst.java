/*
 * String constants shared by the billing code. They cover JSON response keys (order id, confirm
 * URL, code, result, message, error, level, retriable, status, nonce) and request parameter names
 * for product, app, store, device, section, price and currency. They also fix the app id and store
 * code values, name the keys for the force-enabled and available product lists, and give the shop
 * sub-path.
 */
package com.welsatra.camera.open.common.billing;

public class BillingConst {
    public final static String KEY_ORDER_ID = "orderId";
    public final static String KEY_CONFIRM_URL = "billingGatewayPayConfirmUrl";
    public final static String KEY_RETURN_PARAM = "returnParam";
    public final static String KEY_CODE = "code";
    public final static String KEY_RESULT = "result";
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_ERROR = "error";
    public final static String KEY_LEVEL = "level";
    public final static String KEY_RETRIABLE = "retriable";
    public final static String KEY_STATUS = "status";
    public final static String KEY_NONCE = "nonce";
    public final static String PARAM_PRODUCT_ID = "productId";
    /**
     * Holds the same text as KEY_RETURN_PARAM, so both constants address the same field name.
     */
    public final static String PARAM_RETURN_PARAM = "returnParam";
    public final static String APP_ID_CAMERA = "YOUR_APP_ID";
    public final static String PARAM_APP_ID = "appId";
    public final static String PARAM_APP_STORE_CODE = "appStoreCode";
    public final static String PARAM_DEVICE_ID = "deviceId";
    public final static String PARAM_SECTION_ID = "sectionId";
    public final static String VALUE_APP_STORE_CODE = "GOOGLE";
    public final static String PARAM_CURRENCY = "currency";
    public final static String PARAM_LOCATION = "location";
    public final static String PARAM_PRICE = "price";
    public final static String PARAM_PRICE_STRING = "priceString";
    public final static String PARAM_PRICE_CORRECT = "priceCorrect";
    public final static String PARAM_DEFAULT_PRICE = "defaultPrice";
    public final static String PARAM_DEFAULT_CURRENCY = "defaultCurrency";
    public final static String PARAM_PRICE_INFO = "priceInfo";
    public final static String KEY_FORCE_ENABLED_PRODUCTS = "forceEnabledProduct";
    public final static String KEY_AVAILABLE_PRODUCTS = "availableProducts";
    public static final String SHOP_SUB_URL = "/shop";
}
