/*
 * Holds the recognition outcome for one image: a success flag, the image URL, the OCR text, the
 * GPT result text and an error message, each set and read through plain accessors.
 */
package kd.mpscmm.msbd.workbench.pojo;

/**
 * 一张图片的智能识别结果
 */
public class IdentifyResultInfo {

    /**
     * Reads false until setSuccess(true) is called, because boolean fields default to false.
     */
    private boolean success;

    private String gptResult;

    private String imgUrl;

    private String ocrResult;

    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getGptResult() {
        return gptResult;
    }

    public void setGptResult(String gptResult) {
        this.gptResult = gptResult;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
