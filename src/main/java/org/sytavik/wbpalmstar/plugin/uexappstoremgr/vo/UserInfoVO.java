package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/**
 * The user the page opened the store for; the store's rows are kept per user. The SQL condition
 * reads the user from the connection's table {@code app_user}, which AppDbHelper fills with these
 * values as parameters when it opens the database.
 */
public class UserInfoVO {

    private static String tenantAccount = "undefined_null";
    private static String domainName = "undefined_null";
    private static String userName = "undefined_null";

    public static String toDbSqlString() {
        return "tenantAccount=(SELECT tenantAccount FROM app_user) and domainName=(SELECT domainName FROM app_user)"
                + " and loginName=(SELECT loginName FROM app_user)";
    }

    public static String getTenantAccount() { return tenantAccount; }
    public static void setTenantAccount(String value) { tenantAccount = value; }
    public static String getDomainName() { return domainName; }
    public static void setDomainName(String value) { domainName = value; }
    public static String getUserName() { return userName; }
    public static void setUserName(String value) { userName = value; }
}
