/*
 * Public-field holder for one topic's id, name, image URL, country and creation time.
 */
package com.fenrivik.canewspapers.Model;

public class Topic {
     public int ID;
     public String TopicName;
    public String URLImage;
     public String CountryCode;
     public  String TimeCreate;
}
