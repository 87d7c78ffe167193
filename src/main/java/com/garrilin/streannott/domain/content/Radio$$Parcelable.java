/*
 * Wraps a Radio so it can travel in an Android Parcel through the Parceler runtime. writeToParcel
 * and CREATOR are the entry points, and each starts a fresh IdentityCollection before handing off
 * to the static write and read. Nested wrappers such as RadioInfoDTO$$Parcelable receive that same
 * collection, so an object met twice in one parcel is written once and read back as one instance.
 * Fields are reached reflectively by name through InjectionUtil, and read must consume values in
 * exactly the order write emits them.
 */
package com.garrilin.streannott.domain.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Radio$$Parcelable
    implements Parcelable, ParcelWrapper<Radio>
{

    /**
     * Instance serialized by writeToParcel and returned unchanged by getParcel.
     */
    private Radio wrappedRadio;
    /**
     * Android finds this public static field by the name CREATOR when rebuilding the wrapper from
     * a parcel.
     */
    public final static Radio$$Parcelable.Creator$$1 CREATOR = new Radio$$Parcelable.Creator$$1();

    public Radio$$Parcelable(Radio radio)
    {
        wrappedRadio = radio;
    }

    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return  0;
    }

    public Radio getParcel() {
        return wrappedRadio;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(wrappedRadio, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes an identity key first. If this radio was already written in the same parcel, only
     * that key follows; otherwise a new key from put is written, then every field in a fixed
     * order. For example, writing one Radio twice yields key k plus its fields, then k alone.
     */
    public static void write(Radio radio, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap .getKey(radio);
        if (identity!= -1) {
            parcel .writeInt(identity);
        }
        else {
            parcel .writeInt(identityMap .put(radio));
            // Fields are looked up by string name, so renaming a field in Radio without changing
            // the matching string here and in read fails at run time, not at compile time.
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "image")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "externalStreamType")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "type")));
            // Booleans travel as int 1 or 0, and read turns them back with == 1.
            parcel .writeInt((InjectionUtil.getField(Boolean.TYPE, Radio.class, radio, "isExternalStream") ?1:0));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "imagePlayer")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "instagramProfile")));
            // Hands off to the RadioInfoDTO wrapper with the same identityMap, so identity
            // tracking covers the nested object.
            RadioInfoDTO$$Parcelable.write((RadioInfoDTO) InjectionUtil.getField(RadioInfoDTO.class,
                                                            Radio.class,
                                                            radio,
                                                            "radioInfo"),
                                           parcel,
                                           flags,
                                           identityMap);
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "facebookProfile")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "twitterProfile")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "imageDarkBg")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "imageLightBg")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "id")));
            // CategoryDTO goes through Java serialization rather than a Parceler wrapper, so it
            // and everything it references must be Serializable.
            parcel .writeSerializable(InjectionUtil.getField(CategoryDTO.class,
                                                             Radio.class,
                                                             radio,
                                                             "category"));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 Radio.class,
                                                                 radio,
                                                                 "whatsappProfile")));
        }
    }

    /**
     * Reads the identity key that write emitted. A key already in identityMap returns the instance
     * built earlier. A key that is still only reserved means that object is mid-construction, and
     * reading stops with ParcelerRuntimeException.
     */
    public static Radio read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel .readInt();
        Radio radio = null;
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException(("An instance loop was detected whild building Parcelable"+" and deseralization cannot continue.  This error is most"+" likely due to using @ParcelConstructor or @ParcelFactory."));
            }
            radio = ((Radio) identityMap .get(identity));
        }
        else {
            // The new Radio is registered under a reservation before its fields are read. A nested
            // read that refers back to it then finds an entry instead of building a second copy.
            int reservation = identityMap .reserve();
            radio = new Radio();
            identityMap .put(reservation, radio);
            // The order below mirrors write exactly. Adding, removing or reordering a field on one
            // side only shifts every later value into the wrong field.
            InjectionUtil.setField(Radio.class, radio, "image", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "externalStreamType", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "type", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "isExternalStream", (parcel .readInt() == 1));
            InjectionUtil.setField(Radio.class, radio, "imagePlayer", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "instagramProfile", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "radioInfo", ((RadioInfoDTO) RadioInfoDTO$$Parcelable.read(parcel ,identityMap)));
            InjectionUtil.setField(Radio.class, radio, "facebookProfile", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "twitterProfile", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "imageDarkBg", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "imageLightBg", (parcel .readString()));
            InjectionUtil.setField(Radio.class, radio, "id", (parcel .readString()));
            // readSerializable returns Object, hence the cast; a null category written by write
            // comes back as null.
            InjectionUtil.setField(Radio.class, radio, "category", (CategoryDTO) parcel .readSerializable());
            InjectionUtil.setField(Radio.class, radio, "whatsappProfile", (parcel .readString()));
        }
        return radio;
    }

    public final static class Creator$$1
        implements android.os.Parcelable.Creator<Radio$$Parcelable>
    {


        public Radio$$Parcelable[] newArray(int size) {
            return new Radio$$Parcelable[size] ;
        }

        public Radio$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts a new IdentityCollection, so identities are shared
            // only within one parcel.
            return new Radio$$Parcelable(read(parcel, new IdentityCollection()));
        }

    }

}
