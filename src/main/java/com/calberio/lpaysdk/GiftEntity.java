package com.calberio.lpaysdk;

/**
 * One gift handed over by the middleware: its id, name, type ("A" is coins) and content.
 */
public class GiftEntity {
	private String giftId;
	/**
	 * There is no getter, so this class never reads the name back.
	 */
	private String giftName;
	private String giftType;
	private String giftContent;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getGiftContent() {
		return giftContent;
	}

	public void setGiftContent(String giftContent) {
		this.giftContent = giftContent;
	}
}
