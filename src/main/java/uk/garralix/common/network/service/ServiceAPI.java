/*
 * Declares the client's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method returns a Call that sends one request when executed or enqueued.
 * Every path comes from a ServicePath constant, and each {name} placeholder must be bound by an
 * @Path parameter of the same name, or Retrofit throws when the method is first called. Most
 * results come wrapped in ServiceResponse and searches in SearchServiceResponse, while the vitrine
 * calls return VitrinModel bare and registerWithEmail returns the raw ResponseBody. A Call runs
 * only once, so clone it to repeat a request.
 */
package uk.garralix.common.network.service;

import static uk.garralix.common.network.service.ServicePath.*;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uk.garralix.common.enums.UserType;
import uk.garralix.common.enums.VoucherSubscription;
import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.network.request.CommentDTO;
import uk.garralix.common.network.request.ProfileDTO;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.request.SearchDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.AppUpdateModel;
import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.common.network.response.CommentModel;
import uk.garralix.common.network.response.DashboardModel;
import uk.garralix.common.network.response.FileModel;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.MyLocationModel;
import uk.garralix.common.network.response.SettlementModel;
import uk.garralix.common.network.response.ShopAccountMarketingModel;
import uk.garralix.common.network.response.ShopAccountProfileModel;
import uk.garralix.common.network.response.SubscriptionPriceModel;
import uk.garralix.common.network.response.TeamModel;
import uk.garralix.common.network.response.VitrinModel;

public interface ServiceAPI {
    // account
    @POST(ACCOUNT_REGISTER)
    Call<ServiceResponse<String>> accountRegister(@Body RegisterDTO registerDTO);

    @GET(ACCOUNT_GET_MY_DASHBOARD)
    Call<ServiceResponse<DashboardModel>> accountGetMyDashboard();

    /**
     * cellPhone fills the {cellPhone} segment. Retrofit URL-encodes path values by default, and a
     * null value makes building the request throw.
     */
    @GET(ACCOUNT_RENEW_ACTIVATION_CODE)
    Call<ServiceResponse<String>> accountRenewActivationCode(@Path("cellPhone") String cellPhone);

    @GET(ACCOUNT_ACTIVE)
    Call<ServiceResponse<String>> accountActive(@Path("activationCode") String activationCode,
                                                @Path("sessionID") String sessionID);

    /**
     * This uses the same cellPhone path binding as accountRenewActivationCode, applied to
     * FORGOT_PASSWORD.
     */
    @GET(FORGOT_PASSWORD)
    Call<ServiceResponse<String>> forgotPassword(@Path("cellPhone") String cellPhone);

    @FormUrlEncoded
    @POST(ACCOUNT_SET_INITIAL_PASSWORD)
    Call<ServiceResponse<Boolean>> accountSetInitialPassword(@Path("activationCode") String activationCode,
                                                             @Path("sessionID") String sessionID,
                                                             @Field("newPassword") String newPassword);

    @GET(GET_MY_INFORMATION)
    Call<ServiceResponse<AccountModel>> getMyInformation();

    /**
     * The payload is a TeamModel, which holds the parent's mobile and node code plus the member
     * list.
     */
    @GET(ACCOUNT_GET_MY_TEAM_INFO)
    Call<ServiceResponse<TeamModel>> accountGetMyTeamInfo();

    /**
     * The ProfileDTO is serialized as the body by the configured converter. The reply carries an
     * AccountModel, the same type that getMyInformation returns.
     */
    @POST(ACCOUNT_UPDATE_MY_PROFILE)
    Call<ServiceResponse<AccountModel>> accountUpdateMyProfile(@Body ProfileDTO profileDTO);

    /**
     * Both passwords travel as form fields. The Void type argument means the wrapper carries no
     * data value.
     */
    @FormUrlEncoded
    @POST(CHANGE_PASSWORD)
    Call<ServiceResponse<Void>> changePassword(
            @Field("currentPassword") String currentPassword,
            @Field("newPassword") String newPassword
    );


    // logout
    @POST(LOGOUT)
    Call<ServiceResponse<Void>> logout();


    // url
    @GET(GET_TOKEN)
    Call<ServiceResponse<String>> getToken(@Query("url") String url,
                                           @Query("item") String item,
                                           @Query("goods") String goods,
                                           @Query("lat") String lat,
                                           @Query("lng") String lng,
                                           @Query("mobileId") String mobileId);


    // vitrin
    @GET(GET_VITRIN)
    Call<VitrinModel> getVitrin(@Path("parentId") String parentId,
                                @Query("userType") UserType userType);


    // subscription
    @GET(SUBSCRIPTION_MCI_ACTIVATE)
    Call<ServiceResponse<String>> mciActivate(@Query("code") String code,
                                              @Query("sessionID") String sessionID,
                                              @Query("mobile") String mobile);

    /**
     * code is sent as a query parameter. Retrofit omits a query parameter whose value is null
     * rather than sending it empty.
     */
    @GET(SUBSCRIPTION_BAZAAR)
    Call<ServiceResponse<Boolean>> subscriptionBazaar(@Query("code") String code);

    @GET(SUBSCRIPTION_MCI)
    Call<ServiceResponse<String>> subscriptionMci(@Query("mobile") String mobile);

    /**
     * The payload is a list of SubscriptionPriceModel entries, each with a day count and a price.
     */
    @GET(SUBSCRIPTION_PRICE_LIST)
    Call<ServiceResponse<ArrayList<SubscriptionPriceModel>>> getSubscriptionPriceList();

