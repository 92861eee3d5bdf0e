package com.valdaza.apps.rom.installer.manifests.types;

/** A sponsored website of the master manifest, with its social links and its app. */
public class SiteInfo {
    public String name;
    public String description;
    public String url;
    public String iconUrl;
    public String facebookUrl;
    public String twitterUrl;
    public String githubUrl;
    public String homepageUrl;
    public String packageName;
}
