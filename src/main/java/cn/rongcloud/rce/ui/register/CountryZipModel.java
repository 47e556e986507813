package cn.rongcloud.rce.ui.register;

/**
 * One row of the country picker: the country's name, its dialling code ("+86") and the index
 * letter it is filed under.
 */
public class CountryZipModel {
    private String countryName;
    private String zipCode;
    private String firstChar;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }
}
