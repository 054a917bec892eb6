/*
 * Holds an id and a title as a plain serializable bean, so items can be put into Intent extras.
 * CityZone extends it with a city id.
 */
package branenix.android.data;

import java.io.Serializable;

/**
 * An item with an id and a title: a city, a zone, or an item of the list selector.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int id;
	protected String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
