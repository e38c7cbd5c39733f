package os.sdk.luckscratchsdk.bean;

import java.io.Serializable;

/**
 * One card of the list page. Serializable, because the page saves its list through
 * ScratchPrefs.saveObject.
 */
public class LuckScratchListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageName;
    private int imageId;
    // long, because the detail page reads the "luckBalance" extra with getLongExtra
    private long money;

    public LuckScratchListBean(String imageName, int imageId, int money) {
        this.imageName = imageName;
        this.imageId = imageId;
        this.money = money;
    }

    public String getImageName() {
        return imageName;
    }

    public int getImageId() {
        return imageId;
    }

    public long getMoney() {
        return money;
    }
}
