// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api.resources;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class ResourcePack {
    private int version;
    private final Map<String, BufferedImage> icons = new HashMap<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addIcon(String name, BufferedImage icon) {
        icons.put(name, icon);
    }

    public BufferedImage getIconByName(String name) {
        return icons.get(name);
    }
}
