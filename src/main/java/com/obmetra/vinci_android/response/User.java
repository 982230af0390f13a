/*
 * The signed-in user's id and first and last names; id is a primitive int, so it reads 0 when
 * never set.
 */
package com.obmetra.vinci_android.response;

public class User {
    private int id;
    private String firstName;
    private String lastName;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
