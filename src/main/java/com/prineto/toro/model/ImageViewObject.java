/*
 * Holds an image's id, name and url, treats two objects as equal when all three match, prints
 * itself as JSON through Gson, and passes between Android components as a Parcelable. Both the
 * parcel constructor and writeToParcel use the field order id, name, url.
 */
package com.prineto.toro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

public class ImageViewObject implements Parcelable {
    public String id;

    public String name;

    public String url;

    private Gson mGson = new Gson();

    /**
     * Reads fields in the same order writeToParcel writes them, so changing one order without the
     * other would put values in the wrong fields.
     */
    protected ImageViewObject(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
    }

    public ImageViewObject(@NonNull String id, @Nullable String name, @NonNull String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageViewObject that = (ImageViewObject) o;

        // Only name is compared null-safely; id and url must be non-null here, as the
        // constructor's annotations require.
        return this.id.equals(that.id)
                && (this.name != null ? this.name.equals(that.name) : that.name == null)
                && this.url.equals(that.url);
    }

    @Override
    public int hashCode() {
        // A null name adds 0, so hashCode stays consistent with the null-safe name check in
        // equals.
        int result = this.id.hashCode() + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + this.url.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return mGson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<ImageViewObject> CREATOR = new Parcelable.Creator<ImageViewObject>() {
        @Override
        public ImageViewObject createFromParcel(Parcel in) {
            return new ImageViewObject(in);
        }

        @Override
        public ImageViewObject[] newArray(int size) {
            return new ImageViewObject[size];
        }
    };
}
