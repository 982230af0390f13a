/*
 * Holds one postal address through getters only. Gson fills the fields by name, except first_name
 * and last_name, which SerializedName maps onto the camel-case fields.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

/**
 * A postal address of the user.
 */
public class AdresseV2 {
    /**
     * A boxed Integer, so an address without an id gives null rather than 0.
     */
    private Integer id;
    private String name;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String company;
    /**
     * address2, digicode, floor, state and company match the inputs the address form lets stay
     * empty; the form requires name, first and last name, address, zipcode, country, city and
     * phone.
     */
    private String address;
    private String address2;
    private String digicode;
    private String floor;
    private String zipcode;
    private String city;
    private String state;
    private String country;
    private String phone;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getDigicode() {
        return digicode;
    }

    public String getFloor() {
        return floor;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }
}
