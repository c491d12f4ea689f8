/*
 * An immutable quick-launch entry: id, name, description and icon URL are fixed by the constructor
 * and only read afterwards.
 */
package kd.mpscmm.msbd.workbench.pojo;

/**
 * 快速发起卡片上的一个入口
 */
public class QuickLaunchCardInfo {

    private final String id;

    private final String name;

    private final String description;

    private final String iconUrl;

    /**
     * Values are stored as given; null is not rejected.
     */
    public QuickLaunchCardInfo(String id, String name, String description, String iconUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
