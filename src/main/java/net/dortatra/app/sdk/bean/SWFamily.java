package net.dortatra.app.sdk.bean;

/**
 * The family JS gets (and editFamilyInfo sends) is the one the server sent: see SWModel.
 */
public class SWFamily extends SWModel {
    /**
     * Integer, not int, so a reply without familyId leaves it null rather than 0.
     */
    private Integer familyId;
    private String familyName;

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
