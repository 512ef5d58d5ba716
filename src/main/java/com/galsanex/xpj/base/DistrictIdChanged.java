/*
 * Carries one district id set in the constructor; the setter is private, so the value cannot
 * change afterwards.
 */
package com.galsanex.xpj.base;

public class DistrictIdChanged {

    private String mDistrictId;

    public DistrictIdChanged(String id) {
        setmDistrictId(id);
    }

    public String getmDistrictId() {
        return mDistrictId;
    }

    private void setmDistrictId(String mDistrictId) {
        this.mDistrictId = mDistrictId;
    }

}
