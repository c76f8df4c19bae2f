/*
 * Holds one notification topic as Gson reads it. The JSON keys FCMTopicCode and IsSubscribe map
 * through @SerializedName, and the other fields use their own names. The subscription state is
 * kept as an int, and isCheck turns it into a boolean.
 */
package com.fenrivik.canewspapers.Model;

import com.google.gson.annotations.SerializedName;

public class FCMTopic {
    /**
     * Integer rather than int, so an ID absent from the JSON stays null.
     */
    private Integer ID;
    private String TopicName;
    @SerializedName("FCMTopicCode")
    private String TopicCode;
    private String URL;
    private String CountryCode;
    @SerializedName("IsSubscribe")
    private int isSubscribe;

    public int getIsSubscribe() {
        return isSubscribe;
    }

    /**
     * Only exactly 1 counts as subscribed; 0, 2 or -1 all give false.
     */
    public boolean isCheck() {
        if (isSubscribe == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String topicName) {
        this.TopicName = topicName;
    }

    public String getTopicCode() {
        return TopicCode;
    }

    public void setTopicCode(String topicCode) {
        this.TopicCode = topicCode;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }
}
