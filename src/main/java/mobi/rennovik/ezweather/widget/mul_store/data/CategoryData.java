/*
 * Holds a store category's id, name, image URL, type and gid, all filled through setters; the
 * class exposes no getters, so nothing here reads them back.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * A store category.
 */
public class CategoryData {
    private int id;
    private String name;
    private String imgUrl;
    private int type;
    private int gid;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }
}
