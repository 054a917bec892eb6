/*
 * Holds a landlord's name and two arrays of numbers, phone and mobile. It is kept serializable so
 * it can travel inside a serialized Estate.
 */
package branenix.android.data;

import java.io.Serializable;

/**
 * The landlord of an estate with the phone and mobile numbers.
 */
public class Landlord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String[] phone;
	private String[] mobile;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String[] getPhone() {
		return phone;
	}

	public void setPhone(String[] phone) {
		this.phone = phone;
	}

	public String[] getMobile() {
		return mobile;
	}

	public void setMobile(String[] mobile) {
		this.mobile = mobile;
	}
}