    /**
     * day is an int written into the path as decimal text. For example, day 30 and mobile m give
     * subscription/bank/30/m.
     */
    @GET(SUBSCRIPTION_BANK)
    Call<ServiceResponse<Boolean>> subscriptionBank(@Path("day") int day,
                                                    @Path("mobile") String mobile);

    /**
     * Unlike the other subscription calls, the payload here is a VoucherSubscription value rather
     * than a String or a Boolean.
     */
    @GET(SUBSCRIPTION_VOUCHER)
    Call<ServiceResponse<VoucherSubscription>> voucherSubscribe(@Query("code") String code,
                                                                @Query("mobile") String mobile);


    // item
    @GET(CHECK_APP_UPDATE)
    Call<ServiceResponse<AppUpdateModel>> checkAppUpdate(@Path("applicationId") String applicationId,
                                                         @Path("versionCode") Integer versionCode);

    /**
     * The SearchDTO is POSTed as the body, and userType is added as a query parameter after
     * Retrofit's string conversion turns it into text.
     */
    @POST(GET_CATEGORIES)
    Call<ServiceResponse<ArrayList<CategoryModel>>> getCategories(@Body SearchDTO searchDTO,
                                                                  @Query("userType") UserType userType);

    /**
     * Looks an item up by code through ITEM, while getItem does the same by id through
     * GET_ITEM_BY_ID.
     */
    @GET(ITEM)
    Call<ServiceResponse<ItemModel>> item(@Path("code") String code);

    /**
     * Declared as a POST but sends no body, so the id travels only in the path.
     */
    @POST(RELATED_ITEMS)
    Call<ServiceResponse<ArrayList<ItemModel>>> getRelatedItems(@Path("id") String id);

    @GET(GET_ITEM_BY_ID)
    Call<ServiceResponse<ItemModel>> getItem(@Path("id") String id);

    @POST(SAVE_COMMENT)
    Call<ServiceResponse<CommentModel>> saveComment(@Body CommentDTO commentDTO);

    /**
     * The payload is an ArrayList of CommentModel, with a Pagination alongside it.
     */
    @POST(SEARCH_COMMENT)
    Call<SearchServiceResponse<CommentModel>> searchComment(@Body SearchDTO searchDTO);


    // static
    @GET(GET_FILE_INFO)
    Call<ServiceResponse<FileModel>> getFileInfo(@Path("id") String id);


    // city
    @GET(GET_CITY_VITRIN)
    Call<VitrinModel> getCityVitrin(@Query("lat") double lat,
                                    @Query("lng") double lng);

    /**
     * lat and lng are doubles sent as query text; for example, 35.5 becomes lat=35.5.
     * getCityVitrin and getProvinceVitrin take the same pair but return VitrinModel unwrapped.
     */
    @GET(GET_MY_CITY)
    Call<ServiceResponse<MyLocationModel>> getMyCity(@Query("lat") double lat,
                                                     @Query("lng") double lng);

    @GET(GET_PROVINCE_VITRIN)
    Call<VitrinModel> getProvinceVitrin(@Query("lat") double lat,
                                        @Query("lng") double lng);


    // login
    @FormUrlEncoded
    @POST(LOGIN)
    Call<ServiceResponse<String>> login(@Field("username") String username,
                                        @Field("password") String password,
                                        @Field("fcmToken") String fcmToken);

    /**
     * The caller builds the OkHttp RequestBody, so the caller also picks its content type and
     * encoding, and no converter touches it.
     */
    @POST(GOOGLE_LOGIN)
    Call<ServiceResponse<String>> googleLogin(@Body RequestBody accessToken);

    /**
     * This has the same raw-body contract as googleLogin, applied to FACEBOOK_LOGIN.
     */
    @POST(FACEBOOK_LOGIN)
    Call<ServiceResponse<String>> facebookLogin(@Body RequestBody accessToken);

    /**
     * Returns the raw OkHttp ResponseBody instead of a ServiceResponse. The caller must parse it
     * and close it so the connection is released.
     */
    @POST(EMAIL_REGISTER)
    Call<ResponseBody> registerWithEmail(@Body RegisterDTO registerDTO);


    /*financial*/
    @GET(FINANCIAL_GET_MY_DIRECT_INCOME)
    Call<ServiceResponse<ShopAccountMarketingModel>> financialGetMyDirectIncome();

    /**
     * Paged in the same way as searchComment: a SearchDTO goes in, and a SettlementModel list plus
     * a Pagination comes back.
     */
    @POST(FINANCIAL_GET_SATTLEMENT_LIST)
    Call<SearchServiceResponse<SettlementModel>> financialGetSettlementList(@Body SearchDTO searchDTO);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(FINANCIAL_SET_BANK_ACCOUNT)
    Call<ServiceResponse<Void>> financialSetBankAccount(
            @Query("shabaNumber") String shabaNumber,
            @Query("cardNumber") String cardNumber,
            @Query("bank") String bank
    );

    /**
     * Takes no arguments and returns a Void payload, so the only thing the caller learns is
     * whether the request succeeded.
     */
    @GET(FINANCIAL_REQUEST_PORCENTAGE_SETTLEMENT)
    Call<ServiceResponse<Void>> financialRequestPorcentageSettlement();

    /**
     * The bank details come back in a ShopAccountProfileModel, in its bankCardNumber,
     * bankShabaNumber, bank and bankAccountStatus fields.
     */
    @GET(FINANCIAL_GET_BANK_ACCOUNT)
    Call<ServiceResponse<ShopAccountProfileModel>> financialGetBankAccount();


    // tracker
    @POST(SET_AD_INFO)
    Call<ServiceResponse<String>> setAdInfo(@Body AdInfoDTO adInfoDTO);
}
