/*
 * Plain data record of a spotted tree that Gson maps to and from JSON through the SerializedName
 * keys. It holds position, street address, camera tilt and bearing, source, spotter, photo id,
 * approval flag, free text and the adding user. Dates are held as dd/MM/yyyy strings: the Date
 * setters format into that pattern and the Date getters parse it back, so the JSON carries the
 * string form. Fields that are never set keep the defaults declared below.
 */
package com.cynolia.spottersvanapenbomen;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Boom{
    /**
     * No setter exists for mid, so only deserialization gives it a value; a Boom built in code
     * keeps null here.
     */
    @SerializedName("id")
    private String mid;

    @SerializedName("longitude")
    private double longitude = 0;
    @SerializedName("latitude")
    private double latitude = 0;
    @SerializedName("altitude")
    private double altitude = 0;
    @SerializedName("street")
    private String street = "";
    @SerializedName("number")
    private String number = "";
    @SerializedName("postalcode")
    private String postalcode = "";
    @SerializedName("city")
    private String city = "";
    @SerializedName("country")
    private String country = "";
    @SerializedName("tilt")
    private float tilt = 0;
    @SerializedName("bearing")
    private float bearing = 0;
    @SerializedName("source")
    private String source = "";
    /**
     * Default dates use the same dd/MM/yyyy pattern, so the Date getters parse a fresh object
     * without error.
     */
    @SerializedName("date_spotted")
    private String date_spotted = "01/01/2000";
    @SerializedName("date_last_edited")
    private String date_last_edited = "01/01/2000";
    @SerializedName("spotted_by")
    private String spotted_by = "";
    @SerializedName("photoid")
    private String photoid = "";
    @SerializedName("approved")
    private boolean approved = false;
    @SerializedName("extra_info")
    private String extra_info = "";
    @SerializedName("added_by")
    private String added_by = "";

    public void setLongitude(double longitude){this.longitude = longitude;}
    public void setLatitude(double latitude){this.latitude = latitude;}
    public void setAltitude(double altitude){this.altitude = altitude;}
    public void setStreet(String street){this.street = street;}
    public void setNumber(String number){this.number = number;}
    public void setPostalcode(String postalcode){this.postalcode = postalcode;}
    public void setCity(String city){this.city = city;}
    public void setCountry(String country){this.country = country;}
    public void setTilt(float tilt){this.tilt = tilt;}
    public void setBearing(float bearing){this.bearing = bearing;}
    public void setSource(String source){this.source = source;}
    /**
     * Stores the string unchecked; a value not in dd/MM/yyyy form makes getDate_spotted return
     * null later.
     */
    public void setDate_spotted(String date_spotted){this.date_spotted = date_spotted;}
    /**
     * Formats with a two-digit day and month and a four-digit year in the default time zone, so
     * the time of day is dropped.
     */
    public void setDate_spotted(Date date_added){this.date_spotted = new SimpleDateFormat("dd/MM/yyyy").format(date_added);}
    public void setDate_last_edited(Date date_last_edited){this.date_last_edited = new SimpleDateFormat("dd/MM/yyyy").format(date_last_edited);}
    public void setSpotted_by(String spotted_by){this.spotted_by = spotted_by;}
    public void setPhotoid(String photoid){this.photoid = photoid;}
    public void setExtra_info(String extra_info){this.extra_info = extra_info;}
    public void setAdded_by(String userid){this.added_by = userid;}
    /**
     * Takes both coordinates from the LatLng; altitude is left as it was.
     */
    public void setLocation(LatLng latLng){
        setLongitude(latLng.longitude);
        setLatitude(latLng.latitude);
    }
    public void setOrientation(float tilt, float bearing){
        this.tilt = tilt;
        this.bearing = bearing;
    }
    public void setAddress(String streetname, String number, String postalcode, String city, String country){
        this.street = streetname;
        this.number = number;
        this.postalcode = postalcode;
        this.city = city;
        this.country = country;
    }
    public void approve(){this.approved=true;}
    public void disapprove(){this.approved=false;}

    public double getLongitude(){return longitude;}
    public double getLatitude(){return latitude;}
    public double getAltitude(){return altitude;}
    public String getStreet(){return street;}
    public String getNumber(){return number;}
    public String getPostalcode(){return postalcode;}
    public String getCity(){return city;}
    public String getCountry(){return country;}
    public float getTilt(){return tilt;}
    public float getBearing(){return bearing;}
    public String getSource(){return source;}
    public String getMid(){return mid;}
    public String getAdded_by(){return added_by;}
    /**
     * Builds a new formatter on each call and parses date_spotted. On a ParseException it prints
     * the stack trace and returns null, so callers must handle null. Parsing is lenient by
     * default, so day 32 of month 01 rolls over into the next month instead of failing.
     */
    public Date getDate_spotted(){
        Date converted_date = null;
        try {
            converted_date = new SimpleDateFormat("dd/MM/yyyy").parse(date_spotted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converted_date;
    }
    public String getDate_spotted_string(){
        return date_spotted;
    }
    /**
     * Same parse as getDate_spotted applied to date_last_edited, with null on failure.
     */
    public Date getDate_last_edited(){
        Date converted_date = null;
        try {
            converted_date = new SimpleDateFormat("dd/MM/yyyy").parse(date_last_edited);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return converted_date;
    }
    /**
     * Returns the stored string unparsed, so it matches the JSON value exactly.
     */
    public String getDate_last_edited_string(){
        return date_last_edited;
    }
    public String getSpotted_by(){return spotted_by;}
    /**
     * LatLng takes latitude first; each call builds a new object from the stored coordinates.
     */
    public LatLng getLocation(){
        return new LatLng(getLatitude(), getLongitude());
    }
    public String getPhotoid(){return photoid;}
    public boolean isApproved(){return approved;}
    public String getExtra_info(){return extra_info;}
}
