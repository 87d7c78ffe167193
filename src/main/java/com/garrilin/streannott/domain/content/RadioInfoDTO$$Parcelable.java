/*
 * Carries a RadioInfoDTO across an Android Parcel by copying its name, language code and info
 * message as strings, reached by field name through reflection. writeToParcel starts write with a
 * fresh IdentityCollection, and CREATOR starts read with another. Each instance goes out as an int
 * key, followed by its three strings only the first time it is seen.
 */
package com.garrilin.streannott.domain.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for RadioInfoDTO, in the form Parceler generates (its annotation processor
 * is not run in this build). Every field written in write must be read back in read in the same
 * order and with the same kind.
 */
public class RadioInfoDTO$$Parcelable
    implements Parcelable, ParcelWrapper<RadioInfoDTO>
{

    /**
     * The wrapped instance, which may be null; getParcel returns it unchanged.
     */
    private RadioInfoDTO wrappedRadioInfoDTO;
    /**
     * Android looks up this static CREATOR by name to rebuild the wrapper from a parcel.
     */
    public final static RadioInfoDTO$$Parcelable.Creator$$2 CREATOR = new RadioInfoDTO$$Parcelable.Creator$$2();

    public RadioInfoDTO$$Parcelable(RadioInfoDTO radioInfoDTO)
    {
        wrappedRadioInfoDTO = radioInfoDTO;
    }

    public int describeContents() {
        return  0;
    }

    public RadioInfoDTO getParcel() {
        return wrappedRadioInfoDTO;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(wrappedRadioInfoDTO, parcel, flags, new IdentityCollection());
    }

    public static void write(RadioInfoDTO radioInfoDTO, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A null or already written instance is sent as its key alone (null is always key 0).
        int identity = identityMap .getKey(radioInfoDTO);
        if (identity!= -1) {
            parcel .writeInt(identity);
        }
        else {
            // The new key is written before the fields so that read can register the instance
            // under the same key.
            parcel .writeInt(identityMap .put(radioInfoDTO));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 RadioInfoDTO.class,
                                                                 radioInfoDTO,
                                                                 "name")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 RadioInfoDTO.class,
                                                                 radioInfoDTO,
                                                                 "languageCode")));
            parcel .writeString(((String) InjectionUtil.getField(String.class,
                                                                 RadioInfoDTO.class,
                                                                 radioInfoDTO,
                                                                 "infoMessage")));
        }
    }

    public static RadioInfoDTO read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel .readInt();
        RadioInfoDTO radioInfoDTO = null;
        // A key already in the map was read earlier in this parcel, so its object is reused and no
        // strings are read.
        if (identityMap .containsKey(identity)) {
            // A reserved key has a slot but no finished object, meaning the instance refers back
            // to one still being built.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException(("An instance loop was detected whild building Parcelable"+" and deseralization cannot continue.  This error is most"+" likely due to using @ParcelConstructor or @ParcelFactory."));
            }
            radioInfoDTO = ((RadioInfoDTO) identityMap .get(identity));
        }
        else {
            // The slot is reserved and filled before the fields are read, so a later reference to
            // this key resolves to this same object.
            int reservation = identityMap .reserve();
            radioInfoDTO = new RadioInfoDTO();
            identityMap .put(reservation, radioInfoDTO);
            // Fields are read in the order write wrote them, name, language code, then info
            // message; a mismatch would put strings into the wrong fields.
            InjectionUtil.setField(RadioInfoDTO.class, radioInfoDTO, "name", (parcel .readString()));
            InjectionUtil.setField(RadioInfoDTO.class, radioInfoDTO, "languageCode", (parcel .readString()));
            InjectionUtil.setField(RadioInfoDTO.class, radioInfoDTO, "infoMessage", (parcel .readString()));
        }
        return radioInfoDTO;
    }

    public final static class Creator$$2
        implements android.os.Parcelable.Creator<RadioInfoDTO$$Parcelable>
    {


        public RadioInfoDTO$$Parcelable[] newArray(int size) {
            return new RadioInfoDTO$$Parcelable[size] ;
        }

        public RadioInfoDTO$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel gets its own IdentityCollection, so keys never resolve against objects
            // from another parcel.
            return new RadioInfoDTO$$Parcelable(read(parcel, new IdentityCollection()));
        }

    }

}
