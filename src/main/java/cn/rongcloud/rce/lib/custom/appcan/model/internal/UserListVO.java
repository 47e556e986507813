/*
 * Plain mutable bean for one user entry, with a getter and setter per field and no logic of its
 * own.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;
import java.util.Map;

public class UserListVO {
    private String name;
    private String uniqueField;
    private String companyId;
    private String avatorLoc;
    /**
     * Declared as Object, so callers must check the runtime type before using the value.
     */
    private Object advanceId;
    /**
     * Also declared as Object, with the same need to check the runtime type before use.
     */
    private Object quanzhong;
    /**
     * Each entry is a String-to-String map; setOrgList stores and getOrgList returns the same list
     * reference, with no copy made.
     */
    private List<Map<String, String>> orgList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueField() {
        return uniqueField;
    }

    public void setUniqueField(String uniqueField) {
        this.uniqueField = uniqueField;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getAvatorLoc() {
        return avatorLoc;
    }

    public void setAvatorLoc(String avatorLoc) {
        this.avatorLoc = avatorLoc;
    }

    public Object getAdvanceId() {
        return advanceId;
    }

    public void setAdvanceId(Object advanceId) {
        this.advanceId = advanceId;
    }

    public Object getQuanzhong() {
        return quanzhong;
    }

    public void setQuanzhong(Object quanzhong) {
        this.quanzhong = quanzhong;
    }

    public List<Map<String, String>> getOrgList() {
        return orgList;
    }

    public void setOrgList(List<Map<String, String>> orgList) {
        this.orgList = orgList;
    }
}
