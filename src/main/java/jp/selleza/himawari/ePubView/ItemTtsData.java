package jp.selleza.himawari.ePubView;

// TTS用の発生用データ
public class ItemTtsData {

	/**
	 * Holds one spoken segment for TTS plus its media overlay clip data.
	 */
	private int mSpeakNo = 0;
	private String mTtsText = new String();
	private String mMoId = new String();
	private String mMoAudioSrc = new String();
	private int mMoBegin = 0;
	/**
	 * Defaults to Integer.MAX_VALUE so an item with no end set behaves as an open-ended clip.
	 */
	private int mMoEnd = Integer.MAX_VALUE;

	/**
	 * @param value
	 *            the speakNo to set
	 */
	public void setSpeakNo(int value) {
		mSpeakNo = value;
	}

	/**
	 * @param file
	 *            the text to set
	 */
	public void setTtsText(final String file) {
		// Null text is ignored so the getter never returns null; the same rule holds for the other
		// string setters here.
		if (null != file) {
			mTtsText = file;
		}
	}

	/**
	 * @param value
	 *            the moId to set
	 */
	public void setMoId(String value) {
		if (null != value) {
			mMoId = value;
		}
	}

	/**
	 * @param value
	 *            the moAudioSrc to set
	 */
	public void setMoAudioSrc(String value) {
		if (null != value) {
			mMoAudioSrc = value;
		}
	}

	/**
	 * @param value
	 *            the moBegin to set
	 */
	public void setMoBegin(int value) {
		mMoBegin = value;
	}

	/**
	 * @param value
	 *            the moEnd to set
	 */
	public void setMoEnd(int value) {
		mMoEnd = value;
	}

	/**
	 * @return the speakNo
	 */
	public int getSpeakNo() {
		return mSpeakNo;
	}

	/**
	 * @return the text
	 */
	public String getTtsText() {
		return mTtsText;
	}

	/**
	 * @return the moId
	 */
	public String getMoId() {
		return mMoId;
	}

	/**
	 * @return the moAudioSrc
	 */
	public String getMoAudioSrc() {
		return mMoAudioSrc;
	}

	/**
	 * @return the moBegin
	 */
	public int getMoBegin() {
		return mMoBegin;
	}

	/**
	 * @return the moEnd
	 */
	public int getMoEnd() {
		return mMoEnd;
	}
}
