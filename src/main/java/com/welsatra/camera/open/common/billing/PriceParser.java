/*
 * Turns a formatted price string such as "1,50€" or "$1.99" into a currency code and a numeric
 * amount. StringChunk splits the string into a symbol and a number. parseWithTemplates first tries
 * the fixed PriceTemplate table, which maps the symbol to a code and the decimal separator to a
 * dot, and the caller's countries may override that code. If no template matches and countries or
 * primaryLocale is given, the symbol is looked up in a symbol-to-Locale map built from the
 * available locales, and the string is parsed with that locale's currency format, falling back to
 * parsing only the number part. Errors are kept in exception; code and amount stay at USD and 1
 * unless a step sets them.
 */
package com.welsatra.camera.open.common.billing;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class PriceParser {
    private static final LogObject LOG = BillingFacade.LOG;
    private static final Number DEFAULT_AMOUNT = 1;
    private static final String DEFAULT_CURRENCY_CODE = "USD";
    private final String price;
    private Exception exception;
    /**
     * These defaults stay when parsing fails, so callers must check hasExpceptionRaised instead of
     * trusting the values alone.
     */
    private String currencyCode = DEFAULT_CURRENCY_CODE;
    private Number amount = DEFAULT_AMOUNT;

    /**
     * Does no parsing; the price is kept only for toString.
     */
    public PriceParser(String price) {
        this.price = price;
    }

    public PriceParser(String price, String[] countries, Locale primaryLocale) {
        this(price, countries, primaryLocale, false);
    }

    public PriceParser(String price, String[] countries, Locale primaryLocale, boolean purge) {
        this(price);

        // An empty price is rejected here because StringChunk starts by reading the first
        // character.
        if (TextUtils.isEmpty(price)) {
            setException(new IllegalArgumentException("Price can't be empty."));
        } else {
            parseInternal(price, countries, primaryLocale, purge);
        }
    }

    /**
     * Builds a parser from known values, with a null price and no exception.
     */
    public PriceParser(String currencyCode, Number amount) {
        this((String) null);

        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Number getAmount() {
        return amount;
    }

    public boolean hasExpceptionRaised() {
        return exception != null;
    }

    /**
     * Compares the amount with Number.equals, which depends on the type, so a Long 1 and a Double
     * 1.0 are not equal. A parser whose own amount or code is null equals nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PriceParser)) {
            return false;
        }

        if (amount == null || currencyCode == null) {
            return false;
        }

        PriceParser other = (PriceParser) obj;
        return other.amount.equals(amount) && other.currencyCode.equals(currencyCode);
    }

    /**
     * Once a step fails, exception stays set, so hasExpceptionRaised is true even when the later
     * fallback parse of the number succeeds.
     */
    private void parseInternal(String price, String[] countries, Locale primaryLocale, boolean purge) {
        StringChunk chunk = new StringChunk(price);
        if (parseWithTemplates(chunk, countries)) {
            LOG.debug("PriceParser table matched");
            return;
        }

        // With neither countries nor a primary locale there is nothing to build a symbol map from,
        // so the defaults stay and no exception is recorded.
        if (countries == null && primaryLocale == null) {
            return;
        }

        // With purge a fresh map is built for each call. Otherwise the shared static map is used,
        // and it is built once from the arguments of the first call that needs it.
        Map<String, Locale> map = purge ? makeCurrencySymbolLocaleMap(countries, primaryLocale) : getCurrencySymbolLocaleMap(countries,
                primaryLocale);
        String symbol = chunk.symbol;
        // An unknown symbol gives a null locale; Currency.getInstance then throws, and the catch
        // below handles it.
        Locale locale = map.get(symbol);
        LOG.debug("PriceParser symbol matching=" + symbol + "->" + locale);

        try {
            currencyCode = Currency.getInstance(locale).getCurrencyCode();
            // currencyCode is assigned before this parse, so if only the parse fails the code from
            // the matched locale is kept while the fallback fills in the amount.
            amount = NumberFormat.getCurrencyInstance(locale).parse(price);
            LOG.debug("PriceParser parsed result1=" + this);
            return;
        } catch (Exception e) {
            setException(e);
            try {
                // Parses only the digits part with the primary locale's number format; a null
                // primaryLocale throws here and is recorded as the exception.
                amount = NumberFormat.getNumberInstance(primaryLocale).parse(chunk.number);
                LOG.debug("PriceParser parsed result2=" + this);
                return;
            } catch (Exception e1) {
                setException(e1);
            }
        }
    }

    /**
     * Templates are tried in table order, and each symbol appears in only one template. A
     * ParseException therefore ends up returning false, and parseInternal falls through to the
     * locale lookup.
     */
    private boolean parseWithTemplates(StringChunk chunk, String[] countries) {
        for (PriceTemplate priceTemplate : PriceTemplate.TEMPLATE_LIST) {
            if (priceTemplate.isMatched(chunk)) {
                String priceString = priceTemplate.getDotConverted(chunk.number);

                try {
                    // The separator has already been turned into a dot, so US number rules apply;
                    // for example, "1,50" from the "€" template becomes "1.50" and parses as 1.5.
                    amount = NumberFormat.getInstance(Locale.US).parse(priceString);
                    currencyCode = priceTemplate.currencyCode;
                    LOG.debug("Template matched1 " + chunk.symbol + " to " + currencyCode);
                    // The first country in the caller's order that the template lists wins; for
                    // example, "$" with countries {"ca"} looks up "CA" and yields CAD instead of
                    // USD.
                    if (countries != null && priceTemplate.countryToCurrencyCodeMap != null) {
                        for (String country : countries) {
                            String countryCurrencyCode = priceTemplate.countryToCurrencyCodeMap.get(country.toUpperCase());
                            if (countryCurrencyCode != null) {
                                currencyCode = countryCurrencyCode;
                                LOG.debug("Template matched2 " + chunk.symbol + " to " + currencyCode + " country=" + country);
                                break;
                            }
                        }
                    }

                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private void setException(Exception exception) {
        LOG.warn("setException", exception);
        this.exception = exception;
    }

    @Override
    public String toString() {
        return price + " = currencyCode:" + currencyCode + ", amount:" + amount + ", e=" + exception;
    }

    /**
     * Binds one symbol to an ISO code, an optional regex for the decimal separator and an optional
     * table of codes by country. Every entry in TEMPLATE_LIST is built with symbol position 0, so
     * a symbol matches whether it stands before or after the number.
     */
    private static class PriceTemplate {
        // @formatter:off
        static final PriceTemplate[] TEMPLATE_LIST = new PriceTemplate[] {
            new PriceTemplate("$", ",", "USD") // 101.88$
                .put("US", "USD")
                .put("AU", "AUD")
                .put("NZ", "NZD")
                .put("HK", "HKD")
                .put("CA", "CAD")
                .put("SG", "SGD")
                .put("TW", "TWD")
                .put("MX", "MXN"),
            new PriceTemplate("US$", ",", "USD"), // 101.88US$
            new PriceTemplate("A$", null, "AUD"), // 101.88A$
            new PriceTemplate("NZ$", null, "NZD"), // 101.88NZ$
            new PriceTemplate("HK$", null, "HKD"), // 101.88HK$
            new PriceTemplate("C$", null, "CAD"), // 101.88C$  canada
            new PriceTemplate("S$", null, "SGD"), // Singapur
            new PriceTemplate("NT$", null, "TWD"),  // Taiwan
            new PriceTemplate("MX$", null, "MXN"), // Mexican
            new PriceTemplate("R$", ",", "BRL"), // Brasili

            new PriceTemplate("¥", null, "JPY"), // 일본
            new PriceTemplate("￥", null, "JPY"), // 일본
            new PriceTemplate("JP¥", null, "JPY"), // 일본
            new PriceTemplate("¥JP", null, "JPY"), // 일본

            // 유럽
            new PriceTemplate("€", ",", "EUR"), // 1,00€
            new PriceTemplate("£", null, "GBP"), //영국

            new PriceTemplate("฿", null, "THB"), // 태국

            new PriceTemplate("kr", "[,:]", "DKK")    // Denmark
                .put("DK", "DKK")   // Denmark        DKK
                .put("NO", "NOK")       // Norway        NOK
                .put("SE", "SEK"),      // Sweden

            new PriceTemplate("Php", null, "PHP"), // Phillipines (필리핀)
            new PriceTemplate("₩", null, "KRW"), // 대한민국
            new PriceTemplate("руб.", ",", "RUB"), // Russia   559,00руб.

            new PriceTemplate("₪", null, "ILS"), // Israel
            new PriceTemplate("Kč", ",", "CZK"), // 체코 299,90Kč
            new PriceTemplate("zł", ",", "PLN"),   // 폴란드 Poland
            new PriceTemplate("CFA", null, "XAF"), // 아프리카 중앙지역 공동 화폐

            // 유로존 이외의 국가
            new PriceTemplate("₴", ",", "UAH"),  // Ukraine
            new PriceTemplate("лв.", ",", "BGN"),   // Bulgarian
            new PriceTemplate("Lt", ",", "LTL"),      // 리투아니아
            new PriceTemplate("Ft", null, "HUF"),    // 헝거리 849 Ft
            new PriceTemplate("AR$", null, "ARS"),   // 아르헨티나
            new PriceTemplate("Ls", ",", "LVL"),   // 라트비아 Lats 9,50 Ls
            new PriceTemplate("R", ",", "ZAR"), // 남아프리카 공화국

            // 겹치는 기호
            new PriceTemplate("₨", null, "INR")   // 인도 등 구 영국식민지. 우선순위를 INR 에 부여.
                .put("IN", "INR") // 인도 (INDIA)
                .put("MU", "MUR") // 모리셔스
                .put("NP", "NPR") // 네팔
                .put("PK", "PKR") // 파키스탄
                .put("SC", "SCR") // Seychelles
                .put("LK", "LKR") // 스리랑카
                .put("BT", "INR"), // 부탄
            new PriceTemplate("Rs.", null, "INR")   // ₨ 의 다른 표기
                .put("IN", "INR") // 인도
                .put("MU", "MUR") // 모리셔스
                .put("NP", "NPR") // 네팔
                .put("PK", "PKR") // 파키스탄
                .put("SC", "SCR") // Seychelles
                .put("LK", "LKR") // 스리랑카
                .put("BT", "INR"), //부탄 (BHUTAN)

            // 더러운 놈들
            new PriceTemplate("\u0e27\u0e2d\u0e19\u0e40\u0e01\u0e32\u0e2b\u0e25\u0e35\u0e43\u0e15\u0e49", null, "KRW"), // 태국어
            new PriceTemplate("韓元", null, "KRW"),

            /* Pure abbreviations. Original trading symbols. ISO 4217 */
            new PriceTemplate("EUR", ",", "EUR"), // 유로화
            new PriceTemplate("USD", ",", "USD"), // 미국
            new PriceTemplate("NOK"), // 노르웨이
            new PriceTemplate("NZD"), // 뉴질랜드
            new PriceTemplate("KRW"), // 대한민국
            new PriceTemplate("DKK"), // 덴마크
            new PriceTemplate("RUB"), // Russia
            new PriceTemplate("MXN"), // Mexican
            new PriceTemplate("BRL"), // Brasili 브라질
            new PriceTemplate("SEK"), // 스웨덴
            new PriceTemplate("CHF"), // 스위스
            new PriceTemplate("SGD"), // 싱가포르
            new PriceTemplate("GBP"),   // 영국
            new PriceTemplate("AUD"), // Australia
            new PriceTemplate("ILS"), // Israil
            new PriceTemplate("INR"), // 인도
            new PriceTemplate("JPY"), // 일본
            new PriceTemplate("CZK"), // 체코
            new PriceTemplate("CAD"), // 캐나다
            new PriceTemplate("PLN"), // 폴란드
            new PriceTemplate("HKD"), // 홍콩
            new PriceTemplate("BND"), // 브루나이
            new PriceTemplate("TWD"), // 대만
            new PriceTemplate("RON", ","), // 루마니아 175,00 RON
            new PriceTemplate("KES"),   // Kenya
            new PriceTemplate("NIO")   // Nicaragua
        };
        // @formatter:on

        private final int symbolPosition;
        private final String symbol;
        /**
         * A regex, not a literal; for example, "[,:]" turns "12:50" into "12.50".
         */
        private final String dot; // 소숫점으로 바꿀 문자 (정규식)
        private final String currencyCode;

        /** symbol 을 통화 코드로도 사용한다. */
        PriceTemplate(String symbol) {
            this(symbol, (String) null);
        }

        /** symbol 을 통화 코드로도 사용한다. */
        PriceTemplate(String symbol, String dot) {
            this(symbol, 0, dot, symbol);
        }

        PriceTemplate(String symbol, String dot, String currencyCode) {
            this(symbol, 0, dot, currencyCode);
        }

        /** symbolPosition: 1 -> symbol 이 앞에 있을 때만 허용, 2 -> symbol 이 뒤에 있을 때만 허용, 0 -> symbol 위치 무시 */
        PriceTemplate(String symbol, int symbolPosition, String dot, String currencyCode) {
            this.symbol = symbol;
            this.symbolPosition = symbolPosition;
            this.dot = dot;
            this.currencyCode = currencyCode;
        }

        /**
         * Created lazily by put, so it stays null for templates that have no country overrides.
         */
        private Map<String, String> countryToCurrencyCodeMap; // key 는 대문자 고정.

        /**
         * Returns this so that entries in the table can chain their country codes.
         */
        PriceTemplate put(String country, String currencyCode) {
            if (countryToCurrencyCodeMap == null) {
                countryToCurrencyCodeMap = new HashMap<String, String>();
            }
            countryToCurrencyCodeMap.put(country, currencyCode);
            return this;
        }

        String getDotConverted(String number) {
            // replaceAll replaces every match of the pattern, not only the last one, and a null
            // dot leaves the number as it is.
            return dot != null ? number.replaceAll(dot, ".") : number;
        }

        boolean isMatched(StringChunk chunk) {
            // Position 1 needs the symbol before the number and position 2 after it; 0 accepts
            // either.
            return symbol.equals(chunk.symbol) && (symbolPosition == 0 || (symbolPosition == 1 && chunk.isFirst)
                    || (symbolPosition == 2 && !chunk.isFirst));
        }
    }

    // FIXME handle symbol more cleanly
    private static class StringChunk {
        /**
         * The run of non-digit, non-space characters next to the number, such as "$", "Rs." or
         * "руб.".
         */
        final String symbol;
        final String number;
        /**
         * True when the string starts with a non-digit, meaning the symbol comes first.
         */
        final boolean isFirst;
        public StringChunk(String value) {
            // 가격이 symbol이 앞에있거나 뒤에 있거나 섞여있다.
            // 첫문자열이 글자인 경우는 symbol이 앞에 있는 경우임.
            if (!Character.isDigit(value.charAt(0))) {
                isFirst = true;

                int i = 0;
                // Consumes the symbol characters from the left; for "Rs. 100" it stops at the
                // space with the symbol "Rs.".
                while (isLetter(value.charAt(i))) {
                    i++;
                }
                symbol = value.substring(0, i);

                // Skips the spaces between the symbol and the first digit, so for "Rs. 100" the
                // number is "100".
                while (!Character.isDigit(value.charAt(i))) {
                    i++;
                }
                number = value.substring(i, value.length());
            } else {
                isFirst = false;

                int i = value.length() - 1;
                // Walks back from the end over the symbol; for "849 Ft" it stops at the space,
                // giving the symbol "Ft".
                while (isLetter(value.charAt(i))) {
                    i--;
                }
                symbol = value.substring(i + 1, value.length());

                // Steps back over the spaces to the last digit, so for "849 Ft" the number is
                // "849", and for "1,50€" it is "1,50".
                while (!Character.isDigit(value.charAt(i))) {
                    i--;
                }
                number = value.substring(0, i + 1);
            }
        }

        /**
         * Anything that is neither a digit nor a space counts, so punctuation such as "$" and "."
         * becomes part of the symbol.
         */
        private static boolean isLetter(char ch) {
            return !Character.isDigit(ch) && !Character.isSpaceChar(ch);
        }
    }

    /**
     * Built once by getCurrencySymbolLocaleMap with double-checked locking; volatile so that other
     * threads see the finished map.
     */
    private static volatile Map<String, Locale> sCurrencySymbolLocaleMap;

    private static Map<String, Locale> getCurrencySymbolLocaleMap(String[] countries, Locale primaryLocale) {
        if (sCurrencySymbolLocaleMap == null) {
            synchronized (PriceParser.class) {
                if (sCurrencySymbolLocaleMap == null) {
                    sCurrencySymbolLocaleMap = makeCurrencySymbolLocaleMap(countries, primaryLocale);
                }
            }
        }

        return sCurrencySymbolLocaleMap;
    }

    /**
     * The first locale stored for a symbol keeps it.
     */
    private static boolean putMapIfEmpty(Map<String, Locale> map, String currencySymbolISO4217, Locale locale) {
        Locale currencyLocale = map.get(currencySymbolISO4217);
        if (currencyLocale == null) {
            map.put(currencySymbolISO4217, locale);
            return true;
        }

        return false;
    }

    /**
     * Replaces the stored locale only when the comparator ranks the new one strictly earlier, so
     * on a tie the existing locale stays.
     */
    private static boolean putMapAfterCompare(Map<String, Locale> map, String currencySymbolISO4217, Locale locale,
            LocaleCountryComparator comparator) {
        Locale currencyLocale = map.get(currencySymbolISO4217);
        if (currencyLocale == null || comparator.compare(locale, currencyLocale) < 0) {
            map.put(currencySymbolISO4217, locale);
            return true;
        }

        return false;
    }

    private static class LocaleCountryComparator implements Comparator<Locale> {
        private String[] candidateCountries;

        public LocaleCountryComparator(String[] candidateCountries) {
            this.candidateCountries = candidateCountries == null ? new String[0] : candidateCountries;
        }

        @Override
        public int compare(Locale lhs, Locale rhs) {
            // Lower order wins: a country's index in the candidate list, for example 0 for the
            // first entry; countries not in the list get the list's length and rank after all
            // listed ones.
            return getOrder(lhs) - getOrder(rhs);
        }

        private int getOrder(Locale locale) {
            String country = locale.getCountry();
            if (country == null) {
                return Integer.MAX_VALUE;
            } else {
                for (int i = 0; i < this.candidateCountries.length; i++) {
                    if (this.candidateCountries[i].equalsIgnoreCase(country)) {
                        return i;
                    }
                }

                return this.candidateCountries.length; // FIXME compare by name
            }
        }
    }

    /**
     * A locale without a country makes Currency.getInstance throw IllegalArgumentException, and
     * such a locale maps to the empty symbol.
     */
    private static String getIso4271SymbolFromLocale(Locale locale) {
        Currency currency = null;
        try {
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
        }

        return getIso4271SymbolFromCurrency(currency);
    }

    private static String getIso4271SymbolFromCurrency(Currency currency) {
        // Returns the currency symbol as Locale.ENGLISH displays it, or "" when there is no
        // currency.
        return currency == null ? "" : currency.getSymbol(Locale.ENGLISH);
    }

    /**
     * Maps each currency symbol to a locale. For every available locale it adds the
     * English-display symbol, where the first locale to claim it keeps it, plus the symbol as
     * shown in primaryLocale and in the locale itself, where the countries order decides between
     * locales.
     */
    private static Map<String, Locale> makeCurrencySymbolLocaleMap(String[] countries, final Locale primaryLocale) {
        Map<String, Locale> map = new HashMap<String, Locale>();
        // The primary locale is added first, so putMapIfEmpty keeps it for its own English symbol
        // over any other locale that uses the same symbol.
        putMapIfEmpty(map, getIso4271SymbolFromLocale(primaryLocale), primaryLocale);

        LocaleCountryComparator localeCountryComparator = new LocaleCountryComparator(countries);

        for (Locale locale : Locale.getAvailableLocales()) {
            Currency currency;
            String isoSymbol;
            try {
                // Locales whose currency can't be resolved are skipped by the continue below.
                currency = Currency.getInstance(locale);
                isoSymbol = getIso4271SymbolFromCurrency(currency);
            } catch (Exception e) {
                continue;
            }
            putMapIfEmpty(map, isoSymbol, locale);

            try {
                String primaryLocaleCurrencySymbol = currency.getSymbol(primaryLocale);
                // Skipped when it equals the English symbol, which has already been entered for
                // this currency.
                if (!isoSymbol.equals(primaryLocaleCurrencySymbol)) {
                    putMapAfterCompare(map, primaryLocaleCurrencySymbol, locale, localeCountryComparator);
                }
            } catch (Throwable t) {
            }

            try {
                String itSelfCurrencySymbol = currency.getSymbol(locale);
                if (!isoSymbol.equals(itSelfCurrencySymbol)) {
                    // The locale's own-language symbol can differ from the English one, and this
                    // lets such native spellings map back to a locale.
                    putMapAfterCompare(map, itSelfCurrencySymbol, locale, localeCountryComparator);
                }
            } catch (Throwable t) {
            }
        }

        return map;
    }

}
