/*
 * Holds one step of an organisation path: an id, a name and an OrganizationType. It implements
 * Parcelable so lists of steps can travel through Android Parcels. writeToParcel writes id, name,
 * then the type's int, and the Parcel constructor reads them back in that same order. CREATOR is
 * what the platform calls to rebuild single instances and arrays.
 */
package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a path in the organisation tree (company, department or staff), as decoded from
 * t_organization_member.path; screens pass lists of them between each other.
 */
public class OrganizationPathInfo implements Parcelable {
    private String id;
    private String name;
    private OrganizationType type;

    /**
     * Leaves every field null, for callers that fill the step through setters.
     */
    public OrganizationPathInfo() {
    }

    public OrganizationPathInfo(String id, String name, OrganizationType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    protected OrganizationPathInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        // A Parcel is read by position, so this must read the int written third by writeToParcel.
        int typeValue = in.readInt();
        // -1 marks a null type and is read back as null; any other int goes through
        // OrganizationType.getOrganizationType.
        type = typeValue == -1 ? null : OrganizationType.getOrganizationType(typeValue);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must match the reads in the Parcel constructor exactly. Adding a field means
        // adding it at the same position in both.
        dest.writeString(id);
        dest.writeString(name);
        // A null type is written as -1 so it survives the round trip instead of failing on
        // getValue.
        dest.writeInt(type == null ? -1 : type.getValue());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<OrganizationPathInfo> CREATOR = new Creator<OrganizationPathInfo>() {
        @Override
        public OrganizationPathInfo createFromParcel(Parcel in) {
            return new OrganizationPathInfo(in);
        }

        @Override
        public OrganizationPathInfo[] newArray(int size) {
            return new OrganizationPathInfo[size];
        }
    };
}
