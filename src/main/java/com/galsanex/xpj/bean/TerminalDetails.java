/*
 * Flattened, Parcelable view of a terminal, for passing one between Android components. It is
 * built either from a TerminalDetailResponse, by pulling fields out of the nested Terminal,
 * Address and Position, or rebuilt from a Parcel that writeToParcel produced. The parcel
 * constructor reads the same 25 values in exactly the order writeToParcel writes them, so an added
 * field must be written and read at the same position in both. CREATOR is the static hook Android
 * uses to reach the parcel constructor.
 */
package com.galsanex.xpj.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalDetails implements Parcelable {
    public String terminal_id;
    public String terminal_name;
    /**
     * The response constructor never sets this flag, so it stays false unless it is assigned
     * directly or restored from a parcel.
     */
    public boolean is_added;
    /**
     * Boolean form of Terminal.terminal_is_verified, true only for "yes" in any letter case.
     */
    public boolean terminal_is_verified;
    public String shopkeeper_mobile;
    public String shopkeeper_phone;
    public String shopkeeper_name;
    public String province_id;
    public String city_id;
    public String city_name;
    public String area_id;
    public String area_name;
    public String addr_detail;
    public String province_name;
    public String district_name;
    public String terminal_type_maintype_id;
    public String terminal_type_subtype_id;
    public String week;
    public String longitude;
    public String latitude;
    public String description;
    public String district_id;
    public String terminal_type_maintype_name;
    public String terminal_type_subtype_name;
    /**
     * Filled from Terminal.terminal_version, not from Terminal.check_version.
     */
    public String check_version;

    /**
     * Leaves every string null and both flags false.
     */
    public TerminalDetails() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.terminal_id);
        out.writeString(this.terminal_name);
        out.writeByte(is_added ? (byte) 1 : 0);
        out.writeByte(terminal_is_verified ? (byte) 1 : 0);
        out.writeString(this.shopkeeper_mobile);
        out.writeString(this.shopkeeper_phone);
        out.writeString(this.shopkeeper_name);
        out.writeString(this.province_id);
        out.writeString(this.city_id);
        out.writeString(this.city_name);
        out.writeString(this.area_id);
        out.writeString(this.area_name);
        out.writeString(this.addr_detail);
        out.writeString(this.province_name);
        out.writeString(this.district_name);
        out.writeString(this.terminal_type_maintype_id);
        out.writeString(this.terminal_type_subtype_id);
        out.writeString(this.week);
        out.writeString(this.longitude);
        out.writeString(this.latitude);
        out.writeString(this.description);
        out.writeString(this.district_id);
        out.writeString(this.terminal_type_maintype_name);
        out.writeString(this.terminal_type_subtype_name);
        out.writeString(this.check_version);
    }

    /**
     * Must read in the same order that writeToParcel writes, because one mismatch shifts every
     * later field; any nonzero byte reads as true.
     */
    public TerminalDetails(Parcel in) {
        this.terminal_id = in.readString();
        this.terminal_name = in.readString();
        this.is_added = in.readByte() != 0;
        this.terminal_is_verified = in.readByte() != 0;
        this.shopkeeper_mobile = in.readString();
        this.shopkeeper_phone = in.readString();
        this.shopkeeper_name = in.readString();
        this.province_id = in.readString();
        this.city_id = in.readString();
        this.city_name = in.readString();
        this.area_id = in.readString();
        this.area_name = in.readString();
        this.addr_detail = in.readString();
        this.province_name = in.readString();
        this.district_name = in.readString();
        this.terminal_type_maintype_id = in.readString();
        this.terminal_type_subtype_id = in.readString();
        this.week = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.description = in.readString();
        this.district_id = in.readString();
        this.terminal_type_maintype_name = in.readString();
        this.terminal_type_subtype_name = in.readString();
        this.check_version = in.readString();
    }

    /**
     * Copies fields from a detail reply, and a null reply leaves every field at its default. The
     * reply's response_data is dereferenced without a check, so a non-null reply must carry one.
     */
    public TerminalDetails(TerminalDetailResponse data) {
        if (data != null) {
            Terminal tmpTerminal = data.response_data.terminal;
            Address tmpAddress=null;
            Position tmpPosition=null;
            // Without a terminal, the address and position stay null, so only district_name and
            // district_id get filled.
            if (tmpTerminal != null) {
                if(tmpTerminal.address!=null) {
                    tmpAddress=tmpTerminal.address;
                }
                if(tmpTerminal.terminal_position!=null) {
                    tmpPosition=tmpTerminal.terminal_position;
                }
                this.terminal_id = tmpTerminal.terminal_id;
                this.terminal_name = tmpTerminal.terminal_name;
                // For example, "YES" or "yes" gives true, while "no", null or any other value
                // gives false; the literal comes first so a null value does not throw.
                this.terminal_is_verified = "yes".equalsIgnoreCase(tmpTerminal.terminal_is_verified);
                this.shopkeeper_mobile = tmpTerminal.shopkeeper_mobile;
                this.shopkeeper_phone = tmpTerminal.shopkeeper_phone;
                this.shopkeeper_name = tmpTerminal.shopkeeper_name;
                this.terminal_type_maintype_name = tmpTerminal.terminal_type_name;
                this.terminal_type_subtype_name = tmpTerminal.terminal_subtype_name;
                this.terminal_type_maintype_id = tmpTerminal.terminal_type_id;
                this.terminal_type_subtype_id = tmpTerminal.terminal_subtype_id;
                // Taken from terminal_version, and the Terminal's own check_version field is not
                // read.
                this.check_version=tmpTerminal.terminal_version;
                this.week=tmpTerminal.week;
            }

            if(tmpAddress!=null){
                this.province_id = tmpAddress.province_id;
                this.province_name = tmpAddress.province_name;
                this.city_id = tmpAddress.city_id;
                this.city_name = tmpAddress.city_name;

                this.area_id = tmpAddress.area_id;
                this.area_name = tmpAddress.area_name;
                this.addr_detail = tmpAddress.addr_detail;
            }

            // Set whether or not a terminal was present, since it comes straight from
            // response_data.
            this.district_name = data.response_data.district_name;

            if(tmpPosition!=null){
                this.longitude = tmpPosition.longitude;
                this.latitude = tmpPosition.latitude;
                this.description = tmpPosition.description;
            }

            this.district_id = data.response_data.district_id;
        }
    }


    /**
     * Android finds this static field by its name to rebuild instances, and createFromParcel hands
     * the parcel to the parcel constructor.
     */
    public static final Creator<TerminalDetails> CREATOR = new Creator<TerminalDetails>() {
        @Override
        public TerminalDetails createFromParcel(Parcel source) {
            return new TerminalDetails(source);
        }

        @Override
        public TerminalDetails[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new TerminalDetails[size];
        }
    };
}
