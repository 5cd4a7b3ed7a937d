/*
 * The body returned by ServiceAPI.getVitrin, getCityVitrin and getProvinceVitrin, which return it
 * directly instead of inside a ServiceResponse. It holds an ordered list of VitrinItemModel
 * sections and a separate ItemModel list, and both are null until set.
 */
package uk.garralix.common.network.response;

import java.util.List;

public class VitrinModel extends BaseModel {
    private List<VitrinItemModel> vitrine = null;
    private List<ItemModel> items = null;

    public List<VitrinItemModel> getVitrine() {
        return vitrine;
    }

    public VitrinModel setVitrine(List<VitrinItemModel> vitrine) {
        this.vitrine = vitrine;
        return this;
    }

    public List<ItemModel> getItems() {
        return items;
    }

    public VitrinModel setItems(List<ItemModel> items) {
        this.items = items;
        return this;
    }
}
