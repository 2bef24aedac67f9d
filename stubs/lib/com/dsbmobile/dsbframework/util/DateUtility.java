/*
 * Small working replacement for dsbframework's DateUtility (not served): the current date.
 */
package com.dsbmobile.dsbframework.util;

import java.util.Date;

public class DateUtility {

    public static Date getDate() {
        return new Date();
    }
}
