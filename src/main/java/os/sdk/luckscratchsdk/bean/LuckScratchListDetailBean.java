package os.sdk.luckscratchsdk.bean;

/**
 * One cell of the detail page's 3x3 grid. Type 2 is the prize cell carrying the amount, type 1
 * an image cell.
 */
public class LuckScratchListDetailBean {
    public static final int TYPE_PRIZE = 2;

    private int type;
    private int imageId;
    private float money;

    public LuckScratchListDetailBean(int type, int imageId, float money) {
        this.type = type;
        this.imageId = imageId;
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public int getImageId() {
        return imageId;
    }

    public float getMoney() {
        return money;
    }
}
