package VelteRio;

/**
 *	VelteRioAutoTest返回信息结构
 */
public class COMInfo {
	/**
	 * Either field stays null when VelteRioPortInfos finds no text for it in a record.
	 */
	private String device = null;
	private String baudrate = null;

	public COMInfo() {
	}

	public COMInfo(String device, String baudrate) {
		this.device = device;
		this.baudrate = baudrate;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDevice() {
		return this.device;
	}

	public void setBaudrate(String baudrate) {
		this.baudrate = baudrate;
	}

	public String getBaudrate() {
		return this.baudrate;
	}
}
