/*
 * Factory for server endpoints: each method builds a new WebLink from a base URL, a fixed path and
 * a boolean flag. Most paths sit under getApiBaseUrl; the APK version file and download directory
 * sit under getWebBaseUrl. Base URLs are resolved through baseUrl on every call, so a system
 * property set at runtime affects links created afterwards. The flag is false for every NonAuth
 * path and for a few public lists such as dictionaries, advertisements, company products and
 * raiders. It is true for user, order, project, message and distribution calls.
 */
package tj.proj.org.aprojectemployee;

import tj.proj.org.aprojectemployee.model.WebLink;

public class ApiEndpoints {

    /**
     * All Order endpoints, including delete, create, cancel, appraise and the list and lookup
     * calls, pass true.
     */
    public static WebLink deleteMyOrder() {
        return new WebLink(getApiBaseUrl() + "Order/DelMyOrder", true);
    }

    public static WebLink getProjectsForOrder() {
        return new WebLink(getApiBaseUrl() + "Project/GetProjectsForOrder", true);
    }

    public static WebLink getMyOrderById() {
        return new WebLink(getApiBaseUrl() + "Order/GetMyOrderById", true);
    }
    public static WebLink createOrder() {
        return new WebLink(getApiBaseUrl()+ "Order/Create", true);
    }

    public static WebLink cancelOrder() {
        return new WebLink(getApiBaseUrl() + "Order/Cancel", true);
    }

    public static WebLink getProductionLinesByCompany() {
        return new WebLink(getApiBaseUrl() + "ProductionLine/GetProductionLinesByCompanyId", true);
    }

    public static WebLink getUsedProductionTimes() {
        return new WebLink(getApiBaseUrl() + "Order/GetUsedProductionTimes", true);
    }

    public static WebLink getDictionaries() {
        // One of the few paths outside NonAuth built with false.
        return new WebLink(getApiBaseUrl() + "Dictionary/GetDictionarys", false);
    }

    public static WebLink sendAdvice() {
        return new WebLink(getApiBaseUrl() + "Users/Advice", true);
    }

    public static WebLink appraiseOrder() {
        return new WebLink(getApiBaseUrl() + "Order/Appraise", true);
    }

    public static WebLink getProjectOrderSumList() {
        return new WebLink(getApiBaseUrl() + "Project/ProjectOrderSumList", true);
    }

    public static WebLink getProjectOrderSum() {
        return new WebLink(getApiBaseUrl() + "Project/ProjectOrderSum", true);
    }

    /**
     * The Message group covers list, detail, delete, read flags and unread count, each built with
     * true.
     */
    public static WebLink getMessages() {
        return new WebLink(getApiBaseUrl() + "Message/Get", true);
    }

    public static WebLink deleteMessage() {
        return new WebLink(getApiBaseUrl() + "Message/Delete", true);
    }

    public static WebLink getMessageDetail() {
        return new WebLink(getApiBaseUrl() + "Message/Detail", true);
    }

    public static WebLink setMessageRead() {
        return new WebLink(getApiBaseUrl() + "Message/SetRead", true);
    }

    public static WebLink setAllMessagesRead() {
        return new WebLink(getApiBaseUrl() + "Message/SetAllRead", true);
    }

    public static WebLink getUnreadMessageCount() {
        return new WebLink(getApiBaseUrl() + "Message/UnReadCount", true);
    }

    /**
     * The Distribution endpoints and the GPS upload below all pass true.
     */
    public static WebLink getOrderDistributions() {
        return new WebLink(getApiBaseUrl() + "Distribution/GetOrderDistributions", true);
    }

    public static WebLink getDistributionDetail() {
        return new WebLink(getApiBaseUrl() + "Distribution/Detail", true);
    }

    public static WebLink getDriverSum() {
        return new WebLink(getApiBaseUrl() + "Distribution/DriverSum", true);
    }

    public static WebLink getDistributionState() {
        return new WebLink(getApiBaseUrl() + "Distribution/State", true);
    }

    public static WebLink uploadGps() {
        return new WebLink(getApiBaseUrl() + "Gps/Upload", true);
    }
    public static WebLink getApkVersionUrl() {
        // Built on the web base rather than the API base, like the directory link below.
        return new WebLink(getWebBaseUrl() + "Andriod/personal/ApkVersion.txt",false);
    }

    /**
     * 下载最新版本的地址
     */
    public static WebLink getPersonalApkDirectoryUrl() {
        // Ends with "/" so a file name can be appended directly.
        return new WebLink(getWebBaseUrl() + "Andriod/personal/",false);
    }

    public static WebLink getCompanyProductPropertiesByClass() {
        // Like getCompanyProducts, this CompanyProduct path is built with false.
        return new WebLink(getApiBaseUrl() + "CompanyProduct/GetCompanyProductPropertysByClass", false);
    }

