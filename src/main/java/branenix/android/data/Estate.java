/*
 * Carries one estate listing as a serializable bean with a getter and setter per field, so a whole
 * listing can be passed between screens as an Intent extra; the tests pass it under "estate".
 * area, rooms, latitude and longitude start at -1, so an unset value differs from zero, while
 * plotArea, floor and floors start at 0. Features and the landlord are nested serializable
 * objects. getFormatedPrice hands the integer price to Helper for display.
 */
package branenix.android.data;

import branenix.android.utils.Helper;

import java.io.Serializable;
import java.util.List;

/**
 * An estate listing. Latitude, longitude, area and rooms are -1 when unknown.
 */
public class Estate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String type;
	private String subType;
	private String title;
	private String city;
	private String zone;
	private String street;
	private String building;
	private String apartment;
	private String description;
	private String mainImage;
	private String[] images;
	private int price;
	private int currencyID;
	private int contract;
	private double area = -1;
	/**
	 * Unlike area, plotArea defaults to 0, so an unset plot area reads as zero.
	 */
	private double plotArea;
	private int rooms = -1;
	private int floor;
	private int floors;
	private double latitude = -1;
	private double longitude = -1;
	/**
	 * images, features and landlord stay null until set.
	 */
	private List<Feature> features;
	private Landlord landlord;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getApartment() {
		return apartment;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCurrencyID() {
		return currencyID;
	}

	public void setCurrencyID(int currencyID) {
		this.currencyID = currencyID;
	}

	public int getContract() {
		return contract;
	}

	public void setContract(int contract) {
		this.contract = contract;
	}

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public double getPlotArea() {
		return plotArea;
	}

	public void setPlotArea(double plotArea) {
		this.plotArea = plotArea;
	}

	public int getRooms() {
		return rooms;
	}

	public void setRooms(int rooms) {
		this.rooms = rooms;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getFloors() {
		return floors;
	}

	public void setFloors(int floors) {
		this.floors = floors;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	public void setFeatures(List<Feature> features) {
		this.features = features;
	}

	public Landlord getLandlord() {
		return landlord;
	}

	public void setLandlord(Landlord landlord) {
		this.landlord = landlord;
	}

	/**
	 * Only the number is passed to Helper; currencyID plays no part in this text.
	 */
	public String getFormatedPrice() {
		return Helper.getFormatedPrice(price);
	}
}
