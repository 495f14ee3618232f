package com.lanretia.hia.Utils;

import java.util.Calendar;

public class Helper {
    /**
     * Age in years from the birth year alone, as text: the current year minus the given one.
     */
    public String getAge(int year) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
    }
}
