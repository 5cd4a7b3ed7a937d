/*
 * Describes a catalogue item with text fields, file and preview references, counters, a price,
 * several lists and nested models. Items can nest through subItems, and each category is a full
 * CategoryModel that may carry its own children, so one item can hold a deep graph. Every setter
 * stores the given reference as it is and returns this, so lists and the metadata map are shared
 * with the caller. Unset references are null, and viewCount, rank and price default to 0.
 */
package uk.garralix.common.network.response;

import java.util.List;
import java.util.Map;

import uk.garralix.common.enums.DocumentType;

@SuppressWarnings("unused")
public class ItemModel extends BaseModel {

    private String subject;
    private String itemIcon;
    private String version;
    private String packageName;
    private String contentURL;
    private String briefIntroduction;
    private String description;
    /**
     * Paired with fileType, but the two are set apart and nothing checks that they match.
     */
    private String file;
    private String fileType;
    /**
     * mainPreviewFile and mainPreviewFileType form a second pair of this kind, separate from the
     * previewFiles list.
     */
    private String mainPreviewFile;
    private String mainPreviewFileType;
    /**
     * viewCount and rank are ints with no range check, so negative values are accepted.
     */
    private int viewCount;
    private int rank;
    /**
     * A long, so it can hold values beyond the int range used by viewCount and rank; no sign check
     * is made.
     */
    private long price;
    private List<CategoryModel> categories;
    /**
     * labels and pictures are plain String lists, not LabelModel or FileModel objects.
     */
    private List<String> labels;
    private List<String> pictures;
    /**
     * Each PreviewFileModel entry carries its own title, description and contentType.
     */
    private List<PreviewFileModel> previewFiles;
    /**
     * Refers to this same class, so code that walks subItems recursively gets no depth limit or
     * cycle guard here and has to rely on the data forming a tree.
     */
    private List<ItemModel> subItems;
    private ContentOwnerModel contentOwnerModel;
    /**
     * A DocumentType tag that is null until set.
     */
    private DocumentType baseType;
    /**
     * Declared as Map, unlike FileModel's HashMap, so any Map implementation can be passed in;
     * values come back as Object and need casting.
     */
    private Map<String, Object> metadata;

    public String getSubject() {
        return subject;
    }

    public ItemModel setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public ItemModel setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ItemModel setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public ItemModel setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getContentURL() {
        return contentURL;
    }

    public ItemModel setContentURL(String contentURL) {
        this.contentURL = contentURL;
        return this;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public ItemModel setBriefIntroduction(String briefIntroduction) {
        this.briefIntroduction = briefIntroduction;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ItemModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getFile() {
        return file;
    }

    public ItemModel setFile(String file) {
        this.file = file;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public ItemModel setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public String getMainPreviewFile() {
        return mainPreviewFile;
    }

    public ItemModel setMainPreviewFile(String mainPreviewFile) {
        this.mainPreviewFile = mainPreviewFile;
        return this;
    }

    public String getMainPreviewFileType() {
        return mainPreviewFileType;
    }

    public ItemModel setMainPreviewFileType(String mainPreviewFileType) {
        this.mainPreviewFileType = mainPreviewFileType;
        return this;
    }

    public int getViewCount() {
        return viewCount;
    }

    public ItemModel setViewCount(int viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public int getRank() {
        return rank;
    }

    public ItemModel setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public long getPrice() {
        return price;
    }

    public ItemModel setPrice(long price) {
        this.price = price;
        return this;
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public ItemModel setCategories(List<CategoryModel> categories) {
        this.categories = categories;
        return this;
    }

    public List<String> getLabels() {
        return labels;
    }

    public ItemModel setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public ItemModel setPictures(List<String> pictures) {
        this.pictures = pictures;
        return this;
    }

    public List<PreviewFileModel> getPreviewFiles() {
        return previewFiles;
    }

    public ItemModel setPreviewFiles(List<PreviewFileModel> previewFiles) {
        this.previewFiles = previewFiles;
        return this;
    }

    /**
     * Returns the stored list itself, so changing it changes this item.
     */
    public List<ItemModel> getSubItems() {
        return subItems;
    }

    public ItemModel setSubItems(List<ItemModel> subItems) {
        this.subItems = subItems;
        return this;
    }

    public ContentOwnerModel getContentOwnerModel() {
        return contentOwnerModel;
    }

    public ItemModel setContentOwnerModel(ContentOwnerModel contentOwnerModel) {
        this.contentOwnerModel = contentOwnerModel;
        return this;
    }

    public DocumentType getBaseType() {
        return baseType;
    }

    public ItemModel setBaseType(DocumentType baseType) {
        this.baseType = baseType;
        return this;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public ItemModel setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
        return this;
    }
}