    /**
     * System property api.base.url, else the URL given here. Paths are appended to it, so a
     * trailing "/" is added when missing.
     */
    public static String getApiBaseUrl() {
        return baseUrl("api.base.url", "http://api.appserver.example/");
    }

    public static WebLink getVehicleByUser() {
        return new WebLink(getApiBaseUrl() + "Vehicle/GetVehicleByUser", true);
    }

    public static WebLink getRaidersList() {
        return new WebLink(getApiBaseUrl() + "Raiders/RaidersList", false);
    }

    public static WebLink getRaidersDetail() {
        return new WebLink(getApiBaseUrl() + "Raiders/RaidersDetail", false);
    }

    /**
     * System property web.base.url, else the URL given here (with a trailing "/", as above).
     */
    public static String getWebBaseUrl() {
        return baseUrl("web.base.url", "http://www.appserver.example/");
    }

    /**
     * A missing or blank property falls back to the default. Otherwise the value is trimmed and
     * given a trailing slash, so " x/y " becomes "x/y/" and "x/y/" is kept as is.
     */
    private static String baseUrl(String property, String defaultUrl) {
        String url = System.getProperty(property);
        if (url == null || url.trim().isEmpty()) {
            return defaultUrl;
        }
        // Trimming before the slash check keeps "x/ " from turning into "x/ /".
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * 登录
     */
    public static WebLink login() {
        // Login, verification codes, registration and password recovery all live under NonAuth and
        // pass false.
        return new WebLink(getApiBaseUrl() + "NonAuth/Login", false);
    }

    /**
     * 发送验证码
     */
    public static WebLink sendVerifyCode() {
        return new WebLink(getApiBaseUrl() + "NonAuth/SendVerifyCode", false);
    }

    /**
     * 验证验证码
     */
    public static WebLink verifyCode() {
        return new WebLink(getApiBaseUrl() + "NonAuth/VerifyCode", false);
    }

    /**
     * 注册用户
     */
    public static WebLink createUser() {
        return new WebLink(getApiBaseUrl() + "NonAuth/Create", false);
    }

    public static WebLink changePassword() {
        // Changing a password sits under Users with true, while the forgot-password pair below is
        // under NonAuth with false.
        return new WebLink(getApiBaseUrl() + "Users/ChangePassword", true);
    }

    public static WebLink sendForgotPasswordCode() {
        return new WebLink(getApiBaseUrl() + "NonAuth/ForgotPasswordSend", false);
    }

    public static WebLink forgotPassword() {
        return new WebLink(getApiBaseUrl() + "NonAuth/ForgotPassword", false);
    }

    public static WebLink editUser() {
        return new WebLink(getApiBaseUrl() + "Users/Edit", true);
    }

    public static WebLink changeAvatar() {
        return new WebLink(getApiBaseUrl() + "Users/ChangeAvatar", true);
    }

    public static WebLink getHomePageAdvertisement() {
        return new WebLink(getApiBaseUrl() + "Advertisement/HomePage", false);
    }

    public static WebLink getCompanyList() {
        return new WebLink(getApiBaseUrl() + "NonAuth/CompanyList", false);
    }

    /**
     * Two company-detail links exist: this Company path with true and the NonAuth one below with
     * false.
     */
    public static WebLink getCompanyDetail() {
        return new WebLink(getApiBaseUrl() + "Company/Detail", true);
    }

    public static WebLink getNonAuthCompanyDetail() {
        return new WebLink(getApiBaseUrl() + "NonAuth/CompanyDetail", false);
    }

    public static WebLink getCompanyIntroductions() {
        return new WebLink(getApiBaseUrl() + "NonAuth/CompanyIntroductionsEx", false);
    }

    public static WebLink followUser() {
        return new WebLink(getApiBaseUrl() + "Users/Follow", true);
    }

    public static WebLink unfollowUser() {
        return new WebLink(getApiBaseUrl() + "Users/Unfollow", true);
    }

    public static WebLink getCompanyProducts() {
        return new WebLink(getApiBaseUrl() + "CompanyProduct/GetCompanyProducts", false);
    }

    public static WebLink getMyFollows() {
        return new WebLink(getApiBaseUrl() + "Users/MyFollows", true);
    }

    public static WebLink getMyProjects() {
        return new WebLink(getApiBaseUrl() + "Project/GetMyProjects", true);
    }

    public static WebLink getProjectDetail() {
        return new WebLink(getApiBaseUrl() + "Project/Detail", true);
    }

    public static WebLink createProject() {
        return new WebLink(getApiBaseUrl() + "Project/Create", true);
    }

    public static WebLink editProject() {
        return new WebLink(getApiBaseUrl() + "Project/Edit", true);
    }

    public static WebLink deleteProject() {
        return new WebLink(getApiBaseUrl() + "Project/Delete", true);
    }

    public static WebLink getMyOrders() {
        return new WebLink(getApiBaseUrl() + "Order/GetMyOrders", true);


    }
}
