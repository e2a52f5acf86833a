/*
 * Holds one channel error record as four strings: name, picture, link and text. Each field has a
 * plain getter and setter. Backendless fills these objects when ErrorChannels is queried, and
 * ErrorAdapter displays them.
 */
package com.jallalio.moree.tvApp.Error;

public class ErrorChannels {
    private String errorChannelName;
    private String errorChannelPic;
    private String errorChannelLink;
    private String errorChannelText;

    public String getErrorChannelName() {
        return errorChannelName;
    }

    public void setErrorChannelName(String errorChannelName) {
        this.errorChannelName = errorChannelName;
    }

    public String getErrorChannelLink() {
        return errorChannelLink;
    }

    public void setErrorChannelLink(String errorChannelLink) {
        this.errorChannelLink = errorChannelLink;
    }

    /**
     * The only property ErrorAdapter reads when it builds a row.
     */
    public String getErrorChannelText() {
        return errorChannelText;
    }

    public void setErrorChannelText(String errorChannelText) {
        this.errorChannelText = errorChannelText;
    }

    public String getErrorChannelPic() {
        return errorChannelPic;
    }

    public void setErrorChannelPic(String errorChannelPic) {
        this.errorChannelPic = errorChannelPic;
    }
}
