/*
 * Plain holder for one channel record: id, picture, name, keyword, link, watch count, info and
 * rating. MostWatched loads these through Backendless persistence and copies selected fields into
 * new instances. The adapters read the name, keyword and picture for display.
 */
package com.jallalio.moree.tvApp;

public class Item_Data {
    private String objectId;
    private String Pic;
    private String Name;
    private String KeyWord;
    private String Link;
    /**
     * Watch count; MostWatched's query orders channels by a "watched" column from highest to
     * lowest.
     */
    private int watched;
    private String info;
    private float rating;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getKeyWord() {
        return KeyWord;
    }

    public void setKeyWord(String keyWord) {
        KeyWord = keyWord;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
