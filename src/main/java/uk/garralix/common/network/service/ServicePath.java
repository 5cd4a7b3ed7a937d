/*
 * Holds the relative URL paths used in ServiceAPI's annotations. They must be compile-time
 * constants because Java annotation values accept only constant expressions. None of them starts
 * with a slash, so Retrofit resolves each one against the base URL's path, which must then end in
 * a slash. Each {name} segment is a placeholder filled by the matching @Path parameter; for
 * example, ITEM with code A1 becomes item/getItem/A1.
 */
package uk.garralix.common.network.service;

public class ServicePath {
    public static final String ACCOUNT_REGISTER = "account/register";
    public static final String EMAIL_REGISTER = "account/registerByEmail";
    /**
     * Holds the same text as ACCOUNT_REGISTER, so both names address the same endpoint.
     */
    public static final String MCI_REQUEST = "account/register";
    public static final String ACCOUNT_GET_MY_DASHBOARD = "account/getMyDashboard";
    public static final String ACCOUNT_GET_MY_TEAM_INFO = "account/getMyTeamInfo";
    /**
     * Paths are sent verbatim, so every segment must stay exactly what the server expects,
     * character for character, spelling included.
     */
    public static final String ACCOUNT_RENEW_ACTIVATION_CODE = "account/renew-activatation-code/{cellPhone}";
    public static final String ACCOUNT_ACTIVE = "account/app-activate/{activationCode}/{sessionID}";
    public static final String ACCOUNT_SET_INITIAL_PASSWORD = "account/app-set-initial-password/{activationCode}/{sessionID}";
    public static final String FORGOT_PASSWORD = "account/forgot-password/{cellPhone}";
    public static final String UPLOAD_FILE = "upload-file";
    public static final String GET_MY_INFORMATION = "account/my-information";
    public static final String ACCOUNT_UPDATE_MY_PROFILE = "account/update-my-profile";
    public static final String LOGOUT = "logout";
    /**
     * ITEM and GET_ITEM_BY_ID each take one path value, but under different prefixes:
     * item/getItem/{code} versus item/{id}.
     */
    public static final String ITEM = "item/getItem/{code}";
    public static final String CHECK_APP_UPDATE = "item/check-app-update/{applicationId}/{versionCode}";
    public static final String GET_TOKEN = "url/get-token";
    public static final String GET_CATEGORIES = "category/search-by-user-type";
    public static final String SUBSCRIPTION_MCI_ACTIVATE = "subscription/mci-activate";
    public static final String SUBSCRIPTION_BAZAAR = "subscription/bazar";
    public static final String SUBSCRIPTION_MCI = "subscription/mci";
    public static final String SUBSCRIPTION_PRICE_LIST = "subscription/price-list";
    public static final String SUBSCRIPTION_BANK = "subscription/bank/{day}/{mobile}";
    public static final String SUBSCRIPTION_VOUCHER = "subscription/voucher";
    public static final String GET_VITRIN = "vitrine/get-vitrin/{parentId}";
    public static final String RELATED_ITEMS = "item/related-items/{id}";
    public static final String GET_ITEM_BY_ID = "item/{id}";
    public static final String GET_FILE_INFO = "static/get-file-info/{id}";
    public static final String GET_CITY_VITRIN = "vitrine/get-city-vitrin";
    public static final String GET_PROVINCE_VITRIN = "vitrine/get-province-vitrin";
    public static final String GET_MY_CITY = "city/my-city";
    public static final String LOGIN = "login";
    public static final String GOOGLE_LOGIN = "google-login";
    public static final String FACEBOOK_LOGIN = "facebook-login";
    public static final String SAVE_COMMENT = "comment/save";
    public static final String SEARCH_COMMENT = "comment/search";
    /**
     * This is the only path that carries a version segment.
     */
    public static final String SET_AD_INFO = "tracker/v1/set-ad-info";


    /**
     * None of the financial paths has a placeholder, so every argument of the matching ServiceAPI
     * methods travels in the query string or the body.
     */
    public static final String FINANCIAL_GET_MY_DIRECT_INCOME = "financial/getMyDirectIncome";
    public static final String FINANCIAL_GET_SATTLEMENT_LIST = "financial/get-settlement-list";
    public static final String FINANCIAL_SET_BANK_ACCOUNT = "financial/set-bank-account";
    public static final String FINANCIAL_REQUEST_PORCENTAGE_SETTLEMENT = "financial/request-pourcentage-settlement";
    public static final String FINANCIAL_GET_BANK_ACCOUNT = "financial/get-bank-account";
    public static final String CHANGE_PASSWORD = "account/change-password";
}
