/*
 * Holds one detection outcome: where the image is stored remotely and locally, the result payload
 * of type T, an identity string, and a pass flag with a reason, all set through plain getters and
 * setters.
 */
package net.dalrezo.aidetect.bean;

/**
 * 检测结果实体类
 *
 */
public class AIDetectResult<T>{
    /**
     * 检测图片在云端的存储地址。
     */
    String imageURL = "";
    /**
     * 检测图片在本地的存储地址（Sandbox沙盒地址）。
     */
    String imagePath = "";
    /**
     * 检测返回的结果数据。
     */
    T detectData = null;

	String identityId = "";

	private boolean result;

	private String reason;

	public AIDetectResult() {
	}

	/**
	 * Leaves result false and reason null; use the setters to fill them.
	 */
	public AIDetectResult(String imageURL, String imagePath, T detectData, String identityId) {
		this.imageURL = imageURL;
		this.imagePath = imagePath;
		this.detectData = detectData;
		this.identityId = identityId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getImagePath() {
		return imagePath;
	}

	public T getDetectData() {
		return detectData;
	}

	/**
	 * Returns the text after the last slash, e.g. "/a/b/c.jpg" gives "c.jpg"; with no slash,
	 * lastIndexOf gives -1 and the whole path is returned.
	 */
	public String getImageName() {
		return imagePath.substring(imagePath.lastIndexOf("/") + 1);
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setDetectData(T detectData) {
		this.detectData = detectData;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
