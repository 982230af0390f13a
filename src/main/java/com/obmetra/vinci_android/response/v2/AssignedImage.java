/*
 * Describes one image entry as held in BestOffer's assigned_images list: dimensions, display mode,
 * ordering, text and an image path string. Gson fills each field from its @SerializedName key, or
 * from the field name where no annotation is given. The class has no logic, so each getter returns
 * exactly what the parser or a setter last stored.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AssignedImage {

    @SerializedName("display_mode")
    private Integer displayMode;
    @SerializedName("image_width")
    private Integer imageWidth;
    @SerializedName("image_height")
    private Integer imageHeight;
    /**
     * description and title are declared Object, so Gson picks the Java type from the JSON value:
     * a string stays a String, a number becomes a Double and an object becomes a LinkedTreeMap.
     * Callers must check the type before casting, unlike descriptionTextOnly, which is a typed
     * String field.
     */
    private Object description;
    @SerializedName("description_text_only")
    private String descriptionTextOnly;
    /**
     * order, id and the two dimensions are boxed Integer values that stay null when the key is
     * missing, so unboxing them into int without a null check throws NullPointerException. A
     * fractional JSON number such as 640.5 in any of them makes Gson reject the whole parse.
     */
    private Integer order;
    private Object title;
    private Integer id;
    @SerializedName("image_path")
    private String imagePath;
    /**
     * The map starts empty, and within this class only setAdditionalProperty adds to it.
     * getAdditionalProperties hands out this same instance, so changes a caller makes to the
     * returned map are seen by this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @return
     *     The displayMode
     */
    public Integer getDisplayMode() {
        return displayMode;
    }

    /**
     * 
     * @return
     *     The imageWidth
     */
    public Integer getImageWidth() {
        return imageWidth;
    }

    /**
     * 
     * @return
     *     The imageHeight
     */
    public Integer getImageHeight() {
        return imageHeight;
    }

    /**
     * 
     * @return
     *     The description
     */
    public Object getDescription() {
        return description;
    }

    /**
     * 
     * @return
     *     The descriptionTextOnly
     */
    public String getDescriptionTextOnly() {
        return descriptionTextOnly;
    }

    /**
     * 
     * @return
     *     The order
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * 
     * @return
     *     The title
     */
    public Object getTitle() {
        return title;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The imagePath
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param displayMode
     *     The display_mode
     */
    public void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * 
     * @param imageWidth
     *     The image_width
     */
    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 
     * @param imageHeight
     *     The image_height
     */
    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(Object description) {
        this.description = description;
    }

    /**
     * 
     * @param descriptionTextOnly
     *     The description_text_only
     */
    public void setDescriptionTextOnly(String descriptionTextOnly) {
        this.descriptionTextOnly = descriptionTextOnly;
    }

    /**
     * 
     * @param order
     *     The order
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(Object title) {
        this.title = title;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @param imagePath
     *     The image_path
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}
