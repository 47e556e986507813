package cn.rongcloud.rce.lib.model;

/**
 * Kind of a company (t_company.type): an ordinary company of the organisation, or an independent
 * one, which stands as a root of its own.
 */
public enum CompanyType {
    NORMAL_COMPANY(0),
    INDEPENDENT(1);

    private int value;

    CompanyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values are ordinary companies. */
    public static CompanyType getCompanyType(int value) {
        for (CompanyType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NORMAL_COMPANY;
    }
}
