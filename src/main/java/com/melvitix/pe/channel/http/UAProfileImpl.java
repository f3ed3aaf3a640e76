/*
 * Describes one device's UA profile: the constructor fixes the URL and whether the profile is
 * known, and setters fill in the rest. Only the URL, the enabled flag, vendor, model and character
 * rows have getters; the pixel sizes, capabilities and versions are read back only by toString.
 * Unset ints read 0 and unset strings read null, and toString prints them as they are.
 */
package com.melvitix.pe.channel.http;

public class UAProfileImpl implements UAProfile {
    private final String url;
    private final boolean enabled;
    private int bitsPerPixel;
    private int ratioX;
    private int ratioY;
    private int screenSizeCharX;
    /**
     * ScreenPageSizeResolver reads this as the number of text lines; 0 there means an unknown
     * screen and gives the default page size of 10.
     */
    private int screenSizeCharY;
    private int screenSizeX;
    private int screenSizeY;
    private int softKeysNumber;
    private boolean colorCapable;
    private boolean frameCapable;
    private boolean tableCapable;
    private boolean imageCapable;
    private boolean javaScriptEnabled;
    private boolean standardFontProportional;
    private String model;
    private String vendor;
    private String wapVersion;
    private String xhtmlVersion;

    /**
     * Nothing else is set here, so a profile built without setters prints zeros, false and null.
     */
    public UAProfileImpl(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }

    public String getURL() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public int getScreenSizeCharY() {
        return screenSizeCharY;
    }

    public void setBitsPerPixel(int bitsPerPixel) {
        this.bitsPerPixel = bitsPerPixel;
    }

    public void setRatioX(int ratioX) {
        this.ratioX = ratioX;
    }

    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
    }

    public void setScreenSizeCharX(int screenSizeCharX) {
        this.screenSizeCharX = screenSizeCharX;
    }

    public void setScreenSizeCharY(int screenSizeCharY) {
        this.screenSizeCharY = screenSizeCharY;
    }

    public void setScreenSizeX(int screenSizeX) {
        this.screenSizeX = screenSizeX;
    }

    public void setScreenSizeY(int screenSizeY) {
        this.screenSizeY = screenSizeY;
    }

    public void setSoftKeysNumber(int softKeysNumber) {
        this.softKeysNumber = softKeysNumber;
    }

    public void setColorCapable(boolean colorCapable) {
        this.colorCapable = colorCapable;
    }

    public void setFrameCapable(boolean frameCapable) {
        this.frameCapable = frameCapable;
    }

    public void setTableCapable(boolean tableCapable) {
        this.tableCapable = tableCapable;
    }

    public void setImageCapable(boolean imageCapable) {
        this.imageCapable = imageCapable;
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public void setStandardFontProportional(boolean standardFontProportional) {
        this.standardFontProportional = standardFontProportional;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setWAPVersion(String wapVersion) {
        this.wapVersion = wapVersion;
    }

    public void setXHTMLVersion(String xhtmlVersion) {
        this.xhtmlVersion = xhtmlVersion;
    }

    public String toString() {
        // String.valueOf turns a null URL into "null" instead of failing, and the flag inserts "
        // (unknown) " for a profile that is not enabled. Example: vendor V, model M, 240x320 px
        // and 20x12 chars print as "V.M screen 240x320 px, 20x12 chars, ...".
        return new StringBuffer(String.valueOf(url)).append(enabled ? " " : " (unknown) ").append(vendor).append('.')
                .append(model).append(" screen ").append(screenSizeX).append('x').append(screenSizeY).append(" px, ")
                .append(screenSizeCharX).append('x').append(screenSizeCharY).append(" chars, ").append(bitsPerPixel)
                .append(" bpp, ratio ").append(ratioX).append(':').append(ratioY).append(", soft keys ")
                .append(softKeysNumber).append(", colour ").append(colorCapable).append(", frames ").append(frameCapable)
                .append(", tables ").append(tableCapable).append(", images ").append(imageCapable)
                .append(", JavaScript ").append(javaScriptEnabled).append(", proportional font ")
                .append(standardFontProportional).append(", WAP ").append(wapVersion).append(", XHTML ")
                .append(xhtmlVersion).toString();
    }
}
