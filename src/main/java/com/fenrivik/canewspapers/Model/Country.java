/*
 * Plain holder for a country's name, code and flag image URL. Each field starts as an empty
 * string, so a getter returns "" rather than null until a setter stores something else; setUrl is
 * the setter behind getFlagUrl.
 */
package com.fenrivik.canewspapers.Model;

public class Country {

    private String CountryName = "";
    private String CountryCode = "";
    private String FlagUrl = "";

    public void setCountryName(String countryName) {
        this.CountryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public void setUrl(String url) {
        this.FlagUrl = url;
    }

    public String getCountryName() {
        return CountryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getFlagUrl() {
        return FlagUrl;
    }

}
