/*
 * Describes one titled group of an estate's features: a type string and the group's item texts. It
 * is kept serializable so it can travel inside a serialized Estate.
 */
package branenix.android.data;

import java.io.Serializable;

/**
 * A titled group of an estate's features; type is "set", "bool_set" or another list type.
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String type;
	private String[] items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}
}
