/*
 * Holds server addresses, endpoint paths with query templates, and analytics event names in one
 * place. The relative paths carry no host, so a base URL has to be prepended to them. Templates
 * that contain %s are meant for String.format, with the arguments in the order of the
 * placeholders; others end in "=" and take a value by concatenation. server() lets a JVM system
 * property send a call to another host, and ESavdoApp applies it to every Picasso image request.
 */
package uz.greenwhite.esavdo.api;

public final class Const {

    /**
     * SOLIQ ends in a path segment rather than a slash, unlike the two base addresses.
     */
    public static final String
            ESAVDO_API2_URL = "http://203.0.113.10:8080/eSavdoAPI_2/",
            ESAVDO_PAYCARD_URL = "https://shop.example/paycard/",
            SOLIQ = "http://decl.soliq.uz/fizint/m3/gettin";

    /**
     * Where the JVM system property "esavdo.server" is set (e.g. "http://127.0.0.1:8089"), it
     * replaces the scheme, host and port of an address the app calls, keeping the path.
     */
    public static String server(String url) {
        // The property is read on every call, so changing it at run time affects the next address
        // that passes through here.
        String server = System.getProperty("esavdo.server");
        // The regex needs a letters-only scheme followed by "://" and matches up to the first
        // slash after it. A relative path such as ORDER_JSON has no scheme, so it is returned
        // unchanged.
        return server == null || server.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /**
     * SERVICE_ITEM ends in "id=", so the item id is appended to it; SERVICE_PAY has no query at
     * all.
     */
    public static final String
            //Payment
            SERVICE_LIST = "payment.jsp?login=API_LOGIN&pass=API_PASSWORD&action=1",
            SERVICE_ITEM = "payment.jsp?login=API_LOGIN&pass=API_PASSWORD&action=2&id=",
            SERVICE_PAY = "api/External/ProcessEssPayment";

    /**
     * Bare jsp names with no query, unlike the getList and userInfo templates.
     */
    public static final String
            ORDER_JSON = "orderJSON.jsp",
            ADD_ORDER_JSON = "addOrderJSON.jsp",
            PUSH = "push.jsp",
            USER_SET_JSON = "userSetJSON.jsp";

    /**
     * Each report template takes one %s for the id; the bracketed param text has no placeholder
     * and is sent literally.
     */
    public static final String
            REPORT_BANK_CARD = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[CardNumber]",
            REPORT_LOGIN_NUMBER = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[abonentnumber]",
            REPORT_SERVICE_OF_TYPE = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[serviceName]";

    public static final String
            REGISTER_USER = "api/External/RegisterUser",
            SEND_REGISTER_SMS = "api/External/SendRegisterSmS",
            BANK_CARD_GET_SMS_CODE = "api/External/SendSmsToCardHolder",
            BANK_CARD_SMS_CODE_VERIFY = "api/External/ValidateSms",
            CHECK_BALANCE = "api/External/CheckBalance2";

    /**
     * N_SEARCH_PRODUCT takes one %s for the search text and fixes page 1, 100 items per page and a
     * price range from 0 to 1000000000, so each call returns at most the first 100 matches.
     */
    public static final String
            N_USER_AUTH_JSP = "userAuth.jsp",
            N_HOME_ALL_PRODUCT_CATEGORY = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=11",
            N_SEARCH_PRODUCT = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=27&id=0&minSum=0&maxSum=1000000000&rate=0&search=%s&manaf=&atr=&page=1&pageLen=100&vendor=",
            N_MY_ORDER = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=14",
            N_ORDER_PRODUCT = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=15&id=";

    // Credit
    public static final String
            N_CREDIT_ORDER = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=10",
            N_CREDIT_LIST = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=12&id=";

    /**
     * It ends in "creditItemId=", so the id is appended by concatenation; N_CREDIT_LIST,
     * N_ORDER_PRODUCT and WEB work the same way.
     */
    public static final String
            N_CREDIT_ORDER_PAYMENT = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=24&creditItemId=";

    /**
     * N_CARD_LIST, N_ADDRESS_LIST and N_MESSAGE_LIST carry only an action number, without the
     * login and pass parameters that the other userInfo templates have.
     */
    public static final String
            N_BANK_CARDS = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=32",
            N_CARD_LIST = "userInfo.jsp?action=29",
            N_ADDRESS_LIST = "userInfo.jsp?action=8",
            N_BASIC_DATA = "userInfo.jsp?login=API_LOGIN&pass=API_PASSWORD&action=2",
            N_MESSAGE_LIST = "userInfo.jsp?action=34";

    public static final String
            DELIVER_METHOD = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=9",
            WEB = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=13&id=";

    /**
     * The three shipping variants differ only in the action value: 1, 3 or 4. CATEGORY_PRODUCT and
     * PRODUCT_DETAIL_IMAGE_LIST take one %s for the id. SERVICE_REPORT_INFO takes six, in order:
     * id, dateFrom, dateTo, service, card and abonent.
     */
    public static final String
            SHIPPING_METHOD = "setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=1",
            SHIPPING_METHOD_FOR_VIP = "setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=3",
            SHIPPING_METHOD_FOR_CREDIT = "setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=4",
            VIP_CLIENT = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=23",
            VIP_INFO = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=30&name=customersettings.vipcartdescription",
            CATEGORY_PRODUCT = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=27&id=%s&minSum=0&maxSum=1000000000&rate=0&search=&manaf=&atr=&page=1&pageLen=100&vendor=",
            PRODUCT_DETAIL_IMAGE_LIST = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=16&id=%s",
            SERVICE_REPORT_INFO = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&id=%s&action=22&dateFrom=%s&dateTo=%s&service=%s&card=%s&abonent=%s";

    /**
     * Event names are grouped by the word before the dash. The ones with \"%s\" are filled by
     * String.format, so the value ends up inside literal double quotes: SERVICE_NAME with x gives
     * Services-"x".
     */
    public static final String SERVICE_LAUNCH = "Services-Launched";
    public static final String SERVICE_PAYMENT_SUCCESS = "Services-\"%s\" payment succeed";
    public static final String SERVICE_NAME = "Services-\"%s\"";
    public static final String SERVICE_PAYMENT_FAILED = "Services-\"%s\" payment failed";
    public static final String SERVICE_PAYMENT_START = "Services-\"%s\" payment started";
    public static final String ERRORS_SERVER = "Errors-Server error";
    public static final String ERRORS_INTERNAL = "Errors-Internal error";
    public static final String GOODS_SEARCH = "Goods-Search";
    public static final String GOODS_NAME = "Goods-\"%s\"";
    public static final String GOODS_PAY_NOW = "Goods-\"%s\" pay now";
    public static final String GOODS_ADD_CARD = "Goods-\"%s\" Add to card";
    public static final String GOODS_PAY_NOW_ORDER = "Goods-\"%s\" pay now order";
    public static final String GOODS_PAY_NOW_ORDER_SUCCESS = "Goods-\"%s\" pay now order succeed";
    public static final String GOODS_PAY_NOW_ORDER_FAILED = "Goods-\"%s\" pay now order failed";
    public static final String GOODS_CREDIT = "Goods-\"%s\" credit";
    public static final String GOODS_CREDIT_SUCCESS = "Goods-\"%s\" credit success";
    public static final String GOODS_CREDIT_FAILED = "Goods-\"%s\" credit failed";
    public static final String GOODS_SEND_REQUEST_SUCCESS = "Goods-Send request succeed";
    public static final String GOODS_LAUNCH = "Goods-Launched";
    public static final String ON_BOARDING_EXIT_APP = "Onboarding-Exit from app";
    public static final String ON_BOARDING_REGISTER_SUCCESS = "Onboarding-Registration succeed";
    public static final String ON_BOARDING_REGISTER_FAILED = "Onboarding-Registration failed";
    public static final String ON_BOARDING_RESET_PASSWORD_SUCCESS = "Onboarding-Reset password succeed";
    public static final String ON_BOARDING_RESET_PASSWORD_FAILED = "Onboarding-Reset password failed";
    public static final String ON_BOARDING_LAUNCH = "Onboarding-Application launched";
    public static final String ON_BOARDING_LOGIN_FAILED = "Onboarding-Login failed";
    public static final String ON_BOARDING_LOGIN_SUCCESS = "Onboarding-Login succeed";
    public static final String ON_BOARDING_GET_CODE = "Onboarding-Get code";
    public static final String ON_BOARDING_GET_CODE_FAILED = "Onboarding-Get code failed";
    public static final String ON_BOARDING_GET_CODE_SUCCESS = "Onboarding-Get code succeed";
    public static final String ON_BOARDING_ADD_ADDRESS = "Onboarding-Add address";
    public static final String ON_BOARDING_ADD_ADDRESS_SUCCESS = "Onboarding-Add address succeed";
    public static final String ON_BOARDING_ADD_ADDRESS_FAILED = "Onboarding-Add address failed";
    public static final String ON_BOARDING_ADD_CARD_SUCCESS = "Onboarding-Add card succeed";
    public static final String ON_BOARDING_ADD_CARD_FAILED = "Onboarding-Add card failed";
    public static final String ON_BOARDING_CABINET = "Onboarding-Cabinet";
    public static final String ON_BOARDING_REGISTER = "Onboarding-Registration";

    /**
     * SERVICE_IMAGE takes one %s. HOME_CATEGORY_IMAGE takes three and joins them as
     * first_second.third. Loaded through Picasso, both still pass through server().
     */
    public static final String
            SERVICE_IMAGE = "https://shop.example/service/cabinet/images/services/%s.jpg",
            HOME_CATEGORY_IMAGE = "http://shop.example/content/images/thumbs/%s_%s.%s";
}
