package com.cydelor.shop.server.response;

/**
 * A particle effect of the server's list: its name, thumbnail and package URLs.
 */
public class Particle {
    private String name;
    private String thumbUrl;
    private String packageUrl;

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}
