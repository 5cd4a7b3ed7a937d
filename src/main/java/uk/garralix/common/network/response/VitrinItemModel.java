/*
 * Holds one section of a vitrine, with slots for a banner, a slider, a tag and a list of
 * categories, each null until set. Nothing here limits a section to one kind, so a reader finds
 * the content by checking which slots are non-null.
 */
package uk.garralix.common.network.response;

import java.util.List;

public class VitrinItemModel extends BaseModel {
    private BannerModel banner = null;
    private SliderModel slider = null;
    private TagModel tag = null;
    private List<CategoryModel> category = null;

    public BannerModel getBanner() {
        return banner;
    }

    public VitrinItemModel setBanner(BannerModel banner) {
        this.banner = banner;
        return this;
    }

    public SliderModel getSlider() {
        return slider;
    }

    public VitrinItemModel setSlider(SliderModel slider) {
        this.slider = slider;
        return this;
    }

    public TagModel getTag() {
        return tag;
    }

    public VitrinItemModel setTag(TagModel tag) {
        this.tag = tag;
        return this;
    }

    /**
     * This getter reads the field category, and its matching setter is setCategory, not
     * setCategories.
     */
    public List<CategoryModel> getCategories() {
        return category;
    }

    public VitrinItemModel setCategory(List<CategoryModel> category) {
        this.category = category;
        return this;
    }
}
