// Stand-in for the Kingdee Cosmic class kd.bos.metadata.devportal.DesignAppMeta: application design metadata.
package kd.bos.metadata.devportal;

public class DesignAppMeta {

    private String number;
    private Long industryId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getIndustryId() {
        return industryId;
    }

    public void setIndustryId(Long industryId) {
        this.industryId = industryId;
    }
}
