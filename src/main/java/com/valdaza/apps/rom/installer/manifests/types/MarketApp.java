package com.valdaza.apps.rom.installer.manifests.types;

import java.util.List;

/** An app a ROM manifest recommends, shown among its packages under its group. */
public class MarketApp {
    public String packageName;
    public String name;
    public String description;
    public String iconUrl;
    public String group;
    public List<String> links;
}
