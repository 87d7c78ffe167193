/*
 * Models a radio station for the player: an id, images for light and dark backgrounds and for the
 * player screen, a category, one localized RadioInfoDTO, an external stream type and social
 * profile handles. The RadioDTO constructor narrows the per-language lists to the entry matching
 * the language from SharedPreferencesHelper, falling back to the first entry. The
 * FeaturedContentDTO constructor builds a minimal station instead. The class is marked for
 * Parceler and travels through Radio$$Parcelable, which uses the no-argument constructor and sets
 * fields by name.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Radio implements Serializable {

    private String id;

    private String imageLightBg;

    private String imageDarkBg;

    private CategoryDTO category;

    /**
     * Holds a single language's info, not the full list that RadioDTO carries.
     */
    private RadioInfoDTO radioInfo;

    private String type;

    private String externalStreamType;

    private String image;

    private String imagePlayer;

    private boolean isExternalStream;

    private String facebookProfile;

    private String instagramProfile;

    private String twitterProfile;

    private String whatsappProfile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public void setImageLightBg(String imageLightBg) {
        this.imageLightBg = imageLightBg;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public void setImageDarkBg(String imageDarkBg) {
        this.imageDarkBg = imageDarkBg;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public RadioInfoDTO getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfos(RadioInfoDTO radioInfo) {
        this.radioInfo = radioInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    /**
     * Radio$$Parcelable.read relies on this to create an empty instance before filling its fields
     * reflectively.
     */
    public Radio(){

    }

    /**
     * Copies the plain fields from the DTO and picks one localized category and info.
     * isExternalStream is not copied and stays false.
     */
    public Radio(RadioDTO radio, CategoryDTO category) {
        this.id = radio.getId();
        this.imageLightBg = radio.getImageLightBg();
        this.imageDarkBg = radio.getImageDarkBg();
        this.type = radio.getType();
        this.image = radio.getImage();
        this.imagePlayer = radio.getImagePlayer();

        this.facebookProfile = radio.getFacebookProfile();
        this.twitterProfile = radio.getTwitterProfile();
        this.instagramProfile = radio.getInstagramProfile();
        this.whatsappProfile = radio.getWhatsappProfile();

        // A null category leaves this.category null. Otherwise the object passed in is itself
        // narrowed and stored; see findCategory.
        if(category != null){
            this.category = findCategory(category);
        }
        // getRadioInfos must not return null; an empty list leaves radioInfo null, which also
        // keeps findRadioInfo's get(0) from running on an empty list.
        if (radio.getRadioInfos().size() > 0) {
            this.radioInfo = findRadioInfo(radio.getRadioInfos());
        }
        if(radio.getPublishingPoint() != null){
            externalStreamType = radio.getPublishingPoint().getExternalStreamType();
        }
    }


    /**
     * Returns the first info whose upper-cased language code equals the selected language, else
     * the first element. Example: with codes "en" and "es" and "ES" selected, it returns the "es"
     * entry; with "FR" selected, it returns "en". A match needs the stored selection in upper
     * case, and a null language code throws.
     */
    private RadioInfoDTO findRadioInfo(List<RadioInfoDTO> radioInfos){
        for(RadioInfoDTO param: radioInfos){
            if(param.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                return param;
            }
        }
        return radioInfos.get(0);
    }

    /**
     * Narrows the category's infos to one entry: the first for the selected language, or the first
     * of all when none matches. It returns the same object it was given, so the caller's
     * CategoryDTO is changed in place. getCategoryInfos must be non-null, and non-empty when
     * nothing matches, or get(0) throws.
     */
    private CategoryDTO findCategory(CategoryDTO category){
        List<CategoryInfoDTO>  selectedCategoryInfos = category.getCategoryInfos();
        List<CategoryInfoDTO> categoryInfos = new ArrayList<>();
        category.setCategoryInfos(null);
        for(CategoryInfoDTO categoryInfo: selectedCategoryInfos){
            if(categoryInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                categoryInfos.add(categoryInfo);
                category.setCategoryInfos(categoryInfos);
                return category;
            }
        }
        categoryInfos.add(selectedCategoryInfos.get(0));
        category.setCategoryInfos(categoryInfos);
        return category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        isExternalStream = externalStream;
    }

    /**
     * Builds a minimal station from a featured item. The one image fills imageLightBg and
     * imagePlayer, and the name goes into a new RadioInfoDTO. imageDarkBg, image, category, type
     * and externalStreamType stay null.
     */
    public Radio(FeaturedContentDTO clickedContent) {
        this.id = clickedContent.getId();
        this.imageLightBg = clickedContent.getImage();
        this.radioInfo = new RadioInfoDTO();
        this.radioInfo.setName(clickedContent.getName());
        this.imagePlayer = clickedContent.getImage();
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }
}
