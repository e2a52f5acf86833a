/*
 * Plain holder for a Backendless FavoriteData row, mapped by property name. Favorite queries on
 * FLink and ownerId and removes rows by objectId.
 */
package com.jallalio.moree.tvApp.MyFavorite;

public class FavoriteData {
    /**
     * These field names serve as the column names in the where clauses Favorite builds, such as
     * FLink and ownerId.
     */
    private String objectId, FLink, FPic, FName, ownerId, error;
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    public String getObjectId() {        return objectId;    }
    public void setObjectId(String objectId) {this.objectId = objectId;}
    public String getFLink() {
        return FLink;
    }
    public void setFLink(String FLink) {
        this.FLink = FLink;
    }
    public String getFPic() {
        return FPic;
    }
    public void setFPic(String FPic) {
        this.FPic = FPic;
    }
    public String getFName() {
        return FName;
    }
    public void setFName(String FName) {
        this.FName = FName;
    }
    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
