/*
 * Groups a titled slider with its CategoryModel and its ordered list of SliderItemModel entries,
 * and VitrinItemModel carries one of these. Every setter returns this for chaining.
 */
package uk.garralix.common.network.response;

import java.util.List;

public class SliderModel extends BaseModel {
    private String title;
    private CategoryModel category;
    private List<SliderItemModel> sliderItems;

    public String getTitle() {
        return title;
    }

    public SliderModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public SliderModel setCategory(CategoryModel category) {
        this.category = category;
        return this;
    }

    public List<SliderItemModel> getSliderItems() {
        return sliderItems;
    }

    /**
     * Only the list reference is stored. Later changes to the caller's list therefore show through
     * getSliderItems, and passing null leaves the slider with no items.
     */
    public SliderModel setSliderItems(List<SliderItemModel> sliderItems) {
        this.sliderItems = sliderItems;
        return this;
    }
}
