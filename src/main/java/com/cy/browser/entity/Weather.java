/*
 * Public-field record of one weather reading for an area and city, with a debug string form.
 */
package com.cy.browser.entity;

public class Weather {
    public String area;
    public String city;
    public int pm;
    public String wendu;
    public String weather;
    public String wind;
    public String picDay;
    public String picNight;
    
    @Override
    public String toString() {
        // Concatenates the fields, for example Weather{area='A'city='B', pm=35, wendu='20', ...};
        // wind is not part of the string.
        return "Weather{" +
                "area='" + area +
                '\'' + "city='" + city + '\'' +
                ", pm=" + pm +
                ", wendu='" + wendu + '\'' +
                ", weather='" + weather + '\'' +
                ", picDay='" + picDay + '\'' +
                ", picNight='" + picNight + '\'' +
                '}';
    }
}
