/*
 * Holds one site entry: ids, a display name and URL with backup copies, a list position, int flags
 * for default, favorite, sync and hide, a load time, an encoding, a feed status, a checked flag,
 * and an image URL with raw image bytes. The URL setters store their input after
 * Utitlites.EncryptionString. The URL getters return the stored text unchanged when it contains
 * "http" and otherwise pass it through Utitlites.DecryptionString. Callers therefore read a plain
 * URL whether the value came in plain through the constructor or encrypted through a setter.
 */
package com.fenrivik.canewspapers.Model;

public class SiteItem {
    /**
     * Only setId assigns this field, so it stays 0 on any object built by either constructor until
     * setId is called.
     */
    int _id;
    int siteID;
    String siteItemName;
    String siteItemURL;
    String siteItemNameBackup;
    String siteItemURLBackup;
    int position;
    int isDefault;
    int isFavorite;
    long loadedTime;
    int isSync;
    String encoding;
    private String feedStatus;
    int isHide;
    /**
     * Starts true on every new object, while the int flags start at 0 unless the constructor sets
     * them.
     */
    boolean ischeckedflag=true;
    String siteItemImageURL;
    /**
     * The constructor and both image accessors store and return this same array reference, so the
     * caller and this object share the bytes.
     */
    byte[] imageArray;

    /**
     * Leaves every field at its Java default except ischeckedflag, so the URL getters need a URL
     * set before they are called.
     */
    public SiteItem()
    {

    }

    /**
     * Parameter order differs from field order: the two backup strings come before _siteItemURL.
     * The two URLs are stored as given, without the encryption their setters apply.
     */
    public SiteItem( int _siteID, String siteItemName,String siteItemNameBackup,String siteItemURLBackup, String _siteItemURL,
                     int _position, int isDefault, int isFavorite, long loadedTime, int isSync,String _siteItemImageURL,byte[] imageArray)
    {
        this.siteID=_siteID;
        this.siteItemName = siteItemName;
        this.siteItemURL = _siteItemURL;
        this.siteItemNameBackup=siteItemNameBackup;
        this.siteItemURLBackup=siteItemURLBackup;
        this.position = _position;
        this.isDefault = isDefault;
        this.isFavorite =isFavorite;
        this.loadedTime = loadedTime;
        this.isSync = isSync;
        this.siteItemImageURL=_siteItemImageURL;
        this.imageArray=imageArray;
    }

    public int getID() {
        return this._id;
    }
    public void setId(int id) {
        this._id = id;
    }
    public String getSiteItemName() {
        return this.siteItemName;
    }
    public void setSiteItemName(String siteItemName) {
        this.siteItemName = siteItemName;
    }
    public String getSiteItemURL() {
        // Plain URLs are returned as is, anything else is stored encrypted
        if(this.siteItemURL.contains("http"))
        {
            return this.siteItemURL;
        }
        else return Utitlites.DecryptionString(this.siteItemURL);
    }
    /**
     * The encrypted text is what gets stored. getSiteItemURL only decrypts it when that text
     * contains no "http".
     */
    public void setSiteItemURL(String siteItemURL) {
        this.siteItemURL = Utitlites.EncryptionString(siteItemURL);
    }
    public int getSiteID() {
        return this.siteID;
    }
    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }
    public int getPosition() {
        return this.position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getIsDefault() {
        return this.isDefault;
    }
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
    public int getIsFavorite() {
        return this.isFavorite;
    }
    public void setIsFavorite(int preferred) {
        this.isFavorite = preferred;
    }
    public long getLoadedTime() {
        return this.loadedTime;
    }
    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }
    public int getIsSync() {
        return this.isSync;
    }
    public void setIsSync(int sync) {
        this.isSync = sync;
    }

    public String getEncoding() {
        return this.encoding;
    }
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    public String getFeedStatus() {
        return this.feedStatus;
    }
    public void setFeedStatus(String status) {
        this.feedStatus = status;
    }
    public String getSiteItemNameBackup() {
        return this.siteItemNameBackup;
    }
    public void setSiteItemNameBackup(String siteItemName) {
        this.siteItemNameBackup = siteItemName;
    }
    public String getSiteItemURLBackup() {
        // Same rule as getSiteItemURL: the backup must not be null, and only a value without
        // "http" is decrypted.
        if(this.siteItemURLBackup.contains("http"))
        {
            return this.siteItemURLBackup;
        }
        else return Utitlites.DecryptionString(this.siteItemURLBackup);
    }
    public void setSiteItemURLBackup(String siteItemURL) {
        this.siteItemURLBackup = Utitlites.EncryptionString(siteItemURL);
    }
    public int getIsHide() {
        return this.isHide;
    }
    public void setIsHide(int isHide) {
        this.isHide = isHide;
    }
    public boolean ischeckedflag() {
        return this.ischeckedflag;
    }
    public void setIscheckedflag(boolean ischeckedflag){this.ischeckedflag=ischeckedflag;}
    /**
     * Unlike the two URLs above, the image URL is stored and returned without encryption.
     */
    public String getSiteItemImageURL(){return siteItemImageURL;};
    public void setSiteItemImageURL(String _siteItemImageURL){this.siteItemImageURL=_siteItemImageURL;};

    public byte[] getSiteItemImageArray(){return this.imageArray;};
    public void setSiteItemImageArray(byte[] imageArray){this.imageArray=imageArray;};


}
