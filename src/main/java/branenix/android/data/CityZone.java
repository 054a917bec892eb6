/*
 * A named zone, holding an Entity's id and title plus the id of the city it belongs to.
 */
package branenix.android.data;

/**
 * A zone of a city.
 */
public class CityZone extends Entity {

	private static final long serialVersionUID = 1L;

	private int cityId;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
